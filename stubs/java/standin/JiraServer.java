package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.util.*;

import org.json.simple.JSONValue;

/**
 * Stand-in for a Jira server on localhost, serving the server info and structures of a data file.
 * It always refuses the license. Arguments: PORT DATAFILE USER PASSWORD.
 */
public class JiraServer {
    public static HttpServer start(int port, String dataFile, String user, String password) throws IOException {
        Map data = (Map) JSONValue.parse(Files.readString(Path.of(dataFile)));
        String authorization = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes("UTF-8"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Every path outside the few matched here gets 404, where the server this imitates answers
        // its whole REST API; the handler reads neither the request method nor the query string.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().replace("/rest/structure/2.0/structure", "structure");
            Object body = path.equals("/rest/api/2/serverInfo") ? data.get("serverInfo")
                    : path.equals("structure") ? Map.of("structures", data.get("structures"))
                    : path.startsWith("/rest/license/") ? Map.of("valid", false, "message", "No license here.") : null;
            for (Map structure : (List<Map>) data.get("structures")) {
                body = path.equals("structure/" + structure.get("id")) ? structure : body;
            }
            boolean authorized = authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] bytes = (authorized && body != null ? JSONValue.toJSONString(body) : "").getBytes("UTF-8");
            exchange.sendResponseHeaders(!authorized ? 401 : body == null ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("Listening on http://localhost:" + server.getAddress().getPort());
    }
}
