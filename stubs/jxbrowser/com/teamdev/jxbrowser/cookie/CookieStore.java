// Stand-in for JxBrowser's CookieStore: the Set-Cookie cookies of a profile, in memory.
package com.teamdev.jxbrowser.cookie;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CookieStore {
    private final List<Cookie> cookies = new CopyOnWriteArrayList<>();

    /** The cookies whose domain is the URL's host or a parent of it; paths are not compared. */
    public List<Cookie> cookies(String url) {
        String host = URI.create(url).getHost();
        // Expiry is never checked here, so expired cookies are still returned, where Chromium's
        // store no longer gives them.
        return cookies.stream().filter(c -> {
            String domain = c.domain().startsWith(".") ? c.domain().substring(1) : c.domain();
            return host != null && (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase()));
        }).toList();
    }

    /** Stand-in internal: keeps a cookie, replacing one of the same name, domain and path. */
    public void put(Cookie cookie) {
        cookies.removeIf(c -> c.name().equals(cookie.name()) && c.domain().equals(cookie.domain()) && c.path().equals(cookie.path()));
        cookies.add(cookie);
    }
}
