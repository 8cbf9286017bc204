// Stand-in for JxBrowser's Engine: newInstance refuses every licence key; no Chromium is started.
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.profile.Profiles;

public final class Engine {
    private final Profiles profiles;

    private Engine(EngineOptions options) {
        this.profiles = new Profiles(options.userAgent());
    }

    /**
     * The stand-in cannot check a licence key, so it refuses every one (null and blank included),
     * as the engine refuses a key it does not accept.
     */
    public static Engine newInstance(EngineOptions options) {
        throw new IllegalArgumentException("licence key refused: the JxBrowser stand-in accepts no key");
    }

    /**
     * Stand-in only, for tests and tries: an engine without the licence check. The library's own
     * factories never call it.
     */
    public static Engine newStandInWithoutLicence(EngineOptions options) {
        return new Engine(options);
    }

    public Profiles profiles() {
        return profiles;
    }

    /** Nothing to release: the stand-in holds no native process. */
    public void close() {
    }
}
