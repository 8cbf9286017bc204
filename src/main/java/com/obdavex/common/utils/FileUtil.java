/*
 * File helpers shared by the downloader: joining a directory and a file name with one separator,
 * existence checks and deletes, temp and download locations, concatenating segment files into one
 * target, making names fit for the file system, and filling a file-name template from video data.
 * Every method is static. The shared state is the logger, the compiled pattern and the length
 * limits, and none of them changes after class load. Merging always deletes the target first and
 * then appends the parts in list order.
 */
package com.obdavex.common.utils;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.digest.MD5;

import com.obdavex.common.enums.VideoHostEnum;
import com.obdavex.common.model.VideoInfo;
import com.obdavex.common.model.VideoInfoItem;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.Writer;
import java.nio.file.FileSystems;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {
    static Logger logger = LoggerFactory.getLogger(FileUtil.class);

    /**
     * Matches ASCII and full-width question marks, commas, periods and colons, plus 、, the
     * vertical bar, both slashes, the asterisk, angle and book-title brackets, space, newline and
     * tab.
     */
    public static Pattern delSpecialCharPattern = Pattern.compile("[?？,，.。\\|:：、\\\\\\/*《》<> \n\t]");


    /**
     * Joins dir and filename through the two normalizers, so "/tmp" and "/a.mp4" become
     * "/tmp/a.mp4". Returns false when nothing is there and true for a regular file. Any other
     * existing entry, such as a directory, throws IllegalArgumentException instead of returning.
     */
    public static boolean checkPathExist(String dir, String filename) {
        String path  = getStandardDirName(dir) + getStandardFileName(filename);
         File file = new File(path);
         if (!file.exists()){
             return false;
         }
         if (!file.isFile()){
             throw new IllegalArgumentException(String.format("名称[%s]已经是文件夹",file));
         }
        return true;
    }


    /**
     * Does nothing when the file is absent; the shared check throws if the name is a directory.
     */
    public static void deleteFile(String dir, String filename) {
        if (!checkPathExist(dir,filename)){
            return;
        }
        String path  = getStandardDirName(dir) + getStandardFileName(filename);
        File file = new File(path);
        if (!file.isFile()){
            throw new IllegalArgumentException(String.format("名称[%s]是文件夹,不能删除",file));
        }
        file.delete();
    }
    public static long getFileSize(String dir, String filename) {
        String path  = FileUtil.getAbsolutePath(dir,filename);
        File file = new File(path);
        // File.length gives 0 for a missing file, so a missing file and an empty file look the
        // same here.
        return file.length();
    }

    /**
     * Adds the platform separator only when it is missing, so repeated calls give the same result;
     * null stays null.
     */
    public static String getStandardDirName(String dir) {
        if (dir==null){
            return null;
        }
        if (!dir.endsWith(File.separator)){
            return dir + File.separator;
        }
        return dir;
    }

    public static String getStandardFileName(String fileName) {
        if (fileName==null){
            return null;
        }
        // Removes just one leading separator, so "//a" becomes "/a".
        if (fileName.startsWith(File.separator)){
            return fileName.substring(1);
        }
        return fileName;
    }

    public static String getAbsolutePath(String dir,String filename){
        return getStandardDirName(dir) + getStandardFileName(filename);
    }

    /**
     * 打开本地目录
     *
     * @param filePath
     * @throws IOException
     */
    public static void openWindowsFile(String filePath) throws IOException {
        // On Windows, Explorer opens with the file selected. On macOS the folder opens, or the
        // file's parent when given a file. On other systems nothing happens.
        if (OSinfo.isWindows()) {
            File file = new File(filePath);
            Runtime.getRuntime().exec("rundll32 SHELL32.DLL,ShellExec_RunDLL Explorer.exe /select," + file.getAbsolutePath());
        } else if (OSinfo.isMacOS() || OSinfo.isMacOSX()) {
            File file = new File(filePath);
            if (file.isFile()){
                file = file.getParentFile();
            }
            Desktop.getDesktop().open(file);
         }
    }

    //处理字符
    public static String replaceMatchChar(String regex,String appendStr, String content) {
        // Puts appendStr in front of every regex match; with regex "[()]" and a backslash as
        // appendStr, "a(b)" becomes "a\(b\)". quoteReplacement stops a backslash or dollar sign in
        // appendStr or in the match from being read as replacement syntax.
        Pattern pattern = Pattern.compile(regex);
        // 获取 matcher 对象
        Matcher matcher = pattern.matcher(content);
        // 每处匹配只前插一次 appendStr，相同文本重复出现时不会叠加
        StringBuffer sb = new StringBuffer();
        while (matcher.find())
        {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(appendStr + matcher.group()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }


    public static String getTempDir() {
        return System.getProperty("java.io.tmpdir");
    }

    public static String getProjectTempDir() {
        // Returns the project folder under the system temp directory, with no trailing separator,
        // and creates only that last level if it is missing.
        String tmpDir = FileUtil.getTempDir();
        if (!tmpDir.endsWith(File.separator)){
            tmpDir = tmpDir + File.separator;
        }
        String tempDir = tmpDir + getProjectName();
        File file = new File(tempDir);
        if (!file.exists()){
            file.mkdir();
        }
        return tempDir;
    }

    public static String getProjectName() {
        return "obdavex_downloader";
    }

    //写入文本
    public static void writeFile(String filePath, String content) throws IOException {
        File file = new File(filePath);
        // false means any existing file is truncated and overwritten; FileWriter encodes with the
        // default charset.
        try (Writer writer = new FileWriter(file, false)) {
            writer.write(content);
            writer.flush();
        }
    }

    public static String getUserDir() {
        return System.getProperty("user.home");
    }

    public static String getDownloadPath() {
        return getAbsolutePath(getUserDir(),"Downloads");
    }

    public static void sureDirCreated(String dir) {
        File d = new File(dir);
        if (!d.exists()){
            // Hutool's mkdir also creates missing parent directories.
            cn.hutool.core.io.FileUtil.mkdir(d);
        }
    }

    /*
        删除文件
     */
    public static void deleteFile(String destFilePath) {
        deleteFile(new File(destFilePath));
    }
    /**
     * 删除文件
     *
     * @param destFilePath
     */
    public static void deleteFile(File destFilePath) {
        // Stays silent when the file is absent or the delete fails; only a successful delete is
        // logged, at debug level.
        if (destFilePath.exists()) {
            if (destFilePath.delete()) {
                logger.debug("delete exist file[{}]", destFilePath.getName());
            }
        }
    }
    /*
        获取文件md5值
     */
    public static String getFileMd5Value(File file) {
        MD5 md5 = MD5.create();
        // digestHex16 yields Hutool's 16-character short hex form of the MD5, not the full 32
        // characters.
        return md5.digestHex16(file);
    }


    /**
     * 合并文件
     * @param destFile
     * @param fileList
     * @throws IOException
     */
    public static void mergeFiles(String destFile, List<File> fileList) throws IOException {
        // The String form goes to mergeFilesV2, not to the File overload below.
        mergeFilesV2(new File(destFile), fileList);
    }

    /**
     * Chains all parts into one SequenceInputStream, so every input file is opened before any byte
     * is copied. The parts land in list order in a target that was just deleted.
     */
    public static void mergeFiles(File destFile, List<File> fileList) throws IOException {
        deleteFile(destFile);
        OutputStream outputStream = new FileOutputStream(destFile, true);
        //用于保存 文件流
        Vector<InputStream> inputStreamVector = new Vector<>();
        try {
            //读取每个文件数据流
            for (File file : fileList) {
                InputStream inputStream = new FileInputStream(file);
                inputStreamVector.add(inputStream);
            }
            SequenceInputStream sequenceInputStream = new SequenceInputStream(inputStreamVector.elements());
            byte[] bytes = new byte[1024 * 1024 ];
            int len = 0;
            //每次读取的buf长度
            while ((len = sequenceInputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, len);
            }
        } finally {
            // 出错时已打开的分段文件也要关闭
            inputStreamVector.forEach(IoUtil::close);
            outputStream.close();

        }
    }


    /**
     * Gives the same output as the chained version but keeps only one input open at a time,
     * copying each part through a shared 1 MiB buffer. Deleting first means append mode starts
     * from an empty file, and an empty list leaves an empty target.
     */
    public static void mergeFilesV2(File destFile, List<File> fileList) throws IOException {
        // 删除目标文件（如果存在）
        deleteFile(destFile);
        try (FileOutputStream outputStream = new FileOutputStream(destFile, true)) {
            // 使用 1MB 的缓冲区
            byte[] buffer = new byte[1024 * 1024];
            // 依次读取每个文件并写入输出流
            for (File file : fileList) {
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                }
            }
        }
    }

    /**
     * 同名目标文件会被覆盖
     * @param destFileDir 目标文件文件夹
     * @param destFileName 目标文件名称
     * @param fileList 需要合并进目标文件的文件
     * @throws IOException
     */
    public static void mergeFiles(String destFileDir, String destFileName, List<File> fileList) throws IOException {
        //确保文件夹创建了
        sureDirCreated(destFileDir);
        String destFilePath = FileUtil.getAbsolutePath(destFileDir, destFileName);
        // Goes through the String overload, so this path also uses mergeFilesV2.
        mergeFiles(destFilePath, fileList);
    }

    //先检查项目下目录
    public static String getExecutorPathFromExtDir(String name) {
        String dir = getAbsolutePath(System.getProperty("user.dir"),"ext");
        File dirFile = new File(dir);
        if (!dirFile.exists() ||dirFile.isFile()){
            return null;
        }
        for (File file : dirFile.listFiles()) {
            if (file.getName().startsWith(name)){
                logger.debug("find {} in [{}]", name, file.getAbsolutePath());
                return file.getAbsolutePath();
            }
        }
        return null;
    }


    /**
     * Makes a name usable as a file name, or as a path when isPath is true. The steps run in this
     * order: drop control characters, strip leading and trailing dots, collapse whitespace, swap
     * reserved characters for full-width look-alikes or "_", clean each path segment, cut to
     * length, then fall back to "unnamed" when nothing is left. Example: " a:b?.mp4 " becomes
     * "a：b？.mp4".
     */
    public static String sanitizeName(String name, boolean isPath) {
        // 定义特殊符号到全角字符的映射
        Map<String, String> replacements = new HashMap<>();
        replacements.put("<", "＜");      // U+FF1C
        replacements.put(">", "＞");      // U+FF1E
        replacements.put(":", "："); // U+FF1A
        replacements.put("\"", "＂");
        replacements.put("\\", "＼");     // U+FF3C
        replacements.put("|", "_");
        replacements.put("｜", "_");      // U+FF5C
        replacements.put("?", "？");      // U+FF1F
        replacements.put("*", "＊");
        replacements.put("/", "／");

        // 构建正则表达式模式
        Pattern pattern = Pattern.compile("[<>:\"\\\\|?*/]");

        // 移除非法字符、控制字符、首尾点和空白字符
        String safeName = name.replaceAll("[\\x00-\\x1F]", ""); // 移除控制字符
        safeName = safeName.replaceAll("^\\.+", "").replaceAll("\\.+$", ""); // 移除首尾点
        safeName = safeName.replaceAll("\\s+", " ").trim(); // 规范化空白字符

        // 替换非法字符为全角字符 或 '_'
        Matcher matcher = pattern.matcher(safeName);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // 路径模式下保留路径分隔符，交给下面按段处理
            if (isPath && matcher.group().equals(FileSystems.getDefault().getSeparator())) {
                // Skipping appendReplacement leaves the separator in the text, because the next
                // appendReplacement or appendTail copies everything after the last replaced match.
                continue;
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacements.getOrDefault(matcher.group(), "_")));
        }
        matcher.appendTail(sb);
        safeName = sb.toString();

        // 处理路径分隔符(只有当name是路径时才需触发此段逻辑)
        if (isPath) {
            String[] pathParts = safeName.split(Pattern.quote(FileSystems.getDefault().getSeparator()));
            StringBuilder cleanPath = new StringBuilder();
            for (String part : pathParts) {
                // Each segment loses its surrounding dots, and a segment that is blank after that
                // becomes empty.
                part = StrUtil.strip(part, ".");
                part = StrUtil.isNotBlank(part) ? part : "";
                if (cleanPath.length() > 0) {
                    cleanPath.append(FileSystems.getDefault().getSeparator());
                }
                cleanPath.append(part);
            }
            safeName = cleanPath.toString();
        }

        // 验证文件名长度
        int maxLength = isPath ? MAX_LENGTH_PATH : MAX_LENGTH_NAME;
        // Truncation keeps the extension from the last dot and shortens the part before it: a
        // 300-character name ending in ".mp4" keeps its first 236 characters plus ".mp4", 240 in
        // all.
        if (safeName.length() > maxLength) {
            String ext = "";
            int extIndex = safeName.lastIndexOf('.');
            if (extIndex != -1) {
                ext = safeName.substring(extIndex);
                safeName = safeName.substring(0, extIndex);
            }
            safeName = safeName.substring(0, Math.max(0, maxLength - ext.length())) + ext;
        }
        if (safeName.isEmpty()){
            //默认名称
            safeName = "unnamed";
        }
        return safeName;
    }

    /**
     * Character limits applied after all replacements: 250 for paths and 240 for single names.
     */
    private static final int MAX_LENGTH_PATH = 250;
    private static final int MAX_LENGTH_NAME = 240;



    /**
     * Fills a file-name template. ${视频平台} becomes the host description, or the raw host value when
     * that value names no VideoHostEnum constant. ${日期:pattern} is localDateTime formatted with
     * the pattern inside the braces, and ${标题} uses the parent title when it is not blank. ${作者},
     * ${VID}, ${清晰度}, ${清晰度ID} and ${编码} are filled from their fields. Author and codec fall back
     * to fixed text, while the title and VID placeholders stay as written when their value is
     * null.
     */
    public static String replaceFileNameFormat(String format, VideoInfo videoInfo, VideoInfoItem videoInfoItem, LocalDateTime localDateTime) {
        //日期
        String dateFormatReplace = ReUtil.getGroup1(Pattern.compile("(\\$\\{日期:.*?})"), format);
        String dateFormat = ReUtil.getGroup1(Pattern.compile("\\$\\{日期:(.*?)}"), format);
        //平台替换
        String siteName = null;
        try {
            VideoHostEnum videoHostEnum = VideoHostEnum.valueOf(videoInfo.getVideoHostEnum());
            siteName = videoHostEnum.getDesc();
        }catch (Exception e){
            siteName = videoInfo.getVideoHostEnum();
        }
        format = format.replace("${视频平台}",siteName);
        //作者替换
        String author =videoInfo.getAuthor();
        if (author ==null){
            author = "未知";
        }
        format = format.replace("${作者}",author);
        //日期替换
        if (dateFormatReplace!=null){
            format = format.replace(dateFormatReplace,LocalDateTimeUtil.format(localDateTime,dateFormat));
        }
        //标题替换
        String title  = videoInfo.getDisplayTitle();
        if (title!=null){
            // Checked only when the display title exists; a non-blank parent title then takes its
            // place.
            if (StrUtil.isNotBlank(videoInfo.getParentTitle())){
                title = videoInfo.getParentTitle();
            }
            format = format.replace("${标题}",title);
        }
        //vid替换
        String vid =videoInfo.getVid();
        if (vid!=null){
            format = format.replace("${VID}",vid);
        }
        //清晰度替换
        String quality =videoInfoItem.getVideoQualityEnum().getDescription();
        String qualityId =videoInfoItem.getVideoQualityEnum().name();
        // "${清晰度}" is not a substring of "${清晰度ID}" because of the closing brace, so the order of
        // these two replacements does not matter.
        format = format.replace("${清晰度}",quality);
        format = format.replace("${清晰度ID}",qualityId);
        //编码
        String codec =videoInfoItem.getCodec();
        if (codec ==null){
            codec = "未知编码";
        }
        format = format.replace("${编码}",codec);

        return format;
    }

    /**
     * The extension runs from the last dot, so "a.tar.gz" gives ".gz" and ".bashrc" gives
     * ".bashrc".
     */
    public static String getFileExtensionWithDot(File file) {
        String fileName = file.getName();
        int dotIndex = fileName.lastIndexOf('.');
        return (dotIndex == -1) ? "" : fileName.substring(dotIndex);
    }

    public static String getFileExtension(File file) {
        String fileName = file.getName();
        int dotIndex = fileName.lastIndexOf('.');
        return (dotIndex == -1) ? "" : fileName.substring(dotIndex + 1);
    }


    /**
     * Cuts at the same last dot, so ".bashrc" gives an empty name.
     */
    public static String getFileNameWithoutExtension(File file) {
        String fileName = file.getName();
        int dotIndex = fileName.lastIndexOf('.');
        return (dotIndex == -1) ? fileName : fileName.substring(0, dotIndex);
    }
    public static String getFileDirectory(File file) {
        // Null when the File has no parent part, such as a bare file name.
        return file.getParent();
    }
}
