/*
 * Stand-in for the remote browser service behind com.obdavex.common.browser.RemoteBrowserClient
 * (an outside server that commands a real browser; it is not rebuilt here). JDK and hutool only.
 * It serves just the endpoints the client calls, under /api/browser, each reply a JSON Result
 * {"success", "message", "data"}. There is no renderer: navigate fetches the page over HTTP and
 * keeps its final URL and HTML; fetched responses whose URL matches a response filter (a regex,
 * found anywhere in the URL) are captured; click, evaluate, init-script, wait and websocket/enable
 * are accepted and do nothing (evaluate has no value), and no websocket frame is ever captured.
 * An unknown session answers success:false with a message; an unknown endpoint answers 404.
 *
 * Start (after the build):
 *   java -cp "$(cat target/classpath.txt)" stubs/remote-browser/RemoteBrowserStandIn.java 8090   (binds 127.0.0.1; port 0 = any free port)
 * Tests start it in-process: RemoteBrowserStandIn.start(0), port(), stop().
 */
package stubs.remotebrowser;

import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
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
        final JSONObject info;
        String url;
        String html;
        final List<Pattern> filters = new ArrayList<>();
        final List<JSONObject> captures = new ArrayList<>();

        Session(JSONObject info) {
            this.info = info;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java -cp \"$(cat target/classpath.txt)\" stubs/remote-browser/RemoteBrowserStandIn.java PORT");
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
            Map<String, String> query = HttpUtil.decodeParamMap(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            if (path.equals("/health") && method.equals("GET")) {
                reply(ex, 200, true, "ok", "UP");
                return;
            }
            if (path.equals("/sessions") && method.equals("POST")) {
                JSONObject info = JSONUtil.createObj().set("sessionId", UUID.randomUUID().toString());
                if (!body.isBlank()) {
                    info.putAll(JSONUtil.parseObj(body));
                }
                sessions.put(info.getStr("sessionId"), new Session(info));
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
                        navigate(s, JSONUtil.parseObj(body).getStr("url"));
                        break;
                    case "GET /content":
                        reply(ex, 200, true, "ok", s.html);
                        return;
                    case "POST /response-filter":
                        s.filters.add(Pattern.compile(JSONUtil.parseObj(body).getStr("urlFilterPattern")));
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
                s.captures.add(JSONUtil.createObj().set("url", s.url).set("status", r.statusCode())
                        .set("mimeType", r.headers().firstValue("Content-Type").map(t -> t.split(";")[0].trim()).orElse(null))
                        .set("body", r.body()).set("capturedAt", System.currentTimeMillis()));
                break;
            }
        }
    }

    /** The captures after since (all when since is absent); removed when clear=true. */
    private static List<JSONObject> take(Session s, Map<String, String> query) {
        long since = query.containsKey("since") ? Long.parseLong(query.get("since")) : Long.MIN_VALUE;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : s.captures) {
            if (c.getLong("capturedAt") > since) {
                out.add(c);
            }
        }
        if (Boolean.parseBoolean(query.get("clear"))) {
            s.captures.removeAll(out);
        }
        return out;
    }

    private static void reply(HttpExchange ex, int status, boolean success, String message, Object data) throws IOException {
        // hutool leaves a null value out: no "data" key at all when there is no value
        byte[] bytes = JSONUtil.createObj().set("success", success).set("message", message).set("data", data)
                .toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
