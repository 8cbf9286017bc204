/*
 * Checked exception; the no-argument form uses the NEED_STOP_RUNNING marker, but the message form
 * passes text unprefixed.
 */
package com.obdavex.common.exceptions;

import com.obdavex.common.model.Constants;

/**
 * 抖音会受保护的视频
 */
public class ProtectVideoException extends Exception {
    public ProtectVideoException() {
        super(Constants.NEED_STOP_RUNNING);
    }

    public ProtectVideoException(String message) {
        super(message);
    }

}
