package org.swift.common.cli;

/**
 * Stand-in for the framework's CliUtils: quoting for CSV.
 */
public class CliUtils {
    public static String quoteString(String s) {
        return "\"" + (s == null ? "" : s.replace("\"", "\"\"")) + "\"";
    }
}
