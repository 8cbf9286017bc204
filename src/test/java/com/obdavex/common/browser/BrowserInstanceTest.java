/*
 * Drives BrowserInstance through real loads of pages served by a local HttpServer on a free port,
 * with each test on a fresh engine whose user agent is TestAgent/1. The server serves FILES by
 * path, sets two cookies on .html pages, redirects /start after 300 ms and holds /hold on a latch.
 * The tests cover getPage, getCookie on a page already loaded, networkFilter catching an .m3u8
 * request until it is closed, and downloadSite, including chunks that arrive interleaved or after
 * the load.
 */
package com.obdavex.common.browser;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.io.FileUtil;

import com.obdavex.common.browser.model.GetRequest;
import com.obdavex.common.browser.model.GetResponse;
import com.obdavex.common.browser.model.NetworkFilterItem;
import com.obdavex.common.browser.model.NetworkFilterRequest;
import com.obdavex.common.model.DownloadSiteParam;
import com.sun.net.httpserver.HttpServer;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.LoadFinished;
import com.teamdev.jxbrowser.net.MimeType;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.RequestId;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.callback.BeforeStartTransactionCallback;
import com.teamdev.jxbrowser.net.event.ResponseBytesReceived;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

// BrowserInstance on the JxBrowser stand-in's own engine (stubs/jxbrowser), against a site served on 127.0.0.1.
class BrowserInstanceTest {
    /**
     * Holds one resource of each kind the tests look for: an absolute stylesheet, a relative
     * script that resolves to /app.js, an image and an HLS playlist.
     */
    static final String PAGE = "<html><head><link rel=\"stylesheet\" href=\"/style.css\"><script src=\"app.js\"></script>"
            + "</head><body><img src=\"/img/logo.png\"><video src=\"/live/index.m3u8\"></video></body></html>";
    /**
     * A one-segment playlist. networkFilter must capture exactly this body as the item's data.
     */
    static final String M3U8 = "#EXTM3U\n#EXTINF:2,\nseg0.ts\n";
    /**
     * Maps each path to {Content-Type, body}. /site/ adds a stylesheet without a .css name and two
     * scripts that are both called x.js.
     */
    static final Map<String, String[]> FILES = Map.of(
            "/page.html", new String[]{"text/html; charset=utf-8", PAGE},
            "/style.css", new String[]{"text/css", "body{color:red}"},
            "/app.js", new String[]{"application/javascript", "var a = 1;"},
            "/img/logo.png", new String[]{"image/png", "PNG"},
            "/live/index.m3u8", new String[]{"application/vnd.apple.mpegurl", M3U8},
            "/site/", new String[]{"text/html", "<link rel=\"stylesheet\" href=\"/theme.v2\">"
                    + "<script src=\"/a/x.js\"></script><script src=\"/b/x.js\"></script>"},
            "/theme.v2", new String[]{"text/css", "p{}"},
            "/a/x.js", new String[]{"application/javascript", "var a;"},
            "/b/x.js", new String[]{"application/javascript", "var b;"});
    // holds the answer to /hold until a test releases it
    static final CountDownLatch HOLD = new CountDownLatch(1);
    static HttpServer server;
    static String base;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String[] file = FILES.get(path);
            if (path.equals("/hold")) {
                try {
                    // The wait is bounded, so the request ends after 10 s even if no test releases
                    // the latch. Once the latch is counted down, later /hold requests answer at
                    // once.
                    HOLD.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                // A length of -1 sends no body, as a 204 needs.
                ex.sendResponseHeaders(204, -1);
            } else if (path.equals("/start")) {
                // a slow redirect, so getPage's load observer is in place before the load ends
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ignored) {
                }
                ex.getResponseHeaders().add("Location", "/page.html");
                ex.sendResponseHeaders(302, -1);
            } else if (file == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                if (path.endsWith(".html")) {
                    // sid has a Max-Age of 3600 s, while lang has an empty value and no expiry.
                    // The cookie assertions depend on both.
                    ex.getResponseHeaders().add("Set-Cookie", "sid=abc123; Path=/; HttpOnly; Max-Age=3600");
                    ex.getResponseHeaders().add("Set-Cookie", "lang=; Path=/");
                }
                byte[] body = file[1].getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().add("Content-Type", file[0]);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    static BrowserInstance newInstance() {
        // A new engine per call keeps cookies and listeners from leaking between tests. Its agent
        // string is what the networkFilter header assertion expects.
        Engine engine = Engine.newStandInWithoutLicence(
                EngineOptions.newBuilder(RenderingMode.OFF_SCREEN).userAgent("TestAgent/1").build());
        return new BrowserInstance().setEngine(engine).setBrowser(engine.profiles().newProfile("test").newBrowser());
    }

    @Test
    void getPageGivesFinalUrlBase64PageAndCookies() throws Exception {
        // The 302 from /start must be followed, so destUrl is the page it leads to.
        GetResponse response = newInstance().getPage(new GetRequest().setUrl(base + "/start").setWaitSeconds(5));
        assertEquals(base + "/page.html", response.getDestUrl());
        assertEquals(PAGE, Base64.decodeStr(response.getPage()));
        // Cookies come as name=value pairs joined by ";" with no space.
        assertEquals("sid=abc123;lang=", response.getCookie());
        String[] lines = response.getNetscapeCookie().split("\n");
        assertEquals("# Netscape HTTP Cookie File", lines[0]);
        String[] sid = lines[1].split("\t");
        // Every column except the fourth is compared here. That column, the expiry, depends on the
        // clock and is checked next.
        assertEquals(List.of("127.0.0.1", "FALSE", "/", "TRUE", "sid", "abc123"),
                List.of(sid[0], sid[1], sid[2], sid[3], sid[5], sid[6]));
        // The expiry, in epoch seconds, must lie within 60 s of now plus the 3600 s Max-Age.
        assertTrue(Math.abs(Long.parseLong(sid[4]) - (System.currentTimeMillis() / 1000 + 3600)) < 60);
        // a session cookie expires at 0; a blank value is written as "."
        assertEquals("127.0.0.1\tFALSE\t/\tFALSE\t0\tlang\t.", lines[2]);
    }

    @Test
    void getCookieReadsTheLoadedPageWithoutNavigating() throws Exception {
        BrowserInstance instance = newInstance();
        // The page is loaded on the browser directly, not through BrowserInstance, so getCookie
        // finds it already there.
        instance.getBrowser().navigation().loadUrlAndWait(base + "/page.html");
        // The request URL differs from the loaded page, yet the answer describes the loaded page.
        // Unlike getPage, the page text here is not Base64.
        GetResponse response = instance.getCookie(new GetRequest().setUrl(base + "/elsewhere"));
        assertEquals(base + "/page.html", response.getDestUrl());
        assertEquals(PAGE, response.getPage());
        assertEquals("sid=abc123;lang=", response.getCookie());
        assertThrows(IllegalArgumentException.class, () -> instance.getCookie(new GetRequest().setUrl("no url")));
    }

    @Test
    void networkFilterCatchesM3u8UntilClosed() throws Exception {
        BrowserInstance instance = newInstance();
        List<NetworkFilterItem> seen = new CopyOnWriteArrayList<>();
        // Only URLs ending in .m3u8 are recorded; the page, stylesheet, script and image are not.
        NetworkFilterParam param = instance.networkFilter(
                new NetworkFilterRequest().setUrl(base + "/page.html").setUrlFilterPattern("\\.m3u8$"), seen::add);
        String m3u8 = base + "/live/index.m3u8";
        assertEquals(base + "/page.html", param.getDestUrl());
        assertEquals(Set.of(m3u8), param.getNetworkFilterItemMap().keySet());
        // request headers, response headers and body merged into one item
        NetworkFilterItem item = param.getNetworkFilterItemMap().get(m3u8);
        // Request headers come as Name:value lines joined by \n, and the two cookies inside are
        // joined by "; ".
        assertEquals("User-Agent:TestAgent/1\nCookie:sid=abc123; lang=", item.getHeaders());
        assertTrue(item.getResponseHeaders().contains("application/vnd.apple.mpegurl"), item.getResponseHeaders());
        assertEquals(M3U8, item.getData());
        assertEquals("application/vnd.apple.mpegurl", item.getMimeType());
        assertEquals("GET", item.getMethod());
        // Both of the param's latches are at zero by the time networkFilter returns.
        assertEquals(0, param.getGetHeaderCountdownLatch().getCount());
        assertEquals(0, param.getGetBodycountDownLatch().getCount());
        // The callback ran three times for the one matching request.
        assertEquals(3, seen.size());

        // After closing, a reload of the same page adds nothing to seen.
        instance.closeNetworkFilter(param);
        instance.getBrowser().navigation().loadUrlAndWait(base + "/page.html");
        assertEquals(3, seen.size());

        // without request headers the response headers still go to responseHeaders
        item = newInstance().networkFilter(new NetworkFilterRequest().setUrl(base + "/page.html")
                .setUrlFilterPattern("\\.m3u8$").setGetHeader(false), null).getNetworkFilterItemMap().get(m3u8);
        // With getHeader false and a null callback, the request headers stay null, while the
        // response headers and body are still caught.
        assertNull(item.getHeaders());
        assertTrue(item.getResponseHeaders().contains("application/vnd.apple.mpegurl"), item.getResponseHeaders());
        assertEquals(M3U8, item.getData());
    }

    @Test
    void downloadSiteSavesThePagesFiles(@TempDir Path dir) throws Exception {
        Path site = dir.resolve("site");
        // Files are saved flat in the folder, so /img/logo.png lands as logo.png.
        downloadSite(base + "/page.html", site);
        // the .m3u8 matches no pattern and is not saved
        assertEquals(Set.of("page.html", "style.css", "app.js", "logo.png"), Set.of(site.toFile().list()));
        assertEquals(PAGE, Files.readString(site.resolve("page.html")));

        // a page and a stylesheet known by MIME type alone: /site/ is saved under a made-up name;
        // two scripts named alike in two folders are both kept
        Path other = dir.resolve("other");
        downloadSite(base + "/site/", other);
        // Contents are compared because the page's saved name is not fixed. Four distinct contents
        // mean neither x.js overwrote the other.
        assertEquals(Set.of(FILES.get("/site/")[1], "p{}", "var a;", "var b;"),
                Stream.of(other.toFile().listFiles()).map(FileUtil::readUtf8String).collect(Collectors.toSet()));
    }

    @Test
    void downloadSiteKeepsInterleavedChunksAndStopsAfterTheLoad(@TempDir Path dir) throws Exception {
        BrowserInstance instance = newInstance();
        CountDownLatch loaded = new CountDownLatch(1);
        // the stand-in fires FrameLoadFinished after every LoadFinished observer has run
        instance.getBrowser().navigation().on(FrameLoadFinished.class, e -> loaded.countDown());
        // /hold keeps the page loading until HOLD is released, which leaves time to feed chunks
        // mid-load. Only scripts are asked for.
        instance.downloadSite(new DownloadSiteParam().setUrl(base + "/hold").setSavePath(dir.toString()).setDownloadJs(true));
        Network network = instance.getBrowser().profile().network();
        // Chunks are injected straight into the network events. The request id is 900000 plus the
        // code of the first letter, so a gets 900097 and b gets 900098, and each script's chunks
        // share one id.
        Consumer<String> chunk = text -> network.responseBytesReceived(new ResponseBytesReceived(
                new UrlRequest(base + "/" + text.charAt(0) + ".js", "GET", new RequestId(900_000 + text.charAt(0))),
                Optional.of(new MimeType("application/javascript")), Optional.empty(), text.getBytes()));
        // while the page loads, the chunks of two scripts come interleaved
        chunk.accept("a1");
        chunk.accept("b1");
        chunk.accept("a2");
        // Releasing HOLD lets /hold answer 204, so the load can finish.
        HOLD.countDown();
        // The load is now over, so the a3 chunk sent next must be ignored.
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        chunk.accept("a3");
        // a.js holds a1 then a2: the b1 chunk did not mix in, and a3 came too late.
        assertEquals("a1a2", Files.readString(dir.resolve("a.js")));
        // No BeforeStartTransactionCallback remains installed once the load has finished.
        assertTrue(network.callback(BeforeStartTransactionCallback.class).isEmpty());
    }

    /**
     * Runs downloadSite with stylesheets, scripts and images enabled. It then waits up to 10 s for
     * LoadFinished before the caller inspects the folder.
     */
    static void downloadSite(String url, Path dir) throws Exception {
        BrowserInstance instance = newInstance();
        CountDownLatch loaded = new CountDownLatch(1);
        instance.getBrowser().navigation().on(LoadFinished.class, e -> loaded.countDown());
        instance.downloadSite(new DownloadSiteParam().setUrl(url).setSavePath(dir.toString())
                .setDownloadCss(true).setDownloadJs(true).setDownloadImage(true));
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
    }
}
