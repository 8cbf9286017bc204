/*
 * Message kinds: recording start and stop, low disk, and inner_fail.
 */
package com.obdavex.common.enums;

public enum MessageTypeEnum {
    record_start, record_stop, disk_low, inner_fail
}
