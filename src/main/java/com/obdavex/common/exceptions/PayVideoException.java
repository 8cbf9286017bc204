/*
 * Checked exception whose message starts with NEED_STOP_RUNNING; a given detail follows a colon,
 * e.g. "need_stop_running:reason".
 */
package com.obdavex.common.exceptions;

import com.obdavex.common.model.Constants;

/**
 * 付费视频
 */
public class PayVideoException extends Exception {
    public PayVideoException() {
        super(Constants.NEED_STOP_RUNNING);
    }

    public PayVideoException(String message) {
        super(Constants.NEED_STOP_RUNNING + ":" + message);
    }
}
