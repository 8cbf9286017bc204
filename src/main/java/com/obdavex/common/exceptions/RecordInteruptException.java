/*
 * Checked exception without message or cause, told apart by type.
 */
package com.obdavex.common.exceptions;

public class RecordInteruptException extends Exception{
    public RecordInteruptException() { }
}
