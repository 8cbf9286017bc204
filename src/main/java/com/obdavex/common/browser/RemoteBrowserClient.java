/*
 * Wraps a remote browser service's HTTP API: each public method builds a session-scoped path under
 * baseUrl and sends a GET, POST or DELETE through Hutool. Every call except healthCheck requires a
 * 2xx status and a Result envelope whose success flag is true, throwing RemoteBrowserException
 * otherwise, and then converts the envelope's data to the requested type. The two polling methods
 * repeat that check inline but bind the data to typed lists, returning an empty list when data is
 * absent. Network failures from execute are caught only in healthCheck; elsewhere they reach the
 * caller unchanged.
 */
package com.obdavex.common.browser;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONUtil;

import com.obdavex.common.component.Result;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 外置浏览器服务客户端。
 */
public class RemoteBrowserClient {

    private static final Logger log = LoggerFactory.getLogger(RemoteBrowserClient.class);

    /**
     * Normalized by trimTrailingSlash so paths that begin with a slash can be appended directly.
     */
    private final String baseUrl;
    /**
     * connectTimeoutMs is used only by healthCheck; readTimeoutMs is the timeout for every other
     * request.
     */
    private final int connectTimeoutMs;
    private final int readTimeoutMs;

    /**
     * Defaults to a 10 000 ms connect timeout and a 300 000 ms (five minute) read timeout.
     */
    public RemoteBrowserClient(String baseUrl) {
        this(baseUrl, 10_000, 300_000);
    }

