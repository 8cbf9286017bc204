/*
 * Request body the remote client posts to create a browser session.
 */
package com.obdavex.common.browser;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 创建浏览器会话请求。
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode
public class BrowserSessionCreateRequest {
    private String platform;
    private Boolean headless;
    private String channel;
    private String userDataDir;
    /**
     * Defaults to true, so a request that never sets it is serialized with shared true.
     */
    private Boolean shared = true;
    private String browserEngine;
}
