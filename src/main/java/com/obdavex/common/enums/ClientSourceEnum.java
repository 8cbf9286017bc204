/*
 * Tells whether a request comes from the downloader client or the web side.
 */
package com.obdavex.common.enums;

public enum ClientSourceEnum {
    /**
     * 下载器
     */
    downloader,
    /**
     * WEB端
     */
    web,
}
