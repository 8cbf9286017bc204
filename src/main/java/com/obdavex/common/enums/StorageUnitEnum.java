/*
 * Storage units with their byte multipliers, plus lookup of the unit named in a size string.
 */
package com.obdavex.common.enums;

import cn.hutool.core.util.ReUtil;

public enum StorageUnitEnum {
    K("KB",  "KB?", 1024),
    M("MB",  "MB?", 1024 * 1024),
    G("GB",  "GB?", 1024 * 1024 * 1024),
    /**
     * 1024L makes this long arithmetic; 1024^4 overflows int, while G's 1024^3 still fits.
     */
    T("TB",  "TB?", 1024L * 1024 * 1024 * 1024),
    B("B","B", 1),

    ;

    public final String desc;
    public final String pattern;
    public final long toB;

    StorageUnitEnum(String desc, String pattern, long toB) {
        this.desc = desc;
        this.pattern = pattern;
        this.toB = toB;
    }

    /**
     * The first match in declaration order wins, so "1.5MB" gives M. B comes last, so "KB" gives K
     * instead of B.
     */
    public static StorageUnitEnum getMatchItem(String unit) {
        for (StorageUnitEnum storageUnitEnum : StorageUnitEnum.values()) {
            if (ReUtil.contains(storageUnitEnum.pattern,unit)) {
                return storageUnitEnum;
            }
        }
        return null;
    }


}
