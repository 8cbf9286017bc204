/*
 * Gathers what sniffing learns about one request. The parts arrive separately, so most fields stay
 * null until a chained setter fills them.
 */
package com.obdavex.common.browser.model;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 嗅探到的一个请求：请求头、响应头和响应内容
 */
@Accessors(chain = true)
@Data
public class NetworkFilterItem {
    String url;
    String headers;
    String responseHeaders;
    EventTypeEnum eventTypeEnum;
    String method;
    String mimeType;
    String data;

    /**
     * With this constructor declared, Lombok adds no no-argument one, so every item starts with a
     * URL, request headers and an event type.
     */
    public NetworkFilterItem(String url, String headers, EventTypeEnum eventTypeEnum) {
        this.url = url;
        this.headers = headers;
        this.eventTypeEnum = eventTypeEnum;
    }
}
