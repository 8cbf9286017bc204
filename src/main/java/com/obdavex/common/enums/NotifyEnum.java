/*
 * Selectable notification channels, ending with a generic webhook option.
 */
package com.obdavex.common.enums;

public enum NotifyEnum {
    xizhi,
    serverJiang,
    qiwei,
    dingtalk,
    feishu,
    telegram,
    bark,
    webhook
}
