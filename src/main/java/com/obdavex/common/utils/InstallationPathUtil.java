package com.obdavex.common.utils;

import java.io.File;
import java.net.URL;
import java.security.CodeSource;

/**
 * Resolves the directory one level above where this class was loaded from, which is the install
 * root when the JAR sits in lib.
 */
public class InstallationPathUtil {

    /**
     * 获取程序的安装目录（lib的上级目录）。
     * 支持从 JAR 包或 IDE 运行。
     * @return 安装目录的绝对路径字符串，失败时返回 null
     */
    public static String getInstallationDirectory() {
        try {
            // 1. 获取 Class 文件所在代码源的 URL
            CodeSource codeSource = InstallationPathUtil.class.getProtectionDomain().getCodeSource();
            // CodeSource can be null for some class loaders; the working directory is then
            // returned, which need not be the install directory.
            if (codeSource == null) {
                // 如果 CodeSource 为 null（某些特殊类加载器情况），尝试从系统属性获取
                System.err.println("CodeSource 为 null，回退到 user.dir");
                return System.getProperty("user.dir");
            }

            URL location = codeSource.getLocation();
            // 2. 将 URL 转换为 File 对象
            File codeFile = new File(location.toURI());

            // Both branches leave installDir one level below the result: D:\app\lib\app.jar gives
            // D:\app, and D:\project\target\classes gives D:\project\target.
            File installDir;
            // 3. 判断运行方式
            if (codeFile.isFile()) {
                // 情况一：从 JAR 文件运行
                // codeFile 是 JAR 文件本身（例如 D:\app\lib\app.jar）
                // 获取 JAR 文件所在的目录（即 lib 目录）
                File libDir = codeFile.getParentFile();
                installDir = libDir;
            } else {
                // 情况二：从 IDE 或 IDE Exploded 运行
                // codeFile 是包含 Class 文件的目录（例如 D:\project\target\classes）
                File classesDir = codeFile;
                installDir = classesDir;
            }

            // 安装目录是上述目录的上一级目录
            return installDir.getParentFile().getAbsolutePath();

        } catch (Exception e) {
            // Every failure, including a NullPointerException when the directory has no parent,
            // ends in a null return.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取安装目录下指定相对路径的文件绝对路径。
     * @param fileName 相对于安装目录的文件名或路径，例如 "data.cbox" 或 "config/settings.ini"
     * @return 完整的文件绝对路径
     */
    public static String getFilePathInInstallation(String fileName) {
        String installDir = getInstallationDirectory();
        // Null is passed through when the install directory cannot be determined.
        if (installDir != null) {
            File file = new File(installDir, fileName);
            return file.getAbsolutePath();
        }
        return null;
    }

    // 测试
    public static void main(String[] args) {
        String installPath = getInstallationDirectory();
        System.out.println("程序安装目录: " + installPath);

        String cboxPath = getFilePathInInstallation("data.cbox");
        if (cboxPath != null) {
            System.out.println("cbox 文件绝对路径: " + cboxPath);
            File cboxFile = new File(cboxPath);
            if (cboxFile.exists()) {
                System.out.println("文件存在，大小: " + cboxFile.length() + " 字节");
            } else {
                System.out.println("文件不存在，将在下次运行时创建？");
            }
        } else {
            System.err.println("无法确定 cbox 文件路径！");
        }
    }
}
