/*
 * Two independent sanitizers that turn arbitrary text into a usable file name. formatFilename
 * replaces characters depending on the target OS, collapses control and whitespace runs, prefixes
 * Windows device names, and truncates to the caller's limit, trying to keep a short extension.
 * filterFilename works as a whitelist: it deletes every character outside letters, digits, CJK and
 * kana ranges, underscore, hyphen and dot, then caps the length at 255. Both return a fixed
 * default name when the input is null or empty, or when nothing is left after filtering.
 */
package com.obdavex.common.utils;

import java.util.regex.Pattern;

public class FilenameFormatter {

    /**
     * 将文件名格式化为合法的文件名
     * @param originalName 原始文件名
     * @param isWindows 是否为Windows系统
     * @param maxLength 最大长度限制
     * @return 格式化后的合法文件名
     */
    public static String formatFilename(String originalName, boolean isWindows, int maxLength) {
        if (originalName == null || originalName.isEmpty()) {
            return isWindows ? "unnamed" : "未命名";
        }

        String filtered;

        if (isWindows) {
            // Windows: 替换不安全字符（含 & 与点号）
            filtered = originalName.replaceAll("[\\\\/:*?\"<>|%\\^\\.&]", "_");
        } else {
            // Unix/Linux/macOS: 将括号替换为全角版
            originalName = originalName.replace("(", "（");
            originalName = originalName.replace(")", "）");

            filtered = originalName.replaceAll("[&/:%\\.\\^]", "_");
        }

        // 处理控制字符和空白字符
        filtered = filtered.replaceAll("[\\p{Cntrl}\\p{Space}]+", "_");

        // 去除首尾空白及前导的点
        filtered = filtered.trim();
        while (filtered.startsWith(".")) {
            filtered = filtered.substring(1);
        }

        // 处理Windows保留名称
        if (isWindows) {
            String upper = filtered.toUpperCase();
            // Compared on an upper-case copy, so "con" and "Con" match too; "COM10" does not, and
            // a match becomes "_con".
            if (upper.matches("(CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9])(\\..*)?")) {
                filtered = "_" + filtered;
            }
        }

        // 限制长度
        if (filtered.length() > maxLength) {
            // 如果有文件扩展名，则尝试保留它
            int lastDot = filtered.lastIndexOf('.');
            // The extension is kept only if the dot is not the first character and the suffix, dot
            // included, is at most 12 chars. Example: maxLength 10, "abcdefghijkl.mp4" -> ext
            // ".mp4", remaining 6 -> "abcdef.mp4".
            if (lastDot > 0 && filtered.length() - lastDot <= 12) {
                String ext = filtered.substring(lastDot);
                String name = filtered.substring(0, lastDot);
                int remaining = maxLength - ext.length();
                if (remaining > 0) {
                    filtered = name.substring(0, remaining) + ext;
                } else {
                    // remaining <= 0 means the extension alone is at least maxLength long, so only
                    // its first maxLength chars are kept.
                    filtered = ext.substring(0, maxLength);
                }
            } else {
                filtered = filtered.substring(0, maxLength);
            }
        }

        // 最后检查，如果结果为空
        if (filtered.isEmpty()) {
            // Also reached when maxLength is 0, since truncation empties the string.
            return isWindows ? "unnamed" : "未命名";
        }

        return filtered;
    }

    /**
     * 保留中文、英文、数字等字符，移除其他可能不安全的字符
     * @param filename 要过滤的文件名
     * @return 安全的文件名
     */
    public static String filterFilename(String filename) {
        if (filename == null || filename.isEmpty()) {
            return "unnamed";
        }

        // 允许的字符: 字母、数字、中文、日文、下划线、连字符、点号
        Pattern allowedPattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5\\u3040-\\u309F\\u30A0-\\u30FF\\u31F0-\\u31FF_\\-.]");

        // 替换不安全字符
        String filtered = allowedPattern.matcher(filename).replaceAll("");

        // 处理Windows保留名称
        filtered = handleReservedNames(filtered);

        // 去除前导和尾随的点和空格
        filtered = filtered.trim().replaceAll("^\\.+|\\.+$", "");

        // 如果过滤后为空，使用默认名称
        if (filtered.isEmpty()) {
            return "unnamed";
        }

        // 限制长度为255个字符
        if (filtered.length() > 255) {
            // A hard cut at 255 UTF-16 chars, with no attempt to keep the extension.
            filtered = filtered.substring(0, 255);
        }

        return filtered;
    }

    /**
     * 处理Windows保留名称
     */
    private static String handleReservedNames(String filename) {
        String[] reservedNames = {
                "CON", "PRN", "AUX", "NUL",
                "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9",
                "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9"
        };

        // 提取文件名(第一个点之前的部分，不含全部扩展名)进行检查
        String namePart = filename;
        int dotIndex = filename.indexOf('.');
        // dotIndex 0 leaves the full name for the comparison, so ".con" is not treated as
        // reserved.
        if (dotIndex > 0) {
            namePart = filename.substring(0, dotIndex);
        }

        // 检查是否为保留名称
        for (String reserved : reservedNames) {
            if (namePart.equalsIgnoreCase(reserved)) {
                return filename + "_";
            }
        }

        return filename;
    }
}
