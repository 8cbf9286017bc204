/*
 * Gives the suffix and Chinese label for a download file's in-progress and finished states.
 */
package com.obdavex.common.enums;

/**
 * 下载任务文件后缀的结尾状态枚举
 */
public enum FileStatusEndEnum {
    ING("ing","下载中"),
    FINISH("part","下载完成"),
    ;

    /**
     * Suffix without a dot: "ing" for ING and "part" for FINISH.
     */
    String fileSuffix;

    String desc;

    FileStatusEndEnum(String fileSuffix, String desc) {
        this.fileSuffix = fileSuffix;
        this.desc = desc;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public String getDesc() {
        return desc;
    }
}
