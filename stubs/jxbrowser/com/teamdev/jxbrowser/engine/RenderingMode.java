// Stand-in for JxBrowser's RenderingMode: the stand-in renders nothing in either mode.
package com.teamdev.jxbrowser.engine;

public enum RenderingMode {
    HARDWARE_ACCELERATED,
    OFF_SCREEN
}