    public RemoteBrowserClient(String baseUrl, int connectTimeoutMs, int readTimeoutMs) {
        this.baseUrl = trimTrailingSlash(baseUrl);
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    /**
     * Any 2xx status counts as healthy without parsing an envelope; failures return false instead
     * of throwing, and only exceptions are logged, at debug level.
     */
    public boolean healthCheck() {
        try {
            HttpResponse response = HttpRequest.get(baseUrl + "/api/browser/health")
                    .timeout(connectTimeoutMs)
                    .execute();
            return response.isOk();
        } catch (Exception e) {
            log.debug("外置浏览器健康检查失败: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Returns null when the envelope's data is null.
     */
    public BrowserSessionInfo createSession(BrowserSessionCreateRequest request) {
        return post("/api/browser/sessions", request, BrowserSessionInfo.class);
    }

    public BrowserSessionInfo getSession(String sessionId) {
        return get("/api/browser/sessions/" + sessionId, BrowserSessionInfo.class);
    }

    public void closeSession(String sessionId) {
        delete("/api/browser/sessions/" + sessionId);
    }

    /**
     * Posts with no body, so only the JSON Content-Type header is sent.
     */
    public void ensurePage(String sessionId) {
        post("/api/browser/sessions/" + sessionId + "/page", null, Void.class);
    }

    public void navigate(String sessionId, BrowserNavigateRequest request) {
        post("/api/browser/sessions/" + sessionId + "/navigate", request, Void.class);
    }

    /**
     * Data is converted with String.valueOf, so a numeric 42 comes back as "42".
     */
    public String content(String sessionId) {
        return get("/api/browser/sessions/" + sessionId + "/content", String.class);
    }

    public void click(String sessionId, BrowserClickRequest request) {
        post("/api/browser/sessions/" + sessionId + "/click", request, Void.class);
    }

    /**
     * Returns the data as Hutool parsed it, without binding it to a class.
     */
    public Object evaluate(String sessionId, BrowserEvaluateRequest request) {
        return post("/api/browser/sessions/" + sessionId + "/evaluate", request, Object.class);
    }

    public void addInitScript(String sessionId, BrowserInitScriptRequest request) {
        post("/api/browser/sessions/" + sessionId + "/init-script", request, Void.class);
    }

    public void addResponseFilter(String sessionId, BrowserResponseFilterRequest request) {
        post("/api/browser/sessions/" + sessionId + "/response-filter", request, Void.class);
    }

    /**
     * since is sent only when non-null; clear is always sent as "true" or "false".
     */
    public List<CapturedNetworkResponse> pollResponses(String sessionId, Long since, boolean clear) {
        String path = "/api/browser/sessions/" + sessionId + "/responses";
        HttpRequest request = HttpRequest.get(baseUrl + path).timeout(readTimeoutMs);
        if (since != null) {
            request.form("since", String.valueOf(since));
        }
        request.form("clear", String.valueOf(clear));
        HttpResponse response = request.execute();
        if (!response.isOk()) {
            throw new RemoteBrowserException("HTTP " + response.getStatus() + ": " + response.body());
        }
        // Boolean.TRUE.equals treats a missing or null success flag as a failure.
        Result<?> result = JSONUtil.toBean(response.body(), Result.class);
        if (result == null || !Boolean.TRUE.equals(result.isSuccess())) {
            // The fixed message covers the case where no envelope was produced from the body.
            String msg = result != null ? result.getMessage() : "未知错误";
            throw new RemoteBrowserException(msg);
        }
        Object data = result.getData();
        if (data == null) {
            return List.of();
        }
        // Data is serialized back to JSON and parsed as an array so that each element binds to
        // CapturedNetworkResponse.
        return JSONUtil.toList(JSONUtil.parseArray(JSONUtil.toJsonStr(data)), CapturedNetworkResponse.class);
    }

    public void waitFor(String sessionId, BrowserWaitRequest request) {
        post("/api/browser/sessions/" + sessionId + "/wait", request, Void.class);
    }

    public void closePage(String sessionId) {
        delete("/api/browser/sessions/" + sessionId + "/page");
    }

    public void enableWebSocketCapture(String sessionId) {
        post("/api/browser/sessions/" + sessionId + "/websocket/enable", null, Void.class);
    }

    /**
     * Same parameters and envelope handling as pollResponses, with elements bound to
     * CapturedWebSocketFrame.
     */
    public List<CapturedWebSocketFrame> pollWebSocketFrames(String sessionId, Long since, boolean clear) {
        String path = "/api/browser/sessions/" + sessionId + "/websocket/frames";
        HttpRequest request = HttpRequest.get(baseUrl + path).timeout(readTimeoutMs);
        if (since != null) {
            request.form("since", String.valueOf(since));
        }
        request.form("clear", String.valueOf(clear));
        HttpResponse response = request.execute();
        if (!response.isOk()) {
            throw new RemoteBrowserException("HTTP " + response.getStatus() + ": " + response.body());
        }
        Result<?> result = JSONUtil.toBean(response.body(), Result.class);
        if (result == null || !Boolean.TRUE.equals(result.isSuccess())) {
            String msg = result != null ? result.getMessage() : "未知错误";
            throw new RemoteBrowserException(msg);
        }
        Object data = result.getData();
        if (data == null) {
            return List.of();
        }
        return JSONUtil.toList(JSONUtil.parseArray(JSONUtil.toJsonStr(data)), CapturedWebSocketFrame.class);
    }

    private <T> T get(String path, Class<T> dataType) {
        HttpResponse response = HttpRequest.get(baseUrl + path).timeout(readTimeoutMs).execute();
        return unwrap(response, dataType);
    }

    /**
     * Content-Type is set even when body is null, in which case no body is written.
     */
    private <T> T post(String path, Object body, Class<T> dataType) {
        HttpRequest request = HttpRequest.post(baseUrl + path)
                .timeout(readTimeoutMs)
                .header("Content-Type", "application/json");
        if (body != null) {
            request.body(JSONUtil.toJsonStr(body));
        }
        return unwrap(request.execute(), dataType);
    }

    /**
     * Data is discarded; only the status and the success flag decide the outcome.
     */
    private void delete(String path) {
        HttpResponse response = HttpRequest.delete(baseUrl + path).timeout(readTimeoutMs).execute();
        unwrap(response, Void.class);
    }

    /**
     * The order is status first, then envelope, then type dispatch, so an HTTP error is reported
     * with its raw body before any JSON parsing is tried.
     */
    private <T> T unwrap(HttpResponse response, Class<T> dataType) {
        if (!response.isOk()) {
            throw new RemoteBrowserException("HTTP " + response.getStatus() + ": " + response.body());
        }
        Result<?> result = JSONUtil.toBean(response.body(), Result.class);
        if (result == null || !Boolean.TRUE.equals(result.isSuccess())) {
            String msg = result != null ? result.getMessage() : "未知错误";
            throw new RemoteBrowserException(msg);
        }
        // Void or null types return null before data is read, so calls made only for their effect
        // ignore any data.
        if (dataType == null || dataType == Void.class) {
            return null;
        }
        Object data = result.getData();
        if (data == null) {
            return null;
        }
        if (dataType == String.class) {
            return (T) String.valueOf(data);
        }
        if (dataType == Object.class) {
            // Object callers get the value exactly as the envelope parse produced it.
            return (T) data;
        }
        // Other types are bound by serializing data to JSON and reading that JSON into dataType.
        return JSONUtil.toBean(JSONUtil.toJsonStr(data), dataType);
    }

    private static String trimTrailingSlash(String url) {
        if (url == null || url.isEmpty()) {
            return "http://127.0.0.1:8090";
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
