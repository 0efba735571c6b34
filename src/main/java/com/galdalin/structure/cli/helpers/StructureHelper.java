/*
 * Fetches Structure data over REST through the owning client's request helper, turns it into
 * RemoteStructure objects and formats them for output. The list request drives everything: a
 * single-structure lookup loads the full unfiltered list and searches it by name or id. The list
 * action writes one CSV line per structure, after a header when it is not appending to an existing
 * file.
 */
package com.galdalin.structure.cli.helpers;

import com.galdalin.structure.cli.StructureClient;
import com.galdalin.structure.cli.objects.RemoteStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.requesthelpers.DefaultRequestHelper;

public class StructureHelper extends Helper {
    public StructureHelper(StructureClient structureClient) {
        super(structureClient);
    }

    public String getStructure(String nameOrId)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        // Errors are reported here, so a missing structure throws instead of passing null to the
        // formatter.
        RemoteStructure structure = getStructureInternal(nameOrId, true);
        StringBuilder sb = new StringBuilder();
        structure.appendFormattedOutput(sb);

        return client.standardFinishNew("Structure information", sb);
    }

    protected RemoteStructure getStructureInternal(String nameOrId, boolean isReportError)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        // Loads every structure, with no limit and no name filter, so the lookup searches the
        // complete list.
        RemoteStructure structure = RemoteStructure.findByNameOrId(nameOrId,
                getStructureListInternal(Integer.MAX_VALUE, null));
        if (structure == null) {
            // With isReportError false, a missing structure simply yields null.
            if (isReportError) {
                throw new CliClient.ClientException("Structure with name " + CliUtils.quoteString(nameOrId)
                        + " could not be found.");
            }
        } else {
            Map<String, String> params = new HashMap<String, String>();
            DefaultRequestHelper requestHelper = client.getRequestHelper();
            requestHelper.setParameters(params);
            // A found structure also triggers a request to /structure/{id} with empty parameters;
            // the returned object still holds the fields read from the list.
            requestHelper.makeRequest("/structure/" + structure.getId());
        }

        return structure;
    }

    public String getStructureList(int limit, Pattern pattern)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        List<RemoteStructure> structures = getStructureListInternal(limit, pattern);
        StringBuilder sb = new StringBuilder();
        // The header is skipped when appending to an existing file, so repeated runs do not write
        // it again.
        if (!client.isExistingFileWithAppend()) {
            RemoteStructure.appendCsvHeader(sb);
            sb.append("\n");
        }

        for (RemoteStructure structure : structures) {
            structure.appendCsv(sb);
            sb.append("\n");
        }

        String msg = structures.size() + " structures in list";

        // The second argument tells the finisher whether any structure was found.
        return client.standardFinishNew(msg, structures.size() > 0, sb);
    }

    protected List<RemoteStructure> getStructureListInternal(int limit, Pattern pattern)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        Map<String, String> params = new HashMap<String, String>();
        DefaultRequestHelper requestHelper = client.getRequestHelper();
        requestHelper.setParameters(params);
        requestHelper.makeRequest("/structure");

        List<RemoteStructure> list = new ArrayList<RemoteStructure>();
        JSONObject json = requestHelper.getResponseJson();
        // A missing structures array leaves the list empty.
        JSONArray jsonArray = JsonUtils.getJsonArray(json, "structures");

        if (jsonArray != null) {
            for (Iterator iterator = jsonArray.iterator(); iterator.hasNext();){
                Object jsonObject = iterator.next();
                // Entries that are not JSON objects are skipped.
                if (jsonObject instanceof JSONObject) {
                    RemoteStructure structure = new RemoteStructure((JSONObject)jsonObject);
                    // matches() requires the whole name to fit: with the pattern Team.* the name
                    // Team A is kept but My Team is not.
                    if (pattern == null || pattern.matcher(structure.getName()).matches()) {
                        list.add(structure);
                    }
                }

                // The limit counts kept structures and is checked after each entry, so with limit
                // 2 the loop stops as soon as two have been added.
                if (list.size() >= limit) break;
            }
        }

        return list;
    }
}
