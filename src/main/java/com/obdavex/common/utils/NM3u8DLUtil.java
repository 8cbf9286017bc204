/*
 * Locates the executable of a command-line download tool and caches its path in a static field.
 * The static initializer runs initNM3u8DLPath, which tries the install location first and then the
 * system PATH. It throws RuntimeException when neither works, so a failure shows up as
 * ExceptionInInitializerError on the first use of the class. getNM3u8DLPath repeats the lookup
 * only while the field is null. A location counts as found when running it with "--version"
 * through ProcessUtil.exec does not throw.
 */
package com.obdavex.common.utils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NM3u8DLUtil {
    private static final Logger logger = LoggerFactory.getLogger(NM3u8DLUtil.class);

    private static String nm3u8dlPath;

    static {
        initNM3u8DLPath();
    }

    public static String getNM3u8DLPath() {
        if (nm3u8dlPath == null) {
            initNM3u8DLPath();
        }
        return nm3u8dlPath;
    }
    public static void initNM3u8DLPath() {
        nm3u8dlPath= getDlPathFromInstalledPath();
        if (nm3u8dlPath != null) {
            return;
        }
        nm3u8dlPath = getNM3u8DLFromSystemPath();
        if (nm3u8dlPath == null) {
            throw new RuntimeException("can not find N_m3u8DL-RE");
        }
    }


    /**
     * 从安装目录获取路径
     *
     * @return 安装路径
     */
    public static String getDlPathFromInstalledPath() {
        String installNm3u8dlPath = System.getProperty("user.dir") + File.separator + "N_m3u8DL-RE";
        try {
            // On anything but Windows the install path is replaced by a fixed application-bundle
            // path and made executable with chmod before the version check.
            if (!OSinfo.isWindows()) {
                // 非Windows环境，使用macOS应用包内的路径
                installNm3u8dlPath = "/Applications/kedou.app/Contents/app" + File.separator + "N_m3u8DL-RE";
                // 添加执行权限
                ProcessUtil.exec("chmod +x \"%s\"".formatted(installNm3u8dlPath));
            }
            ProcessUtil.exec("\"%s\" --version".formatted(installNm3u8dlPath));
            return installNm3u8dlPath;
        } catch (Exception e) {
            logger.error("安装路径[{}]下找不到N_m3u8DL-RE", installNm3u8dlPath);
            return null;
        }
    }

    /**
     * 从扩展目录获取路径
     *
     * @return 扩展目录路径
     */
    public static String getNM3u8DLPathFromExtDir() {
        String dir = FileUtil.getAbsolutePath(System.getProperty("user.dir"), "ext");
        File dirFile = new File(dir);
        // Returns the first entry in the ext directory whose name starts with "N_m3u8DL" or
        // matches the executable name in any case. When several match, the order from listFiles
        // decides.
        if (dirFile.exists() && !dirFile.isFile()) {
            File[] files = dirFile.listFiles();
            if (files == null) {
                return null;
            }
            for (File file : files) {
                String name = file.getName();
                if (name.equalsIgnoreCase("N_m3u8DL-RE") || name.equalsIgnoreCase("N_m3u8DL-RE.exe") || name.startsWith("N_m3u8DL")) {
                    logger.debug("find N_m3u8DL-RE in [{}]", file.getAbsolutePath());
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * 从系统路径获取
     *
     * @return 系统路径
     */
    public static String getNM3u8DLFromSystemPath() {
        //执行命令 检测版本
        String cmd = OSinfo.isWindows() ? "N_m3u8DL-RE.exe --version" : "N_m3u8DL-RE --version";
        try {
            ProcessUtil.exec(cmd);
            // Returns the bare command name, so the OS resolves it through PATH at run time.
            return OSinfo.isWindows() ? "N_m3u8DL-RE.exe" : "N_m3u8DL-RE";
        } catch (Exception e) {
            logger.warn("can not find N_m3u8DL-RE in system path: {}", e.getMessage());
            return null;
        }
    }
}
