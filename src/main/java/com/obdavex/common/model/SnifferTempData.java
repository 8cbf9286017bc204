/*
 * Buffers one response body chunk by chunk. Because the builder is final, Lombok gives it a getter
 * but no setter.
 */
package com.obdavex.common.model;

import lombok.Data;

/**
 * 嗅探时按请求缓存的响应内容
 */
@Data
public class SnifferTempData {
    private final StringBuilder bodyBuilder = new StringBuilder();
    private String resourceType;

    public void appendString(String str) {
        bodyBuilder.append(str);
    }
}
