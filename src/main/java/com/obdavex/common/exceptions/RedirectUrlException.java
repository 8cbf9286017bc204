/*
 * Unchecked exception carrying a URL, set at construction and read through getRedirectUrl; it has
 * no message.
 */
package com.obdavex.common.exceptions;

/**
 *  重定向
 */
public class RedirectUrlException extends RuntimeException{
    private String redirectUrl;

    public RedirectUrlException(String url) {
        this.redirectUrl = url;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
