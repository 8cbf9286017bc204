/*
 * Live room event kinds: chat message, like, gift and room entry.
 */
package com.obdavex.common.enums;

/**
 * @Description 直播间消息类型
 */
public enum DanmakuType {
    danmaku, like, gift, enter
}
