// Stand-in for JxBrowser's ProprietaryFeature: accepted and ignored, the stand-in plays no media.
package com.teamdev.jxbrowser.engine;

public enum ProprietaryFeature {
    WIDEVINE,
    AAC,
    H_264
}
