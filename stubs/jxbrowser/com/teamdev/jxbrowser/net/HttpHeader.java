// Stand-in for JxBrowser's HttpHeader: one request or response header.
package com.teamdev.jxbrowser.net;

public record HttpHeader(String name, String value) {
}
