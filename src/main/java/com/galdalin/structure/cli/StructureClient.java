/*
 * Command-line client for the Structure REST service on Jira. It turns an action name into an
 * Action constant, checks the server and password settings, and validates the license through a
 * JiraClient that it builds on first use. It then sends each action either to the run helper or to
 * a StructureHelper, which it also creates on first use. Cloud is detected through the Jira
 * client, and on Cloud only the license and server-info actions get past that check. Help text and
 * default database key columns are keyed off the same Action constants, so a new action needs a
 * constant plus cases in handleRequest and getActionHelp.
 */
package com.galdalin.structure.cli;

import com.galdalin.structure.cli.helpers.StructureHelper;

import java.util.List;

import org.swift.common.cli.Base;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.DefaultRemoteClient;
import org.swift.common.cli.ServerInfo;
import org.swift.common.cli.objects.ActionHelp;
import org.swift.jira.cli.JiraClient;

public class StructureClient extends DefaultRemoteClient {
    //----------------------------------------------------------------------------
    //---- Fields
    //----------------------------------------------------------------------------
    protected ServerInfo serverInfo = null;
    /**
     * Created on the first call to getJiraClient and reused after that; it serves license checks,
     * Cloud detection and server info.
     */
    protected JiraClient jiraClient;
    
    /**
     * Default service extension that getDefaultServiceExtension reports for Structure REST calls.
     */
    static final String DEFAULT_SERVICE = "/rest/structure/2.0";

    //----------------------------------------------------------------------------
    //---- Constructors
    //----------------------------------------------------------------------------
    public StructureClient(Base base) {
        super(base);
    }

    //----------------------------------------------------------------------------
    //---- Actions
    //----------------------------------------------------------------------------
    protected enum Action {
        /**
         * Lookups upper-case the user's input, so getStructureList and GETSTRUCTURELIST both
         * resolve to GETSTRUCTURELIST; help entries are listed in this declaration order.
         */
        GETCLIENTINFO,
        GETSERVERINFO,
        VALIDATELICENSE,
        RENDERREQUEST,
        RUN, RUNIF, RUNFROMSQL, RUNFROMCSV, RUNFROMLIST,
        GETSTRUCTURELIST, GETSTRUCTURE,
        ;

