/*
 * Small string helpers on Hutool: null to empty, the first regex group found from a list of
 * patterns, and unescaping of page text.
 */
package com.obdavex.common.utils;

import cn.hutool.core.text.UnicodeUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HtmlUtil;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具：空值处理、按正则列表提取、还原页面文本中的转义
 */
public class MyStrUtil {

    /**
     * null 返回空字符串
     */
    public static String getOrEmpty(String str) {
        return StrUtil.nullToEmpty(str);
    }

    /**
     * 返回第一个匹配的正则的第一个分组，都不匹配返回 null
     */
    public static String extractDataByPatternList(List<Pattern> patternList, String content) {
        // List order is priority. An empty list, or no pattern yielding a group 1, gives null.
        for (Pattern pattern : patternList) {
            String data = ReUtil.getGroup1(pattern, content);
            if (data != null) {
                return data;
            }
        }
        return null;
    }

    /**
     * 还原页面文本中的转义，例如 \\u0026 和 &amp;amp;
     */
    public static String replaceSpecialStr(String str) {
        return HtmlUtil.unescape(UnicodeUtil.toString(str));
    }
}
