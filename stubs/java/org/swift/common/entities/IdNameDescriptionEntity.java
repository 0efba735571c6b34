package org.swift.common.entities;

import java.util.List;

import org.swift.common.cli.CliUtils;

/**
 * Stand-in for the framework's IdNameDescriptionEntity.
 */
public class IdNameDescriptionEntity {
    protected final Long id;
    protected final String name, description;

    public IdNameDescriptionEntity(Long id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static void appendCsvHeader(StringBuilder sb) {
        sb.append("\"Id\",\"Name\",\"Description\"");
    }

    public void appendCsv(StringBuilder sb) {
        sb.append(String.join(",", CliUtils.quoteString("" + id), CliUtils.quoteString(name),
                CliUtils.quoteString(description)));
    }

    public void appendFormattedOutput(StringBuilder sb) {
        sb.append("Id: " + id + "\nName: " + name + "\nDescription: " + description + "\n");
    }

    public static <T extends IdNameDescriptionEntity> T findByNameOrId(String nameOrId, List<T> list) {
        for (T entry : list) {
            if (nameOrId.equalsIgnoreCase(entry.name)
                    || nameOrId.matches("\\d+") && Long.valueOf(nameOrId).equals(entry.id)) {
                return entry;
            }
        }
        return null;
    }
}
