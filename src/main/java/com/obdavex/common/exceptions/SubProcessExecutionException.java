/*
 * Checked exception for a failed subprocess run, built from either a message or a wrapped cause.
 */
package com.obdavex.common.exceptions;

public class SubProcessExecutionException extends Exception {
    public SubProcessExecutionException(String message) {
        super(message);
    }

    public SubProcessExecutionException(Throwable throwable) {
        super(throwable);
    }
}
