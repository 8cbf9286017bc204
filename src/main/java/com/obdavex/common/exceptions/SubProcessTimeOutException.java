/*
 * Checked marker exception with no message or cause; only its type carries meaning.
 */
package com.obdavex.common.exceptions;

public class SubProcessTimeOutException extends Exception{
}
