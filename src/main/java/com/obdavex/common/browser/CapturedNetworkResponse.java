/*
 * One response seen by the external browser: its URL, HTTP status, MIME type, body text and
 * capture time. The status is boxed and stays null until set.
 */
package com.obdavex.common.browser;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 外置浏览器捕获到的响应。
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode
public class CapturedNetworkResponse {
    private String url;
    private Integer status;
    private String mimeType;
    private String body;
    /**
     * 捕获时间，毫秒时间戳，与 since 比较
     */
    private Long capturedAt;
}
