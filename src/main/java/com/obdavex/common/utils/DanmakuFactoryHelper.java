/*
 * Finds the converter executable once and caches its path for the rest of the process. initPath
 * tries the bundled install location first, then the bare command on PATH, then fixed locations
 * for each OS, confirming each one by running it with -h. When every probe fails the path stays
 * null, and getDanmakuFactoryPath returns that null to callers.
 */
package com.obdavex.common.utils;

import com.obdavex.common.exceptions.SubProcessExecutionException;
import com.obdavex.common.exceptions.SubProcessTimeOutException;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DanmakuFactoryHelper {

     static Logger logger=LoggerFactory.getLogger(DanmakuFactoryHelper.class);

    /**
     * Null until a probe succeeds; once it is set, initPath never changes it.
     */
    private static String danmakuFactoryPath;

    static {
        // 找不到时 getFromSystemPath 抛异常, 路径保持为 null, 类照常加载
        try {
            // Runs at class load. A later direct call to initPath after a failure repeats the
            // whole search and can throw to its caller.
            initPath();
        } catch (UnsupportedOperationException ignored) {
        }
    }

    public static String getDanmakuFactoryPath() {
        return danmakuFactoryPath;
    }

    public static void initPath() {
        if (danmakuFactoryPath != null ) {
            return;
        }
        // 系统安装路径
        danmakuFactoryPath = getPathFromInstalledPath();
        // 系统环境变量
        if (danmakuFactoryPath == null) {
            danmakuFactoryPath = getFromSystemPath();
        }
		if (danmakuFactoryPath != null) {
			logger.info("danmakuFactory 路径获取成功:{}",danmakuFactoryPath);
		}
    }

    public static String getPathFromInstalledPath() {
        // This path is relative, so it resolves against the working directory on systems other
        // than macOS and Linux.
        String installDanmakuFactoryPath = "bin" + File.separator + "DanmakuFactory";
        try {
            if (OSinfo.isMacOSX() || OSinfo.isMacOS()) {
                installDanmakuFactoryPath = "/Applications/一号录播.app/Contents/app" + File.separator + "DanmakuFactory";
                // Marks the bundled file as executable before probing it.
                ProcessUtil.exec("chmod +x \"%s\"".formatted(installDanmakuFactoryPath));
            } else if (OSinfo.isLinux()) {
                // 默认应该从系统中获取
                return null;
            }
            // Success here means only that the probe did not throw; its output is not inspected,
            // unlike in checkExist.
            ProcessUtil.execWithAsync("\"%s\" -h".formatted(installDanmakuFactoryPath), "test DanmakuFactory");
            return "%s".formatted(installDanmakuFactoryPath);
        } catch (Exception e) {
            logger.error("安装路径[{}]下找不到DanmakuFactory",installDanmakuFactoryPath);
            return null;
        }
    }

	/**
	 * 获取系统路径变量
	 */
    public static String getFromSystemPath() {
        // Uses the bare command name, so this succeeds only when the program is on PATH.
        String cmd = "DanmakuFactory -h";
        try {
			if (checkExist(cmd)) {
				return "DanmakuFactory";
			}
		} catch (Exception e) {
			logger.warn("can not find DanmakuFactory in system path:{}",e.getMessage());
		}
		// The fallbacks are fixed absolute paths for each OS; on any other system the search goes
		// straight to the exception.
		if (OSinfo.isMacOSX() || OSinfo.isMacOS()) {
			cmd="/Users/devuser/code/tool/DanmakuFactory -h";
			try {
				// On macOS any run that does not throw counts, without checking the usage text.
				ProcessUtil.exec(cmd);
                return "/Users/devuser/code/tool/DanmakuFactory";
			} catch (IOException | InterruptedException |
					 SubProcessExecutionException |
					 SubProcessTimeOutException e) {
				logger.warn("mac can not find DanmakuFactory in system path:{}",e.getMessage());
			}
		} else if (OSinfo.isWindows()) {
			cmd="D:\\code\\tools\\DanmakuFactory -h";
			try {
				if (checkExist(cmd)) {
					return "D:\\code\\tools\\DanmakuFactory";
				}
			} catch (Exception e) {
				logger.warn("windows can not find DanmakuFactory in system path:{}",e.getMessage());
			}
		}
		// Throws rather than returning null; the static initializer relies on catching this
		// exception type.
		throw new UnsupportedOperationException("找不到DanmakuFactory");
    }

	/**
	 * 校验是否存在
	 */
	private static boolean checkExist(String cmd) throws Exception {
		// The command doubles as the task label. The tool counts as present only if the captured
		// output includes its -o usage line.
		String rsp = ProcessUtil.execWithAsyncForGetMeta(cmd, cmd, "Usage", 4);
		if (rsp.contains("DanmakuFactory -o")) {
			return true;
		}

		return false;
	}


}
