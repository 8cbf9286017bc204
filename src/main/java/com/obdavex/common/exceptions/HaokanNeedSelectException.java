package com.obdavex.common.exceptions;

/**
 * 好看视频，帐号视频和合集视频发现多个视频，需要选择其中一个作为下载
 */
public class HaokanNeedSelectException extends Exception {
}
