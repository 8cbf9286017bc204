/*
 * Holds the settings for one HTTP request (method, URL, headers, cookies, proxy, body, timeouts
 * and behaviour flags), with Lombok generating chainable setters. Cookies are kept in their own
 * map rather than in the headers. A "Cookie" header passed to setHeaders is parsed into that map,
 * and getUnModifyHeaders merges the cookies back as one Cookie header. Both maps are created
 * lazily on first write.
 */
package com.obdavex.common.net;

import cn.hutool.core.util.StrUtil;
import lombok.Data;
import lombok.experimental.Accessors;

import java.net.MalformedURLException;
import java.net.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Pattern;

@Data
@Accessors(chain = true)
public class RequestParam {
    private String requestMethod = "GET";
    private String url;
    private Map<String, String> headers;
    private Map<String, String> cookieMap;
    private Proxy proxy;
    private String contentType;
    private String body;
    private boolean reDirectOpen = true;
    private boolean setCookieRetryOpen = true;
    private boolean getDataOpen = true;
    private boolean allow403 = false;
    private boolean reDirectAddReferer = true;
    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    private boolean notUseCookie;
    private Pattern redirectMatchLeavePattern;

    public static String JSON_CONTENT_TYPE = "application/json;charset=UTF-8";
    public static String URLENCODED_CONTENT_TYPE = "application/x-www-form-urlencoded";

    public static String POST_METHOD = "POST";
    private String proxyHost;
    private Integer proxyPort;
    private String proxyUsername;
    private String proxyPassword;

    public static RequestParam newInstance(String url) {
        RequestParam param = new RequestParam();
        param.setUrl(url);
        return param;
    }

    public RequestParam clearHeaders() {
        if (headers != null) {
            headers.clear();
        }
        return this;
    }

    public RequestParam setHeaders(Map<String, String> headers) {
        if (headers == null) {
            return this;
        }
        // The raw Cookie entry is also copied into headers by putAll below; getUnModifyHeaders
        // later overwrites it with the rebuilt cookie string unless notUseCookie is set.
        String cookie = headers.get("Cookie");
        if (cookie != null) {
            addCookie(cookie);
        }
        // Existing headers are kept and same-named keys are overwritten; the else branch copies
        // the caller's map instead of holding it.
        if (this.headers != null) {
            this.headers.putAll(headers);
        }else {
            this.headers = new HashMap<>(headers);
        }
        return this;
    }

    public RequestParam replaceHeaders(Map<String, String> headers) {
        // Unlike setHeaders, this keeps the caller's map by reference and skips cookie parsing;
        // null is accepted and getHeaders recreates an empty map.
        this.headers = headers;
        return this;
    }

    public RequestParam addHeader(String k, String v) {
        this.getHeaders().put(k, v);
        return this;
    }

    public RequestParam addCookie(String cookie) {
        if (cookie == null) {
            return this;
        }
        String[] cArr = cookie.split(";");
        for (String c : cArr) {
            // Pieces with no '=' or an empty name are skipped. Splitting is at the first '=', so
            // "a=b=c" gives key "a" and value "b=c", and " x = 1; y=2" yields x→1 and y→2 after
            // trimming.
            if (c.indexOf("=") >= 1) {
                String k = c.substring(0, c.indexOf("="));
                String v = c.substring(c.indexOf("=") + 1);
                putCookie(k, v);
            }
        }
        return this;
    }

    /**
     * 获取cookie项
     */
    public String getCookieItem(String key) {
        if (cookieMap == null) {
            return null;
        }
        return cookieMap.get(key);
    }

    /**
     * 设置cookie
     */
    public void putCookie(String k, String v) {
        if (this.cookieMap == null) {
            this.cookieMap = new HashMap<>();
        }
        // A repeated key replaces the earlier value.
        cookieMap.put(StrUtil.trim(k), StrUtil.trim(v));
    }

    /**
     * 获取cookie字符串
     */
    public String getCookieStr() {
        if (this.cookieMap == null) {
            return null;
        }
        // Entries are joined by ";" with no space, in HashMap iteration order. A null map gives
        // null, while an empty map gives "".
        StringJoiner joiner = new StringJoiner(";");
        this.cookieMap.forEach((k, v) -> {
            joiner.add("%s=%s".formatted(k, v));
        });
        return joiner.toString();
    }

    /**
     * 获取cookie map
     */
    public Map<String, String> getCookieMap() {
        if (cookieMap == null) {
            return new HashMap<>();
        } else {
            // A copy is returned, so callers must use putCookie to change stored cookies.
            return new HashMap<>(this.cookieMap);
        }
    }

    public Map<String, String> getHeaders() {
        if (headers == null) {
            headers = new HashMap<>();
        }
        return headers;
    }

    public Map<String, String> getUnModifyHeaders() throws MalformedURLException {
        String cookie = getCookieStr();
        Map<String, String> headers = new HashMap<>(getHeaders());
        // The Cookie entry is replaced on a copy, leaving the stored headers untouched. With
        // notUseCookie set, no cookie string is added, but a Cookie entry already in headers
        // remains.
        if (cookie != null && !notUseCookie) {
            headers.put("Cookie", cookie);
        }
        return Collections.unmodifiableMap(headers);
    }

    public RequestParam setBody(String body) {
        this.body = body;
        return this;
    }

    public String getBody() {
        return body;
    }

    public RequestParam setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public String getContentType() {
        return contentType;
    }
}
