/*
 * Preset folder layouts for recordings, each pairing a Chinese label with a path template whose
 * placeholders stand for platform, streamer name and a yyyyMMdd date.
 */
package com.obdavex.common.enums;

public enum CommonFolderFormatEnum {
    hostAuthorDateSeparate("平台作者日期分层", "${直播平台}/${主播名}/${日期:yyyyMMdd}"),
    hostAuthorDateUnderLine("平台作者日期不分层", "${直播平台}_${主播名}_${日期:yyyyMMdd}"),
    hostDateAuthorSeparate("平台日期作者分层", "${直播平台}/${日期:yyyyMMdd}/${主播名}"),
    hostSeparate("按平台分文件夹", "${直播平台}"),
    oneFolder("所有内容放一个文件夹", "live"),
    /**
     * An empty template adds no extra folder level at all.
     */
    nullFolder("不需要额外的文件夹", "");

    final String desc;
    final String value;

    CommonFolderFormatEnum(String desc, String value) {
        this.desc = desc;
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public String getValue() {
        return value;
    }
}
