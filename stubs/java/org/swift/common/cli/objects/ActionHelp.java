package org.swift.common.cli.objects;

/**
 * Stand-in for the framework's ActionHelp: one action's entry in the help listing.
 */
public class ActionHelp {
    protected final String text;

    public ActionHelp(String name, String description, String required, String optional) {
        this(name, description, required, optional, "");
    }

    public ActionHelp(String name, String description, String required, String optional, String outputFormats) {
        text = name + " - " + description + (required.isEmpty() ? "" : "\n    required: " + required)
                + (optional.isEmpty() ? "" : "\n    optional: " + optional)
                + (outputFormats.isEmpty() ? "" : "\n    output formats: " + outputFormats) + "\n";
    }

    @Override
    public String toString() {
        return text;
    }
}
