// Stand-in for the game's score server: plain HTTP on 127.0.0.1 answering the two requests the game
// sends with short text built from what it received. Nothing is decoded or stored.
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer {
    private static HttpServer server;
    private static int requests;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("Score server stand-in on http://127.0.0.1:" + port + "/");
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized int getRequestCount() {
        return requests;
    }

    private static synchronized void count() {
        requests++;
    }

    private static void handle(HttpExchange ex) throws IOException {
        count();
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body;
        int status = 200;
        if (path.equals("/submit_new.jsp")) {
            body = "Score received (" + values(query, "en") + " bytes)";
        } else if (path.equals("/topScore.jsp")) {
            body = "Top scores: " + values(query, "high") + " bytes received";
        } else {
            status = 404;
            body = "Not found";
        }
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** How many bytes the parameter holds, sent as numbers joined by ':' (0 when it is missing or empty). */
    static int values(String query, String name) {
        if (query == null) {
            return 0;
        }
        for (String part : query.split("&")) {
            if (part.startsWith(name + "=")) {
                String value = part.substring(name.length() + 1);
                return value.isEmpty() ? 0 : value.split(":", -1).length;
            }
        }
        return 0;
    }
}
