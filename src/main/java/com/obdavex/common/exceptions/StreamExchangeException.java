/*
 * Checked exception for stream exchange failures; a message is always required.
 */
package com.obdavex.common.exceptions;

public class StreamExchangeException extends Exception {
    public StreamExchangeException(String message) {
        super(message);
    }
}
