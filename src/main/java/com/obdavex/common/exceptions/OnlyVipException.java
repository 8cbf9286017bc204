/*
 * Checked exception whose message is always the shared NEED_STOP_RUNNING marker from Constants.
 */
package com.obdavex.common.exceptions;

import com.obdavex.common.model.Constants;

/**
 * 需要大会员才可以下载
 */
public class OnlyVipException extends Exception {
    public OnlyVipException() {
        super(Constants.NEED_STOP_RUNNING);
    }
}
