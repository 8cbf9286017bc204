/*
 * Sends console text shaped like N_m3u8DL-RE output through NM3u8DLLogHelper.logOutput and checks
 * the slf4j level and prefix of each line. It does this by catching what the simple logger writes
 * to System.err while the call runs.
 */
package com.obdavex.common.utils;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 14: N_m3u8DL-RE output to the "m3u8" log (slf4j-simple writes to System.err).
 */
class NM3u8DLLogHelperTest {

    static {
        // The property is set in a static block, before the test logs anything, so the m3u8 logger
        // is built with debug enabled; the expected [DEBUG] line depends on it.
        System.setProperty("org.slf4j.simpleLogger.log.m3u8", "debug");
    }

    @Test
    void logOutputPicksLevels() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is swapped only for the call and restored in finally, so later tests write to
        // the real stderr.
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            NM3u8DLLogHelper.logOutput("t", "\u001B[1;32m12:00:01 INFO\u001B[0m 开始下载\r\n12:00:02 WARN : 重试\n  \n"
                    + "12:00:03 WARN 片段下载失败\n[DEBUG] 解析\n12:00:04 ERROR : x");
            // Whitespace alone must log nothing.
            NM3u8DLLogHelper.logOutput("t", " \n");
        } finally {
            System.setErr(err);
        }
        // only this logger's lines, without the thread name
        String log = out.toString(StandardCharsets.UTF_8).lines().filter(l -> l.contains(" m3u8 - "))
                .map(l -> l.replaceFirst("^\\[main\\] ", "") + "\n").collect(Collectors.joining());
        // ANSI colour codes are stripped, \r\n ends a line just as \n does, and blank lines are
        // skipped. Each line gets the "[t]" tag and a level taken from its text, except the second
        // WARN line, which is raised to ERROR by its message.
        assertEquals("INFO m3u8 - [t] 12:00:01 INFO 开始下载\nWARN m3u8 - [t] 12:00:02 WARN : 重试\n"
                + "ERROR m3u8 - [t] 12:00:03 WARN 片段下载失败\nDEBUG m3u8 - [t] [DEBUG] 解析\nERROR m3u8 - [t] 12:00:04 ERROR : x\n",
                log);
    }
}
