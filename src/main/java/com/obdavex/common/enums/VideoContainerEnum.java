/*
 * Guesses a video's container format from the extension text in a URL.
 */
package com.obdavex.common.enums;

import cn.hutool.core.util.ReUtil;

import java.util.regex.Pattern;

/**
 * 视频容器格式
 */
public enum VideoContainerEnum {
    mp4(Pattern.compile("\\.mp4")),
    m3u8(Pattern.compile("\\.m3u8")),
    dash(Pattern.compile("\\.mpd")),
    flv(Pattern.compile("\\.flv")),
    web(Pattern.compile("\\.webm")),
    def(Pattern.compile(".*")),
    ;

    private final  Pattern pattern;

    VideoContainerEnum(Pattern pattern) {
        this.pattern = pattern;
    }

    /**
     * Patterns are found anywhere in the url and tried in declaration order, so "a.m3u8?t=1" gives
     * m3u8. def's ".*" matches any string and sits last, catching everything else.
     */
    public static VideoContainerEnum getMatchContainer(String url){
        for (VideoContainerEnum videoContainerEnum : VideoContainerEnum.values()) {
            if (ReUtil.contains(videoContainerEnum.getPattern(),url)){
                return videoContainerEnum;
            }
        }
        return def;
    }

    public Pattern getPattern() {
        return pattern;
    }
}
