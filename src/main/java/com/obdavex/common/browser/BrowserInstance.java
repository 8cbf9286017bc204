/*
 * Drives one embedded JxBrowser instance for three kinds of work: loading a page and returning its
 * final URL, cookies and HTML; sniffing network traffic against regex filters; and saving matching
 * response bytes to disk. The getPage and getCookie methods run under useLock. networkFilter
 * installs its network callbacks first and then takes the lock only for the load. Once a load
 * ends, those callbacks keep running until closeNetworkFilter is called. The request-header
 * callback stores headers by URL in urlToHeader, and the response-bytes observer reads them from
 * there. downloadSite reuses the same matching and header callback, and removes them itself when
 * the page's LoadFinished event fires.
 */
package com.obdavex.common.browser;

import cn.hutool.core.codec.Base64Encoder;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

import com.obdavex.common.browser.model.ClickLeaveCondition;
import com.obdavex.common.browser.model.EventTypeEnum;
import com.obdavex.common.browser.model.GetRequest;
import com.obdavex.common.browser.model.GetResponse;
import com.obdavex.common.browser.model.NetworkFilterItem;
import com.obdavex.common.browser.model.NetworkFilterRequest;
import com.obdavex.common.browser.model.RequestJs;
import com.obdavex.common.browser.model.WaitType;
import com.obdavex.common.model.DownloadSiteParam;
import com.obdavex.common.model.SnifferTempData;
import com.obdavex.common.utils.MyUrlUtil;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.cookie.Cookie;
import com.teamdev.jxbrowser.cookie.CookieStore;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.LoadFinished;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.callback.BeforeStartTransactionCallback;
import com.teamdev.jxbrowser.net.callback.ReceiveHeadersCallback;
import com.teamdev.jxbrowser.net.event.ResponseBytesReceived;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.StringJoiner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import lombok.Data;
import lombok.experimental.Accessors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lombok generates getters and setters for every field, and chain = true makes each setter return
 * this, so calls like new BrowserInstance().setName(..).setBrowser(..) can be chained.
 */
@Data
@Accessors (chain = true)
@SuppressWarnings ("all")
public class BrowserInstance implements Closeable {
    private static final Logger log = LoggerFactory.getLogger(BrowserInstance.class);

    private String name;
    private Browser browser;
    private Engine engine;
    private boolean isClosed;
    // Held by getPage, getCookie and networkFilter, and around the loadUrl call in downloadSite,
    // so concurrent callers don't interleave navigations on the single browser.
    private Lock useLock = new ReentrantLock ();


    // Filled by the BeforeStartTransactionCallback with the request headers of every GET or POST,
    // keyed by exact URL. Read by the ResponseBytesReceived observer when it builds data items. A
    // later request to the same URL replaces the earlier entry, and entries persist across filter
    // sessions.
    Map<String, String> urlToHeader = new HashMap<> ();

    // Loads the URL, waits for a load event, runs the scripted steps, then polls every 300 ms for
    // the optional URL pattern and page pattern. All waits share one deadline of waitSeconds
    // measured from startTime. No timeout throws: when the budget runs out, the current URL,
    // cookies and page are returned as they stand.
    public GetResponse getPage (GetRequest getParam) throws InterruptedException {
        // The extracted value only gates the null check below; the browser loads getParam.getUrl()
        // unchanged, and url is later reassigned from browser.url().
        String url = MyUrlUtil.extractUrl (getParam.getUrl ());

        Assert.notNull (url, "url not valid");
        useLock.lock ();
        try {
            long startTime = System.currentTimeMillis ();
            Assert.notNull (getParam.getUrl (), "url can not be null");
            browser.navigation ().loadUrl (getParam.getUrl ());
            CountDownLatch countDownLatch = new CountDownLatch (1);
            Subscription loadSubscription;
            // WaitType.load waits for the whole page's LoadFinished. Any other value waits for
            // FrameLoadFinished, so the first frame to finish releases the latch. getWaitType()
            // must not be null, since equals is called on it.
            if (getParam.getWaitType ().equals (WaitType.load)) {
                loadSubscription = browser.navigation ().on (LoadFinished.class, event -> {
                    countDownLatch.countDown ();
                });
            } else {
                loadSubscription = browser.navigation ().on (FrameLoadFinished.class, event -> {
                    countDownLatch.countDown ();

                });
            }
            // The boolean result of await is ignored, so after waitSeconds the method carries on
            // even if no load event arrived.
            countDownLatch.await (getParam.getWaitSeconds (), TimeUnit.SECONDS);
            // Unsubscribing stops this listener from firing on later navigations and counting down
            // a latch nobody waits on.
            loadSubscription.unsubscribe ();
            // A null latch means each selector step ends only by its own retry count or its leave
            // condition.
            executeJs (getParam.getRequestJsList (), null);
            url = browser.url ();
            // Worked example: with waitSeconds = 10 and a load that took 4 s, the URL is re-read
            // about every 300 ms for the remaining ~6 s. The loop then exits with whatever URL is
            // current, even if it never matched.
            while (getParam.getWaitUrlPattern () != null && !ReUtil.contains (getParam.getWaitUrlPattern (), url)) {
                if (System.currentTimeMillis () - startTime < getParam.getWaitSeconds () * 1000L) {
                    Thread.sleep (300);
                    url = browser.url ();
                    continue;
                } else {
                    break;
                }
            }
            // Re-reads the full main-frame HTML on each pass. This loop shares the same deadline
            // as the URL loop, so time spent there shortens this one.
            while (getParam.getWaitPagePattern () != null) {
                String page = browser.mainFrame ().get ().html ();
                if (!ReUtil.contains (getParam.getWaitPagePattern (), page)) {
                    if (System.currentTimeMillis () - startTime < getParam.getWaitSeconds () * 1000L) {
                        Thread.sleep (300);
                        continue;
                    } else {
                        break;
                    }

                } else {
                    break;
                }
            }
            // Cookies are read for the final URL, which after redirects can differ from the
            // requested one.
            CookieStore cookieStore = browser.profile ().cookieStore ();
            String cookie = getCookie (cookieStore, url);
            String netscapeCookie = getNetscapeCookie (cookieStore, url);
            String page = null;
            if (getParam.isGetPage ()) {
                page = browser.mainFrame ().get ().html ();
                // The HTML is returned Base64-encoded here; getCookie returns it raw.
                page = Base64Encoder.encode (page);
            }

            return new GetResponse (url, page, cookie, netscapeCookie);
        } finally {
            useLock.unlock ();
        }

    }

