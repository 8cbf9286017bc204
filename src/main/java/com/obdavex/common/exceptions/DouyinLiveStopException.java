/*
 * Checked exception that only carries a message passed to Exception.
 */
package com.obdavex.common.exceptions;

public class DouyinLiveStopException extends Exception{
    public DouyinLiveStopException(String msg) {
        super(msg);
    }
}
