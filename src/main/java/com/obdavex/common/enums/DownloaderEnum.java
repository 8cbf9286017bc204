/*
 * Names the download strategies: ranged requests, m3u8 playlists, a single whole resource, and
 * FFMEPG_DL.
 */
package com.obdavex.common.enums;

public enum DownloaderEnum {
    /**
     * 范围下载
     */
    RANGE_DL,

    /**
     * m3u8下载
     */
    M3U8_DL,

    /**
     * 单独整个资源下载
     */
    SINGLE_DL,

    /**
     * 用FFMEPG下载
     */
    FFMEPG_DL
}
