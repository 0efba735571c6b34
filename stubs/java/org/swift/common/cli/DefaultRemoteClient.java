package org.swift.common.cli;

import org.swift.common.cli.objects.ActionHelp;
import org.swift.common.cli.requesthelpers.DefaultRequestHelper;

/**
 * Stand-in for the framework's DefaultRemoteClient: a client of a server's REST API.
 */
public abstract class DefaultRemoteClient extends CliClient {
    public DefaultRemoteClient(Base base) {
        super(base);
    }

    public String getDefaultServiceExtension() {
        return "";
    }

    public abstract String getLicenseAddonKey();

    public String getLicenseRestRequest() {
        return "/rest/license/1.0/" + getLicenseAddonKey();
    }

    public void verifyRequiredServer() throws ClientException {
        if (server == null) {
            throw new ClientException("Missing required option: --server");
        }
    }

    public void verifyRequiredPassword() throws ClientException {
        if (user == null || password == null) {
            throw new ClientException("Missing required option: --user and --password");
        }
    }

    public DefaultRequestHelper getRequestHelper() {
        return new DefaultRequestHelper(server, user, password, getDefaultServiceExtension());
    }

    public ServerInfo getRemoteServerInfo() throws ClientException, RemoteRestException {
        DefaultRequestHelper requestHelper = new DefaultRequestHelper(server, user, password, "");
        requestHelper.makeRequest("/rest/api/2/serverInfo");
        return new ServerInfo(requestHelper.getResponseJson());
    }

    public boolean isCloud() throws ClientException, RemoteRestException {
        return getRemoteServerInfo().isCloud();
    }

    public void setInfoForDelegatedClient(CliClient client) {
        client.cloneClient(this);
        client.jsapResult = jsapResult;
    }

    public ActionHelp actionHelpForValidateLicense() {
        return new ActionHelp("validateLicense", "Validate the license on the server.", "", "");
    }
}
