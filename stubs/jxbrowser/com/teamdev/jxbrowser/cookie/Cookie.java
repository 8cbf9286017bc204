// Stand-in for JxBrowser's Cookie: one cookie from a Set-Cookie header; expirationTime is the time
// since the epoch, zero for a session cookie.
package com.teamdev.jxbrowser.cookie;

import java.time.Duration;

public record Cookie(String name, String value, String domain, String path, boolean isHttpOnly,
                     Duration expirationTime) {
}
