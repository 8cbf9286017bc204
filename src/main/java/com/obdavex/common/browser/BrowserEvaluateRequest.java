/*
 * Request holding one script string to execute; equality compares that script alone.
 */
package com.obdavex.common.browser;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 执行脚本请求。
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode
public class BrowserEvaluateRequest {
    private String script;
}
