/*
 * Checked exception that can be made with or without a message.
 */
package com.obdavex.common.exceptions;

public class NeedRedirectException extends Exception{
    public NeedRedirectException() {
    }
    public NeedRedirectException(String message) {
        super(message);
    }
}
