/*
 * Sends HTTP requests from a mutable RequestParam and turns the responses into text, bytes, files,
 * header maps or final URLs. The main path is connect, then _connect on an HttpURLConnection.
 * _connect sends headers and body, retries a 403 without Referer, records Set-Cookie values, and
 * follows Location headers by calling itself again. Each step writes its results into the caller's
 * RequestParam: the url, the headers, the cookies and the proxy. That object is shared state, so
 * reusing it carries over everything earlier calls left in it. getPageV2 is a separate path on
 * java.net.http.HttpClient. sendGet and parseInputStream decompress gzip or br bodies and decode
 * each line in the charset taken from Content-Type or from the body.
 */
package com.obdavex.common.net;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

import com.obdavex.common.exceptions.CanNotfindLengthException;
import com.obdavex.common.exceptions.RetryRequestException;
import com.obdavex.common.utils.DownloadUtil;
import com.obdavex.common.utils.HttpHeaderUtil;
import com.obdavex.common.utils.MyUrlUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.brotli.dec.BrotliInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless static helpers. postPage is the only instance method.
 */
public class NetService {
    /**
     * Standard JDK networking property that makes the default proxy selector use the operating
     * system's proxy settings.
     */
    private static final String USE_SYSTEM_PROXY_KEY = "java.net.useSystemProxies";

    static Logger logger = LoggerFactory.getLogger(NetService.class);
    /**
     * Matches a double-quoted meta charset tag, for example <meta charset="gbk"> gives group 1
     * "gbk". Any other attribute between meta and charset prevents the match.
     */
    static Pattern metaCharsetPattern;
    /**
     * Matches charset= followed by word or hyphen characters. It is used on Content-Type values
     * and on body lines such as http-equiv meta tags. A quoted value such as charset="utf-8" does
     * not match, because the quote is not in the character class.
     */
    static Pattern charsetPattern;

    static {
        // Set while the class loads, so HttpURLConnection is allowed to send restricted headers
        // such as Host or Origin before this class opens its first connection.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
        metaCharsetPattern = Pattern.compile("\\<meta\\s+charset=\"(.*?)\"");
        // ContentType header style
        charsetPattern = Pattern.compile("charset=([\\w-]+)");
    }

