/*
 * Kinds of content to extract from a page: the video itself, subtitles, danmaku or lyrics.
 */
package com.obdavex.common.enums;

public enum VideoExtractTypeEnum {

    /**
     * 视频
     */
    single,
    /**
     * 字幕
     */
    subtitle,
    /**
     * 弹幕
     */
    danmaku,
    /**
     * 歌词
     */
    lyric,
    ;

}
