// Stand-in for JxBrowser's LoadFinished: fired once a load and its named resources are fetched.
package com.teamdev.jxbrowser.navigation.event;

public final class LoadFinished {
}
