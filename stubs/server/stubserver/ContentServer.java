/*
 * Stand-in for the app's content server, which can't be had: a small HTTP server on this machine
 * that keeps its catalog of goods and categories in catalog.json beside it (stubs/server), read
 * again on every request. GET /worthbuy?action=get_all&last_version=N answers as the app reads
 * it: state SUCCESS, online_version (the highest latest_version), all_goods (every item), diff
 * (the items newer than N) and tag_list (the categories). Any other action, or a catalog that
 * can't be read, answers state ERROR.
 *
 * Start: java stubs/server/stubserver/ContentServer.java [port] [catalog]   (port 8765 by default)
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
            } catch (IOException | RuntimeException e) {
                body = "{\"state\":\"ERROR\",\"message\":" + Json.write(String.valueOf(e)) + "}";
            }
            reply(exchange, 200, body);
        });
        server.start();
        return server;
    }

    @SuppressWarnings("unchecked")
    static String answer(Map<String, String> query, Path catalogPath) throws IOException {
        Map<String, Object> result = new LinkedHashMap<>();
        if (!"get_all".equals(query.get("action"))) {
            result.put("state", "ERROR");
            result.put("message", "unknown action: " + query.get("action"));
            return Json.write(result);
        }
        String lastParam = query.get("last_version");
        long lastVersion = lastParam == null || lastParam.isEmpty() ? 0 : Long.parseLong(lastParam);
        Map<String, Object> catalog = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(catalogPath), StandardCharsets.UTF_8));
        List<Object> goods = (List<Object>) catalog.get("goods");
        List<Object> diff = new ArrayList<>();
        long onlineVersion = 0;
        for (Object item : goods) {
            long version = ((Number) ((Map<String, Object>) item).get("latest_version")).longValue();
            onlineVersion = Math.max(onlineVersion, version);
            if (version > lastVersion) {
                diff.add(item);
            }
        }
        result.put("state", "SUCCESS");
        result.put("online_version", onlineVersion);
        result.put("all_goods", goods);
        result.put("diff", diff);
        result.put("tag_list", catalog.get("tags"));
        return Json.write(result);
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

    /** Just enough JSON for the catalog: objects, arrays, strings, numbers, booleans, null. */
    static final class Json {
        private final String text;
        private int pos;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skipSpace();
            if (json.pos != text.length()) {
                throw json.error("trailing text");
            }
            return value;
        }

        private Object value() {
            skipSpace();
            if (pos >= text.length()) {
                throw error("unexpected end");
            }
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                pos++;
                skipSpace();
                if (peek('}')) {
                    return object;
                }
                do {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    expect(':');
                    object.put(key, value());
                    skipSpace();
                } while (peek(','));
                expect('}');
                return object;
            }
            if (c == '[') {
                List<Object> array = new ArrayList<>();
                pos++;
                skipSpace();
                if (peek(']')) {
                    return array;
                }
                do {
                    array.add(value());
                    skipSpace();
                } while (peek(','));
                expect(']');
                return array;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (text.startsWith(word, pos)) {
                    pos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            String number = text.substring(start, pos);
            if (number.isEmpty()) {
                throw error("unexpected character");
            }
            return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (true) {
                if (pos >= text.length()) {
                    throw error("unterminated string");
                }
                char c = text.charAt(pos++);
                if (c == '"') {
                    return out.toString();
                }
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char e = text.charAt(pos++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u':
                        out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: out.append(e);
                }
            }
        }

        private boolean peek(char c) {
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("catalog JSON: " + what + " at " + pos);
        }

        @SuppressWarnings("unchecked")
        static String write(Object value) {
            if (value == null) {
                return "null";
            }
            if (value instanceof String) {
                StringBuilder out = new StringBuilder("\"");
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        out.append('\\').append(c);
                    } else if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
                return out.append('"').toString();
            }
            if (value instanceof Map) {
                List<String> members = new ArrayList<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    members.add(write(e.getKey()) + ":" + write(e.getValue()));
                }
                return "{" + String.join(",", members) + "}";
            }
            if (value instanceof List) {
                List<String> items = new ArrayList<>();
                for (Object item : (List<Object>) value) {
                    items.add(write(item));
                }
                return "[" + String.join(",", items) + "]";
            }
            return String.valueOf(value);
        }
    }
}
