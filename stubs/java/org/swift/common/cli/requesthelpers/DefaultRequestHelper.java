package org.swift.common.cli.requesthelpers;

import java.net.*;
import java.net.http.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.json.simple.*;
import org.swift.common.cli.CliClient.RemoteRestException;

/**
 * Stand-in for the framework's DefaultRequestHelper: GET requests with Basic authentication.
 */
public class DefaultRequestHelper {
    protected final String url, authorization;
    protected String query = "";
    protected Object response;

    public DefaultRequestHelper(String server, String user, String password, String serviceExtension) {
        url = server + serviceExtension;
        authorization = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public void setParameters(Map<String, String> parameters) {
        query = "";
        parameters.forEach((key, value) -> query += (query.isEmpty() ? "?" : "&") + key + "="
                + URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    public void makeRequest(String path) throws RemoteRestException {
        HttpResponse<String> httpResponse;
        try {
            httpResponse = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url + path + query))
                    .header("Authorization", authorization).build(), HttpResponse.BodyHandlers.ofString());
        } catch (Exception e) {
            throw new RemoteRestException("Request to " + url + path + " failed: " + e);
        }
        if (httpResponse.statusCode() >= 400) {
            throw new RemoteRestException("Status " + httpResponse.statusCode() + " from " + url + path + ": "
                    + httpResponse.body());
        }
        response = JSONValue.parse(httpResponse.body());
    }

    public JSONObject getResponseJson() {
        return (JSONObject) response;
    }
}
