// Stand-in for JxBrowser's navigation: fetches a page and the resources it names over java.net.http,
// through the profile's network hooks; runs no script.
package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.cookie.Cookie;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.LoadFinished;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.MimeType;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.RequestId;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.callback.BeforeStartTransactionCallback;
import com.teamdev.jxbrowser.net.callback.ReceiveHeadersCallback;
import com.teamdev.jxbrowser.net.event.ResponseBytesReceived;
import com.teamdev.jxbrowser.profile.Profile;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Navigation {
    private static final Logger log = LoggerFactory.getLogger(Navigation.class);
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
            .followRedirects(HttpClient.Redirect.NEVER).connectTimeout(Duration.ofSeconds(10)).build();
    private static final AtomicLong REQUEST_IDS = new AtomicLong();
    /**
     * Plain link hrefs match too, so linked pages are fetched as if they were resources, which
     * Chromium does not do; URLs named only inside scripts or CSS are never fetched.
     */
    private static final Pattern RESOURCE = Pattern.compile("(?i)\\b(?:src|href)\\s*=\\s*[\"']([^\"']+)[\"']");
    private static final Pattern CHARSET = Pattern.compile("(?i)charset\\s*=\\s*\"?([^;\"\\s]+)");

    private final Browser browser;
    private final List<Entry<?>> observers = new CopyOnWriteArrayList<>();

    /** Stand-in internal: made by the browser. */
    public Navigation(Browser browser) {
        this.browser = browser;
    }

    /** Loads on a background thread and returns at once. */
    public void loadUrl(String url) {
        Thread thread = new Thread(() -> load(url), "jxbrowser-stand-in-load");
        thread.setDaemon(true);
        thread.start();
    }

    /** Loads on this thread and returns after LoadFinished and FrameLoadFinished are fired. */
    public void loadUrlAndWait(String url) {
        load(url);
    }

    public <E> Subscription on(Class<E> eventType, Observer<E> observer) {
        Entry<E> entry = new Entry<>(eventType, observer);
        observers.add(entry);
        return () -> observers.remove(entry);
    }

    // The page (redirects followed hop by hop, each a request of its own), then every http(s)
    // resource named in a src or href attribute, one after another; a failure is logged and the
    // load still finishes.
    private void load(String url) {
        String html = "";
        try {
            HttpResponse<byte[]> response = fetch(url);
            // After ten hops the last 3xx body is kept as the page; Chromium follows up to twenty
            // redirects and then fails the load.
            for (int hops = 0; hops < 10 && response.statusCode() / 100 == 3; hops++) {
                Optional<String> location = response.headers().firstValue("Location");
                if (location.isEmpty()) {
                    break;
                }
                url = URI.create(url).resolve(location.get()).toString();
                response = fetch(url);
            }
            // Only the charset of Content-Type is read, else UTF-8; Chromium also honours a meta
            // charset declared in the page.
            html = new String(response.body(), charsetOf(charset(response.headers().firstValue("Content-Type"))));
            browser.url(url);
            browser.mainFrame().get().html(html);
            for (String resource : resources(url, html)) {
                try {
                    fetch(resource);
                } catch (IOException | RuntimeException e) {
                    log.warn("stand-in: resource {} failed", resource, e);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException | RuntimeException e) {
            log.warn("stand-in: load of {} failed", url, e);
            browser.url(url);
            browser.mainFrame().get().html(html);
        }
        fire(new LoadFinished());
        fire(new FrameLoadFinished());
    }

    private HttpResponse<byte[]> fetch(String url) throws IOException, InterruptedException {
        Profile profile = browser.profile();
        Network network = profile.network();
        UrlRequest request = new UrlRequest(url, "GET", new RequestId(REQUEST_IDS.incrementAndGet()));
        List<HttpHeader> headers = new ArrayList<>();
        if (profile.userAgent() != null) {
            headers.add(new HttpHeader("User-Agent", profile.userAgent()));
        }
        String cookies = profile.cookieStore().cookies(url).stream().map(c -> c.name() + "=" + c.value())
                .collect(Collectors.joining("; "));
        if (!cookies.isEmpty()) {
            headers.add(new HttpHeader("Cookie", cookies));
        }
        network.callback(BeforeStartTransactionCallback.class)
                .ifPresent(c -> c.on(new BeforeStartTransactionCallback.Params(request, List.copyOf(headers))));

        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).GET();
        headers.forEach(h -> builder.header(h.name(), h.value()));
        HttpResponse<byte[]> response = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());

        List<HttpHeader> responseHeaders = new ArrayList<>();
        response.headers().map().forEach((name, values) -> values.forEach(v -> responseHeaders.add(new HttpHeader(name, v))));
        network.callback(ReceiveHeadersCallback.class)
                .ifPresent(c -> c.on(new ReceiveHeadersCallback.Params(request, List.copyOf(responseHeaders))));

        String host = URI.create(url).getHost();
        for (String setCookie : response.headers().allValues("Set-Cookie")) {
            try {
                for (HttpCookie c : HttpCookie.parse(setCookie)) {
                    // A Max-Age of zero gives an expiry of now, and the cookie is still stored and
                    // sent until replaced; Chromium deletes such a cookie at once.
                    long expires = c.getMaxAge() < 0 ? 0 : System.currentTimeMillis() / 1000 + c.getMaxAge();
                    // With no Domain attribute the host is stored as the domain, so the cookie
                    // also goes to that host's subdomains; Chromium keeps such a host-only cookie
                    // to the exact host.
                    profile.cookieStore().put(new Cookie(c.getName(), c.getValue(),
                            c.getDomain() == null ? host : c.getDomain(), c.getPath() == null ? "/" : c.getPath(),
                            c.isHttpOnly(), Duration.ofSeconds(expires)));
                }
            } catch (IllegalArgumentException e) {
                log.warn("stand-in: bad Set-Cookie from {}", url);
            }
        }

        Optional<String> contentType = response.headers().firstValue("Content-Type");
        if (response.body().length > 0) {
            network.responseBytesReceived(new ResponseBytesReceived(request,
                    contentType.map(t -> new MimeType(t.split(";")[0].trim().toLowerCase())),
                    charset(contentType), response.body()));
        }
        return response;
    }

    private static Set<String> resources(String pageUrl, String html) {
        Set<String> resources = new LinkedHashSet<>();
        Matcher matcher = RESOURCE.matcher(html);
        while (matcher.find()) {
            try {
                URI resource = URI.create(pageUrl).resolve(matcher.group(1).trim());
                if (resource.getScheme() != null && resource.getScheme().matches("(?i)https?")) {
                    resources.add(resource.toString());
                }
            } catch (IllegalArgumentException e) {
                // not a URI: skipped
            }
        }
        return resources;
    }

    private static Optional<String> charset(Optional<String> contentType) {
        return contentType.map(CHARSET::matcher).filter(Matcher::find).map(m -> m.group(1));
    }

    private static Charset charsetOf(Optional<String> name) {
        try {
            return name.map(Charset::forName).orElse(StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return StandardCharsets.UTF_8;
        }
    }

    private void fire(Object event) {
        observers.forEach(entry -> entry.offer(event));
    }

    private record Entry<E>(Class<E> type, Observer<E> observer) {
        void offer(Object event) {
            if (type.isInstance(event)) {
                observer.on(type.cast(event));
            }
        }
    }
}
