// Stand-in for JxBrowser's Profiles: the profiles of one engine, held in memory.
package com.teamdev.jxbrowser.profile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Profiles {
    private final String userAgent;
    private final List<Profile> profiles = new CopyOnWriteArrayList<>();

    /** Stand-in internal: built by the engine with its user agent. */
    public Profiles(String userAgent) {
        this.userAgent = userAgent;
    }

    public List<Profile> list() {
        return List.copyOf(profiles);
    }

    public Profile newProfile(String name) {
        Profile profile = new Profile(name, userAgent);
        profiles.add(profile);
        return profile;
    }
}
