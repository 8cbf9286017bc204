package com.obdavex.common.net;

import com.obdavex.common.exceptions.CanNotfindLengthException;
import com.obdavex.common.utils.MyUrlUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

/**
 * NetService against a JDK HttpServer that this test starts on 127.0.0.1 and a free port.
 */
class NetServiceTest {
    static HttpServer server;
    static String base;
    /**
     * 30,000 bytes filled in start and kept in memory, so download checks can compare exact
     * content.
     */
    static final byte[] FILE = new byte[30000];

    @BeforeAll
    static void start() throws IOException {
        // Seed 1 gives the same bytes on every run.
        new Random(1).nextBytes(FILE);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/utf8", ex -> send(ex, 200, "text/html; charset=UTF-8", "<p>héllo 中文</p>".getBytes(UTF_8)));
        // The header names no charset, so the decoder must find gbk in the meta tag.
        server.createContext("/gbk", ex -> send(ex, 200, "text/html", "<meta charset=\"gbk\">\n<p>中文</p>".getBytes(Charset.forName("GBK"))));
        server.createContext("/latin", ex -> send(ex, 200, "text/html; charset=ISO-8859-1", "café".getBytes(ISO_8859_1)));
        server.createContext("/gzip", ex -> {
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
            send(ex, 200, "text/plain; charset=UTF-8", gzip("zipped 中文"));
        });
        server.createContext("/br", ex -> {
            ex.getResponseHeaders().add("Content-Encoding", "br");
            send(ex, 200, "text/plain; charset=UTF-8", brotli("br 中文"));
        });
        // Set-Cookie first, the page only with the cookie
        server.createContext("/cookie", ex -> {
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            // A request without the cookie gets 401 plus Set-Cookie; only a retry that sends
            // sid=abc gets the page.
            if (cookie != null && cookie.contains("sid=abc")) {
                send(ex, 200, "text/plain", ("welcome " + cookie).getBytes());
            } else {
                ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
                send(ex, 401, "text/plain", "login".getBytes());
            }
        });
        server.createContext("/ref", ex -> {
            boolean referer = ex.getRequestHeaders().containsKey("Referer");
            // Any Referer is refused with 403, so the page is reached only by a retry that drops
            // the header.
            send(ex, referer ? 403 : 200, "text/plain", (referer ? "no" : "no referer ok").getBytes());
        });
        server.createContext("/deny", ex -> send(ex, 403, "text/plain", "no".getBytes()));
        server.createContext("/r1", ex -> redirect(ex, "/r2"));
        server.createContext("/r2", ex -> redirect(ex, "/utf8"));
        // Resolved against /rel/a, the relative ../utf8?p=2 becomes /utf8?p=2.
        server.createContext("/rel/a", ex -> redirect(ex, "../utf8?p=2"));
        // HttpServer matches the longest path prefix, so "/" serves only paths that no other
        // context claims, such as the base URL with no path.
        server.createContext("/", ex -> redirect(ex, "/utf8"));
        // Nothing listens on port 1 during these tests, so following this redirect fails to
        // connect.
        server.createContext("/dead", ex -> redirect(ex, "http://127.0.0.1:1/x"));
        server.createContext("/gbkh", ex -> send(ex, 200, "text/html; charset=GBK", "<p>中文</p>".getBytes(Charset.forName("GBK"))));
        // a login: 401 with a Basic challenge until a request brings credentials
        server.createContext("/auth", ex -> {
            String authorization = ex.getRequestHeaders().getFirst("Authorization");
            if (authorization == null) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"site\"");
            }
            send(ex, authorization == null ? 401 : 200, "text/plain", ("login " + authorization).getBytes());
        });
        // Echoes the request's Content-Type, or the text "null" when there is none.
        server.createContext("/echo", ex -> send(ex, 200, "text/plain", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).getBytes()));
        server.createContext("/range", ex -> {
            // The total after the slash, 5000, differs from the 10 bytes sent, so getContentLength
            // has to read it from Content-Range.
            ex.getResponseHeaders().add("Content-Range", "bytes 0-9/5000");
            send(ex, 206, "video/mp4", new byte[10]);
        });
        server.createContext("/chunked", ex -> {
            // Length 0 makes the JDK server send a chunked body without Content-Length.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("x".getBytes());
            ex.close();
        });
        server.createContext("/file.bin", ex -> send(ex, 200, "application/octet-stream", FILE));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().add("Content-Type", contentType);
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        // -1 tells the JDK server there is no body, whereas 0 would select chunked encoding as
        // /chunked does; HEAD replies and empty bodies both take -1.
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().add("Location", location);
        // Redirects carry no body and no Content-Type.
        send(ex, 302, null, new byte[0]);
    }

    static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(UTF_8));
        }
        return out.toByteArray();
    }

    // A brotli stream with one uncompressed meta-block (RFC 7932): window bits 16, not last,
    // 4 length nibbles, MLEN-1, ISUNCOMPRESSED; then the bytes; then an empty last meta-block.
    static byte[] brotli(String text) {
        byte[] data = text.getBytes(UTF_8);
        // MLEN−1 fills bits 4 to 19 and bit 20 marks the block uncompressed, while bits 0 to 3
        // stay 0; for "br 中文", 9 bytes, bits = 8<<4 | 1<<20 = 0x100080, and the text must be 1 to
        // 65,536 bytes to fit the 16-bit field.
        int bits = ((data.length - 1) << 4) | (1 << 20);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(bits & 0xff);
        out.write((bits >> 8) & 0xff);
        // The top five bits, including the uncompressed flag, go in the third byte, 0x10 in the
        // example; the header takes 21 bits padded to 24, so the raw bytes start on a byte
        // boundary.
        out.write(bits >> 16);
        out.writeBytes(data);
        // 3 sets the last-block and empty bits, which ends the stream.
        out.write(3);
        return out.toByteArray();
    }

    @Test
    void getPageDecodesByHeaderMetaAndCompression() throws Exception {
        assertEquals("<meta charset=\"gbk\">\n<p>中文</p>\n", NetService.getPage(base + "/gbk", null));
        // charset names with a hyphen (fault: the pattern stopped at "ISO")
        assertEquals("café\n", NetService.getPage(base + "/latin"));
        assertEquals("zipped 中文\n", NetService.getPage(base + "/gzip"));
        assertEquals("br 中文\n", NetService.getPage(base + "/br"));
    }

    @Test
    void getPageRetriesWithSetCookie() throws Exception {
        RequestParam param = RequestParam.newInstance(base + "/cookie");
        // getPage retries after the 401 with the cookie it received and records it in param.
        assertEquals("welcome sid=abc\n", NetService.getPage(param));
        assertEquals("abc", param.getCookieItem("sid"));
        assertEquals("sid=abc", NetService.getSetCookieStr(base + "/cookie"));
        assertEquals("abc", NetService.getSetCookie(base + "/cookie").get("sid"));
    }

    @Test
    void forbiddenRetriesWithoutReferer() throws Exception {
        assertEquals("no referer ok\n", NetService.getPage(base + "/ref"));
        IOException e = assertThrows(IOException.class, () -> NetService.getPage(base + "/deny"));
        // A 403 that persists is thrown as an IOException whose message is just the code; with
        // allow403, connect returns the response instead.
        assertEquals("403", e.getMessage());
        assertEquals(403, NetService.connect(RequestParam.newInstance(base + "/deny").setAllow403(true)).getResponseCode());
        assertFalse(NetService.checkResourceStatus(base + "/deny"));
        assertTrue(NetService.checkResourceStatus(base + "/utf8"));
    }

    @Test
    void followsRedirects() throws Exception {
        RequestParam param = RequestParam.newInstance(base + "/r1");
        assertEquals("<p>héllo 中文</p>\n", NetService.getPageWithSimpleHeader(param));
        // Following redirects updates param: url becomes the final URL and Referer the URL of the
        // last hop.
        assertEquals(base + "/utf8", param.getUrl());
        assertEquals(base + "/r2", param.getHeaders().get("Referer"));
        assertEquals(base + "/utf8", NetService.getDestUrl(base + "/r1"));
        // With a pattern, getDestUrl stops at the first hop whose URL matches it, here /r2.
        assertEquals(base + "/r2", NetService.getDestUrl(base + "/r1", Pattern.compile("/r2$")));
        RequestParam noFollow = RequestParam.newInstance(base + "/r1").setReDirectOpen(false);
        assertEquals(302, NetService.connect(noFollow).getResponseCode());
        // relative Location, Location from a URL with no path, Location to a closed port
        assertEquals(base + "/utf8?p=2", NetService.getDestUrl(base + "/rel/a"));
        assertEquals("<p>héllo 中文</p>\n", NetService.getPage(base));
        assertThrows(IOException.class, () -> NetService.getDestUrl(base + "/dead", null));
        assertFalse(NetService.checkResourceStatus(base + "/dead"));
    }

    @Test
    void usesProxyFromSystemProperty() throws Exception {
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> send(ex, 200, "text/plain", ("via proxy " + ex.getRequestURI()).getBytes()));
        proxy.start();
        // The "proxy" system property takes host:port, and the proxy receives the full target URL
        // as the request URI, which its reply echoes.
        System.setProperty("proxy", "127.0.0.1:" + proxy.getAddress().getPort());
        try {
            assertEquals("via proxy " + base + "/utf8\n", NetService.getPage(base + "/utf8"));
        } finally {
            System.clearProperty("proxy");
            proxy.stop(0);
        }
    }

    @Test
    void getPageV2AndParseInputStream() throws Exception {
        assertEquals("<meta charset=\"gbk\">\n<p>中文</p>\n", NetService.getPageV2(RequestParam.newInstance(base + "/gbk")));
        assertEquals("zipped 中文\n", NetService.getPageV2(RequestParam.newInstance(base + "/gzip")));
        assertEquals("<p>中文</p>\n", NetService.getPageV2(RequestParam.newInstance(base + "/gbkh")));
        assertEquals("café\n", NetService.parseInputStream(new ByteArrayInputStream("café".getBytes(ISO_8859_1)), null, "text/plain; charset=ISO-8859-1"));
    }

    @Test
    void proxyCredentialsAnswerNoTargetLogin() {
        // the test server is the proxy as well; its /auth login gets no credentials, not the proxy's,
        // and the JDK client reports the unanswered challenge as an IOException
        RequestParam param = RequestParam.newInstance(base + "/auth").setProxyHost("127.0.0.1")
                .setProxyPort(server.getAddress().getPort()).setProxyUsername("u").setProxyPassword("p");
        assertThrows(IOException.class, () -> NetService.getPageV2(param));
    }

    @Test
    void postKeepsPastedContentType() throws Exception {
        String form = "POST " + base + "/echo\nContent-Type: application/x-www-form-urlencoded\n_body:a=1";
        // The pasted request's Content-Type must reach the server unchanged through both getPage
        // and getPageV2.
        assertEquals("application/x-www-form-urlencoded\n", NetService.getPage(MyUrlUtil.parseRequestContent(form)));
        assertEquals("application/x-www-form-urlencoded\n", NetService.getPageV2(MyUrlUtil.parseRequestContent(form)));
    }

    @Test
    void downloadsFileAndBytes(@TempDir Path dir) throws Exception {
        // The target file already holds other content, so the downloaded bytes must replace it
        // rather than follow it.
        File old = Files.writeString(dir.resolve("f.bin"), "old content").toFile();
        File file = NetService.downloadFile(base + "/file.bin", old.getPath());
        assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
        assertArrayEquals(FILE, NetService.downloadBytes(base + "/file.bin"));
    }

    @Test
    void probesResource() throws Exception {
        assertEquals(30000L, NetService.getContentLength(RequestParam.newInstance(base + "/file.bin")));
        // The total 5000 is taken from "bytes 0-9/5000".
        assertEquals(5000L, NetService.getContentLength(RequestParam.newInstance(base + "/range")));
        // A chunked body declares no size, so CanNotfindLengthException is thrown.
        assertThrows(CanNotfindLengthException.class, () -> NetService.getContentLength(RequestParam.newInstance(base + "/chunked")));
        assertEquals(200, NetService.head(base + "/file.bin").getResponseCode());
        assertEquals(200, NetService.options(RequestParam.newInstance(base + "/utf8")).getResponseCode());
        assertEquals("text/html; charset=UTF-8", NetService.getContentType(NetService.head(base + "/utf8")));
        // /chunked sends no Content-Type header, and getContentType then gives "text".
        assertEquals("text", NetService.getContentType(NetService.connect(RequestParam.newInstance(base + "/chunked"))));
        // The null key holds the status line, as in HttpURLConnection's header map.
        assertEquals("HTTP/1.1 206 Partial Content", NetService.getResponseHeaders(RequestParam.newInstance(base + "/range")).get(null).get(0));
        assertNotNull(NetService.getRespondHeadersBySure(RequestParam.newInstance(base + "/range")));
        // An unreachable host gives null rather than an exception.
        assertNull(NetService.getRespondHeadersBySure(RequestParam.newInstance("http://127.0.0.1:1/none")));
    }
}
