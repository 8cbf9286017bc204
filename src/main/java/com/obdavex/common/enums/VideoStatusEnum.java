/*
 * Stream states: unknown, online and offline, plus a danmaku state.
 */
package com.obdavex.common.enums;

public enum VideoStatusEnum {
    unknown, online, offline, danmaku
}
