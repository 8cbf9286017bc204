/*
 * Cleans chunks of a download tool's console output and writes them line by line to the logger
 * named "m3u8", choosing the level from keywords in each line. logOutput strips ANSI escape
 * sequences, splits on newlines and drops blank lines. logLine then checks the error, warn and
 * debug keywords in that order and uses info otherwise.
 */
package com.obdavex.common.utils;

import cn.hutool.core.util.StrUtil;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * N_m3u8DL-RE 控制台输出解析工具类
 */
public class NM3u8DLLogHelper {

    private static final Logger M3U8_LOGGER = LoggerFactory.getLogger("m3u8");

    // 匹配ANSI转义序列的正则表达式，包括颜色和光标控制码
    private static final Pattern ANSI_PATTERN = Pattern.compile("\u001B\\[[?0-9;]*[a-zA-Z]");

    private NM3u8DLLogHelper() {
    }

    /**
     * 解析并打印 N_m3u8DL-RE 的控制台输出（过滤 ANSI 颜色码）
     *
     * @param taskName 任务名称（用于日志前缀）
     * @param chunk    原始输出块
     */
    public static void logOutput(String taskName, String chunk) {
        if (StrUtil.isBlank(chunk)) {
            return;
        }

        // 第一步：去除所有ANSI转义序列（包括颜色码、光标控制等）
        String clean = ANSI_PATTERN.matcher(chunk).replaceAll("");

        // 第二步：按行记录
        String[] lines = clean.split("\n");
        for (String line : lines) {
            // trim also removes the "\r" left by "\r\n" line ends.
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }

            // 写入日志
            logLine(taskName, line);
        }
    }

    /**
     * 按内容关键字匹配日志级别并输出
     */
    private static void logLine(String taskName, String line) {
        String upper = line.toUpperCase();

        // The check order settles overlaps, so a line with both "ERROR" and "WARN" is logged as an
        // error.
        if (isErrorLine(upper, line)) {
            M3U8_LOGGER.error("[{}] {}", taskName, line);
        } else if (isWarnLine(upper)) {
            M3U8_LOGGER.warn("[{}] {}", taskName, line);
        } else if (isDebugLine(upper)) {
            M3U8_LOGGER.debug("[{}] {}", taskName, line);
        } else {
            M3U8_LOGGER.info("[{}] {}", taskName, line);
        }
    }

    private static boolean isErrorLine(String upper, String line) {
        // Latin keywords are checked on the uppercased text, so "Exception" matches, while the
        // Chinese words are checked on the raw line.
        return upper.contains(" ERROR")
                || upper.contains("[ERROR]")
                || upper.contains(" EROR")
                || upper.contains("FATAL")
                || upper.contains("EXCEPTION")
                || line.contains("失败")
                || line.contains("错误");
    }

    private static boolean isWarnLine(String upper) {
        return upper.contains(" WARN") || upper.contains("[WARN");
    }

    private static boolean isDebugLine(String upper) {
        return upper.contains(" DEBUG") || upper.contains("[DEBUG");
    }


}
