/*
 * Holds a desktop and a mobile browser User-Agent string. The fields are not final, so an
 * assignment changes what later callers read.
 */
package com.obdavex.common.utils;

/**
 * 常用浏览器 User-Agent
 */
public class UserAgentUtil {

    public static String edgeUserAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36 Edg/131.0.0.0";

    public static String androidPixelUserAgent = "Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Mobile Safari/537.36";
}
