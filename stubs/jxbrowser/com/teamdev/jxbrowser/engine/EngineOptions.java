// Stand-in for JxBrowser's EngineOptions: keeps only the user agent; the rest is accepted and ignored.
package com.teamdev.jxbrowser.engine;

import java.nio.file.Path;

public final class EngineOptions {
    private final String userAgent;

    private EngineOptions(String userAgent) {
        this.userAgent = userAgent;
    }

    public static Builder newBuilder(RenderingMode renderingMode) {
        return new Builder();
    }

    /** The User-Agent header of every request, or null for the HTTP client's own. */
    public String userAgent() {
        return userAgent;
    }

    public static final class Builder {
        private String userAgent;

        private Builder() {
        }

        public Builder enableProprietaryFeature(ProprietaryFeature feature) {
            return this;
        }

        /** Ignored: the stand-in keeps cookies in memory and writes nothing to disk. */
        public Builder userDataDir(Path userDataDir) {
            return this;
        }

        public Builder userAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        /** Ignored: the stand-in cannot check a key, and Engine.newInstance refuses them all. */
        public Builder licenseKey(String licenseKey) {
            return this;
        }

        public EngineOptions build() {
            return new EngineOptions(userAgent);
        }
    }
}
