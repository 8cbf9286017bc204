package com.obdavex.common.exceptions;

/**
 * 无法寻找到码率和时长
 */
public class CanNotfindLengthException extends Exception {
}