    // Does not navigate. It reads the URL, cookies and optionally the raw HTML of whatever page
    // the browser currently shows. The request URL is only checked for being valid.
    public GetResponse getCookie (GetRequest getParam) throws InterruptedException, MalformedURLException {
        String url = MyUrlUtil.extractUrl (getParam.getUrl ());

        Assert.notNull (url, "url not valid");
        useLock.lock ();
        try {
            long startTime = System.currentTimeMillis ();
            Assert.notNull (getParam.getUrl (), "url can not be null");
            // The request URL is replaced by the browser's current URL, so the cookies returned
            // belong to the loaded page.
            url = browser.url ();
            CookieStore cookieStore = browser.profile ().cookieStore ();
            String cookie = getCookie (cookieStore, url);
            String netscapeCookie = getNetscapeCookie (cookieStore, url);
            String page = null;
            if (getParam.isGetPage ()) {
                page = browser.mainFrame ().get ().html ();
            }

            return new GetResponse (url, page, cookie, netscapeCookie);
        } finally {
            useLock.unlock ();
        }

    }

    // Sleeps between 1000 and 6999 ms, because nextInt(6000) yields 0 to 5999 before the 1000 is
    // added.
    private void loadSleep (Random random) throws InterruptedException {
        Thread.sleep (random.nextInt (6000) + 1000);
    }


    private String getCookie (CookieStore cookieStore, String srcUrl) {
        try {
            URL uri = new URL (srcUrl);
            srcUrl = uri.getProtocol () + "://" + uri.getHost ();
        } catch (MalformedURLException e) {
        }

        StringJoiner cookieJoiner = new StringJoiner (";");
        List<Cookie> cookieList = cookieStore.cookies (srcUrl);
        cookieList.forEach (e -> {
            cookieJoiner.add (e.name () + "=" + e.value ());
        });
        return cookieJoiner.toString ();
    }

    // Builds a Netscape cookie-file text: a header line, then one line of seven tab-separated
    // fields per cookie. The fields are domain, a subdomain flag, path, the HttpOnly flag, expiry
    // in epoch seconds, name and value. The host is reduced the same way as in the other
    // getCookie.
    private String getNetscapeCookie (CookieStore cookieStore, String srcUrl) {
        try {
            URL uri = new URL (srcUrl);
            srcUrl = uri.getProtocol () + "://" + uri.getHost ();
        } catch (MalformedURLException e) {
        }

        StringJoiner cookieJoiner = new StringJoiner ("\n");
        cookieJoiner.add ("# Netscape HTTP Cookie File");
        List<Cookie> cookieList = cookieStore.cookies (srcUrl);
        cookieList.forEach (cookie -> {
            // The second column is TRUE when the domain starts with a dot. A blank value is
            // written as "." so every line keeps seven non-empty fields.
            cookieJoiner.add ("%s\t%s\t%s\t%s\t%s\t%s\t%s".formatted (
                    cookie.domain (),
                    cookie.domain ().startsWith (".") ? "TRUE" : "FALSE",
                    cookie.path (),
                    cookie.isHttpOnly () ? "TRUE" : "FALSE",
                    String.valueOf (cookie.expirationTime ().toSeconds ()),
                    cookie.name (),
                    StrUtil.isBlank (cookie.value ()) ? "." : cookie.value ()
            ));
        });
        // With no cookies, only the header line is returned.
        return cookieJoiner.toString ().trim ();
    }

