// Stand-in for JxBrowser's UrlRequest: the URL, method and id of one request.
package com.teamdev.jxbrowser.net;

public record UrlRequest(String url, String method, RequestId id) {
}
