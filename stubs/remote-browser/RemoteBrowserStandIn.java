/*
 * Stand-in for the remote browser service behind com.obdavex.common.browser.RemoteBrowserClient
 * (an outside server that commands a real browser; it is not rebuilt here). JDK only.
 * It serves just the endpoints the client calls, under /api/browser, each reply a JSON Result
 * {"success", "message", "data"}. There is no renderer: navigate fetches the page over HTTP and
 * keeps its final URL and HTML; fetched responses whose URL matches a response filter (a regex,
 * found anywhere in the URL) are captured; click, evaluate, init-script, wait and websocket/enable
 * are accepted and do nothing (evaluate has no value), and no websocket frame is ever captured.
 * An unknown session answers success:false with a message; an unknown endpoint answers 404.
 *
 * Start:  java stubs/remote-browser/RemoteBrowserStandIn.java 8090   (binds 127.0.0.1; port 0 = any free port)
 * Tests start it in-process: RemoteBrowserStandIn.start(0), port(), stop().
 */
package stubs.remotebrowser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RemoteBrowserStandIn {

    private static final String API = "/api/browser";
    private static final Pattern SESSION_PATH = Pattern.compile("/sessions/([^/]+)(/.*)?");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpClient http = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL).connectTimeout(Duration.ofSeconds(10)).build();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    /** One browser session: what it was created with, its page, its filters and captures. */
    private static final class Session {
        final Map<String, Object> info;
        String url;
        String html;
        final List<Pattern> filters = new ArrayList<>();
        final List<Map<String, Object>> captures = new ArrayList<>();

        Session(Map<String, Object> info) {
            this.info = info;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java stubs/remote-browser/RemoteBrowserStandIn.java PORT");
            System.exit(2);
        }
        RemoteBrowserStandIn standIn = start(Integer.parseInt(args[0]));
        System.out.println("remote browser stand-in: http://127.0.0.1:" + standIn.port() + API);
    }

    public static RemoteBrowserStandIn start(int port) throws IOException {
        return new RemoteBrowserStandIn(port);
    }

    private RemoteBrowserStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(API, this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().substring(API.length());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/health") && method.equals("GET")) {
                reply(ex, 200, true, "ok", "UP");
                return;
            }
            if (path.equals("/sessions") && method.equals("POST")) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("sessionId", UUID.randomUUID().toString());
                if (!body.isBlank()) {
                    ((Map<?, ?>) new Json(body).value()).forEach((k, v) -> info.put((String) k, v));
                }
                sessions.put((String) info.get("sessionId"), new Session(info));
                reply(ex, 200, true, "ok", info);
                return;
            }
            Matcher m = SESSION_PATH.matcher(path);
            if (!m.matches()) {
                reply(ex, 404, false, "no such endpoint: " + method + " " + API + path, null);
                return;
            }
            Session s = sessions.get(m.group(1));
            if (s == null) {
                reply(ex, 200, false, "session not found: " + m.group(1), null);
                return;
            }
            String route = method + " " + (m.group(2) == null ? "" : m.group(2));
            synchronized (s) {
                switch (route) {
                    case "GET ":
                        reply(ex, 200, true, "ok", s.info);
                        return;
                    case "DELETE ":
                        sessions.remove(m.group(1));
                        break;
                    case "DELETE /page":
                        s.url = null;
                        s.html = null;
                        break;
                    case "POST /navigate":
                        navigate(s, String.valueOf(((Map<?, ?>) new Json(body).value()).get("url")));
                        break;
                    case "GET /content":
                        reply(ex, 200, true, "ok", s.html);
                        return;
                    case "POST /response-filter":
                        s.filters.add(Pattern.compile(String.valueOf(((Map<?, ?>) new Json(body).value()).get("urlFilterPattern"))));
                        break;
                    case "GET /responses":
                        reply(ex, 200, true, "ok", take(s, query));
                        return;
                    case "GET /websocket/frames":
                        reply(ex, 200, true, "ok", List.of());
                        return;
                    case "POST /page":
                    case "POST /click":
                    case "POST /evaluate":
                    case "POST /init-script":
                    case "POST /wait":
                    case "POST /websocket/enable":
                        break;
                    default:
                        reply(ex, 404, false, "no such endpoint: " + method + " " + API + path, null);
                        return;
                }
            }
            reply(ex, 200, true, "ok", null);
        } catch (Exception e) {
            reply(ex, 200, false, e.toString(), null);
        }
    }

    /** Fetches the page as a browser without a renderer would: no subresources, no scripts. */
    private void navigate(Session s, String url) throws IOException, InterruptedException {
        HttpResponse<String> r = http.send(HttpRequest.newBuilder(URI.create(url)).GET().build(),
                HttpResponse.BodyHandlers.ofString());
        s.url = r.uri().toString();
        s.html = r.body();
        for (Pattern p : s.filters) {
            if (p.matcher(s.url).find()) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("url", s.url);
                c.put("status", r.statusCode());
                c.put("mimeType", r.headers().firstValue("Content-Type").map(t -> t.split(";")[0].trim()).orElse(null));
                c.put("body", r.body());
                c.put("capturedAt", System.currentTimeMillis());
                s.captures.add(c);
                break;
            }
        }
    }

    /** The captures after since (all when since is absent); removed when clear=true. */
    private static List<Map<String, Object>> take(Session s, Map<String, String> query) {
        long since = query.containsKey("since") ? Long.parseLong(query.get("since")) : Long.MIN_VALUE;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : s.captures) {
            if ((Long) c.get("capturedAt") > since) {
                out.add(c);
            }
        }
        if (Boolean.parseBoolean(query.get("clear"))) {
            s.captures.removeAll(out);
        }
        return out;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static void reply(HttpExchange ex, int status, boolean success, String message, Object data) throws IOException {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        result.put("message", message);
        if (data != null) {
            // No "data" key at all when there is no value: hutool would bind "data":null to a JSONNull, not null.
            result.put("data", data);
        }
        byte[] bytes = write(result, new StringBuilder()).toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static StringBuilder write(Object v, StringBuilder sb) {
        if (v == null || v instanceof Boolean || v instanceof Number) {
            return sb.append(v);
        }
        if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                write(String.valueOf(e.getKey()), sb.append(sep)).append(':');
                write(e.getValue(), sb);
                sep = ",";
            }
            return sb.append('}');
        }
        if (v instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                write(o, sb.append(sep));
                sep = ",";
            }
            return sb.append(']');
        }
        sb.append('"');
        for (char c : v.toString().toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"');
    }

    /** A minimal JSON reader for the request bodies: objects, arrays, strings, numbers, literals. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                do {
                    skip();
                    String key = (String) value();
                    skip();
                    expect(':');
                    map.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                do {
                    list.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                return list;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        switch (ch) {
                            case 'n': ch = '\n'; break;
                            case 'r': ch = '\r'; break;
                            case 't': ch = '\t'; break;
                            case 'b': ch = '\b'; break;
                            case 'f': ch = '\f'; break;
                            case 'u': ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; break;
                            default: break;
                        }
                    }
                    sb.append(ch);
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            switch (word) {
                case "true": return Boolean.TRUE;
                case "false": return Boolean.FALSE;
                case "null": return null;
                default: return word.matches("-?\\d+") ? (Object) Long.parseLong(word) : (Object) Double.parseDouble(word);
            }
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("bad JSON at " + (i - 1) + ": expected " + c);
            }
        }
    }
}
