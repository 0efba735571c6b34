/*
 * Runs StructureClient against a local HTTP server that JiraServer starts once from a JSON data
 * file, accepting only admin and secret. A test either calls process for the full parse, action
 * check and dispatch, or takes a client from parsed and calls a helper method with values from its
 * options.
 */
package com.galdalin.structure.cli;

import static org.junit.Assert.*;

import com.galdalin.structure.cli.helpers.StructureHelper;
import com.martiansoftware.jsap.CommandLineTokenizer;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.*;

import org.junit.*;
import org.swift.common.cli.*;
import org.swift.common.cli.CliClient.*;

import standin.JiraServer;

/**
 * The jobs; those behind the license check start from parsed options.
 */
public class StructureClientTest {
    /**
     * Port 0 lets the system pick a free port, which args reads back from the server's address.
     */
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JiraServer.start(0, "stubs/jira-data.json", "admin", "secret");
    }

    static String[] args(HttpServer jira, String args) {
        return CommandLineTokenizer.tokenize("--server http://localhost:" + jira.getAddress().getPort()
                + " --user admin " + args + (args.contains("--password") ? "" : " --password secret"));
    }

    static String process(String args) throws Exception {
        return new StructureClient(new Base()).process(args(server, args));
    }

    /**
     * runFromSetUp reads the parsed options to copy --common into the RunHelper, so it must follow
     * parse; without it every run action is built from an empty common.
     */
    static StructureClient parsed(String args) throws Exception {
        StructureClient client = new StructureClient(new Base());
        client.parse(args(server, args));
        client.runFromSetUp();
        return client;
    }

    static Path file(String text) throws Exception {
        return Files.writeString(Files.createTempFile("test", ".txt"), text);
    }

    @Test
    public void help() throws Exception {
        String help = process("--help");
        for (String action : ("getClientInfo getServerInfo validateLicense getStructureList getStructure run runIf"
                + " runFromSql runFromCsv runFromList --structure").split(" ")) {
            // The trailing space stops "run" from matching only inside "runIf - ".
            assertTrue(action, help.contains(action + " "));
        }
    }

    @Test
    public void getClientInfoAndUnknownAction() throws Exception {
        assertTrue(process("--action getclientinfo").startsWith("structure command line client"));
        // An unknown action fails before any request, so doWork returns ERROR, whose ordinal is 1.
        assertEquals(1, new StructureClient(new Base()).doWork(new String[] { "--action", "nosuchaction" }).value());
    }

    @Test
    public void getServerInfo() throws Exception {
        // The default outputFormat of 1 keeps only the first two keys, version and buildNumber.
        assertEquals("Server information\nversion: 9.12.2\nbuildNumber: 9120002\n", process("--action getServerInfo"));
    }

    @Test
    public void validateLicenseIsRefused() {
        // The server answers every /rest/license/ path with valid false, so the license check
        // throws.
        assertThrows(ClientException.class, () -> process("--action validateLicense"));
    }

    @Test
    public void getStructureList() throws Exception {
        StructureClient client = parsed("--regex Release.* --limit 1");
        assertEquals("1 structures in list\n\"Id\",\"Name\",\"Description\"\n\"1\",\"Release plan\",\"Next release\"\n",
                client.getStructureHelper().getStructureList(client.getInteger("limit"), client.getRegexPattern()));
        client = parsed("--regex Release");
        // Without .* nothing is listed, so the pattern is expected to match whole names.
        assertEquals("0 structures in list", client.getStructureHelper().getStructureList(9, client.getRegexPattern()));
        Path file = file("header\n");
        parsed("--append --file " + file).getStructureHelper().getStructureList(9, null);
        // The one existing line plus three appended ones, since --append adds to the file instead
        // of replacing it.
        assertEquals(4, Files.readAllLines(file).size());
    }

    @Test
    public void getStructure() throws Exception {
        StructureHelper structureHelper = parsed("").getStructureHelper();
        // Names match regardless of case; "None" is neither a name nor a number, so no structure
        // is found.
        assertTrue(structureHelper.getStructure("support").contains("Name: Support"));
        assertThrows(ClientException.class, () -> structureHelper.getStructure("None"));
    }

    @Test
    public void getServerInfoFromCloud() throws Exception {
        // Same data with deploymentType Cloud, served by a second server.
        Path data = file(Files.readString(Path.of("stubs/jira-data.json")).replace("\"Server\"", "\"Cloud\""));
        HttpServer cloud = JiraServer.start(0, data.toString(), "admin", "secret");
        assertTrue(new StructureClient(new Base()).process(args(cloud, "--action getServerInfo")).contains("9.12.2"));
        cloud.stop(0);
    }

    @Test
    public void remoteActionsNeedServerAndCredentials() {
        StructureClient client = new StructureClient(new Base());
        // A missing server, then missing credentials, fail before any request; a wrong password
        // gets status 401, which becomes RemoteRestException.
        assertThrows(ClientException.class, () -> client.process(new String[] { "--action", "getServerInfo" }));
        assertThrows(ClientException.class, () -> client.process("--action getServerInfo --server x".split(" ")));
        assertThrows(RemoteRestException.class, () -> process("--action getServerInfo --password wrong"));
    }

    @Test
    public void run() throws Exception {
        RunHelper runHelper = parsed("--file " + file("#\n--action getClientInfo\n\n--action getStructure --structure 1"
                + "\n--action getClientInfo")).getRunHelper();
        // The comment and blank lines are skipped, leaving three actions; isContinue runs all
        // three, the one failure makes run throw with every result in its message, and the two
        // "version" texts split it into 3 parts.
        String failures = assertThrows(ClientException.class, () -> runHelper.run(true, false, false)).getMessage();
        assertTrue(failures.contains("License is not valid") && failures.split("version").length == 3);
    }

    @Test
    public void runIf() throws Exception {
        StructureClient client = parsed("--file " + file("--action getClientInfo") + " --regex a.c");
        assertTrue(client.getRunHelper().runIf("abc", client.getRegexPattern(), false, false, false).contains("ver"));
    }

    @Test
    public void runFromSql() throws Exception {
        // H2 folds the unquoted alias a to A, hence the @A@ placeholder.
        StructureClient client = parsed("--url jdbc:h2:mem: --common \"--action @A@\" --sql \"select 'x' a\"");
        assertTrue(client.getRunHelper().runFromSql(client.getDatabaseParameters(), false, false, true)
                .startsWith("Simulate: --action x\n"));
    }

    @Test
    public void runFromCsv() throws Exception {
        RunHelper runHelper = parsed("--file " + file("a,s\nx,y z") + " --common \"-a @a@ -s '@s@'\"").getRunHelper();
        // @a@ becomes x and @s@ becomes y z, kept inside the single quotes of common.
        assertTrue(runHelper.runFromCsv(false, false, true).startsWith("Simulate: -a x -s 'y z'\n"));
    }

    @Test
    public void runFromList() throws Exception {
        RunHelper runHelper = parsed("--list \"x, y\" --common \"-a @entry@\"").getRunHelper();
        // The list becomes "entry\nx\n y", and trimming drops the space before y.
        assertTrue(runHelper.runFromList(false, false, true).startsWith("Simulate: -a x\nSimulate: -a y\n"));
    }
}