    // Compiles the optional filter regexes and bundles them with two latches and the consumer into
    // a NetworkFilterParam. It registers the requested callbacks, then loads the URL and blocks
    // until it finishes. The callbacks stay active after this returns, and items keep arriving
    // until closeNetworkFilter is called. The latches are counted down on a match only when
    // waitAnyMatch is set; this method doesn't await them, and the caller can through the returned
    // param.
    public NetworkFilterParam networkFilter (NetworkFilterRequest networkFilterRequest, Consumer<NetworkFilterItem> consumer) throws InterruptedException {
        MyUrlUtil.extractUrl (networkFilterRequest.getUrl ());
        Network network = browser.profile ().network ();

        Pattern urlPattern = (networkFilterRequest.getUrlFilterPattern () != null) ? Pattern.compile (networkFilterRequest.getUrlFilterPattern ()) : null;
        Pattern urlPassPattern = (networkFilterRequest.getUrlPassPattern () != null) ? Pattern.compile (networkFilterRequest.getUrlPassPattern ()) : null;
        Pattern resourceTypePattern = (networkFilterRequest.getResourceTypePattern () != null) ? Pattern.compile (networkFilterRequest.getResourceTypePattern ()) : null;
        // DOTALL lets "." in the body pattern cross line breaks, since response bodies are
        // multi-line.
        Pattern bodyPattern = (networkFilterRequest.getBodyPattern () != null) ? Pattern.compile (networkFilterRequest.getBodyPattern (), Pattern.DOTALL) : null;

        CountDownLatch getBodycountDownLatch = new CountDownLatch (1);
        CountDownLatch getHeaderCountdownLatch = new CountDownLatch (1);
        NetworkFilterParam networkFilterParam = new NetworkFilterParam ();

        networkFilterParam
                .setNetwork (network)
                .setUrlPattern (urlPattern)
                .setUrlPassPattern (urlPassPattern)
                .setBodyPattern (bodyPattern)
                .setGetBodycountDownLatch (getBodycountDownLatch)
                .setGetHeaderCountdownLatch (getHeaderCountdownLatch)
                .setResourceTypePattern (resourceTypePattern)
                .setNetworkFilterRequest (networkFilterRequest)
                .setConsumer (consumer);

        // Callbacks are installed before loading so the page's first requests are seen too.
        if (networkFilterRequest.isGetHeader ()) {
            setBeforeStartTransactionCallback (networkFilterParam);
        }

        if (networkFilterRequest.isGetData ()) {
            setResponseBytesReceived (networkFilterParam);
        }
        // The lock covers only the blocking load and the read of the final URL.
        useLock.lock ();
        try {
            browser.navigation ().loadUrlAndWait (networkFilterRequest.getUrl ());
            networkFilterParam.setDestUrl (browser.url ());
            return networkFilterParam;
        } finally {
            useLock.unlock ();
        }

    }

    // Ends a session started by networkFilter. The two callbacks are removed by type from the
    // profile-wide Network, so this also drops any such callback set by another session or by
    // downloadSite on this browser.
    public void closeNetworkFilter (NetworkFilterParam networkFilterParam) {
        if (networkFilterParam.getResponseBytesReceivedSubscription () != null) {
            networkFilterParam.getResponseBytesReceivedSubscription ().unsubscribe ();
        }
        Network network = browser.profile ().network ();
        network.remove (BeforeStartTransactionCallback.class);
        network.remove (ReceiveHeadersCallback.class);
    }

