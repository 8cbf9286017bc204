/*
 * Converts nullable epoch timestamps to Date: a Long counts milliseconds, an Integer counts
 * seconds, and null gives null.
 */
package com.obdavex.common.utils;

import java.time.Instant;
import java.util.Date;

public class MyDateUtil {
    public static Date intToDate(Long pubdate) {
        if (pubdate != null) {
            Instant instant = Instant.ofEpochMilli(pubdate);
            return Date.from(instant);
        }
        return null;
    }

    public static Date intToDate(Integer pubdate) {
        if (pubdate != null) {
            Instant instant = Instant.ofEpochSecond(pubdate);
            return Date.from(instant);
        }
        return null;
    }
}
