/*
 * Value object for one structure, holding the id, name and description read from JSON.
 */
package com.galdalin.structure.cli.objects;

import org.json.simple.JSONObject;
import org.swift.common.cli.JsonUtils;
import org.swift.common.entities.IdNameDescriptionEntity;

public class RemoteStructure extends IdNameDescriptionEntity {
    public RemoteStructure(Long id, String name, String description) {
        super(id, name, description);
    }

    /**
     * Builds a structure from one element of the structures array returned by the list request.
     */
    public RemoteStructure(JSONObject jsonObject) {
        this(JsonUtils.getLong(jsonObject, "id"),
            JsonUtils.getString(jsonObject, "name"),
            JsonUtils.getString(jsonObject, "description"));
    }
}
