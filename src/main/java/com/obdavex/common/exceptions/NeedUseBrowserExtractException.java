/*
 * Checked exception that carries a VideoInfo, given at construction and read back through
 * getVideoInfo by whoever catches it.
 */
package com.obdavex.common.exceptions;

import com.obdavex.common.model.VideoInfo;

/**
 * 解析失败，需要用浏览器抽取解析
 *
 */
public class NeedUseBrowserExtractException extends Exception {

    VideoInfo videoInfo;

    public NeedUseBrowserExtractException(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }
}
