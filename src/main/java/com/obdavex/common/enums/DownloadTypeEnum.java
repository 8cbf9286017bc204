/*
 * Chooses whether to fetch the video stream, the audio stream or an already merged resource.
 */
package com.obdavex.common.enums;

public enum DownloadTypeEnum {
    /**
     * 下载视频资源
     */
    video,
    /**
     * 下载音频资源
     */
    audio,
    /**
     * 直接下载合并的
     */
    merge
}
