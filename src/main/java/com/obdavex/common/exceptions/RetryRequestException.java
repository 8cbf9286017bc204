/*
 * Unchecked exception asking for a request to be retried; message optional, no cause constructor.
 */
package com.obdavex.common.exceptions;

/**
 *  重试请求
 */
public class RetryRequestException extends RuntimeException{

    public RetryRequestException() {
    }

    public RetryRequestException(String message) {
        super(message);
    }
}
