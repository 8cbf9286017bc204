package com.obdavex.common.browser.model;

/**
 * 等待类型
 */
public enum WaitType {
    /**
     * 等待页面frame加载
     */
    frame,
    /**
     * 等待页面加载上
     */
    load
}
