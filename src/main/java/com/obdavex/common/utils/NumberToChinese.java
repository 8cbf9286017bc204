/*
 * Spells a non-negative int in Chinese numerals from the highest digit down, pairing each non-zero
 * digit with the unit for its position and adding "零" and "万" only where needed. Only 0 to
 * 999,999,999 fit the unit table, since a tenth digit has position 9, past its end. A leading "-"
 * gives digit -1, which indexes outside CHINESE_NUMBERS. main prints a fixed list of sample
 * conversions.
 */
package com.obdavex.common.utils;

public class NumberToChinese {
    // 中文数字
    private static final String[] CHINESE_NUMBERS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    // 中文单位
    private static final String[] CHINESE_UNITS = {"", "十", "百", "千", "万", "十", "百", "千", "亿"};
    // 数字转中文的方法
    public static String convertToChinese(int number) {
        if (number == 0) {
            return CHINESE_NUMBERS[0];
        }
        // 将数字转换为字符串
        String strNumber = String.valueOf(number);
        StringBuilder result = new StringBuilder();

        // 遍历数字的每一位
        for (int i = 0; i < strNumber.length(); i++) {
            int digit = Character.getNumericValue(strNumber.charAt(i));
            // The position counts from the right starting at 0 and indexes CHINESE_UNITS, so the
            // units repeat every four places.
            int position = strNumber.length() - i - 1;

            // "零" is written only before a non-zero digit, so zero runs collapse and trailing
            // zeros add nothing: 1001 gives "一千零一". A zero in the 万 place ends the 万 group
            // and is not read: 2301234 gives "二百三十万一千二百三十四".
            if (digit == 0) {
                // 处理零的情况
                if (position != 4 && i < strNumber.length() - 1 && Character.getNumericValue(strNumber.charAt(i + 1)) != 0) {
                    result.append(CHINESE_NUMBERS[digit]);
                }
                // 只在万和亿位添加单位
                if (position == 4) {
                    // 十万至千万位全为零时不补"万"
                    boolean hasWan = false;
                    // Checks up to three digits before the 万 place, from 十万 to 千万. For 100000000
                    // all of them are zero, so no "万" is added and the result is "一亿".
                    for (int j = Math.max(0, i - 3); j < i; j++) {
                        if (strNumber.charAt(j) != '0') {
                            hasWan = true;
                        }
                    }
                    if (hasWan) {
                        result.append(CHINESE_UNITS[position]);
                    }
                } else if (position == 8) {
                    result.append(CHINESE_UNITS[position]);
                }
            } else {
                // 处理非零的情况
                if (digit == 1 && position % 4 == 1 && i == 0) {
                    // 首位为1且位于十位或十万位时省略"一"
                } else {
                    result.append(CHINESE_NUMBERS[digit]);
                }
                // A non-zero digit always gets its unit. 10 gives "十", while 110 gives "一百一十"
                // because its second 1 is not the first digit.
                result.append(CHINESE_UNITS[position]);
            }
        }

        return result.toString();
    }

    // 主方法用于测试
    public static void main(String[] args) {
        int[] testNumbers = {0, 1, 10, 11, 20, 99, 100, 101, 110, 111, 1000, 1001, 1010, 1111, 10000, 10001, 10010, 10100, 11000, 11111, 100000, 1000000, 10000000, 100000000, 123456789};
        for (int num : testNumbers) {
            System.out.println(num + " -> " + convertToChinese(num));
        }
    }
}
