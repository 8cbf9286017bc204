/*
 * Unchecked exception for a missing resource, so callers need not declare it; message optional.
 */
package com.obdavex.common.exceptions;

public class ResourceNotFountException extends RuntimeException {
    public ResourceNotFountException() {
    }

    public ResourceNotFountException(String message) {
        super(message);
    }
}
