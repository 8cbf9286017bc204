/*
 * Checked exception reporting a failed decryption, with an optional detail message.
 */
package com.obdavex.common.exceptions;

/**
 * 解密失败
 */
public class DecryptFailException extends Exception{

    public DecryptFailException() {
    }

    public DecryptFailException(String message) {
        super(message);
    }
}