    /**
     * 初始化
     */
    public static void init() {
        // Calling init also forces this class to load, which runs the static block that sets the
        // same property.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    /**
     * The first attempt runs at depth 0. If that response carried Set-Cookie and cookie retry is
     * on, _connect has already stored the cookies through addCookie and throws
     * RetryRequestException, so a second attempt starts at depth 1. If that second attempt throws
     * the same way, it surfaces as IOException "403", the message the 403 path also uses.
     */
    public static HttpURLConnection connect(RequestParam requestParam) throws Exception {
        try {
            fillProxy(requestParam);
            return _connect(requestParam, 0);
        } catch (RetryRequestException e) {    //带上cookie再来一次
            try {
                return _connect(requestParam, 1);
            } catch (RetryRequestException retryRequestException) {
                throw new IOException("403");
            }
        }
    }

    /**
     * 允许设置受限Header的设置
     */
    public static void enableAllowRestrictedHeaders() {
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    /**
     * 启用使用系统代理
     */
    public static void enableUseSystemProxy() {
        System.setProperty(USE_SYSTEM_PROXY_KEY, "true");
    }

    public static void enableFiddlerProxy() {
        // Sets the host:port property that fillProxy splits at its first colon. It only affects
        // RequestParams whose proxy is still null when connect runs.
        System.setProperty("proxy", "127.0.0.1:8888");
    }

    /**
     * deep counts nested attempts: 0 is the first, and each 403 retry or followed redirect adds 1.
     * The 403 check runs at every depth. From depth 5 on, the connection is returned without
     * cookie or redirect handling, which caps a redirect chain at five hops per connect call.
     */
    private static HttpURLConnection _connect(RequestParam requestParam, int deep) throws Exception {
        // 处理相对路径
        String url = requestParam.getUrl();
        // The normalized URL is written back so that the later comparison with conn.getURL() and
        // the resolution of a relative Location both start from the same string.
        url = MyUrlUtil.processUrlRelativePath(url);
        requestParam.setUrl(url);
        URL realUrl = new URL(url);
        // 打开和URL之间的连接
        HttpURLConnection conn;
        // The proxy here is either the one the caller set or the one fillProxy derived from system
        // properties.
        if (requestParam.getProxy() != null) {
            conn = (HttpURLConnection) realUrl.openConnection(requestParam.getProxy());
        } else {
            conn = (HttpURLConnection) realUrl.openConnection();
        }
        // 设置连接超时
        conn.setConnectTimeout(requestParam.getConnectTimeout());
        // 设置读取超时
        conn.setReadTimeout(requestParam.getReadTimeout());
        // 设置请求的方式
        conn.setRequestMethod(requestParam.getRequestMethod());
        // 不自动跟随重定向
        conn.setInstanceFollowRedirects(false);
        // 不使用缓存
        conn.setUseCaches(false);
        //设置用户是否与连接交互
        conn.setAllowUserInteraction(true);
        // 设置请求属性
        Map<String, String> headers = requestParam.getUnModifyHeaders();
        // When the caller gave no headers, the defaults for this URL are stored back into
        // requestParam. Later Referer removal and addHeader calls then work on that stored map.
        if (CollUtil.isEmpty(headers)) {
            headers = HttpHeaderUtil.getDefaultHeaderMap(url);
            requestParam.setHeaders(headers);
        }
        // Headers with blank values are not sent. For example, getDestUrl(url, pattern) puts a
        // null Cookie, and that header is simply skipped.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // 跳过空值的header
            if (StrUtil.isBlank(entry.getValue())) {
                continue;
            }
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }
        // A body is written only when it is non-blank, encoded as UTF-8. Content-Type comes from
        // requestParam's content type first, then from an already-set header, and otherwise
        // defaults to JSON in UTF-8.
        if (StrUtil.isNotBlank(requestParam.getBody())) {
            conn.setDoInput(true);
            conn.setDoOutput(true);
            if (StrUtil.isNotBlank(requestParam.getContentType())) {
                conn.setRequestProperty("Content-Type", requestParam.getContentType());
            } else if (conn.getRequestProperty("Content-Type") == null) {
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            }
            conn.getOutputStream().write(requestParam.getBody().getBytes(StandardCharsets.UTF_8));
            conn.getOutputStream().flush();
            // Closing the output stream completes the request body. The connect call that follows
            // is ignored by URLConnection when the connection is already open.
            conn.getOutputStream().close();
        }
        conn.connect();
        Thread.sleep(0);
        // If allow403 is false, any exception here is rethrown, including the IOException "403"
        // and failures of the nested retry. If allow403 is true, the 403 branch is never taken,
        // and an exception from reading the status code is swallowed so that header processing
        // continues.
        try {
            // 403时去掉referer重试
            if (conn.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN && !requestParam.isAllow403()) {
                // Without a Referer there is nothing left to drop, so the 403 becomes an
                // IOException with message "403" that callers can match.
                if (!requestParam.getHeaders().containsKey("Referer")) {
                    conn.disconnect();
                    throw new IOException("403");
                }
                requestParam.getHeaders().remove("Referer");
                logger.warn("尝试去掉referer重新请求:" + realUrl);
                // The retry reuses the same requestParam, now without Referer, one level deeper.
                return _connect(requestParam, deep + 1);
            }
        } catch (Exception e) {
            if (!requestParam.isAllow403()) {
                throw e;
            }
        }
        if (deep >= 5) {
            return conn;
        }
        // The map includes HttpURLConnection's status-line entry under a null key, which getHeader
        // skips.
        Map<String, List<String>> map = conn.getHeaderFields();
        // set-cookie处理
        List<String> cookies = getHeader(map, "Set-Cookie");
        if (CollUtil.isNotEmpty(cookies)) {
            // 放入请求参数中做记忆
            cookies.forEach((cookie) -> {
                // Only the name=value part before the first semicolon is kept, so "sid=abc;
                // Path=/; HttpOnly" is stored as "sid=abc". A value that starts with a semicolon
                // is kept whole.
                String cookieHeader = cookie;
                if (cookie.indexOf(";") > 0) {
                    cookieHeader = cookie.substring(0, cookie.indexOf(";"));
                }
                requestParam.addCookie(cookieHeader);
            });
            logger.debug("request set cookie：{}", cookies.get(0));
            // Only depth 0 triggers the cookie retry, so it happens at most once per connect call,
            // and connect catches it.
            if (deep == 0 && requestParam.isSetCookieRetryOpen()) {
                // 带上cookie重新请求
                throw new RetryRequestException();
            }
        }
        // 重定向处理
        List<String> locationList = getHeader(map, "Location");
        // A present Location header is followed only when redirects are on. Automatic following
        // was turned off above, so each 3xx response reaches this branch.
        if (locationList != null && requestParam.isReDirectOpen()) {
            if (requestParam.isReDirectAddReferer()) {
                // 加入referer
                requestParam.addHeader("Referer", url);
            }
            // The target is built by passing the Location value and the current URL to
            // DownloadUtil.perfectUrl, then stored in requestParam before any request to it is
            // made.
            String redirectUrl = DownloadUtil.perfectUrl(locationList.get(0), url);
            requestParam.setUrl(redirectUrl);
            if (requestParam.getRedirectMatchLeavePattern() != null) {
                // ReUtil.contains is a find anywhere in the URL. On a match the 3xx connection is
                // returned, and requestParam already holds the target URL, which is how getDestUrl
                // learns a destination without fetching it.
                if (ReUtil.contains(requestParam.getRedirectMatchLeavePattern(), redirectUrl)) {
                    return conn;
                }
            }
            logger.debug("request redirect to [{}]", redirectUrl);
            try {
                return _connect(requestParam, deep + 1);
            } catch (IOException e) {
                // A "403" from the followed request gets one more attempt with Referer removed.
                // Any other IOException propagates unchanged.
                if ("403".equals(e.getMessage())) {
                    // 去掉referer再试试
                    requestParam.getHeaders().remove("Referer");
                    logger.warn("尝试去掉referer重定向请求:" + realUrl);
                    return _connect(requestParam, deep + 1);
                }
                throw e;
            }
        }

        // 自动跳转处理
        String newUrl = conn.getURL().toString();
        // If the connection reports a URL different from the one in requestParam, that URL is
        // adopted. With redirects on, the request restarts through connect, which runs proxy
        // filling and the cookie retry again with the depth back at 0.
        if (!newUrl.equals(requestParam.getUrl())) {
            requestParam.setUrl(newUrl);
            if (requestParam.getRedirectMatchLeavePattern() != null) {
                if (ReUtil.contains(requestParam.getRedirectMatchLeavePattern(), newUrl)) {
                    return conn;
                }
            }
            if (requestParam.isReDirectOpen()) {
                return connect(requestParam);
            }
        }
        return conn;
    }

    public static String getPageV2(RequestParam requestParam) throws Exception {
        // Starts the HttpClient path at depth 0. That path uses getProxyHost and getProxyPort
        // rather than getProxy.
        return _connectV2(requestParam, 0);
    }

    public static void fillProxyV2(RequestParam requestParam, HttpClient.Builder client) {
        // The proxy credentials are read only when the proxy sends a challenge, so the values
        // requestParam holds at that moment are the ones used.
        if (requestParam.getProxyHost() != null) {
            client.authenticator(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    // Only the proxy's challenges get the proxy credentials; a target server's get
                    // none.
                    if (getRequestorType() != RequestorType.PROXY) {
                        return null;
                    }
                    return new PasswordAuthentication(requestParam.getProxyUsername(), requestParam.getProxyPassword().toCharArray());
                }
            }).proxy(ProxySelector.of(new InetSocketAddress(requestParam.getProxyHost(), requestParam.getProxyPort())));
        }
    }

    private static String _connectV2(RequestParam requestParam, int deep) throws Exception {
        // A new client is built for every call. It prefers HTTP/2 and has a 20 s connect timeout.
        // Its default redirect policy does not follow redirects, so a 3xx body is returned as is.
        HttpClient.Builder clientBuilder = HttpClient.newBuilder().version(HttpClient.Version.HTTP_2)
                .connectTimeout(Duration.ofSeconds(20));
        fillProxyV2(requestParam, clientBuilder);
        HttpClient client = clientBuilder.build();
        // The whole exchange is limited to 30 s, regardless of requestParam's own timeouts.
        HttpRequest.Builder netRequestBuilder = HttpRequest.newBuilder().uri(URI.create(requestParam.getUrl())).timeout(Duration.ofSeconds(30));
        // Only a method equal to "post", in any case, sends a body, encoded as UTF-8. Every other
        // method, including HEAD or OPTIONS set on requestParam, is sent as GET. Unlike _connect,
        // there is no JSON Content-Type default.
        if (requestParam.getRequestMethod().equalsIgnoreCase("post")) {
            netRequestBuilder.POST(HttpRequest.BodyPublishers.ofString(requestParam.getBody()));
            if (requestParam.getContentType() != null) {
                netRequestBuilder.header("Content-Type", requestParam.getContentType());
            }
        } else {
            netRequestBuilder.GET();
        }
        Map<String, String> requestHeaders = requestParam.getHeaders();
        if (requestHeaders != null) {
            // Every header is added as given. HttpRequest.Builder rejects restricted names such as
            // Host with IllegalArgumentException and null values with NullPointerException,
            // whereas _connect skips blank values.
            requestHeaders.forEach(netRequestBuilder::header);
        }
        HttpResponse<InputStream> response = client.send(netRequestBuilder.build(), HttpResponse.BodyHandlers.ofInputStream());
        HttpHeaders headers = response.headers();
        // The status code is not examined. HttpHeaders lookups ignore case, so these lowercase
        // names match any spelling.
        return parseInputStream(response.body(), headers.firstValue("content-encoding").orElse(null), headers.firstValue("content-type").orElse(null));
    }

    /**
     * Returns the body as text with every line ending replaced by "\n", including a trailing one.
     * The charset comes from the Content-Type charset if present; otherwise from the first body
     * line that contains a meta charset or a charset= match; an unknown name becomes UTF-8. Lines
     * before detection are decoded as UTF-8. For example, with a null contentType and a body whose
     * fifth line is <meta charset="gb2312">, lines one to four are decoded as UTF-8 and line five
     * onward as gb2312.
     */
    public static String parseInputStream(InputStream inputStream, String encoding, String contentType) throws IOException {
        StringBuilder stringBuffer = new StringBuilder();
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        // Only the exact strings "gzip" and "br" trigger decompression. Any other value, or null,
        // reads the bytes raw.
        if (encoding != null && encoding.equals("gzip")) {
            // 如果是gzip方式
            GZIPInputStream gZIPInputStream = new GZIPInputStream(inputStream);
            // ISO-8859-1 maps every byte to exactly one char. That lets the loop below turn each line
            // back into its raw bytes and decode them again once the real charset is known.
            inputStreamReader = new InputStreamReader(gZIPInputStream, StandardCharsets.ISO_8859_1);
        } else if (encoding != null && encoding.equals("br")) {
            // 如果是br方式
            inputStreamReader = new InputStreamReader(new BrotliInputStream(inputStream), StandardCharsets.ISO_8859_1);
        } else {
            inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1);
        }
        bufferedReader = new BufferedReader(inputStreamReader);
        String line = null;
        Charset charset = null;
        // For example, "text/html; charset=GBK" gives "GBK". A null contentType finds nothing,
        // which leaves the charset to be found in the body.
        String charsetStr = ReUtil.getGroup1(charsetPattern, contentType);
        if (charsetStr != null) {
            try {
                charset = Charset.forName(charsetStr);
            } catch (Exception e) {
                charset = StandardCharsets.UTF_8;
            }
        }
        while ((line = bufferedReader.readLine()) != null) {
            if (charset == null) {
                charsetStr = ReUtil.getGroup1(metaCharsetPattern, line);
                if (charsetStr == null) {
                    charsetStr = ReUtil.getGroup1(charsetPattern, line);
                }
                if (charsetStr != null) {
                    // 核对下charset的可靠性
                    try {
                        charset = Charset.forName(charsetStr);
                    } catch (Exception e) {
                        charset = StandardCharsets.UTF_8;
                    }
                }
            }
            // 按检测到的字符集重新解码，未检测到时用UTF-8
            line = new String(line.getBytes(StandardCharsets.ISO_8859_1), Objects.requireNonNullElse(charset, StandardCharsets.UTF_8));
            // Re-encoding the ISO-8859-1 line gives back its original bytes, which are then
            // decoded in the chosen charset.
            stringBuffer.append(line).append("\n");
        }
        // Closing the reader also closes the wrapped decompressor and response stream.
        bufferedReader.close();
        return stringBuffer.toString();
    }

    /**
     * A proxy already set on requestParam is kept. Otherwise a "proxy" property in host:port form
     * overrides the separate proxyAddress and proxyPort properties. proxyType must name a
     * Proxy.Type constant and defaults to HTTP. If no address or no numeric port is found, the
     * request goes without a proxy.
     */
    public static void fillProxy(RequestParam requestParam) {
        if (requestParam.getProxy() != null) {
            return;
        }
        String proxyContent, proxyAddress, port;
        proxyContent = System.getProperty("proxy");
        proxyAddress = System.getProperty("proxyAddress");
        port = System.getProperty("proxyPort");
        if (proxyContent != null) {
            proxyAddress = proxyContent.substring(0, proxyContent.indexOf(":"));
            port = proxyContent.substring(proxyContent.indexOf(":") + 1);
        }
        String proxyType = System.getProperty("proxyType", Proxy.Type.HTTP.name());
        if (proxyAddress != null && NumberUtil.isNumber(port)) {
            Proxy proxy = new Proxy(Proxy.Type.valueOf(proxyType), new InetSocketAddress(proxyAddress, Integer.parseInt(port)));
            requestParam.setProxy(proxy);
        }
    }


    /**
     * Matches header names ignoring case and returns the first matching entry's list, or null when
     * none matches. A null key, such as the status line in HttpURLConnection maps, is skipped.
     */
    public static List<String> getHeader(Map<String, List<String>> map, String key) {
        key = key.toLowerCase();
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            String hKey = entry.getKey();
            if (hKey != null && entry.getKey().toLowerCase(Locale.ROOT).equals(key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * 获得网页内容
     */
    public static String getPage(RequestParam requestParam) throws Exception {
        // Returns null when data fetching is turned off. Otherwise sendGet reads the body and
        // disconnects.
        HttpURLConnection conn = connect(requestParam);
        if (requestParam.isGetDataOpen()) {
            return sendGet(conn);
        }
        return null;
    }

    /**
     * option 方法
     */
    public static HttpURLConnection options(RequestParam requestParam) throws Exception {
        // Changes the caller's requestParam method, so a later reuse of it also sends OPTIONS.
        requestParam.setRequestMethod("OPTIONS");
        return connect(requestParam);
    }

    /**
     * get head info only
     */
    public static HttpURLConnection head(String url) throws Exception {
        RequestParam requestParam = RequestParam.newInstance(url);
        return head(requestParam);
    }

    public static HttpURLConnection head(RequestParam requestParam) throws Exception {
        // Changes the caller's requestParam method, so a later reuse of it also sends HEAD.
        requestParam.setRequestMethod("HEAD");
        return connect(requestParam);
    }

    /**
     * 下载文件
     */
    public static File downloadFile(String url, String path) throws Exception {
        RequestParam requestParam = new RequestParam();
        requestParam.setUrl(url);
        return downloadFile(requestParam, path);
    }

    /**
     * 下载文件
     */
    public static File downloadFile(RequestParam requestParam, String path) throws Exception {
        // The request is made before an existing file at path is deleted and recreated. A failed
        // read leaves whatever was already written in place.
        HttpURLConnection conn = connect(requestParam);
        BufferedOutputStream bos = null;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            logger.error("file[{}] not found", path);
            throw e;
        }

        byte[] buffer = new byte[1024 * 10];
        InputStream inputStream = null;
        try {
            // For a 4xx or 5xx response, HttpURLConnection throws here instead of returning the
            // error body.
            inputStream = conn.getInputStream();
            int lenRead = inputStream.read(buffer);
            while (lenRead > -1) {
                Thread.sleep(0);
                bos.write(buffer, 0, lenRead);
                lenRead = inputStream.read(buffer);
            }
        } finally {
            // An error status or a failed read still closes the file and the connection.
            IoUtil.close(inputStream);
            bos.close();
            conn.disconnect();
        }
        return file;
    }

    /**
     * 下载字节文件
     */
    public static byte[] downloadBytes(String url, Map<String, String> headers) throws Exception {
        RequestParam requestParam = new RequestParam();
        requestParam.setUrl(url)
                .setHeaders(headers);
        // If headers is null or empty, _connect fills in the default headers for the URL.
        return downloadBytes(requestParam);
    }

    public static byte[] downloadBytes(String url) throws Exception {
        return downloadBytes(url, null);
    }

    public static byte[] downloadBytes(RequestParam requestParam) throws Exception {
        HttpURLConnection conn = connect(requestParam);

        // The result buffer starts at 1 KiB and doubles when a read would overflow it. Each read
        // is at most 1024 bytes, never more than the buffer's length, so one doubling always makes
        // room. For example, after 1024 bytes a further 1024-byte read grows the buffer to 2048.
        byte[] buffer = new byte[1024];
        InputStream inputStream = conn.getInputStream();
        int downloadSize = 0;
        byte[] rspBuffer = new byte[1024];
        int lenRead = 0;
        try {
            while (true) {
                Thread.sleep(0);
                lenRead = inputStream.read(buffer);
                // read returns 0 only for an empty buffer, so the loop ends at end of stream (-1).
                if (lenRead < 1) {
                    break;
                }
                if ((lenRead + downloadSize) > (rspBuffer.length)) {
                    byte[] newRspBuffer = new byte[rspBuffer.length * 2];
                    System.arraycopy(rspBuffer, 0, newRspBuffer, 0, downloadSize);
                    rspBuffer = newRspBuffer;
                }
                System.arraycopy(buffer, 0, rspBuffer, downloadSize, lenRead);
                downloadSize += lenRead;
            }
        } finally {
            inputStream.close();
        }
        // Trims the result to the bytes actually read. Only the stream is closed here; the
        // connection is not disconnected.
        return Arrays.copyOf(rspBuffer, downloadSize);
    }

    public static Map<String, List<String>> getResponseHeaders(RequestParam requestParam) throws Exception {
        // Forces GET on the caller's requestParam. The returned map includes the null-key
        // status-line entry.
        requestParam.setRequestMethod("GET");
        HttpURLConnection conn = connect(requestParam);
        return conn.getHeaderFields();
    }

    /**
     * 发送get请求
     */
    public static String sendGet(HttpURLConnection httpURLConnection) throws IOException {

        StringBuilder stringBuffer = new StringBuilder();
        String encoding = httpURLConnection.getContentEncoding();
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        InputStream normalInputStream;
        try {
            // For error statuses the error stream is read instead, so an error page comes back as
            // text.
            normalInputStream = httpURLConnection.getInputStream();
        } catch (Exception e) {
            logger.warn("can not get normalInputStream:{}", e.getMessage());
            normalInputStream = httpURLConnection.getErrorStream();
        }
        // If neither stream exists, Hutool's Assert throws IllegalArgumentException with the
        // status code in the message.
        Assert.notNull(normalInputStream, "没有输出，code:" + httpURLConnection.getResponseCode());

        // Decoding follows the same rules as parseInputStream, with headers taken from the
        // connection.
        if (encoding != null && encoding.equals("gzip")) {
            // 如果是gzip方式
            GZIPInputStream gZIPInputStream = new GZIPInputStream(normalInputStream);
            inputStreamReader = new InputStreamReader(gZIPInputStream, StandardCharsets.ISO_8859_1);
        } else if (encoding != null && encoding.equals("br")) {
            // 如果是br方式
            inputStreamReader = new InputStreamReader(new BrotliInputStream(normalInputStream), StandardCharsets.ISO_8859_1);
        } else {
            inputStreamReader = new InputStreamReader(normalInputStream, StandardCharsets.ISO_8859_1);
        }
        bufferedReader = new BufferedReader(inputStreamReader);
        String line = null;
        Charset charset = null;
        String contentType = httpURLConnection.getContentType();
        String charsetStr = ReUtil.getGroup1(charsetPattern, contentType);
        if (charsetStr != null) {
            try {
                charset = Charset.forName(charsetStr);
            } catch (Exception e) {
                charset = StandardCharsets.UTF_8;
            }
        }
        while ((line = bufferedReader.readLine()) != null) {
            if (charset == null) {
                charsetStr = ReUtil.getGroup1(metaCharsetPattern, line);
                if (charsetStr == null) {
                    charsetStr = ReUtil.getGroup1(charsetPattern, line);
                }
                if (charsetStr != null) {
                    // 核对下charset的可靠性
                    try {
                        charset = Charset.forName(charsetStr);
                    } catch (Exception e) {
                        charset = StandardCharsets.UTF_8;
                    }
                }
            }
            // 按检测到的字符集重新解码，未检测到时用UTF-8
            line = new String(line.getBytes(StandardCharsets.ISO_8859_1), Objects.requireNonNullElse(charset, StandardCharsets.UTF_8));
            stringBuffer.append(line).append("\n");
        }
        bufferedReader.close();
        // The connection is released only after the whole body has been read.
        httpURLConnection.disconnect();
        return stringBuffer.toString();
    }

    /**
     * 发送post请求
     */
    protected String postPage(RequestParam requestParam) throws Exception {
        // The body and content type come from requestParam. getPage sends them through _connect.
        requestParam.setRequestMethod("POST");
        return getPage(requestParam);
    }

    public static String getPage(String url) throws Exception {
        return getPage(url, null);
    }

    public static String getPage(String url, Map<String, String> headers) throws Exception {
        // The timeouts are in milliseconds, so 30 s each for connecting and reading.
        RequestParam requestParam = RequestParam.newInstance(url)
                .setHeaders(headers)
                .setConnectTimeout(30000)
                .setReadTimeout(30000);
        return getPage(requestParam);
    }

    public static String getPageWithSimpleHeader(RequestParam requestParam) throws Exception {
        // The caller's headers are kept. Only the timeouts and the method are overridden.
        requestParam.setConnectTimeout(30000)
                .setReadTimeout(30000)
                .setRequestMethod("GET");
        return getPage(requestParam);
    }

    public static Map<String, String> getSetCookie(String url) throws Exception {
        // Cookie retry is off, so one request is made plus any redirect hops. The cookie map
        // collects Set-Cookie values from every hop. getDataOpen is consulted by getPage, not by
        // connect.
        RequestParam requestParam = RequestParam.newInstance(url)
                .setSetCookieRetryOpen(false)
                .setGetDataOpen(false);
        connect(requestParam);
        return requestParam.getCookieMap();
    }

    public static String getSetCookieStr(String url) throws Exception {
        RequestParam requestParam = RequestParam.newInstance(url)
                .setSetCookieRetryOpen(false)
                .setGetDataOpen(false);
        connect(requestParam);
        return requestParam.getCookieStr();
    }

    /**
     * 检查资源状态
     */
    public static boolean checkResourceStatus(String url) {
        RequestParam requestParam = new RequestParam();
        requestParam.setUrl(url)
                .setHeaders(HttpHeaderUtil.getDefaultHeaderMap(url));
        try {
            // True means only that connect did not throw. A 403 without Referer throws and gives
            // false, but a 404 does not fail by itself and gives true.
            connect(requestParam).disconnect();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static String getDestUrl(String url, Pattern leavePattern, String cookie) throws Exception {
        RequestParam requestParam = new RequestParam();
        Map<String, String> headers = HttpHeaderUtil.getDefaultHeaderMap(url);
        // A null cookie is stored as is and then skipped by the blank-value rule in _connect.
        headers.put("Cookie", cookie);
        requestParam.setRequestMethod("GET")
                .setUrl(url)
                .setRedirectMatchLeavePattern(leavePattern)
                .setHeaders(headers);
        connect(requestParam);
        // The URL in requestParam after redirects, which stops at the first hop matching
        // leavePattern.
        String redirectUrl = requestParam.getUrl();
        if (redirectUrl.equals(url)) {
            return url;
        } else {
            return redirectUrl;
        }
    }

    public static String getDestUrl(RequestParam requestParam) throws Exception {
        try {
            connect(requestParam);
            return requestParam.getUrl();
        } catch (Exception e) {
            logger.warn("get dest url has exception:" + e.getMessage());
            // requestParam is updated before each hop is requested, so a chain A to B to C that
            // fails at C still returns C.
            return requestParam.getUrl();
        }
    }

    public static String getDestUrl(String url) throws Exception {
        RequestParam requestParam = RequestParam.newInstance(url)
                .setHeaders(HttpHeaderUtil.getDefaultHeaderMap(url));
        return getDestUrl(requestParam);
    }

    public static String getDestUrl(String url, Pattern leavePattern) throws Exception {
        return getDestUrl(url, leavePattern, null);
    }

    public static long getContentLength(RequestParam requestParam) throws Exception {
        HttpURLConnection conn = connect(requestParam);
        Map<String, List<String>> map = conn.getHeaderFields();
        // Header names are matched case-insensitively. Content-Range takes precedence over
        // Content-Length.
        List<String> range = getHeader(map, "Content-Range");
        if (CollUtil.isNotEmpty(range)) {
            // The Content-Range value is handed to DownloadUtil.rangeVideoExtractSize to derive
            // the size.
            return DownloadUtil.rangeVideoExtractSize(range.get(0));
        }
        List<String> length = getHeader(map, "Content-Length");
        if (CollUtil.isNotEmpty(length)) {
            // A non-numeric Content-Length throws NumberFormatException.
            return Long.parseLong(length.get(0));
        }
        // Reached when the response carries neither header.
        throw new CanNotfindLengthException();
    }

    public static Map<String, List<String>> getRespondHeadersBySure(RequestParam requestParam) {
        Map<String, List<String>> responseHeaders = null;
        try {
            responseHeaders = getResponseHeaders(requestParam);
        } catch (Exception e) {
            try {
                // The fallback uses a fresh RequestParam with default settings for the URL the
                // first attempt reached, which may already be a redirect target. If both attempts
                // fail, null is returned and the first error's message is logged.
                responseHeaders = getResponseHeaders(RequestParam.newInstance(requestParam.getUrl()));
            } catch (Exception exception) {
                logger.warn("get contentType fail:" + e.getMessage());
            }
        }
        return responseHeaders;
    }

    public static String getContentType(HttpURLConnection conn) {
        Map<String, List<String>> responseHeaders = conn.getHeaderFields();
        List<String> contentTypeList = null;
        if (responseHeaders == null) {
            return null;
        }
        contentTypeList = getHeader(responseHeaders, "Content-Type");
        // If the response has no Content-Type header, "text" is returned. If there is no header
        // map at all, null is returned.
        if (contentTypeList == null) {
            contentTypeList = Collections.singletonList("text");
        }
        return contentTypeList.get(0);
    }
}
