// Stand-in for the quote REST API (/api, answered from quotes.json) and the content server (/files, serving files/).
// Run from the project root: java stubs/server/QuoteServer.java [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class QuoteServer {
    private static final Path ROOT = Paths.get("stubs/server"), FILES = ROOT.resolve("files");
    private final List<Map<String, Object>> categories = new ArrayList<>(), quotes = new ArrayList<>();
    private final HttpServer http;

    private QuoteServer(int port) throws IOException {
        Map<?, ?> data = (Map<?, ?>) new Json(new String(Files.readAllBytes(ROOT.resolve("quotes.json")), StandardCharsets.UTF_8)).parse();
        for (Object o : (List<?>) data.get("categories")) {
            Map<?, ?> c = (Map<?, ?>) o;
            List<?> list = (List<?>) c.get("quotes");
            int id = ((Number) c.get("id")).intValue();
            categories.add(obj("CID", id, "CName", c.get("name"), "CCount", list.size(), "CLanguage", c.get("language")));
            for (Object q : list) {
                Map<?, ?> m = (Map<?, ?>) q;
                quotes.add(obj("QID", quotes.size() + 1, "QCID", id, "QTag", c.get("name").toString().toLowerCase(), "QAuthor", m.get("author"),
                        "QContent", m.get("text"), "QCategory", c.get("name"), "QLanguage", c.get("language")));
            }
        }
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/api", this::api);
        http.createContext("/files", this::file);
        http.start();
    }

    /** Starts serving on port (0: any free port); data comes from stubs/server under the working directory. */
    public static QuoteServer start(int port) {
        try {
            return new QuoteServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        QuoteServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("QuoteServer at http://localhost:" + server.port() + "/ (api: /api, files: /files)");
    }

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] part = path.split("/");
        boolean get = ex.getRequestMethod().equals("GET"), post = ex.getRequestMethod().equals("POST");
        List<Map<String, Object>> content;
        boolean known = true;
        try {
            if (get && part.length == 4 && part[2].equals("GetCategory")) {
                content = select(categories, c -> c.get("CLanguage").equals(part[3]));
            } else if (get && part.length == 4 && part[2].equals("GetQuotesByCategory")) {
                content = select(quotes, q -> q.get("QCID").toString().equals(part[3]));
                known = categories.stream().anyMatch(c -> c.get("CID").toString().equals(part[3]));
            } else if (post && path.equals("/api/QuotesBySearch")) {
                String text = field(ex, "qtext").toLowerCase();
                content = select(quotes, q -> q.get("QContent").toString().toLowerCase().contains(text));
            } else if (post && path.equals("/api/QuotesByLanguage")) {
                String language = field(ex, "Language");
                content = select(quotes, q -> q.get("QLanguage").equals(language));
            } else {
                send(ex, 404, "not found", "text/plain");
                return;
            }
        } catch (IllegalArgumentException | ClassCastException e) {
            send(ex, 400, "bad request", "text/plain");
            return;
        }
        send(ex, 200, json(obj("success", known, "content", content)), "application/json");
    }

    private void file(HttpExchange ex) throws IOException {
        Path f = FILES.resolve("." + ex.getRequestURI().getPath().substring(6)).normalize();
        if (ex.getRequestMethod().equals("GET") && f.startsWith(FILES) && Files.isRegularFile(f)) {
            send(ex, 200, Files.readAllBytes(f), "image/jpeg");
        } else {
            send(ex, 404, "not found", "text/plain");
        }
    }

    /** The string field name of the request's JSON object body; IllegalArgumentException when there is none. */
    private static String field(HttpExchange ex, String name) {
        String body = new BufferedReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).lines().collect(Collectors.joining("\n"));
        Object value = ((Map<?, ?>) new Json(body).parse()).get(name);
        if (!(value instanceof String)) {
            throw new IllegalArgumentException("no " + name);
        }
        return (String) value;
    }

    private static List<Map<String, Object>> select(List<Map<String, Object>> items, Predicate<Map<String, Object>> test) {
        return items.stream().filter(test).collect(Collectors.toList());
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String body, String type) throws IOException {
        send(ex, status, body.getBytes(StandardCharsets.UTF_8), type + "; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static String json(Object v) {
        if (v instanceof Map) {
            return ((Map<?, ?>) v).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        }
        if (v instanceof List) {
            return ((List<?>) v).stream().map(QuoteServer::json).collect(Collectors.joining(",", "[", "]"));
        }
        if (!(v instanceof String)) {
            return String.valueOf(v);
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : ((String) v).toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    /** Minimal JSON reader: objects, arrays, strings, numbers (as Double), true, false, null. Errors throw IllegalArgumentException. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object parse() {
            Object v = value();
            if (peek() != -1) {
                throw new IllegalArgumentException("text after the value at " + i);
            }
            return v;
        }

        private int peek() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return i < s.length() ? s.charAt(i) : -1;
        }

        private boolean eat(char c) {
            if (peek() != c) {
                return false;
            }
            i++;
            return true;
        }

        private void expect(char c) {
            if (!eat(c)) {
                throw new IllegalArgumentException("expected " + c + " at " + i);
            }
        }

        private char next() {
            if (i >= s.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            return s.charAt(i++);
        }

        private Object value() {
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (!eat('}')) {
                    do {
                        String key = string();
                        expect(':');
                        m.put(key, value());
                    } while (eat(','));
                    expect('}');
                }
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (!eat(']')) {
                    do {
                        l.add(value());
                    } while (eat(','));
                    expect(']');
                }
                return l;
            }
            if (peek() == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            return Double.valueOf(s.substring(start, i));
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c = next(); c != '"'; c = next()) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                c = next();
                int k = "\"\\/bfnrt".indexOf(c);
                if (c == 'u') {
                    b.append((char) Integer.parseInt("" + next() + next() + next() + next(), 16));
                } else if (k >= 0) {
                    b.append("\"\\/\b\f\n\r\t".charAt(k));
                } else {
                    throw new IllegalArgumentException("bad escape at " + i);
                }
            }
            return b.toString();
        }
    }
}
