/*
 * Fixed set of three backend routes, each pairing a base URL with a Chinese label and an English
 * label, exposed through read-only getters.
 */
package com.obdavex.common.enums;

public enum VisitBackendUrlEnum {
    main("https://route-main.example","主线路","mainRoute"),
    back1("https://route-backup1.example","备用线路1","backendRoute1"),
    back2("https://route-backup2.example","备用线路2","backendRoute2"),
    ;

    String url;

    String desc;

    /**
     * English counterpart of desc, such as "mainRoute" for main.
     */
    String enDesc;

    VisitBackendUrlEnum(String url, String desc, String enDesc) {
        this.url = url;
        this.desc = desc;
        this.enDesc = enDesc;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }

    public String getEnDesc() {
        return enDesc;
    }
}
