/*
 * Request holding the URL to navigate to; Lombok setters return this, so calls chain.
 */
package com.obdavex.common.browser;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 页面跳转请求。
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode
public class BrowserNavigateRequest {
    private String url;
}
