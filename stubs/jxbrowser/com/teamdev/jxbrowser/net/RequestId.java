// Stand-in for JxBrowser's request id: unique per request within the JVM.
package com.teamdev.jxbrowser.net;

public record RequestId(long value) {
}
