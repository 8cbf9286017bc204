/*
 * Checked exception with no message; only its type carries meaning.
 */
package com.obdavex.common.exceptions;

public class CancelRecordException extends Exception {
    public CancelRecordException() { }
}