    // When the list is non-empty, it first waits up to 20 s for a LoadFinished raised after this
    // point. The await result is ignored, so the steps run after the timeout too. Each step may
    // sleep first. Then it either runs a plain script, or repeatedly finds a CSS selector and runs
    // the script or clicks.
    private void executeJs (List<RequestJs> requestJsList, CountDownLatch countDownLatch) throws InterruptedException {
        Frame mainFrame = browser.mainFrame ().get ();
        if (CollUtil.isNotEmpty (requestJsList)) {

            CountDownLatch loadCountDownLatch = new CountDownLatch (1);
            Subscription loadSubscription = browser.navigation ().on (LoadFinished.class, event -> {
                loadCountDownLatch.countDown ();
            });
            loadCountDownLatch.await (20, TimeUnit.SECONDS);
            loadSubscription.unsubscribe ();

            for (RequestJs requestJs : requestJsList) {
                if (requestJs.getWaitSecond () != null) {
                    Thread.sleep (1000L * requestJs.getWaitSecond ());
                }
                if (requestJs.getCssSelector () != null) {
                    int retryTime = 10;
                    boolean trigger = false;
                    // retryTime-- > 0 allows exactly 10 passes. A null latch never ends the loop
                    // early; a latch already at zero makes await(1 ms) return true and stops it.
                    while (retryTime-- > 0 && (countDownLatch == null || !countDownLatch.await (1, TimeUnit.MILLISECONDS))) {
                        Optional<Element> element = mainFrame.document ().get ().findElementByCssSelector (requestJs.getCssSelector ());
                        if (element.isPresent ()) {
                            if (trigger) {
                                // 已经点击成功过1次, 2次点击需要sleep一下
                                Thread.sleep (300);
                            }
                            if (requestJs.getScript () != null) {
                                mainFrame.executeJavaScript (requestJs.getScript ());
                            } else {
                                element.get ().click ();
                                System.out.println ("click");
                            }
                            // The leave condition must not be null. fast leaves after the first
                            // action; any other value repeats the action, 300 ms apart, until the
                            // element is gone or the retries run out.
                            if (requestJs.getClickLeaveCondition ().equals (ClickLeaveCondition.fast)) {
                                break;
                            }
                            trigger = true;

                        } else {
                            // If nothing was clicked yet, it waits 1 s and looks again, so a
                            // missing element costs at most about 10 s.
                            if (trigger) {
                                // 已经点击成功过, 说明没有元素可点了,  可以离开
                                break;
                            } else {
                                Thread.sleep (1000);
                            }
                        }


                    }
                } else {
                    mainFrame.executeJavaScript (requestJs.getScript ());
                }
            }
        }
    }

    // Installs two listeners for one filter session. A ResponseBytesReceived observer rebuilds
    // each response body from its chunks and records GET_DATA items. A ReceiveHeadersCallback
    // records RESPONSE_HEADER items for matching URLs.
    private void setResponseBytesReceived (NetworkFilterParam networkFilterParam) {
        Network network = networkFilterParam.getNetwork ();
        NetworkFilterRequest networkFilterRequest = networkFilterParam.getNetworkFilterRequest ();
        CountDownLatch getBodycountDownLatch = networkFilterParam.getGetBodycountDownLatch ();


        Subscription subscription = network.on (ResponseBytesReceived.class, new Observer<ResponseBytesReceived> () {
            // The header comes from urlToHeader and is null when the request-header callback was
            // not installed or never saw this URL. The body is attached only for text-like mime
            // types; the mime type is set on every item.
            private void add (String url, String mimeType, String body) {
                String header = urlToHeader.get (url);
                NetworkFilterItem networkFilterItem = new NetworkFilterItem (url, header, EventTypeEnum.GET_DATA);
                // Within this class the observer is installed only when isGetData is true, so the
                // mime-type regex is what decides whether the body is kept.
                if (networkFilterRequest.isGetData () && ReUtil.contains ("(text)|(json)|(javascript)|(mpegurl)|(jpg)|(dash)|(xml)", mimeType)) {
                    networkFilterItem.setData (body);
                }
                networkFilterItem.setMimeType (mimeType);
                networkFilterParam.addNetworkFilterItem (networkFilterItem);
                if (networkFilterRequest.isWaitAnyMatch ()) {
                    getBodycountDownLatch.countDown ();
                }
            }

            // Decodes one chunk with the response charset, defaulting to UTF-8. An unknown charset
            // name yields a placeholder string instead of an exception.
            private String getData (ResponseBytesReceived responseBytesReceived) {
                String charset = responseBytesReceived.charset ().orElse ("UTF-8");

                try {
                    return new String (responseBytesReceived.data (), charset);
                } catch (UnsupportedEncodingException e) {
                    log.error ("encode not support");
                    return "encode not support:" + charset;
                }
            }

            // Keeps one accumulating buffer per request id. lastId holds the id of the previous
            // chunk, starting at 0. When a chunk with another id arrives, the previous id's buffer
            // is dropped, so interleaved responses restart their body from the next chunk.
            Map<Long, SnifferTempData> requestIdToSniffMap = new HashMap<> ();
            long lastId;
            String resourceType;

            @Override
            public void on (ResponseBytesReceived responseBytesReceived) {

                UrlRequest urlRequest = responseBytesReceived.urlRequest ();
                log.debug ("url:" + urlRequest.url ());
                String method = urlRequest.method ().toLowerCase ();
                if (!method.equals ("post") && !method.equals ("get")) return;

                // In strict mode, URLs that fail a set URL pattern are skipped before decoding. In
                // anyMatch mode every GET or POST goes on, because the body or type may still
                // match.
                if (!networkFilterParam.getNetworkFilterRequest ().isAnyMatch () && (networkFilterParam.getUrlPattern () != null && !ReUtil.contains (networkFilterParam.getUrlPattern (), urlRequest.url ()))) return;
                long curId = urlRequest.id ().value ();


                String body = getData (responseBytesReceived);
                SnifferTempData snifferTempData = requestIdToSniffMap.computeIfAbsent (curId, e -> {
                    return new SnifferTempData ();
                });
                snifferTempData.appendString (body);
                if (responseBytesReceived.mimeType ().isPresent ()) {
                    resourceType = responseBytesReceived.mimeType ().get ().value ();
                    snifferTempData.setResourceType (resourceType);
                }
                String totalBody = snifferTempData.getBodyBuilder ().toString ();
                // Matching runs on the body accumulated so far, after every chunk. For example, a
                // response with three chunks whose URL matches adds three items, each with a
                // longer body.
                if (isMatch (urlRequest.url (), totalBody, snifferTempData.getResourceType (), networkFilterParam)) {
                    add (urlRequest.url (), snifferTempData.getResourceType (), totalBody);
                }
                // Runs after the match so the current chunk's buffer is kept. Only the previous
                // id's entry is removed.
                if (curId != lastId) {
                    requestIdToSniffMap.remove (lastId);
                    lastId = curId;
                }

            }
        });
        networkFilterParam.setResponseBytesReceivedSubscription (subscription);

        // Passes null body and type to isMatch, so in strict mode only the URL and pass patterns
        // decide. In anyMatch mode only the URL pattern can match.
        network.set (ReceiveHeadersCallback.class, new ReceiveHeadersCallback () {

            private void add (Params params) {
                String url = params.urlRequest ().url ();
                List<HttpHeader> httpHeaders = params.httpHeaders ();
                StringJoiner headerJoiner = new StringJoiner ("\n");
                for (HttpHeader header : httpHeaders) {
                    String headerStr = header.name () + ":" + header.value ();
                    headerJoiner.add (headerStr);
                }
                NetworkFilterItem networkFilterItem = new NetworkFilterItem (
                        url, headerJoiner.toString (), EventTypeEnum.RESPONSE_HEADER
                );
                networkFilterItem.setMethod (params.urlRequest ().method ());
                networkFilterParam.addNetworkFilterItem (networkFilterItem);

            }

            // Always returns proceed, so the callback only observes and never changes a response.
            @Override
            public Response on (Params params) {
                UrlRequest urlRequest = params.urlRequest ();
                String method = urlRequest.method ().toLowerCase ();
                if (!method.equals ("post") && !method.equals ("get")) return Response.proceed ();
                if (isMatch (
                        params.urlRequest ().url (),
                        null,
                        null,
                        networkFilterParam
                )) {
                    add (params);
                }
                return Response.proceed ();
            }
        });
    }

