/*
 * Stand-in for the app's content server, which can't be had: a small HTTP server on this machine
 * that keeps its catalog of goods and categories in catalog.json beside it (stubs/server), read
 * again on every request. GET /worthbuy?action=get_all&last_version=N answers as the app reads
 * it: state SUCCESS, online_version (the highest latest_version), all_goods (every item), diff
 * (the items newer than N) and tag_list (the categories). A catalog that sets "changes_only": true
 * leaves all_goods out, as an answer with the changes alone. Any other action, or a catalog that
 * can't be read, answers state ERROR.
 *
 * JSON is read and written with org.json, as the app does. Start, with org.json on the class path
 * (Robolectric's android-all jar holds it):
 *   java -cp <android-all jar> stubs/server/stubserver/ContentServer.java [port] [catalog]
 * (port 8765 by default)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_CATALOG = "stubs/server/catalog.json";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path catalog = Paths.get(args.length > 1 ? args[1] : DEFAULT_CATALOG);
        start(port, catalog);
        System.out.println("content server on http://localhost:" + port + "/worthbuy, catalog " + catalog);
    }

    /** Serves the catalog on localhost at the port; stop the returned server when done. */
    public static HttpServer start(int port, final Path catalog) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/worthbuy", exchange -> {
            String body;
            try {
                body = answer(query(exchange), catalog);
            } catch (IOException | JSONException | RuntimeException e) {
                body = error(String.valueOf(e));
            }
            reply(exchange, 200, body);
        });
        server.start();
        return server;
    }

    static String answer(Map<String, String> query, Path catalogPath) throws IOException, JSONException {
        if (!"get_all".equals(query.get("action"))) {
            return error("unknown action: " + query.get("action"));
        }
        String lastParam = query.get("last_version");
        long lastVersion = lastParam == null || lastParam.isEmpty() ? 0 : Long.parseLong(lastParam);
        JSONObject catalog = new JSONObject(
                new String(Files.readAllBytes(catalogPath), StandardCharsets.UTF_8));
        JSONArray goods = catalog.getJSONArray("goods");
        JSONArray diff = new JSONArray();
        long onlineVersion = 0;
        for (int i = 0; i < goods.length(); i++) {
            long version = goods.getJSONObject(i).getLong("latest_version");
            onlineVersion = Math.max(onlineVersion, version);
            if (version > lastVersion) {
                diff.put(goods.get(i));
            }
        }
        JSONObject result = new JSONObject();
        result.put("state", "SUCCESS");
        result.put("online_version", onlineVersion);
        if (!catalog.optBoolean("changes_only")) {
            result.put("all_goods", goods);
        }
        result.put("diff", diff);
        result.put("tag_list", catalog.get("tags"));
        return result.toString();
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("state", "ERROR").put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
