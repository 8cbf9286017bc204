/*
 * Stateless helpers for downloads: reading a total size from a range value, formatting byte
 * counts, completing and joining URLs, building Range header values and checking cookie text.
 */
package com.obdavex.common.utils;

import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.URLUtil;

import com.obdavex.common.net.RequestParam;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class DownloadUtil {

    public static int MB = 1024 * 1024;

    public static long rangeVideoExtractSize(String range) {
        // Takes the text after the slash as the total, e.g. "bytes 0-99/1000" gives 1000; without
        // a slash the whole string is parsed.
        String length = range.substring(range.indexOf("/") + 1);
        return Long.parseLong(length);
    }


    /**
     * Picks the largest unit that fits and prints two decimals, e.g. 1536 gives "1.50KB" and 512
     * gives "512B".
     */
    public static String beautifyDownloadSize(long size) {
        int GB = 1024 * MB;
        int MB = 1024 * 1024;
        int KB = 1024;
        DecimalFormat df = new DecimalFormat("0.00");
        String resultSize = "";
        if (size / GB >= 1) {
            resultSize = df.format(size / (float) GB) + "GB";
        } else if (size / MB >= 1) {
            resultSize = df.format(size / (float) MB) + "MB";
        } else if (size / KB >= 1) {
            resultSize = df.format(size / (float) KB) + "KB";
        } else {
            resultSize = size + "B";
        }
        return resultSize;
    }

    /**
     * Same scaling with one decimal, a terabyte step and single-letter units, e.g. 1536 gives
     * "1.5K".
     */
    public static String beautifyDownloadSize2(long size) {
        int GB = 1024 * 1024 * 1024;
        int MB = 1024 * 1024;
        int KB = 1024;
        // The long multiplier keeps the terabyte threshold from overflowing int, which cannot hold
        // 1024 GB.
        long TB = GB * 1024L;
        DecimalFormat df = new DecimalFormat("0.0");
        String resultSize = "";
        if (size / TB >= 1) {
            resultSize = df.format(size / (float) TB) + "TB";
        } else if (size / GB >= 1) {
            resultSize = df.format(size / (float) GB) + "G";
        } else if (size / MB >= 1) {
            resultSize = df.format(size / (float) MB) + "M";
        } else if (size / KB >= 1) {
            resultSize = df.format(size / (float) KB) + "K";
        } else {
            resultSize = size + "B";
        }
        return resultSize;
    }


    /**
     * 加上协议
     *
     * @param url
     * @return
     */
    public static String addProtocol(String url) {
        return addProtocol(url, "https");
    }

    /**
     * 为链接添加协议  //xx.com/1.jpg
     * @param url
     * @param protocol 协议
     * @return
     */
    public static String addProtocol(String url, String protocol) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("//")) {
            return protocol + ":" + url;
        } else if (!url.startsWith("http")) {
            return protocol + "://" + url;
        }

        return url;
    }

    /**
     * 试着提取主机
     *
     * @param url 完整路径
     * @return 主机
     */
    public static String extractHost(String url) {
        if (url == null) {
            return null;
        }
        Pattern hostPattern = Pattern.compile("(https?:\\/\\/.*?)\\/.*");

        return ReUtil.getGroup1(hostPattern, url);
    }

    /**
     * 补全跳转链接
     *
     * @param redirectUrl
     * @param baseUrl
     * @return
     */
    public static String perfectUrl(String redirectUrl, String baseUrl) {
        // Protocol-relative redirects always get https here, whatever the base URL's scheme.
        if (redirectUrl.startsWith("//")) {
            return addProtocol(redirectUrl);
        }
        if (redirectUrl.startsWith("http")) {
            return redirectUrl;
        }

        // 相对路径按浏览器的方式基于请求链接解析
        return URLUtil.completeUrl(baseUrl, redirectUrl);
    }


    /**
     * 确定绝对路径
     *
     * @param firstPart  第一部分路径
     * @param secondPath 第二部分
     * @return 完整路径
     */
    public static String buildAbsoluteUrl(String firstPart, String secondPath) {

        // Joins with exactly one slash when each side has at most one, e.g. "a" and "/b" give
        // "a/b"; only a single leading slash is removed.
        if (!firstPart.endsWith("/")) {
            firstPart += "/";
        }

        if (secondPath.startsWith("/")) {
            secondPath = secondPath.substring(1);
        }


        return firstPart + secondPath;

    }

    /**
     * 得到长度字符串范围
     *
     * @param start 开始位置
     * @param end   结束位置
     * @return
     */
    public static String buildRangeStr(long start, long end) {
        // Any negative end asks for the whole resource from 0 and ignores start; otherwise 0 and
        // 99 give "bytes=0-99".
        if (end < 0) {
            return "bytes=0-";
        }

        return String.format("bytes=%d-%d", start, end);
    }


    public static boolean checkValidCookie(String cookie) {
        RequestParam requestParam = new RequestParam();

        // Text starting with "http" is taken as a URL, not a cookie. Otherwise the cookie is valid
        // only if RequestParam records at least one entry, and any exception counts as invalid.
        if (cookie.startsWith("http")) {
            return false;
        }

        try {
            requestParam.addCookie(cookie);

            return !requestParam.getCookieMap().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

}
