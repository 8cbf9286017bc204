package com.obdavex.common.exceptions;

/**
 *  命中指定的错误类型的模式
 */
public class TriggerFailPatternException extends Exception{
}
