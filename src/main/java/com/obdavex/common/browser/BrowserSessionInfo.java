/*
 * Describes one browser session: its id, platform, engine, channel, user-data folder, and headless
 * and shared flags. The flags are boxed Booleans, so they stay null until set.
 */
package com.obdavex.common.browser;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 浏览器会话信息。
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode
public class BrowserSessionInfo {
    private String sessionId;
    private String platform;
    private Boolean headless;
    private String channel;
    private String userDataDir;
    private Boolean shared;
    private String browserEngine;
}
