/*
 * Holds one script to run in a browser page, with the CSS selector and seconds to wait for, and
 * the leave condition.
 */
package com.obdavex.common.browser.model;

import lombok.Data;

@Data
public class RequestJs {
    /**
     * 执行js内容
     *
     */
    private String script;
    /**
     * 执行js时所等待获得的dom元素
     *
     */
    private String cssSelector;
    /**
     * 等待dom出现最大秒数
     *
     */
    private Integer waitSecond;
    /**
     * 允许离开页面前的等待条件
     *
     */
    private ClickLeaveCondition clickLeaveCondition = ClickLeaveCondition.waitChange;
}
