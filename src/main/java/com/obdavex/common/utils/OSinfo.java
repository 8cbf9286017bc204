/*
 * Classifies the current OS from the os.name property, read once and lowercased with Locale.ROOT.
 * A missing property gives an empty name, so every check returns false.
 */
package com.obdavex.common.utils;

import java.util.Locale;

/**
 * 当前操作系统
 */
public class OSinfo {

    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    public static boolean isWindows() {
        return OS.contains("windows");
    }

    public static boolean isMacOS() {
        // isMacOS and isMacOSX differ only on "os x", so at most one of them is true.
        return OS.contains("mac") && !OS.contains("os x");
    }

    public static boolean isMacOSX() {
        return OS.contains("mac") && OS.contains("os x");
    }

    public static boolean isLinux() {
        return OS.contains("linux");
    }
}
