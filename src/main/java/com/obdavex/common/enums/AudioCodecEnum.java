/*
 * Names the two audio codecs, mp3 and aac, as plain constants with no extra data.
 */
package com.obdavex.common.enums;

public enum AudioCodecEnum {
    mp3,
    aac,
}
