// Stand-in for JxBrowser's Profile: one cookie store and one network shared by its browsers.
package com.teamdev.jxbrowser.profile;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.cookie.CookieStore;
import com.teamdev.jxbrowser.net.Network;

public final class Profile {
    private final String name;
    private final String userAgent;
    private final CookieStore cookieStore = new CookieStore();
    private final Network network = new Network();

    Profile(String name, String userAgent) {
        this.name = name;
        this.userAgent = userAgent;
    }

    public String name() {
        return name;
    }

    public Browser newBrowser() {
        return new Browser(this);
    }

    public CookieStore cookieStore() {
        return cookieStore;
    }

    public Network network() {
        return network;
    }

    /** Stand-in internal: the engine's user agent, or null. */
    public String userAgent() {
        return userAgent;
    }
}
