package com.obdavex.common.exceptions;

/**
 * 此域名不支持
 */
public class HostNotSupportException extends Exception {
}
