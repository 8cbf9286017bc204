/*
 * Converts between byte counts and human-readable size strings with 1024-based units.
 */
package com.obdavex.common.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.ReUtil;

import com.obdavex.common.enums.StorageUnitEnum;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Pattern;

public class UnitTransferUtil {

    public static String beautifyDownloadSize(int size) {
        // 定义单位转换常量
        int GB = 1024 * 1024 * 1024;
        // Because size is an int, at most about 2 GB reaches this method, and a negative size
        // fails all three tests and prints as e.g. "-5B".
        int MB = 1024 * 1024;
        int KB = 1024;

        // 使用 DecimalFormat 格式化浮点数到两位小数
        DecimalFormat df = new DecimalFormat("0.00");

        // Example: 1536 fails the GB and MB tests and becomes "1.50KB"; 1048576 becomes "1.00MB".
        String resultSize = "";

        // 根据大小转换为合适的单位
        if (size / GB >= 1) {
            // 如果大于等于 1 GB
            resultSize = df.format((float) size / GB) + "GB";
        } else if (size / MB >= 1) {
            // 如果大于等于 1 MB
            resultSize = df.format((float) size / MB) + "MB";
        } else if (size / KB >= 1) {
            // 如果大于等于 1 KB
            resultSize = df.format((float) size / KB) + "KB";
        } else {
            // 如果小于 1 KB，直接显示字节
            resultSize = size + "B";
        }

        return resultSize;
    }

    static Pattern unitPattern = Pattern.compile("([\\d.]+)([BbKkMmGgTt][Bb]?)");

    public static long strUnitTransferToByte(String strUnit) {
        // Only the first number-unit pair counts: for "1.5MB" the groups are ["1.5MB", "1.5",
        // "MB"], so 1.5 times the MB entry's toB is truncated to a long, and "512k" is upper-cased
        // to "K". No match returns -1, an unknown unit fails the Assert, and "1.2.3" passes the
        // regex but makes parseDouble throw.
        List<String> unitList = ReUtil.getAllGroups(unitPattern, strUnit);

        if (CollUtil.isEmpty(unitList) || unitList.size() < 3) {
            return -1;
        }

        String num = unitList.get(1);
        double d = Double.parseDouble(num);
        String unit = unitList.get(2);
        StorageUnitEnum storageUnitEnum = StorageUnitEnum.getMatchItem(unit.toUpperCase());
        Assert.notNull(storageUnitEnum, "can not find valid storage unit");
        double value = d * storageUnitEnum.toB;
        return (long) value;
    }
}
