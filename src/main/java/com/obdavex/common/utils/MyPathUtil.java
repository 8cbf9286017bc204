/*
 * Checks that a whole path string uses only allowed characters: a wide set including CJK
 * ideographs and 【】, or a narrower temporary set without dots.
 */
package com.obdavex.common.utils;

public class MyPathUtil {
    private static final String REGEX = "^[\\u4e00-\\u9fa5_a-zA-Z0-9\\/\\\\:~\\.\\-\\_【】]+$";
    private static final String TEMP_REGEX = "^[~a-zA-Z0-9\\/\\\\:_\\-]+$";


    public static boolean isValidPath(String filePath) {
        return filePath.matches(REGEX);
    }

    public static boolean isTempValidPath(String filePath) {
        return filePath.matches(TEMP_REGEX);
    }

}
