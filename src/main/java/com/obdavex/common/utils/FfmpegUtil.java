/*
 * Locates an ffmpeg executable once and uses it to read media metadata. The static initializer
 * runs the lookup when the class loads and stores the result in ffmpegPath. The lookup tries a
 * copy next to the application, then a fixed Windows path, the PATH and a fixed macOS path, and a
 * candidate counts only if running it with -version succeeds. If none works, initialization
 * throws, so nothing in the class is usable without ffmpeg. The two extract methods run "ffmpeg
 * -i" on a file and either parse the output into a MediaMeta or return a trimmed copy of it.
 */
package com.obdavex.common.utils;

import com.obdavex.common.enums.FileExtEnum;
import com.obdavex.common.exceptions.SubProcessExecutionException;
import com.obdavex.common.exceptions.SubProcessTimeOutException;
import com.obdavex.common.model.MediaMeta;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FfmpegUtil {

    static Logger logger = LoggerFactory.getLogger(FfmpegUtil.class);

    /**
     * Set only by initFfmpegPath. It holds either a full path or the bare command name when ffmpeg
     * is found through PATH.
     */
    private static  String ffmpegPath;


    static {
        // A RuntimeException thrown here surfaces as ExceptionInInitializerError on first use of
        // the class.
        initFfmpegPath();
    }


    public static String getFfmpegPath() {
        return ffmpegPath;
    }

    /**
     * The order sets priority: a bundled copy wins over one installed on the system.
     */
    public static void initFfmpegPath(){
        //安装路径
        ffmpegPath = getFfmpegPathFromInstalledPath();
        if (ffmpegPath!=null){
            return;
        }
        //环境变量直接配置了在环境变量里查找
        ffmpegPath = getFfMpegFromSystemPath();
        if (ffmpegPath!=null){
            return;
        }
        //不启动，抛异常
        throw new RuntimeException("can not find ffmpeg");
    }


    public static String getFfmpegPathFromInstalledPath(){
        // On Windows the candidate is an "ffmpeg" file in the working directory. Elsewhere it is
        // replaced by a fixed application bundle path, which is first made executable. Any
        // exception from either command returns null, so the caller falls through.
        String installFfmpegPath =  System.getProperty("user.dir") + File.separator + "ffmpeg";
        try {
            if (!OSinfo.isWindows()){
                installFfmpegPath = "/Applications/kedou.app/Contents/app" + File.separator + "ffmpeg";
                //授予可执行权限
                ProcessUtil.exec("chmod +x \"%s\"".formatted(installFfmpegPath));
            }
            //检查安装路径是否存在该执行文件
            ProcessUtil.exec("\"%s\" -version".formatted(installFfmpegPath));
            return installFfmpegPath;
        }catch (Exception e){
            logger.error("安装路径[{}]下找不到ffmpeg",installFfmpegPath);
            return null;
        }
    }

    public static String getFfMpegFromSystemPath(){
        // On Windows a fixed path is tried first and returned only if it runs; else PATH is searched.
        if (OSinfo.isWindows()){
            try {
                ProcessUtil.exec("D:\\code\\tools\\ffmpeg-5.1.2\\bin\\ffmpeg -version");
                return "D:\\code\\tools\\ffmpeg-5.1.2\\bin\\ffmpeg";
            } catch (IOException | InterruptedException | SubProcessExecutionException | SubProcessTimeOutException e) {
                //固定路径不可用, 继续在环境变量里查找
            }
        }
        String cmd = "ffmpeg -version";
        try {
            ProcessUtil.exec(cmd);
            // Returns the bare name, so later command lines rely on PATH lookup.
            return "ffmpeg";
        } catch (IOException | InterruptedException | SubProcessExecutionException | SubProcessTimeOutException e) {
            logger.warn("can not find ffmpeg in system path:{}",e.getMessage());
            //尝试检查mac特定路径
            if (OSinfo.isMacOSX() || OSinfo.isMacOS()){
                cmd = "/opt/homebrew/bin/ffmpeg -version";
                try {
                    ProcessUtil.exec(cmd);
                    return "/opt/homebrew/bin/ffmpeg";
                } catch (IOException | InterruptedException | SubProcessExecutionException | SubProcessTimeOutException e1) {
                    logger.warn("mac can not find ffmpeg in system path:{}",e1.getMessage());
                }
            }
            return null;
        }
    }
    public static MediaMeta extractMediaMeta(String mediaPath) throws Exception {
        File file = new File(mediaPath);
        if (!file.exists()){
            throw new FileNotFoundException();
        }
        // The media path is quoted so that a name with spaces stays one argument of the single
        // command line passed to ProcessUtil.
        String cmd = "%s -i \"%s\"".formatted(getFfmpegPath(), mediaPath);
        String rsp = null;
        try {
            rsp = ProcessUtil.execWithAsyncForGetMeta(cmd, "extractMediaMeta",
                "Stream",4);
        }catch (Exception e){
            logger.error("文件无法识别:"+mediaPath,e);
            throw new IllegalArgumentException("文件无法识别");
        }
        MediaMeta mediaMeta = MediaHelper.parseMediaMeta(rsp);
        String name = file.getName();
        mediaMeta.setName(name );
        // The extension is the text after the last dot, so "clip.final.mp4" gives "mp4". A name
        // with no dot leaves fileExtEnum unset.
        if (name.contains(".")){
            //扩展名
            String ext = name.substring(name.lastIndexOf(".")+1);
            FileExtEnum fileExtEnum = FileExtEnum.getMatchExt(ext);
            mediaMeta.setFileExtEnum(fileExtEnum);
        }
        return mediaMeta;
    }

    public static String extractMediaMetaStr(String mediaPath) throws Exception {
        File file = new File(mediaPath);
        if (!file.exists()){
            throw new FileNotFoundException();
        }
        String cmd = "%s -i \"%s\"".formatted(getFfmpegPath(), mediaPath);
        String rsp = null;
        try {
            rsp = ProcessUtil.execWithAsyncForGetMeta(cmd, "extractMediaMeta",
                "Stream",4);
        }catch (Exception e){
            logger.error("文件无法识别:"+mediaPath,e);
            throw new IllegalArgumentException("文件无法识别");
        }
        // Drops everything before the first input description, such as the version banner.
        String removeFirst = "Input #0";
        if (rsp.contains(removeFirst)){
            rsp = rsp.substring(rsp.indexOf(removeFirst));
        }
        // Cuts off the trailing notice ffmpeg prints when no output file is given. If a marker is
        // absent, that end of the text is kept.
        String removeStr = "At least one output";
        if (rsp.contains(removeStr)){
            rsp = rsp.substring(0,rsp.indexOf(removeStr));
        }
        return rsp;
    }



}
