/*
 * Content categories for host sites, each holding a Chinese label in desc, which has no getter
 * here.
 */
package com.obdavex.common.enums;

public enum HostCategoryEnum {
    _default("综合视频"), fashion("主流视频"),
    short_video("短视频"), entertainment("大众娱乐"), news("新闻媒体"),
    music("音乐MV"), knowledge("知识教育"), broadcast("广播电视"),
    movies("影院影视"), recruit("招聘"), ecommerce("电商"),
    live("直播"), adult("成人"),
    ;
    String desc;

    HostCategoryEnum(String desc) {
        this.desc = desc;
    }
}
