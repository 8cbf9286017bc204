/*
 * Two kinds of browser task: fetching a page, or filtering network traffic.
 */
package com.obdavex.common.browser.model;

public enum BrowserTaskTypeEnum {
    GET_PAGE,
    NETWORK_FILTER;
}
