/*
 * Checked exception reporting a failed download; callers must catch or declare it.
 */
package com.obdavex.common.exceptions;

/**
 * 下载失败
 */
public class DownloadFailException extends Exception{

    public DownloadFailException() {
    }

    public DownloadFailException(String message) {
        super(message);
    }
}