    // Installs a request-header callback for the session. It records the headers of every GET or
    // POST in urlToHeader, adds a REQUEST_HEADER item for matching URLs, and counts down the
    // header latch when waitAnyMatch is set.
    private void setBeforeStartTransactionCallback (NetworkFilterParam networkFilterParam) {
        Network network = networkFilterParam.getNetwork ();
        NetworkFilterRequest networkFilterRequest = networkFilterParam.getNetworkFilterRequest ();
        CountDownLatch countDownLatch = networkFilterParam.getGetHeaderCountdownLatch ();

        network.set (BeforeStartTransactionCallback.class, new BeforeStartTransactionCallback () {
            private String toHeader (List<HttpHeader> httpHeaders) {
                StringJoiner headerJoiner = new StringJoiner ("\n");
                for (HttpHeader header : httpHeaders) {
                    String headerStr = header.name () + ":" + header.value ();
                    headerJoiner.add (headerStr);
                }
                return headerJoiner.toString ();
            }

            private void add (Params params) {
                String url = params.urlRequest ().url ();
                List<HttpHeader> httpHeaders = params.httpHeaders ();
                NetworkFilterItem networkFilterItem = new NetworkFilterItem (url, toHeader (httpHeaders), EventTypeEnum.REQUEST_HEADER);


                networkFilterItem.setMethod (params.urlRequest ().method ());

                networkFilterParam.addNetworkFilterItem (networkFilterItem);
                if (networkFilterRequest.isWaitAnyMatch ()) {
                    countDownLatch.countDown ();
                }

            }

            @Override
            public Response on (Params params) {
                UrlRequest urlRequest = params.urlRequest ();
                String method = urlRequest.method ().toLowerCase ();
                if (!method.equals ("post") && !method.equals ("get")) return Response.proceed ();
                // Stored before matching, so the data observer can attach request headers even to
                // URLs this callback itself filters out.
                urlToHeader.put (urlRequest.url (), toHeader (params.httpHeaders ()));

                if (isMatch (
                        params.urlRequest ().url (),
                        null,
                        null,
                        networkFilterParam
                )) {
                    add (params);
                }
                return Response.proceed ();
            }
        });
    }

