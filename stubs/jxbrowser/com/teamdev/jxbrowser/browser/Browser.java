// Stand-in for JxBrowser's Browser: one main frame and its navigation; nothing is rendered.
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.profile.Profile;

import java.util.Optional;

public final class Browser {
    private final Profile profile;
    private final Frame mainFrame = new Frame();
    private final Navigation navigation = new Navigation(this);
    private volatile String url = "about:blank";

    /** Stand-in internal: made by Profile.newBrowser. */
    public Browser(Profile profile) {
        this.profile = profile;
    }

    public Navigation navigation() {
        return navigation;
    }

    public String url() {
        return url;
    }

    /** Stand-in internal: the navigation sets the final URL of a load. */
    public void url(String url) {
        // This setter has no counterpart on JxBrowser's Browser, and it accepts any value without
        // a load.
        this.url = url;
    }

    /** Always present, like the main frame of a blank page. */
    public Optional<Frame> mainFrame() {
        return Optional.of(mainFrame);
    }

    public Profile profile() {
        return profile;
    }

    /** Nothing to release. */
    public void close() {
    }
}
