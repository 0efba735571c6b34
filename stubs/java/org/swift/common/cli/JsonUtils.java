package org.swift.common.cli;

import org.json.simple.*;

/**
 * Stand-in for the framework's JsonUtils: typed reads, null when the key is missing.
 */
public class JsonUtils {
    public static JSONArray getJsonArray(JSONObject json, String key) {
        return (JSONArray) json.get(key);
    }

    public static Long getLong(JSONObject json, String key) {
        return json.get(key) == null ? null : Long.valueOf(json.get(key).toString());
    }

    public static String getString(JSONObject json, String key) {
        return json.get(key) == null ? null : json.get(key).toString();
    }
}
