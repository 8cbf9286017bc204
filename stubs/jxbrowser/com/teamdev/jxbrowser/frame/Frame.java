// Stand-in for JxBrowser's Frame: holds the loaded page's body; runs no script.
package com.teamdev.jxbrowser.frame;

import com.teamdev.jxbrowser.dom.Document;

import java.util.Optional;

public final class Frame {
    private volatile String html = "";

    /** The body of the last loaded page as it came over HTTP (no script has changed it). */
    public String html() {
        return html;
    }

    /** Stand-in internal: the navigation sets the page body. */
    public void html(String html) {
        this.html = html;
    }

    public Optional<Document> document() {
        return Optional.of(new Document());
    }

    /** No renderer: the script is not run. */
    public void executeJavaScript(String script) {
    }
}
