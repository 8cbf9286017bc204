/*
 * Kinds of external video sniffing, from general sniffing to one specified site or that site's
 * lists, plus one more site-specific kind, each with a Chinese label returned by getDesc.
 */
package com.obdavex.common.enums;

public enum OutSniffTypeEnum {
    /**
     * 视频嗅探
     */
    NORMAL("视频嗅探"),
    /**
     * 指定单个网站嗅探
     */
    SPECIFIC_SINGLE("指定单个网站嗅探"),
    /**
     * 指定单个网站列表嗅探
     */
    SPECIFIC_LIST("指定单个网站列表嗅探"),
    /**
     * 爱奇艺视频嗅探
     */
    IQIYI("爱奇艺视频嗅探");

    String desc;

    OutSniffTypeEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
