/*
 * Unchecked exception for video merge failures, with an optional detail message.
 */
package com.obdavex.common.exceptions;

public class VideoMergeException extends RuntimeException {
    public VideoMergeException() {
    }

    public VideoMergeException(String message) {
        super(message);
    }
}
