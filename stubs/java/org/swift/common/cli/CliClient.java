package org.swift.common.cli;

import com.martiansoftware.jsap.*;

import java.io.*;
import java.util.*;
import java.util.regex.Pattern;

import org.apache.commons.csv.*;
import org.swift.common.cli.objects.ActionHelp;

/**
 * Stand-in for the framework's CliClient: parses the command line and hands the action on.
 */
public class CliClient {
    public static class ClientException extends Exception {
        public ClientException(String message) {
            super(message);
        }
    }

    public static class RemoteRestException extends Exception {
        public RemoteRestException(String message) {
            super(message);
        }
    }

    public static class InvalidActionClientException extends ClientException {
        public InvalidActionClientException(String message) {
            super(message);
        }
    }

    public enum ExitCode {
        SUCCESS, ERROR;

        public int value() {
            return ordinal();
        }
    }

    public record DatabaseParameters(String url, String user, String password) {
    }

    protected final Base base;
    protected JSAP jsap;
    protected JSAPResult jsapResult;
    protected String server, user, password;
    protected final RunHelper runHelper = new RunHelper(this);

    public CliClient(Base base) {
        this.base = base;
    }

    public boolean isValidAction(String action) {
        return false;
    }

    public String handleRequest(String action) throws ClientException, RemoteRestException {
        return "";
    }

    protected void addActionHelp(List<ActionHelp> actionHelpList) {
    }

    public CliClient getNewClient() {
        return null;
    }

    public String getClientName() {
        return "";
    }

    public ExitCode doWork(String[] args) {
        try {
            System.out.println(process(args));
            return ExitCode.SUCCESS;
        } catch (ClientException | RemoteRestException e) {
            System.err.println(e.getMessage());
            return ExitCode.ERROR;
        }
    }

    public String process(String[] args) throws ClientException, RemoteRestException {
        parse(args);
        String action = jsapResult.getString("action");
        if (jsapResult.getBoolean("help")) {
            List<ActionHelp> actionHelpList = new ArrayList<ActionHelp>();
            addActionHelp(actionHelpList);
            StringBuilder sb = new StringBuilder("Actions:\n");
            actionHelpList.stream().filter(Objects::nonNull).forEach(sb::append);
            return sb.append("\nOptions:\n").append(jsap.getHelp()).toString();
        } else if (action == null || !isValidAction(action)) {
            throw new ClientException(getActionNotFoundMessage(action));
        }
        return handleRequest(action);
    }

    public void parse(String[] args) throws ClientException {
        if (jsap == null) {
            jsap = new JSAP();
            addParameters();
        }
        jsapResult = jsap.parse(args);
        if (!jsapResult.success()) {
            throw new ClientException(jsapResult.getErrorMessageIterator().next().toString());
        }
        server = jsapResult.getString("server", server);
        user = jsapResult.getString("user", user);
        password = jsapResult.getString("password", password);
    }

    public static String getActionNotFoundMessage(String action) {
        return "Action " + CliUtils.quoteString(action) + " is not valid. Use --help to list the actions.";
    }

    public String getClientInfo() {
        return getClientName() + " command line client, version " + getClass().getPackage().getImplementationVersion();
    }

    public ActionHelp actionHelpForGetClientInfo() {
        return new ActionHelp("getClientInfo", "Get the client's name and version.", "", "");
    }

    public void cloneClient(CliClient other) {
        server = other.server;
        user = other.user;
        password = other.password;
    }

    public Base getBase() {
        return base;
    }

    public RunHelper getRunHelper() {
        return runHelper;
    }

    public void runFromSetUp() {
        getRunHelper().common = jsapResult.getString("common", "");
    }

    public DatabaseParameters getDatabaseParameters() throws ClientException {
        try {
            if (jsapResult.contains("driver")) {
                Class.forName(jsapResult.getString("driver"));
            }
        } catch (ClassNotFoundException e) {
            throw new ClientException("Driver not found: " + e.getMessage());
        }
        return new DatabaseParameters(getRequiredString("url"), jsapResult.getString("dbUser"),
                jsapResult.getString("dbPassword"));
    }

    protected void addParameters() {
        for (String name : ("action server user password file encoding columns regex value dateFormat common list sql"
                + " driver url dbUser dbPassword").split(" ")) {
            addOption(name, "");
        }
        addParameter(new FlaggedOption("limit", JSAP.INTEGER_PARSER, "" + Integer.MAX_VALUE, false, JSAP.NO_SHORTFLAG,
                "limit"));
        addParameter(new FlaggedOption("outputFormat", JSAP.INTEGER_PARSER, "1", false, JSAP.NO_SHORTFLAG, "outputFormat"));
        for (String name : new String[] { "help", "append", "continue", "quiet", "simulate" }) {
            addParameter(new Switch(name, JSAP.NO_SHORTFLAG, name));
        }
    }

    protected void addOption(String name, String help) {
        addParameter(new FlaggedOption(name, JSAP.STRING_PARSER, null, false, JSAP.NO_SHORTFLAG, name, help));
    }

    protected void addParameter(Parameter parameter) {
        try {
            jsap.registerParameter(parameter);
        } catch (JSAPException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getRequiredString(String... names) throws ClientException {
        for (String name : names) {
            if (jsapResult.contains(name)) {
                return jsapResult.getString(name);
            }
        }
        throw new ClientException("Missing required option: --" + String.join(" or --", names));
    }

    public int getInteger(String name) {
        return jsapResult.getInt(name);
    }

    public Pattern getRegexPattern() {
        return jsapResult.contains("regex") ? Pattern.compile(jsapResult.getString("regex")) : null;
    }

    public boolean isExistingFileWithAppend() {
        return jsapResult.getBoolean("append") && new File(jsapResult.getString("file", "")).exists();
    }

    public String standardFinishNew(String message, StringBuilder sb) throws ClientException {
        String file = jsapResult.getString("file");
        if (file == null) {
            return message + "\n" + sb;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, jsapResult.getBoolean("append")),
                jsapResult.getString("encoding", "UTF-8"))) {
            writer.write(sb.toString());
        } catch (Exception e) {
            throw new ClientException("Could not write " + file + ": " + e.getMessage());
        }
        return message + " written to file: " + file;
    }

    /**
     * The list form: CSV with a header, of which --columns keeps the named or numbered columns.
     */
    public String standardFinishNew(String message, boolean found, StringBuilder sb) throws ClientException {
        String columns = jsapResult.getString("columns");
        if (!found || columns == null) {
            return found ? standardFinishNew(message, sb) : message;
        }
        StringBuilder selected = new StringBuilder();
        try {
            List<CSVRecord> records = CSVFormat.DEFAULT.parse(new StringReader(sb.toString())).getRecords();
            for (CSVRecord record : records) {
                List<String> values = new ArrayList<String>();
                for (String column : columns.split(",")) {
                    int index = records.get(0).toList().indexOf(column);
                    values.add(CliUtils.quoteString(record.get(index < 0 ? Integer.parseInt(column) - 1 : index)));
                }
                selected.append(String.join(",", values)).append("\n");
            }
        } catch (Exception e) {
            throw new ClientException("Column not found in " + columns);
        }
        return standardFinishNew(message, selected);
    }
}
