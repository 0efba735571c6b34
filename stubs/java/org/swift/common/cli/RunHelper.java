package org.swift.common.cli;

import com.martiansoftware.jsap.CommandLineTokenizer;

import java.io.IOException;
import java.nio.file.*;
import java.sql.*;
import java.util.*;
import java.util.regex.Pattern;

import org.apache.commons.csv.*;
import org.swift.common.cli.CliClient.*;
import org.swift.common.cli.objects.ActionHelp;

/**
 * Stand-in for the framework's RunHelper: runs actions, each through a new client.
 */
public class RunHelper {
    protected final CliClient client;
    String common = "";

    public RunHelper(CliClient client) {
        this.client = client;
    }

    public String run(boolean isContinue, boolean isQuiet, boolean isSimulate) throws ClientException {
        List<String> actions = readFile().lines().filter(line -> !line.isBlank() && !line.trim().startsWith("#"))
                .map(line -> line + " " + common).toList();
        return runActions(actions, isContinue, isQuiet, isSimulate);
    }

    public String runIf(String value, Pattern pattern, boolean isContinue, boolean isQuiet, boolean isSimulate)
            throws ClientException {
        if (pattern != null && pattern.matcher(value).matches()) {
            return run(isContinue, isQuiet, isSimulate);
        }
        return "Nothing ran: the value does not match.";
    }

    public String runFromSql(DatabaseParameters databaseParameters, boolean isContinue, boolean isQuiet,
            boolean isSimulate) throws ClientException {
        StringBuilder rows = new StringBuilder();
        try (Connection connection = DriverManager.getConnection(databaseParameters.url(),
                databaseParameters.user(), databaseParameters.password());
                ResultSet resultSet = connection.createStatement().executeQuery(client.getRequiredString("sql"))) {
            CSVFormat.DEFAULT.builder().setHeader(resultSet).get().print(rows).printRecords(resultSet);
        } catch (SQLException | IOException e) {
            throw new ClientException("SQL failed: " + e.getMessage());
        }
        return runRecords(rows.toString(), isContinue, isQuiet, isSimulate);
    }

    public String runFromCsv(boolean isContinue, boolean isQuiet, boolean isSimulate) throws ClientException {
        return runRecords(readFile(), isContinue, isQuiet, isSimulate);
    }

    public String runFromList(boolean isContinue, boolean isQuiet, boolean isSimulate) throws ClientException {
        String list = "entry\n" + client.getRequiredString("list").replace(',', '\n');
        return runRecords(list, isContinue, isQuiet, isSimulate);
    }

    protected String runRecords(String csv, boolean isContinue, boolean isQuiet, boolean isSimulate)
            throws ClientException {
        List<String> actions = new ArrayList<String>();
        try {
            for (CSVRecord record : CSVParser.parse(csv, CSVFormat.DEFAULT.builder().setHeader().setTrim(true).get())) {
                String action = common;
                for (Map.Entry<String, String> entry : record.toMap().entrySet()) {
                    action = action.replace("@" + entry.getKey() + "@", entry.getValue());
                }
                actions.add(action);
            }
        } catch (IOException | RuntimeException e) {
            throw new ClientException("Bad records: " + e.getMessage());
        }
        return runActions(actions, isContinue, isQuiet, isSimulate);
    }

    protected String readFile() throws ClientException {
        try {
            return Files.readString(Path.of(client.getRequiredString("file")));
        } catch (IOException e) {
            throw new ClientException("Could not read " + e.getMessage());
        }
    }

    /**
     * Runs each action through a new client; the first failure ends the run unless isContinue.
     */
    protected String runActions(List<String> actions, boolean isContinue, boolean isQuiet, boolean isSimulate)
            throws ClientException {
        StringBuilder sb = new StringBuilder();
        int failures = 0;
        for (int i = 0; i < actions.size() && (failures == 0 || isContinue); i++) {
            try {
                String result = isSimulate ? "Simulate: " + actions.get(i).trim()
                        : client.getNewClient().process(CommandLineTokenizer.tokenize(actions.get(i)));
                sb.append(isQuiet && !isSimulate ? "" : result + "\n");
            } catch (ClientException | RemoteRestException e) {
                sb.append(e.getMessage()).append("\n");
                failures++;
            }
        }
        if (failures > 0) {
            throw new ClientException(sb + "Run ended: " + failures + " of " + actions.size() + " actions failed.");
        }
        return sb + "Run ended: " + actions.size() + " actions " + (isSimulate ? "simulated." : "ran.");
    }

    public ActionHelp actionHelpForRun() {
        return new ActionHelp("run", "Run the lines of a file.", "file", "common, continue, quiet, simulate");
    }

    public ActionHelp actionHelpForRunIf() {
        return new ActionHelp("runIf", "Run when the whole value matches.", "value, regex, file", "as run");
    }

    public ActionHelp actionHelpForRunFromSql() {
        return new ActionHelp("runFromSql", "Run common for rows.", "url, sql, common", "driver, dbUser, dbPassword");
    }

    public ActionHelp actionHelpForRunFromCsv() {
        return new ActionHelp("runFromCsv", "Run common for each record.", "file, common", "");
    }

    public ActionHelp actionHelpForRunFromList() {
        return new ActionHelp("runFromList", "Run common for each entry.", "list, common", "");
    }
}
