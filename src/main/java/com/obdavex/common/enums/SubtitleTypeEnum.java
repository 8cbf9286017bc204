/*
 * Subtitle and lyric formats the program distinguishes, lrc being lyrics.
 */
package com.obdavex.common.enums;

public enum SubtitleTypeEnum {
    srt,
    cc,
    txt,
    ass,
    /**
     * 歌词
     */
    lrc,
    vtt
    ;
}
