/*
 * Request holding a script to inject before a page loads; setters chain.
 */
package com.obdavex.common.browser;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 页面加载前注入脚本请求。
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode
public class BrowserInitScriptRequest {
    private String script;
}
