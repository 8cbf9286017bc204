package com.obdavex.common.enums;

/**
 * Download events; ALL_ING and ALL_END mark the start and end of the whole download.
 */
public enum DownloadEventEnum {
    /**
     * 无
     */
    NONE,
    /**
     * 开始下载
     */
    ALL_ING,
    /**
     * 正在下载
     */
    ING,
    /**
     * 启动新文件
     */
    NEW_FILE,

    /**
     * 结束
     */
    END,

    /**
     * 全部下载结束
     */
    ALL_END,

    /**
     * 进度
     */
    PROGRESS,
}
