/*
 * Checked exception whose message starts with NEED_STOP_RUNNING; a given detail follows a colon,
 * e.g. "need_stop_running:reason".
 */
package com.obdavex.common.exceptions;

import com.obdavex.common.model.Constants;

/**
 * 私密视频
 *
 */
public class PrivateVideoException extends Exception {
    public PrivateVideoException() {
        super(Constants.NEED_STOP_RUNNING);
    }

    public PrivateVideoException(String message) {
        super(Constants.NEED_STOP_RUNNING + ":" + message);
    }
}
