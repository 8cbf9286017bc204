/*
 * Extension choices for saved downloads: def plus four container formats.
 */
package com.obdavex.common.enums;

public enum DownloadSaveExtSelectEnum {
    def,
    flv,
    ts,
    mp4,
    mov
}
