// Stand-in for JxBrowser's Element: never found (see Document), so click is never reached.
package com.teamdev.jxbrowser.dom;

public final class Element {
    private Element() {
    }

    public void click() {
    }
}
