/*
 * Checks the MyUrlUtil and DownloadUtil helpers that turn pasted requests, page text and partial
 * links into full URLs, file names, query maps and ranges. Every test feeds literal strings to
 * static methods and compares the results. Only parsesPastedRequest also changes the parsed
 * RequestParam and reads it again.
 */
package com.obdavex.common.utils;

import cn.hutool.core.codec.Base64;
import cn.hutool.json.JSONUtil;
import com.obdavex.common.net.RequestParam;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class MyUrlUtilTest {

    @Test
    void parsesPastedRequest() throws Exception {
        // The pasted text has a lower-case method and the URL on its first line, "name: value"
        // header lines, a blank line, a pseudo-header starting with ":", and a "_body:" line for
        // the body.
        RequestParam param = MyUrlUtil.parseRequestContent("post https://api.site.test/v1/list?page=2\r\n"
                + "user-agent: UA/1.0\r\ncookie: sid=abc; lang=zh\r\n\r\n:authority: api.site.test\r\n_body:{\"a\":1}");
        // The method comes back upper-cased.
        assertEquals("POST", param.getRequestMethod());
        assertEquals("https://api.site.test/v1/list?page=2", param.getUrl());
        // Header names come back in canonical case, and the cookie header is split into a map.
        assertEquals("UA/1.0", param.getHeaders().get("User-Agent"));
        assertEquals(Map.of("sid", "abc", "lang", "zh"), param.getCookieMap());
        assertEquals("{\"a\":1}", param.getBody());
        // The ":authority" line is dropped, and Cookie is rebuilt from the map joined by ";"
        // without spaces, in an order other than the pasted one.
        assertEquals(Map.of("User-Agent", "UA/1.0", "Cookie", "lang=zh;sid=abc"), param.getUnModifyHeaders());
        param.setNotUseCookie(true).putCookie("x", "1");
        // Once setNotUseCookie is set, the pasted cookie text comes back as it was, and the cookie
        // added afterwards is absent.
        assertEquals("sid=abc; lang=zh", param.getUnModifyHeaders().get("Cookie"));
        // Blank input gives null rather than an empty param.
        assertNull(MyUrlUtil.parseRequestContent(" "));
    }

    @Test
    void urlHelpers() {
        // The URL is taken out of the surrounding quotes and text, with its query kept.
        assertEquals("https://v.site.test/a/b.m3u8?x=1", MyUrlUtil.extractUrl("see \"https://v.site.test/a/b.m3u8?x=1\" now"));
        // getBaseUrl keeps the folder with its trailing slash and drops the file and the query;
        // getHostUrl keeps the port.
        assertEquals("https://v.site.test/a/", MyUrlUtil.getBaseUrl("https://v.site.test/a/b.m3u8?x=1"));
        assertEquals("https://v.site.test:8443", MyUrlUtil.getHostUrl("https://v.site.test:8443/a/b"));
        assertEquals("v.site.test", MyUrlUtil.getSingleHostFromUrl("https://v.site.test/a"));
        assertTrue(MyUrlUtil.checkIfValidResourceUrl("https://x.test/a.mp4"));
        // A localhost URL is rejected even though its file type fits.
        assertFalse(MyUrlUtil.checkIfValidResourceUrl("http://localhost/a.mp4"));
        // A key without "=" is left out of the map.
        assertEquals(Map.of("a", "1", "b", "2"), MyUrlUtil.parseUrlQueryParam("https://x.test/p?a=1&b=2&c"));
        assertEquals("{\"a\":\"1\",\"b\":\"2\"}", MyUrlUtil.queryToJson("a=1&b=2").toString());
        // Numbers in the JSON are written as plain text in the query.
        assertEquals("a=1&b=x", MyUrlUtil.jsonToQueryParam(JSONUtil.parseObj("{\"a\":1,\"b\":\"x\"}")));
        // The ".." step removes the folder "b" before it.
        assertEquals("http://www.site.test/a/c/d.ts", MyUrlUtil.processUrlRelativePath("http://www.site.test/a/b/../c/d.ts"));
        // The non-ASCII folder name is percent-encoded as UTF-8, and the port and query stay as
        // they were.
        assertEquals("http://www.site.test:8080/%E8%A7%86%E9%A2%91/a.mp4?x=1", MyUrlUtil.processUrlRelativePath("http://www.site.test:8080/视频/a.mp4?x=1"));
        assertEquals("http://www.site.test/a?q=%E4%B8%AD", MyUrlUtil.encodeUrlQuery("http://www.site.test/./a?q=中"));
        assertEquals("flv", MyUrlUtil.getContainer("https://x.test/v/a.flv?t=1"));
        // An .mkv link gives mp4, while .flv and .mov keep their own names.
        assertEquals("mp4", MyUrlUtil.getContainer("https://x.test/v/a.mkv"));
        assertEquals("mov", MyUrlUtil.getContainer("https://a.com/v/clip.mov"));
        assertEquals("mp3", MyUrlUtil.extractExtOrDefault("https://x.test/a.mp3?x", "mp4"));
        // The extension is lower-cased and the query is dropped.
        assertEquals("mp4", MyUrlUtil.getFileExtensionFromUrl("https://x.test/v/A.MP4?x=1"));
        assertEquals("a.mp4", MyUrlUtil.parseFileNameFromUrl("https://x.test/v/a.mp4?x=1"));
        // The name comes from an encoded "filename=" inside the query, with %3D decoded.
        assertEquals("movie.mp4", MyUrlUtil.extractFileNameFromUrl("https://x.test/d?filename%3Dmovie.mp4&t=1"));
        Map<String, List<String>> headers = new HashMap<>(Map.of("Content-disposition", List.of("attachment; filename=a.mp4")));
        // HttpURLConnection's header map puts the status line under a null key, and HashMap allows
        // it, so the lookup must cope with that key and with the header name in odd case.
        headers.put(null, List.of("HTTP/1.1 200 OK"));
        assertEquals("a.mp4", MyUrlUtil.extractFileNameFromHeaders(headers));
    }

    @Test
    void transToSrcUrl() {
        String page = "https://x.test/p/index.html";
        assertEquals("https://x.test/img/a.jpg?x=1&y=2&z=3", MyUrlUtil.transToSrcUrl(page, "\\\\/img\\/a.jpg?x=1\\u0026y=2&amp;z=3"));
        // A bare name resolves against the page's folder.
        assertEquals("https://x.test/p/b.jpg", MyUrlUtil.transToSrcUrl(page, "b.jpg"));
        // A protocol-relative link gets https, and the next two cases show Base64 text and
        // percent-encoded text being decoded into the link.
        assertEquals("https://cdn.test/c.jpg", MyUrlUtil.transToSrcUrl("//cdn.test/c.jpg"));
        assertEquals("https://b64.test/v.mp4", MyUrlUtil.transToSrcUrl(Base64.encode("https://b64.test/v.mp4")));
        assertEquals("https://a.com/v.mp4?k=1", MyUrlUtil.transToSrcUrl("https%3A%2F%2Fa.com%2Fv.mp4%3Fk%3D1"));
    }

    @Test
    void downloadUtilUrlsAndRanges() {
        assertEquals("https://x.test:81", DownloadUtil.extractHost("https://x.test:81/a/b"));
        // "/c" replaces the whole base path, and "//" takes only the scheme from the base.
        assertEquals("https://x.test/c", DownloadUtil.perfectUrl("/c", "https://x.test/a/b"));
        assertEquals("https://y.test/c", DownloadUtil.perfectUrl("//y.test/c", "https://x.test/a"));
        assertEquals("http://y.test/c", DownloadUtil.addProtocol("y.test/c", "http"));
        // buildAbsoluteUrl appends "/b.ts" to the base path instead of replacing it, unlike
        // perfectUrl.
        assertEquals("https://x.test/a/b.ts", DownloadUtil.buildAbsoluteUrl("https://x.test/a", "/b.ts"));
        assertEquals("bytes=0-99", DownloadUtil.buildRangeStr(0, 99));
        // An end of -1 gives an open range that starts at 0; the start of 5 is not used.
        assertEquals("bytes=0-", DownloadUtil.buildRangeStr(5, -1));
        // The size is the total after the "/", not the length of the range.
        assertEquals(5000L, DownloadUtil.rangeVideoExtractSize("bytes 0-9/5000"));
        // Name=value pairs count as a cookie, and a URL does not.
        assertTrue(DownloadUtil.checkValidCookie("a=1; b=2"));
        assertFalse(DownloadUtil.checkValidCookie("https://x.test/"));
    }
}
