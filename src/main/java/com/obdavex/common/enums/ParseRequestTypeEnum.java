/*
 * Selects which parsers handle a request: local, cloud and browser together, or only one of them,
 * each with Chinese and English labels.
 */
package com.obdavex.common.enums;

public enum ParseRequestTypeEnum {
    /**
     * 所有解析(本地+云端+浏览器)
     */
    all("本地解析+云解析+浏览器解析", "Local + Cloud + Browser Parsing"),

    /**
     * 只本地解析
     */
    localOnlyParsing("仅本地解析","Local Parsing Only"),
    /**
     * 只对云服务器解析
     */
    remoteOnlyParsing("仅云解析","Cloud Parsing Only"),

    /**
     * 仅浏览器解析
     */
    browserOnlyParsing("仅浏览器解析","Browser Parsing Only")
    ,
    ;

    /**
     * Chinese label, read by getDesc; enDesc below holds the English one.
     */
    String desc;

    String enDesc;

    ParseRequestTypeEnum(String desc,String enDesc) {
        this.desc = desc;
        this.enDesc=enDesc;
    }

    public String getDesc() {
        return desc;
    }

    public String getEnDesc() {
        return enDesc;
    }
}
