// Stand-in for JxBrowser's ReceiveHeadersCallback: sees each response's headers; the answer is not
// used (every response proceeds unchanged).
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.UrlRequest;

import java.util.List;

public interface ReceiveHeadersCallback {
    Response on(Params params);

    record Params(UrlRequest urlRequest, List<HttpHeader> httpHeaders) {
    }

    final class Response {
        private static final Response PROCEED = new Response();

        private Response() {
        }

        public static Response proceed() {
            return PROCEED;
        }
    }
}
