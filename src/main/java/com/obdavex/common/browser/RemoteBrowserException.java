/*
 * Unchecked exception the remote client throws for HTTP errors and unsuccessful envelopes.
 */
package com.obdavex.common.browser;

public class RemoteBrowserException extends RuntimeException {
    public RemoteBrowserException(String message) {
        super(message);
    }

    public RemoteBrowserException(String message, Throwable cause) {
        super(message, cause);
    }
}