    // The pass pattern excludes first. anyMatch then ORs the three patterns, and strict mode ANDs
    // them, skipping any pattern that is unset or whose input is null. Example: strict, with URL
    // pattern "api" and body pattern "token", called with a null body: only the URL test applies.
    private boolean isMatch (String url, String body, String resourceType, NetworkFilterParam networkFilterParam) {
        if (networkFilterParam.getUrlPassPattern () != null && ReUtil.contains (networkFilterParam.getUrlPassPattern (), url))
            return false;
        if (networkFilterParam.getNetworkFilterRequest ().isAnyMatch ()) {
            // Hutool's ReUtil.contains returns false for a null pattern or null content, so unset
            // patterns and null inputs never produce a match here.
            if (ReUtil.contains (networkFilterParam.getUrlPattern (), url)) return true;
            if (ReUtil.contains (networkFilterParam.getBodyPattern (), body)) return true;
            if (ReUtil.contains (networkFilterParam.getResourceTypePattern (), resourceType)) return true;
            else return false;
        } else {
            if (networkFilterParam.getUrlPattern () != null && !ReUtil.contains (networkFilterParam.getUrlPattern (), url))
                return false;
            if (body != null && networkFilterParam.getBodyPattern () != null && !ReUtil.contains (networkFilterParam.getBodyPattern (), body))
                return false;
            if (resourceType != null && networkFilterParam.getResourceTypePattern () != null && !ReUtil.contains (networkFilterParam.getResourceTypePattern (), resourceType))
                return false;
            return true;
        }

    }

