// Stand-in for JxBrowser's Swing BrowserView: an empty panel; nothing of the page is shown.
package com.teamdev.jxbrowser.view.swing;

import com.teamdev.jxbrowser.browser.Browser;

import javax.swing.JPanel;

public final class BrowserView extends JPanel {
    private BrowserView() {
    }

    public static BrowserView newInstance(Browser browser) {
        return new BrowserView();
    }
}
