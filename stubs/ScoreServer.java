/*
 * Stand-in for the game's online high-score server (a game's server is not rebuilt here): a small
 * HTTP server that keeps its state in memory. It registers nicknames, checks passwords, keeps each
 * nickname's best total, ranks them and answers the top 10.
 *
 *   GET /login?name=N&pass=P           200, or 403 for a wrong password (an unknown name registers)
 *   GET /submit?name=N&pass=P&score=S  200 with the rank of the name's best, or 403
 *   GET /top?name=N                    200 with the name's rank (0 if unranked), then up to ten
 *                                      lines "score name", highest first
 *
 * Run: java stubs/ScoreServer.java [port]   (default 8765, on the loopback address)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, Integer> best = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        System.out.println("score server on port " + port);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String name = query.getOrDefault("name", "");
        String pass = query.getOrDefault("pass", "");
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        StringBuilder body = new StringBuilder();
        if (path.equals("/top")) {
            body.append(rank(name)).append('\n');
            List<String> names = ranked();
            for (int i = 0; i < names.size() && i < 10; i++) {
                body.append(best.get(names.get(i))).append(' ').append(names.get(i)).append('\n');
            }
        } else if (path.equals("/login") || path.equals("/submit")) {
            if (name.isEmpty() || pass.isEmpty() || !passwords.getOrDefault(name, pass).equals(pass)) {
                status = 403;
            } else {
                passwords.putIfAbsent(name, pass);
                if (path.equals("/submit")) {
                    best.merge(name, Integer.parseInt(query.getOrDefault("score", "0")), Math::max);
                    body.append(rank(name)).append('\n');
                }
            }
        } else {
            status = 404;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Names by best total, highest first. */
    private static List<String> ranked() {
        List<String> names = new ArrayList<>(best.keySet());
        names.sort((a, b) -> best.get(b) - best.get(a));
        return names;
    }

    private static int rank(String name) {
        return ranked().indexOf(name) + 1;
    }
}