    // This returns right after starting the load. The subscription, the request-header callback
    // and open file streams stay active until the load finishes.
    public void downloadSite(DownloadSiteParam downloadSiteParam) throws InterruptedException {
        // Unlike getPage, the extracted URL is the one loaded.
        String url = MyUrlUtil.extractUrl(downloadSiteParam.getUrl());
        Assert.notNull(url, "url not valid");
        
        // 创建目标目录
        File saveDir = new File(downloadSiteParam.getSavePath());
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        Network network = browser.profile().network();
        // anyMatch makes a response savable when its URL matches an extension or its mime type
        // matches a type keyword.
        NetworkFilterRequest networkFilterRequest = new NetworkFilterRequest();
        networkFilterRequest
            .setUrl(url)
            .setAnyMatch(true)
            .setGetData(true)
            .setGetHeader(true);

        // 设置下载参数
        StringBuilder urlPatternBuilder = new StringBuilder();
        StringBuilder resourceTypePatternBuilder = new StringBuilder();
        
        List<String> patterns = new ArrayList<>();
        List<String> resourceTypes = new ArrayList<>();

        // 图片类型过滤
        if (downloadSiteParam.isDownloadImage()) {
            // Example: with images and CSS selected, the URL pattern becomes the image extensions,
            // then (\.css), then the page extensions, joined with "|". The type pattern becomes
            // image|css|html.
            patterns.add("(\\.jpg)|(\\.jpeg)|(\\.png)|(\\.gif)|(\\.svg)|(\\.webp)");
            resourceTypes.add("image");
        }

        // JavaScript过滤
        if (downloadSiteParam.isDownloadJs()) {
            patterns.add("(\\.js)");
            resourceTypes.add("javascript");
        }

        // CSS过滤
        if (downloadSiteParam.isDownloadCss()) {
            patterns.add("(\\.css)");
            resourceTypes.add("css");
        }

        // 页面类型过滤(始终下载)
        patterns.add("(\\.html)|(\\.htm)|(\\.php)|(\\.asp)");
        resourceTypes.add("html");

        // 构建最终的过滤表达式 
        urlPatternBuilder.append(String.join("|", patterns));
        resourceTypePatternBuilder.append(String.join("|", resourceTypes));

        networkFilterRequest.setUrlFilterPattern(urlPatternBuilder.toString());
        networkFilterRequest.setResourceTypePattern(resourceTypePatternBuilder.toString());

        NetworkFilterParam networkFilterParam = new NetworkFilterParam();
        // No body pattern or body latch is set, and the observer below passes a null body, so only
        // the URL, type and pass-pattern tests apply.
        networkFilterParam
            .setNetwork(network)
            .setUrlPattern(Pattern.compile(networkFilterRequest.getUrlFilterPattern()))
            .setResourceTypePattern(Pattern.compile(networkFilterRequest.getResourceTypePattern()))
            .setGetHeaderCountdownLatch(new CountDownLatch(1))
            .setNetworkFilterRequest(networkFilterRequest);
        
        // Always true here because setGetHeader(true) is set above. The callback also fills
        // urlToHeader and adds REQUEST_HEADER items to networkFilterParam.
        if (networkFilterRequest.isGetHeader()) {
            setBeforeStartTransactionCallback(networkFilterParam);
        }
        
        // 存储URL对应的本地文件路径, 不同URL不共用一个文件
        Map<String, String> urlToLocalPathMap = new HashMap<>();
        // 存储请求ID与URL的映射关系
        Map<Long, String> requestIdToUrlMap = new HashMap<>();
        // 存储每个请求对应的文件输出流
        Map<Long, FileOutputStream> requestIdToFileStreamMap = new HashMap<>();
        // 存储每个请求对应的文件路径
        Map<Long, String> requestIdToFilePathMap = new HashMap<>();
        // 最后处理的请求ID
        AtomicLong lastId = new AtomicLong(-1);
        
        Subscription subscription = network.on(ResponseBytesReceived.class, new Observer<ResponseBytesReceived>() {
            @Override
            public void on(ResponseBytesReceived responseBytesReceived) {
                UrlRequest urlRequest = responseBytesReceived.urlRequest();
                String requestUrl = urlRequest.url();
                String method = urlRequest.method().toLowerCase();
                
                // 只处理GET和POST请求
                if (!method.equals("post") && !method.equals("get"))
                    return;
                
                // Request ids tell chunks of different responses apart. put returns the previous
                // URL, so resumed is true whenever this id has been seen before, matched or not.
                long curId = urlRequest.id().value();
                
                // 记录请求ID对应的URL, 已记录过的请求接着写它的文件
                boolean resumed = requestIdToUrlMap.put(curId, requestUrl) != null;
                
                // 获取资源类型
                String resourceType = null;
                if (responseBytesReceived.mimeType().isPresent()) {
                    resourceType = responseBytesReceived.mimeType().get().value();
                }
                
                // 判断是否需要下载
                boolean isMatch = false;
                try {
                    // A thrown exception is logged and the chunk is treated as not matching.
                    isMatch = isMatch(requestUrl, null, resourceType, networkFilterParam);
                } catch (Exception e) {
                    log.error("检查匹配失败: " + requestUrl, e);
                }
                
                if (isMatch) {
                    try {
                        // A new stream is opened when this id has none: on its first matched
                        // chunk, or after its stream was closed by an id change or a write
                        // failure.
                        byte[] data = responseBytesReceived.data();
                        
                        // 如果这是一个新的文件请求
                        if (!requestIdToFileStreamMap.containsKey(curId)) {
                            // 根据URL获取本地文件路径
                            String fileName = getFileNameFromUrl(requestUrl);
                            // Falls back to a timestamped name when the URL's last segment has no
                            // dot.
                            if (StrUtil.isBlank(fileName)) {
                                fileName = "file_" + System.currentTimeMillis() + ".dat";
                            }
                            
                            // 创建本地文件路径, 同一URL沿用原路径, 文件名已被其他URL占用时加上请求ID
                            String filePath = new File(downloadSiteParam.getSavePath(), fileName).getAbsolutePath();
                            // The same URL keeps its path. A name already used by another URL gets
                            // the request id prefixed. Example: a/x/logo.png is saved as logo.png,
                            // then b/logo.png becomes 42_logo.png for request id 42.
                            if (urlToLocalPathMap.containsKey(requestUrl)) {
                                filePath = urlToLocalPathMap.get(requestUrl);
                            } else if (urlToLocalPathMap.containsValue(filePath)) {
                                filePath = new File(downloadSiteParam.getSavePath(), curId + "_" + fileName).getAbsolutePath();
                            }
                            urlToLocalPathMap.put(requestUrl, filePath);
                            requestIdToFilePathMap.put(curId, filePath);
                            
                            // 创建文件输出流, 被其他请求打断过的追加写入, 不清空已写的数据
                            FileOutputStream out = new FileOutputStream(filePath, resumed);
                            requestIdToFileStreamMap.put(curId, out);
                            
                            log.info("开始保存文件: " + filePath);
                        }
                        
                        // 获取对应的文件输出流并写入数据
                        FileOutputStream out = requestIdToFileStreamMap.get(curId);
                        // Null only if the map lost the stream between open and write; the chunk
                        // is then dropped.
                        if (out != null) {
                            out.write(data);
                        }
                    } catch (Exception e) {
                        log.error("保存文件数据失败: " + requestUrl, e);
                        // 关闭并清理相关资源
                        closeFileStream(curId, requestIdToFileStreamMap, requestIdToFilePathMap);
                    }
                }
                
                // 如果当前请求ID与上一个不同，说明上一个请求已完成，需要关闭其文件流
                if (curId != lastId.get() && lastId.get() != -1) {
                    // A stream is closed when a chunk with another id arrives; a later chunk of
                    // that request reopens its file to append. The last file is closed when the
                    // load finishes.
                    closeFileStream(lastId.get(), requestIdToFileStreamMap, requestIdToFilePathMap);
                }
                
                // Updated after every GET or POST chunk, matched or not, so a chunk from an
                // unsaved request also closes the previous file.
                lastId.set(curId);
            }
        });
        
        // Stored for symmetry with networkFilter; the LoadFinished handler below unsubscribes
        // directly.
        networkFilterParam.setResponseBytesReceivedSubscription(subscription);
        
        // 页面加载完成后移除本次的监听和请求头回调, 关闭仍打开的文件流
        AtomicReference<Subscription> loadSubscription = new AtomicReference<>();
        // The AtomicReference lets the handler unsubscribe itself. It is set before loadUrl runs,
        // so the first LoadFinished finds it filled.
        loadSubscription.set(browser.navigation().on(LoadFinished.class, event -> {
            loadSubscription.get().unsubscribe();
            subscription.unsubscribe();
            // Only the request-header callback is removed, since downloadSite installs no
            // ReceiveHeadersCallback.
            network.remove(BeforeStartTransactionCallback.class);
            // Iterates over a copy because closeFileStream removes entries from the map.
            new ArrayList<>(requestIdToFileStreamMap.keySet()).forEach(id -> closeFileStream(id, requestIdToFileStreamMap, requestIdToFilePathMap));
        }));
        
        // 加载目标URL
        useLock.lock();
        try {
            // loadUrl does not block, so the method returns at once, and saving continues on
            // network events until LoadFinished.
            browser.navigation().loadUrl(url);
        } finally {
            useLock.unlock();
        }
    }
    
