/*
 * Adds or removes a per-user Windows startup entry by running the reg command against the current
 * user's Run key, with the value name fixed by appName. Both methods wait for the command and
 * print the outcome to standard output.
 */
package com.obdavex.common.utils;

import java.io.IOException;

public class AutoStartWindows {

    static String appName = "OneRecord";

    public static void setAutoStart() {
        String currentDir = System.getProperty("user.dir");
        // The entry points at the executable in the process's working directory, as read at the
        // moment of the call.
        String appPath = currentDir + "\\OneRecord.exe";
        try {
            // 构造 Windows 注册表命令
            String command = "reg add HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run /v " + appName + " /t REG_SZ /d \"" + appPath + "\" /f";
            // 执行命令
            Process process = Runtime.getRuntime().exec(command);
            // 等待命令执行完成
            int exitCode = process.waitFor();
            // A zero exit code from reg means the value was written; /f overwrites an existing
            // value without prompting.
            if (exitCode == 0) {
                System.out.println("开机自启动设置成功！");
            } else {
                System.out.println("开机自启动设置失败！");
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void resetAutoStart() {
        try {
            // 构造 Windows 注册表命令
            String command = "reg delete HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run /v " + appName + " /f";
            // 执行命令
            Process process = Runtime.getRuntime().exec(command);
            // 等待命令执行完成
            int exitCode = process.waitFor();
            // /f skips the confirmation prompt; reg also exits nonzero when no such value exists.
            if (exitCode == 0) {
                System.out.println("开机自启动项删除成功！");
            } else {
                System.out.println("开机自启动项删除失败！");
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
