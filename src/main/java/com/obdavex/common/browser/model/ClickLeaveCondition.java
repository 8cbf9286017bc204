/*
 * Two click leave conditions, fast and waitChange, kept as lower-case constant names.
 */
package com.obdavex.common.browser.model;

public enum ClickLeaveCondition {
    fast,
    waitChange,
    ;
}