    /**
     * 关闭文件流并清理相关资源
     */
    private void closeFileStream(long requestId, Map<Long, FileOutputStream> requestIdToFileStreamMap, Map<Long, String> requestIdToFilePathMap) {
        // Removes the stream before closing it, so a failing close still leaves no entry behind.
        // The path is logged only when a stream existed. requestIdToUrlMap is left alone, so a
        // reopened id still appends.
        try {
            FileOutputStream out = requestIdToFileStreamMap.remove(requestId);
            if (out != null) {
                out.close();
                String filePath = requestIdToFilePathMap.remove(requestId);
                if (filePath != null) {
                    log.info("文件保存完成: " + filePath);
                }
            }
        } catch (IOException e) {
            log.error("关闭文件流失败", e);
        }
    }
    
    // Fetches a URL over HttpURLConnection outside the browser, copying the given headers onto the
    // request. It writes into savePath under the URL's file name, truncating any existing file.
    // Any failure is logged, not thrown.
    private void downloadFile(String fileUrl, String savePath, List<HttpHeader> headers) {
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            
            // 设置请求头
            if (headers != null) {
                for (HttpHeader header : headers) {
                    connection.setRequestProperty(header.name(), header.value());
                }
            }
            
            // 获取文件名
            String fileName = getFileNameFromUrl(fileUrl);
            if (StrUtil.isBlank(fileName)) {
                fileName = "file_" + System.currentTimeMillis() + ".dat";
            }
            
            // 创建本地文件
            String filePath = new File(savePath, fileName).getAbsolutePath();
            
            // try-with-resources closes both streams even if the copy fails midway.
            try (InputStream in = connection.getInputStream();
                 FileOutputStream out = new FileOutputStream(filePath)) {
                
                // Copies in 4 KB blocks until read returns -1 at end of stream.
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                log.info("文件下载成功: " + filePath);
            }
        } catch (Exception e) {
            log.error("下载文件异常: " + fileUrl, e);
        }
    }
    
    private String getFileNameFromUrl(String url) {
        try {
            // 从URL中提取文件名
            String path = url.substring(url.lastIndexOf('/') + 1);
            // 去除查询参数
            int paramIndex = path.indexOf('?');
            if (paramIndex >= 0) {
                path = path.substring(0, paramIndex);
            }
            // 去除锚点
            int anchorIndex = path.indexOf('#');
            if (anchorIndex >= 0) {
                path = path.substring(0, anchorIndex);
            }
            
            // A segment without a dot is treated as having no file name, so callers fall back to a
            // generated name.
            if (StrUtil.isNotBlank(path) && path.contains(".")) {
                return path;
            }
        } catch (Exception e) {
            log.warn("从URL提取文件名失败: " + url, e);
        }
        return null;
    }

    /**
     * 关闭
     */

    @Override
    public void close () throws IOException {
        // The flag is set first, so it reads true even if closing the browser or engine throws.
        // The browser is closed before the engine that hosts it.
        isClosed = true;
        browser.close ();
        engine.close ();
    }

}
