package com.obdavex.common.exceptions;

/**
 * 快手直播有多种码率，需要选择其中一个作为下载的
 */
public class KuaishouLiveNeedSelectException extends Exception {
}
