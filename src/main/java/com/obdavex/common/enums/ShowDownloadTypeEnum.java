/*
 * Download actions offered for a resource: video, subtitles, danmaku or lyrics.
 */
package com.obdavex.common.enums;

/**
 * 操作请求类型
 */
public enum ShowDownloadTypeEnum {
    downloadVideo("video","视频下载") ,

    downloadSubtitle("subtitle","字幕下载") ,

    downloadDanmaku("danmaku","弹幕下载") ,

    downloadLyric("lyric","歌词下载")
    ;

    /**
     * Lowercase English key such as "subtitle"; cn holds the Chinese label.
     */
    String en;

    String cn;

    ShowDownloadTypeEnum(String en, String cn) {
        this.en = en;
        this.cn = cn;
    }

    public String getEn() {
        return en;
    }

    public String getCn() {
        return cn;
    }
}
