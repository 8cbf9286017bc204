/*
 * Joins the toString values of the items with the delimiter, skipping nulls and empty strings; for
 * example ":", "a", null, "", 3 gives "a:3".
 */
package com.obdavex.common.utils;

import cn.hutool.core.util.StrUtil;

import java.util.StringJoiner;

public class KeyUtil {

    // 构建key
    public static String constructKey(String delimiter, Object... item) {
        StringJoiner stringJoiner = new StringJoiner(delimiter);
        for (Object o : item) {
            if (o == null || StrUtil.isEmpty(o.toString())) {
               continue;
            }
            stringJoiner.add(o.toString());

        }
        return stringJoiner.toString();
    }
}
