package org.swift.jira.cli;

import java.text.SimpleDateFormat;
import java.util.*;

import org.swift.common.cli.*;
import org.swift.common.cli.requesthelpers.DefaultRequestHelper;

/**
 * Plain stand-in for the framework's Jira client: the license check and the server info.
 */
public class JiraClient extends DefaultRemoteClient {
    protected DefaultRemoteClient licenseClient = this;

    public JiraClient(Base base) {
        super(base);
    }

    public void setLicenseClient(DefaultRemoteClient licenseClient) {
        this.licenseClient = licenseClient;
    }

    public String validateLicense(boolean isRun) throws ClientException, RemoteRestException {
        DefaultRequestHelper requestHelper = getRequestHelper();
        requestHelper.makeRequest(licenseClient.getLicenseRestRequest());
        if (!Boolean.TRUE.equals(requestHelper.getResponseJson().get("valid"))) {
            throw new ClientException("License is not valid: " + requestHelper.getResponseJson().get("message"));
        }
        return "License is valid for " + licenseClient.getLicenseAddonKey();
    }

    public String getServerInfo() throws ClientException, RemoteRestException {
        ServerInfo info = getRemoteServerInfo();
        try {
            if (jsapResult.contains("dateFormat")) {
                info.put("serverTime", new SimpleDateFormat(jsapResult.getString("dateFormat")).format(
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse((String) info.get("serverTime"))));
            }
        } catch (Exception e) {
            throw new ClientException("Could not format the server time: " + e.getMessage());
        }
        int outputFormat = getInteger("outputFormat");
        List<String> keys = List.of("version", "buildNumber", "serverTitle", "baseUrl", "deploymentType", "serverTime");
        StringBuilder sb = new StringBuilder();
        for (Object key : outputFormat == 999 ? new TreeSet<Object>(info.keySet())
                : keys.subList(0, outputFormat == 1 ? 2 : 6)) {
            sb.append(key).append(": ").append(info.get(key)).append("\n");
        }
        return standardFinishNew("Server information", sb);
    }

    public String getLicenseAddonKey() {
        return "jira";
    }
}
