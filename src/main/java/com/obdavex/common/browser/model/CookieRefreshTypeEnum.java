/*
 * Two cookie refresh types, dyn and sta, which a GetRequest can carry.
 */
package com.obdavex.common.browser.model;

public enum CookieRefreshTypeEnum {
    dyn,
    sta,;
}
