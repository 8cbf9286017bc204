// Stand-in for JxBrowser's FrameLoadFinished: fired right after LoadFinished, for the main frame.
package com.teamdev.jxbrowser.navigation.event;

public final class FrameLoadFinished {
}
