/*
 * Builds request header maps. One is a set of browser-style defaults with a Referer taken from the
 * URL's host. The other is parsed from pasted header text, with names normalized to Title-Case.
 */
package com.obdavex.common.utils;

import cn.hutool.core.util.StrUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求头工具：浏览器风格的默认请求头，解析粘贴的请求头文本
 */
public class HttpHeaderUtil {

    /**
     * 浏览器风格的默认请求头，Referer 为 url 的站点首页；返回的 map 可修改，可放 null 值
     */
    public static Map<String, String> getDefaultHeaderMap(String url) {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("User-Agent", UserAgentUtil.edgeUserAgent);
        headerMap.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        headerMap.put("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8");
        String host = DownloadUtil.extractHost(url);
        // When the host is blank there is no Referer at all, so the key is absent rather than
        // null.
        if (StrUtil.isNotBlank(host)) {
            headerMap.put("Referer", host + "/");
        }
        return headerMap;
    }

    /**
     * 解析粘贴的请求头文本，每行一个 "Name: value"，空行忽略
     */
    public static Map<String, String> parseHeader(String headers) {
        Map<String, String> headerMap = new HashMap<>();
        if (StrUtil.isBlank(headers)) {
            return headerMap;
        }
        // Trimming each line also drops the \r left by pasted CRLF text, along with any
        // surrounding spaces.
        for (String line : StrUtil.split(headers, '\n')) {
            line = StrUtil.trim(line);
            int index = line.indexOf(':');
            // HTTP/2 伪头部如 :authority 以冒号开头，跳过
            if (index <= 0) {
                // A line with no colon gives -1 and is skipped as well.
                continue;
            }
            headerMap.put(normalizeName(line.substring(0, index).trim()), line.substring(index + 1).trim());
        }
        return headerMap;
    }

    /**
     * cookie 变为 Cookie，user-agent 变为 User-Agent
     */
    private static String normalizeName(String name) {
        StringBuilder nameBuilder = new StringBuilder();
        // Example: "x-REQUESTED-with" is lowercased, split at the dashes and rebuilt as
        // "X-Requested-With".
        for (String part : StrUtil.split(name.toLowerCase(), '-')) {
            if (nameBuilder.length() > 0) {
                nameBuilder.append('-');
            }
            nameBuilder.append(StrUtil.upperFirst(part));
        }
        return nameBuilder.toString();
    }
}
