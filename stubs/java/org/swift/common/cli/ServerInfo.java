package org.swift.common.cli;

import java.util.Map;

import org.json.simple.JSONObject;

/**
 * Stand-in for the framework's ServerInfo: the server-info JSON of a Jira server.
 */
public class ServerInfo extends JSONObject {
    public ServerInfo(Map json) {
        super(json);
    }

    public boolean isCloud() {
        return "Cloud".equals(get("deploymentType"));
    }
}