        /**
         * Lenient lookup: any failure, including an unknown name or a null argument (toUpperCase
         * throws and the catch absorbs it), yields null instead of an exception.
         */
        private static Action toAction(String action) {
            try {
                return Action.valueOf(action.toUpperCase());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Strict lookup for places where the action must exist; an unknown or null name becomes an
         * InvalidActionClientException carrying the not-found message.
         */
        private static Action getActionWithException(String action) throws InvalidActionClientException {
            try {
                return Action.valueOf(action.toUpperCase());
            } catch (Exception e) {
                throw new InvalidActionClientException(getActionNotFoundMessage(action));
            }
        }
    }

    //----------------------------------------------------------------------------
    //---- CliClient methods
    //----------------------------------------------------------------------------
    public String getDefaultServiceExtension() {
        return DEFAULT_SERVICE;
    }

    public String getLicenseAddonKey() {
        return "org.swift.jira.cli";
    }

    @Override
    public String getLicenseRestRequest() {
        // Appends the client name, so the license request ends in /structure.
        return super.getLicenseRestRequest() + "/" + getClientName();
    }
    
    public static void main(String[] args) {
        // With no arguments the client behaves as if --help were given and prints usage instead of
        // failing on a missing action.
        if (args == null || args.length == 0) {
            args = new String[] { "--help" };
        }
        // The exit code from doWork becomes the process exit status.
        ExitCode exitCode = new StructureClient(new Base()).doWork(args);
        System.exit(exitCode.value());
    }

    //----------------------------------------------------------------------------
    //---- Accessors
    //----------------------------------------------------------------------------

    public JiraClient getJiraClient()
            throws ClientException, RemoteRestException {
        // Built lazily, so a Jira connection is made only when an action needs one. This client is
        // set as its license client and passes its connection info to the delegate, and later
        // calls reuse the same instance.
        if (jiraClient == null) {
            jiraClient = new JiraClient(getBase());
            jiraClient.setLicenseClient(this);
            setInfoForDelegatedClient(jiraClient);
        }

        return jiraClient;
    }

    protected StructureHelper structureHelper;
    public StructureHelper getStructureHelper() {
        // Created once per client and bound to it through the constructor.
        if (structureHelper == null) {
            structureHelper = new StructureHelper(this);
        }

        return structureHelper;
    }

    public CliClient getNewClient() {
        // A fresh client on the same Base, with this client's settings copied over by cloneClient.
        StructureClient structureClient = new StructureClient(getBase());
        structureClient.cloneClient(this);
        return structureClient;
    }

    //----------------------------------------------------------------------------
    //---- Helper methods
    //----------------------------------------------------------------------------
    public String getClientName() {
        return "structure";
    }

    //----------------------------------------------------------------------------
    //---- Request handling
    //----------------------------------------------------------------------------
    protected void addActionHelp(List<ActionHelp> actionHelpList) {
        // Adds one help entry for each Action constant, in declaration order.
        for (Action action : Action.values()) {
            actionHelpList.add(getActionHelp(action.toString()));
        }
    }

    protected ActionHelp getActionHelp(String action) {
        // Returns null for an unknown name instead of throwing, because toAction swallows the
        // lookup failure.
        Action a = Action.toAction(action);

        return a == null ? null : getActionHelp(a);
    }

    public boolean isValidAction(String action) {
        // Null is rejected before the lookup; otherwise the name is valid when it matches a
        // constant, ignoring case.
        return action != null && (Action.toAction(action.toUpperCase()) != null);
    }

    public String handleRequest(String action)
        throws ClientException, RemoteRestException {
        // An unknown action fails here with InvalidActionClientException before any contact with
        // the server.
        Action a = Action.getActionWithException(action);

        if (a.equals(Action.GETCLIENTINFO)) {
            return getClientInfo(); // Can do this before server settings are validated
        }

        // Every remaining action needs a server and a password, and both are checked before the
        // license call below contacts Jira.
        verifyRequiredServer();
        verifyRequiredPassword();
        switch (a) {
            case VALIDATELICENSE:
            case GETSERVERINFO:
                break;
            default:
                // The license is checked for every action except the two that report license and
                // server info. The flag is true for names starting with run, ignoring case, so
                // runFromCsv passes true and getStructure passes false.
                getJiraClient().validateLicense(action.toLowerCase().startsWith("run"));
                break;
        }

        //*** RUN FROM CLOUD ===================================
        if (getJiraClient().isCloud()) {
            // On Cloud only license validation and server info return a result; every other action
            // throws a ClientException before reaching the server switch.
            switch (a) {
            case VALIDATELICENSE:
                return getJiraClient().validateLicense(true);
            case GETSERVERINFO:
                return getJiraClient().getServerInfo();

            default:
                throw new ClientException("Structure CLI is not available for Cloud at this time.");
            }
        }
        
        //*** RUN FROM SERVER ==================================
        switch (a) {
        // Server path: license and server info reuse the Jira client, while run actions and
        // structure queries go to the helpers.
        case VALIDATELICENSE:
            return getJiraClient().validateLicense(true);
        case GETSERVERINFO:
            return getJiraClient().getServerInfo();

        case RUN:
            // runFromSetUp is called before each run variant. Every variant passes continue, quiet
            // and simulate as presence flags taken from the parsed command line.
            runFromSetUp();
            return getRunHelper().run(
                    jsapResult.userSpecified("continue"),
                    jsapResult.userSpecified("quiet"),
                    jsapResult.userSpecified("simulate"));
        case RUNIF:
            runFromSetUp();
            // runIf also takes the required value option and the regex pattern, on top of the
            // common flags.
            return getRunHelper().runIf(
                    getRequiredString("value"), getRegexPattern(),
                    jsapResult.userSpecified("continue"),
                    jsapResult.userSpecified("quiet"),
                    jsapResult.userSpecified("simulate"));
        case RUNFROMSQL:
            runFromSetUp();
            // Database connection settings from getDatabaseParameters are passed to the helper.
            return getRunHelper().runFromSql(
                    getDatabaseParameters(),
                    jsapResult.userSpecified("continue"),
                    jsapResult.userSpecified("quiet"),
                    jsapResult.userSpecified("simulate"));
        case RUNFROMCSV:
            runFromSetUp();
            return getRunHelper().runFromCsv(
                    jsapResult.userSpecified("continue"),
                    jsapResult.userSpecified("quiet"),
                    jsapResult.userSpecified("simulate"));
        case RUNFROMLIST:
            runFromSetUp();
            return getRunHelper().runFromList(
                    jsapResult.userSpecified("continue"),
                    jsapResult.userSpecified("quiet"),
                    jsapResult.userSpecified("simulate"));

        case GETSTRUCTURELIST:
            // The limit caps the result and the regex filters it; StructureHelper uses matches(),
            // so the pattern must fit the whole structure name.
            return getStructureHelper().getStructureList(getInteger("limit"), getRegexPattern());
        case GETSTRUCTURE:
            // Read through getRequiredString with the structure and name options, then looked up
            // as either a name or an id.
            return getStructureHelper().getStructure(getRequiredString("structure", "name"));

        case GETCLIENTINFO:
        default:
            return "";
        }
    }

    protected ActionHelp getActionHelp(Action action) {
        // Maps each constant to its help entry; the run actions take their help from the run
        // helper.
        switch (action) {
        case VALIDATELICENSE:
            return actionHelpForValidateLicense();
        case GETSERVERINFO:
            return new ActionHelp("getServerInfo", "Get information about the Structure for Jira.",
                    "", "outputFormat, dateFormat, file, append, encoding", "1 - basic, 2 - detail, 999 - all");
        case RUN:
            return getRunHelper().actionHelpForRun();
        case RUNIF:
            return getRunHelper().actionHelpForRunIf();
        case RUNFROMSQL:
            return getRunHelper().actionHelpForRunFromSql();
        case RUNFROMCSV:
            return getRunHelper().actionHelpForRunFromCsv();
        case RUNFROMLIST:
            return getRunHelper().actionHelpForRunFromList();
        case GETSTRUCTURELIST:
            return new ActionHelp("getStructureList", "Get a list of structures with regex filtering on structure name.",
                    "", "limit, regex, columns, file, encoding");
        case GETSTRUCTURE:
            return new ActionHelp("getStructure", "Get structure information.", "structure", "");
        case GETCLIENTINFO:
            return actionHelpForGetClientInfo();
        default:
            return null;
        }
    }

    /**
     * Default key columns for an action: client info uses client, version and name, every other
     * known action gets an empty string, and an unknown name throws.
     */
    protected String getDefaultDbTableKeys(String action) throws InvalidActionClientException {
        Action a = Action.getActionWithException(action);
        switch (a) {
            case GETCLIENTINFO:
            return "client,version,name";

        default:
            return "";
        }
    }

    //----------------------------------------------------------------------------
    //---- Parameters
    //----------------------------------------------------------------------------
    @Override
    protected void addParameters() {
        // Registers the base options first, then adds name, description and structure; structure
        // is the option the getStructure action reads.
        super.addParameters();

        addOption("name", "Name.");
        addOption("description", "Description.");
        addOption("structure", "Structure name or id.");
    }

    //----------------------------------------------------------------------------
    //---- General methods
    //----------------------------------------------------------------------------
    protected void requiresCloud() throws ClientException, RemoteRestException {
        // Uses this client's own remote server info, whereas handleRequest asks the Jira client
        // whether the server is Cloud.
        if (!isCloud()) {
            throw new ClientException("This action is only available for Cloud at this time.");
        }
    }

    public boolean isCloud() throws ClientException, RemoteRestException {
        return getRemoteServerInfo().isCloud();
    }
}
