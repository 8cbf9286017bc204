/*
 * Checked exception raised when a cookie is required, with an optional detail message.
 */
package com.obdavex.common.exceptions;

/**
 * 需要填写 cookie
 */
public class NeedCookieException extends Exception{

    public NeedCookieException() {
    }

    public NeedCookieException(String message) {
        super(message);
    }
}
