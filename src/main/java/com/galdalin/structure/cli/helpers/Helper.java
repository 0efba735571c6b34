package com.galdalin.structure.cli.helpers;

import com.galdalin.structure.cli.StructureClient;

/**
 * Base of the helpers: holds the client that they work for.
 */
public class Helper {
    protected final StructureClient client;

    public Helper(StructureClient client) {
        this.client = client;
    }
}
