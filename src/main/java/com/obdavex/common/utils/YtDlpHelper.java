/*
 * Locates a runnable yt-dlp once and caches its command path in a static field. It tries a bundled
 * copy first (working directory on Windows, a fixed application directory elsewhere), then plain
 * "yt-dlp" on PATH, then one fixed location for macOS or Windows. A candidate counts when running
 * it with -h prints "Usage: yt-dlp", except the macOS fallback, which only needs the command to
 * run.
 */
package com.obdavex.common.utils;

import com.obdavex.common.exceptions.SubProcessExecutionException;
import com.obdavex.common.exceptions.SubProcessTimeOutException;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YtDlpHelper {


    static Logger logger = LoggerFactory.getLogger(YtDlpHelper.class);


    private static String ytDlpPath;


    static {
        // If no lookup succeeds, getYtDlpFromSystemPath throws; the path stays null so the class
        // still loads, exist() is false and getYtDlpPath tries again.
        try {
            initYtDlpPath();
        } catch (UnsupportedOperationException ignored) {
        }
    }

    /**
     * Retries the lookup when the static initializer found nothing, so this may throw
     * UnsupportedOperationException rather than return null.
     */
    public static String getYtDlpPath() {
        if (ytDlpPath == null) {
            initYtDlpPath();
        }
        return ytDlpPath;
    }

    /**
     * Reads the cached path only and never starts a lookup.
     */
    public static boolean exist(){
        return ytDlpPath != null;
    }

    public static void initYtDlpPath() {
        if (ytDlpPath != null) {
            return;
        }

        // The bundled copy wins over PATH; the log below is reached only with a non-null path,
        // because getYtDlpFromSystemPath returns one or throws.
        ytDlpPath = getYtDlpPathFromInstalledPath();
        if (ytDlpPath == null) {
            ytDlpPath = getYtDlpFromSystemPath();
        }
        logger.info("yt-dlp 路径获取成功:{}", ytDlpPath);
    }

    public static String getYtDlpPathFromInstalledPath() {
        String installYtDlpPath = System.getProperty("user.dir") + File.separator + "yt-dlp";

        try {
            if (!OSinfo.isWindows()) {
                installYtDlpPath = "/Applications/kedou.app/Contents/app" + File.separator + "yt-dlp";
                // chmod runs through ProcessUtil.exec with its 30-second limit, and any failure
                // there or in the check lands in the catch and yields null.
                ProcessUtil.exec("chmod +x \"%s\"".formatted(installYtDlpPath));

                String installdenoPath = "/Applications/kedou.app/Contents/app" + File.separator + "deno";
                ProcessUtil.exec("chmod +x \"%s\"".formatted(installdenoPath));
            }

            //测试执行, 失败的话抛出异常
            if (!checkExist(installYtDlpPath + " -h")) {
                return null;
            }
        } catch (Exception e) {
            logger.error("安装路径[{}]下找不到yt-dlp", installYtDlpPath);
            return null;
        }

        return installYtDlpPath;
    }


    public static String getYtDlpFromSystemPath() {
        String cmd = "yt-dlp -h";
        try {
            if (!checkExist(cmd)) {
                // 没有 usage 输出也算找不到, 走下面的 mac/windows 路径
                throw new SubProcessExecutionException("yt-dlp -h 输出中没有 Usage: yt-dlp");
            }

            return "yt-dlp";
        } catch (IOException | InterruptedException | SubProcessExecutionException e) {
            logger.warn("can not find yt-dlp in system path:{}", e.getMessage());

            //mac平台, 尝试从/opt/homebrew/bin/yt-dlp
            if (OSinfo.isMacOSX() || OSinfo.isMacOS()) {
                cmd = "/opt/homebrew/bin/yt-dlp -h";
                try {
                    // This candidate is accepted whenever exec returns, without looking for the
                    // usage text.
                    ProcessUtil.exec(cmd);
                    return "/opt/homebrew/bin/yt-dlp";
                } catch (IOException | InterruptedException | SubProcessExecutionException | SubProcessTimeOutException ex) {
                    logger.warn("mac can not find yt-dlp in system path:{}", ex.getMessage());
                }
            } else if (OSinfo.isWindows()) {
                cmd = "D:\\code\\tools\\yt-dlp -h";
                try {
                    if (checkExist(cmd)) {
                        return "D:\\code\\tools\\yt-dlp";
                    }
                } catch (IOException | InterruptedException | SubProcessExecutionException ex) {
                    logger.warn("windows can not find yt-dlp in system path:{}", ex.getMessage());
                }
            }

        }
        // Also reached on systems that are neither macOS nor Windows, and when the Windows
        // fallback runs but fails checkExist.
        throw new UnsupportedOperationException("找不到yt-dlp");
    }


    private static boolean checkExist(String cmd) throws SubProcessExecutionException, IOException, InterruptedException {
        // runCmd throws on a nonzero exit, so true needs a zero exit plus the usage text, and
        // false means the command ran but printed something else.
        String rsp = ProcessUtil.runCmd(cmd);
        if (rsp.contains("Usage: yt-dlp")) {
            return true;
        }
        return false;
    }
}
