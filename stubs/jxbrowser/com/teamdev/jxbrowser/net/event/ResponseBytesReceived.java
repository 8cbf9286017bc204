// Stand-in for JxBrowser's ResponseBytesReceived: a response's whole body in one event, with the
// MIME type and charset of its Content-Type.
package com.teamdev.jxbrowser.net.event;

import com.teamdev.jxbrowser.net.MimeType;
import com.teamdev.jxbrowser.net.UrlRequest;

import java.util.Optional;

public record ResponseBytesReceived(UrlRequest urlRequest, Optional<MimeType> mimeType, Optional<String> charset,
                                    byte[] data) {
}
