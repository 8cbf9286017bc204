/*
 * Checked exception without message or cause, told apart by type.
 */
package com.obdavex.common.exceptions;

public class RiskManagementException extends Exception{
    public RiskManagementException() { }
}
