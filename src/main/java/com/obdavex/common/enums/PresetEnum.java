/*
 * Encoder speed presets, listed from fastest, ultrafast, to slowest, veryslow.
 */
package com.obdavex.common.enums;

public enum PresetEnum {
    ultrafast,
    superfast,
    veryfast,
    faster,
    fast,
    medium,
    slow,
    slower,
    veryslow
}
