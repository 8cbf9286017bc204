package com.obdavex.common.browser;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.remotebrowser.RemoteBrowserStandIn;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 35: RemoteBrowserClient against the stand-in service (stubs/remote-browser), with a page server beside it.
 */
class RemoteBrowserClientTest {

    /**
     * The title holds a non-ASCII letter and the body holds quotes, so comparing page content and
     * captured body checks that UTF-8 and JSON escaping both survive the round trip.
     */
    private static final String HTML = "<html><head><title>Seite é</title></head><body>\"hi\"</body></html>";
    private static RemoteBrowserStandIn standIn;
    private static HttpServer pages;
    private static String pageBase;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the service choose a free port, read back later through port().
        standIn = RemoteBrowserStandIn.start(0);
        pages = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        pages.createContext("/page.html", ex -> {
            byte[] b = HTML.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        // /go answers 302 to /page.html, so navigation reaches the page through a redirect and the
        // captured URL must be the final one, not /go.
        pages.createContext("/go", ex -> {
            ex.getResponseHeaders().set("Location", "/page.html");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        pages.start();
        // Port 0 was passed to create, so the real port is only known from the bound address.
        pageBase = "http://127.0.0.1:" + pages.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        standIn.stop();
        pages.stop(0);
    }

    @Test
    void drivesASessionAndCapturesTheMatchingResponse() {
        // This base URL ends in a slash and the second test's does not, so both forms reach the
        // same paths.
        RemoteBrowserClient client = new RemoteBrowserClient("http://127.0.0.1:" + standIn.port() + "/");
        assertTrue(client.healthCheck());

        BrowserSessionInfo info = client.createSession(new BrowserSessionCreateRequest().setPlatform("demo").setHeadless(true));
        String id = info.getSessionId();
        assertNotNull(id);
        assertEquals("demo", client.getSession(id).getPlatform());
        assertEquals(Boolean.TRUE, info.getShared());

        client.ensurePage(id);
        // The pattern is a regex with the dot escaped; the /go redirect URL does not match it,
        // which is why exactly one capture is expected below.
        client.addResponseFilter(id, new BrowserResponseFilterRequest().setUrlFilterPattern("page\\.html"));
        // One millisecond back, so a capture stamped in this same millisecond still counts as
        // later than before.
        long before = System.currentTimeMillis() - 1;
        client.navigate(id, new BrowserNavigateRequest().setUrl(pageBase + "/go"));
        assertEquals(HTML, client.content(id));

        // clear=true returns the captures since before and empties the buffer, which the later
        // poll with no lower bound confirms by returning an empty list.
        List<CapturedNetworkResponse> captured = client.pollResponses(id, before, true);
        assertEquals(1, captured.size());
        CapturedNetworkResponse r = captured.get(0);
        assertEquals(pageBase + "/page.html", r.getUrl());
        assertEquals(200, r.getStatus());
        // The MIME type comes without the charset parameter that the page server sends.
        assertEquals("text/html", r.getMimeType());
        assertEquals(HTML, r.getBody());
        assertTrue(r.getCapturedAt() > before);
        assertEquals(List.of(), client.pollResponses(id, null, false), "clear=true emptied the captures");

        // These calls only check that each command is accepted; their results are not examined.
        client.click(id, new BrowserClickRequest().setSelector("body"));
        client.evaluate(id, new BrowserEvaluateRequest().setScript("1+1"));
        client.addInitScript(id, new BrowserInitScriptRequest().setScript("window.x=1"));
        client.waitFor(id, new BrowserWaitRequest().setTimeoutMs(10L));
        client.enableWebSocketCapture(id);
        client.pollWebSocketFrames(id, null, true);

        client.closePage(id);
        client.closeSession(id);
        // Once the session is closed, looking it up fails and the message names the session id.
        RemoteBrowserException gone = assertThrows(RemoteBrowserException.class, () -> client.getSession(id));
        assertTrue(gone.getMessage().contains(id), gone.getMessage());
    }

    @Test
    void failedRepliesThrowAndHealthCheckGivesFalse() throws Exception {
        // success:false (unknown session), through unwrap and through the list polls
        RemoteBrowserClient client = new RemoteBrowserClient("http://127.0.0.1:" + standIn.port());
        assertThrows(RemoteBrowserException.class, () -> client.content("nope"));
        assertThrows(RemoteBrowserException.class, () -> client.pollResponses("nope", null, false));
        assertThrows(RemoteBrowserException.class, () -> client.pollWebSocketFrames("nope", 0L, false));

        // non-2xx: the page server answers 404 to every /api/browser path
        RemoteBrowserClient wrong = new RemoteBrowserClient(pageBase);
        RemoteBrowserException e = assertThrows(RemoteBrowserException.class, () -> wrong.closeSession("s1"));
        // The message begins with "HTTP" and the status code.
        assertTrue(e.getMessage().startsWith("HTTP 404"), e.getMessage());
        assertTrue(assertThrows(RemoteBrowserException.class, () -> wrong.pollResponses("s1", 1L, true))
                .getMessage().startsWith("HTTP 404"));
        assertFalse(wrong.healthCheck());

        int unused;
        // Binding port 0 and closing the socket yields a port that was free a moment ago and has
        // no listener now, so connecting to it is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            unused = s.getLocalPort();
        }
        // healthCheck reports the refused connection as false instead of throwing.
        assertFalse(new RemoteBrowserClient("http://127.0.0.1:" + unused, 2_000, 2_000).healthCheck());
    }
}
