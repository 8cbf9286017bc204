/*
 * Lists the states of a download, each with a Chinese label. They run from waiting and server-side
 * preparation, through separate video and audio downloading and merging, to finished, retried,
 * cancelled, failed, paused or closed.
 */
package com.obdavex.common.enums;

public enum DownloadStatusEnum {

    /**
     * 等待中
     */
    NONE("等待中"),

    /**
     * 服务器准备中
     */
    SERVER_PREPARE("服务器准备中"),

    /**
     * 服务器下载完成
     */
    SERVER_FINISH("服务器下载完成"),

    /**
     * 服务器下载失败
     */
    SERVER_FAIL("服务器下载失败"),

    /**
     * 下载中
     */
    DOWNLOADING("下载中"),

    /**
     * 视频下载中
     */
    VIDEO_DOWNLOADING("视频下载中"),

    /**
     * 视频文件合并中
     */
    VIDEO_MERGE("视频合并中"),

    /**
     * 声音下载中
     */
    AUDIO_DOWNLOADING("音频下载中"),

    /**
     * 音频文件合并
     */
    AUDIO_MERGE("音频合并中"),

    /**
     * 音视频合并
     */
    AV_MERGE("音视频合并"),

    /**
     * 下载完成
     */
    FINISH("下载完成"),

    /**
     * 重试
     */
    RETRY("重试中"),

    /**
     * 下载取消
     */
    CANCEL("下载取消"),

    /**
     * 下载错误
     */
    FAIL("下载失败"),

    /**
     * 暂停下载
     */
    TEMPSTOP("下载暂停"),

    /**
     * 关闭
     */
    CLOSE("下载关闭"),
    ;

    /**
     * Chinese label shown for the state; it is set only by the constructor and read through
     * getDesc.
     */
    String desc;

    DownloadStatusEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
