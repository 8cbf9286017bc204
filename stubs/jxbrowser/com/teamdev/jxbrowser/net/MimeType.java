// Stand-in for JxBrowser's MIME type: the Content-Type without its parameters.
package com.teamdev.jxbrowser.net;

public record MimeType(String value) {
}
