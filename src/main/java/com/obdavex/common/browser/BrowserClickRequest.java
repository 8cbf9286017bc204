/*
 * Request holding the selector of the element to click; its setters return this, so calls chain.
 */
package com.obdavex.common.browser;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 点击元素请求。
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode
public class BrowserClickRequest {
    private String selector;
}
