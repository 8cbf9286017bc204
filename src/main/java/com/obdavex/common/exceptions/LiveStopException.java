/*
 * Checked exception built from a message; no cause can be attached.
 */
package com.obdavex.common.exceptions;

public class LiveStopException extends Exception{
    public LiveStopException(String msg) {
        super(msg);
    }
}
