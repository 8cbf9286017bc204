package com.obdavex.common.exceptions;

/**
 * 付费视频
 */
public class ChargeVideoException extends Exception {
}
