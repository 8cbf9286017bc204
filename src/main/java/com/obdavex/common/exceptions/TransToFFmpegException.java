package com.obdavex.common.exceptions;

/**
 *  需要用 ffmpeg 直接转换
 */
public class TransToFFmpegException extends Exception {
}
