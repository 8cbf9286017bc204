// Stand-in for JxBrowser's BeforeStartTransactionCallback: sees each request's headers before it
// is sent; the answer is not used (every request proceeds unchanged).
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.UrlRequest;

import java.util.List;

public interface BeforeStartTransactionCallback {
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
