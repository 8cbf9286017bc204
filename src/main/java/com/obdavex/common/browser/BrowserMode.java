package com.obdavex.common.browser;

/**
 * 浏览器接入模式。
 */
public enum BrowserMode {

    /**
     * 本地 Playwright 浏览器。
     */
    LOCAL,

    /**
     * 远程（外置）浏览器服务。
     */
    REMOTE

}
