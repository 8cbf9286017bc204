/*
 * Live message kinds with Chinese labels; several share a label, such as praise and light both
 * meaning a like.
 */
package com.obdavex.common.enums;

/**
 * 小红书的弹幕类型
 */
public enum XiaohongshuDanmaType {
    text("弹幕"),
    audience_join("加入直播间"),
    audience_join_v2("加入直播间"),
    praise("点赞"),
    light("点赞"),
    gift_settle("礼物"),
    follow_emcee("关注主播"),
    refresh("刷新"),
    ;
    String desc;
    XiaohongshuDanmaType(String desc){
        this.desc = desc;
    }
}
