/*
 * Cookie text formats: JSON, Netscape, header style, or UNKNOWN.
 */
package com.obdavex.common.enums;

public enum CookieFormatEnum {
    JSON, NETSCAPE, HEADER, UNKNOWN
}
