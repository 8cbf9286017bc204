/*
 * Finds an ffprobe executable once, when the class loads, and keeps its path in a static field
 * that every later call reads. initFFprobePath tries the bundled install location first and the
 * system PATH second, and throws if neither runs. extractMediaMeta runs that binary on a local
 * file or http address through ProcessUtil, parses the output with MediaHelper, and adds the file
 * name and extension. createPlayCmd builds an ffplay command line from the same path, adding the
 * user agent and headers for http URLs. If the lookup fails, class initialization fails and no
 * method of the class can be used.
 */
package com.obdavex.common.utils;

import cn.hutool.core.util.StrUtil;

import com.obdavex.common.enums.FileExtEnum;
import com.obdavex.common.exceptions.SubProcessExecutionException;
import com.obdavex.common.exceptions.SubProcessTimeOutException;
import com.obdavex.common.model.MediaMeta;
import com.obdavex.common.model.VideoInfo;
import com.obdavex.common.model.VideoInfoItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.StringJoiner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FfprobeUtil {
    static Logger logger = LoggerFactory.getLogger(FfprobeUtil.class);

    /**
     * Set by initFFprobePath during static init; it is never left null after a successful load,
     * because init throws when both lookups return null.
     */
    private static String FFprobePath = null;

    static {
        // A RuntimeException thrown here surfaces as an ExceptionInInitializerError, and the class
        // stays unusable afterwards.
        initFFprobePath();
    }

    public static String getFFprobePath() {
        return FFprobePath;
    }

    /**
     * Both lookups return null instead of throwing, so the final throw is the only signal that
     * nothing was found. Calling this again reruns both lookups and overwrites the shared path.
     */
    public static void initFFprobePath() {
        FFprobePath = getFFprobePathFromInstalledPath();
        if (FFprobePath != null) {
            return;
        }

        FFprobePath = getFFprobeFromSystemPath();
        if (FFprobePath != null) {
            return;
        }

        throw new RuntimeException("can not find FFprobe");
    }

    public static String getFFprobePathFromExtDir() {
        return FileUtil.getExecutorPathFromExtDir("ffprobe");
    }

    public static String getFFprobePathFromInstalledPath() {
        // Default is a relative path, resolved against the process working directory when it is
        // executed.
        String installFFprobePath = "bin" + File.separator + "ffprobe";
        try {
            // On macOS the path is replaced by a fixed absolute location and marked executable, so
            // that the -version probe below can run it.
            if (OSinfo.isMacOS() || OSinfo.isMacOSX()) {
                installFFprobePath = "/Applications/一号录播.app/Contents/app" + File.separator + "ffprobe";
                ProcessUtil.exec("chmod +x \"%s\"".formatted(installFFprobePath));
            } else if (OSinfo.isLinux()) {

                // No bundled lookup on Linux; initFFprobePath falls through to the system PATH.
                return null;
            }
            // Running -version is the only existence test: any exception goes to the catch and
            // yields null.
            ProcessUtil.exec("%s -version".formatted(installFFprobePath));
            return "%s".formatted(installFFprobePath);
        } catch (Exception e) {
            logger.error("安装路径[{}]下找不到FFprobe", installFFprobePath);
            return null;
        }
    }


    public static String getFFprobeFromSystemPath() {
        String cmd = "ffprobe -version";

        try {
            ProcessUtil.exec(cmd);
            // Returns the bare command name, so later commands depend on PATH resolution at run
            // time.
            return "ffprobe";
        } catch (IOException | InterruptedException | SubProcessExecutionException | SubProcessTimeOutException e) {
            logger.warn("can not find FFprobe in system path:{}", e.getMessage());
            // On macOS a second fixed location is tried before giving up; every other failure
            // returns null.
            if (OSinfo.isMacOSX()||OSinfo.isMacOS()) {
                //mac下再尝试 homebrew 安装路径
                cmd = "/opt/homebrew/bin/ffprobe -version";
                try {
                    ProcessUtil.exec(cmd);
                    return "/opt/homebrew/bin/ffprobe";
                } catch (IOException | InterruptedException | SubProcessExecutionException | SubProcessTimeOutException ex) {
                    logger.warn("mac can not find FFprobe in system path:{}", ex.getMessage());
                    return null;
                }

            }
            return null;
        }
    }

    /**
     * 提取媒体文件的元信息
     *
     * @param mediaPath 本地文件路径或 http 地址
     * @return 媒体元信息
     */
    public static MediaMeta extractMediaMeta(String mediaPath) throws Exception {
        File file = new File(mediaPath);
        // Addresses starting with "http" skip the existence check and go straight to ffprobe.
        if (!mediaPath.startsWith("http") && !file.exists()) {
            throw new FileNotFoundException();
        }
        // Both the binary path and the media path are double-quoted, so spaces inside them
        // survive.
        String cmd = "%s  \"%s\"".formatted(getFFprobePath(), mediaPath);
        String rsp = ProcessUtil.execWithAsyncForGetMeta(cmd, "extractMediaMeta", "Stream", 4);
        MediaMeta mediaMeta = MediaHelper.parseMediaMeta(rsp);
        String name = file.getName();
        mediaMeta.setName(name);
        if (name.contains(".")) {
            // Cuts at the first "?" to drop a query string, then takes the text after the last
            // dot, e.g. "video.mp4?t=1" -> "video.mp4" -> "mp4".
            String ext = StrUtil.subAfter(StrUtil.subBefore(name, "?", false), ".", true);
            FileExtEnum fileExtEnum = FileExtEnum.getMatchExt(ext);
            mediaMeta.setFileExtEnum(fileExtEnum);
        }
        return mediaMeta;
    }

    /**
     * 生成 ffplay 播放命令
     *
     * @param videoInfo 视频信息
     * @return ffplay 命令行
     */
    public static String createPlayCmd(VideoInfo videoInfo) {
        // The headers map is used with isEmpty below, so it must not be null.
        Map<String, String> headers = videoInfo.getDownloadConfig().getHeaders();

        VideoInfoItem videoInfoItem = videoInfo.getSelectedVideoInfoItem();
        String url = videoInfoItem.getBaseUrl();
        //相对根路径转换为正式地址
        url = MyUrlUtil.processUrlRelativePath(url);

        StringBuilder stringBuilder = new StringBuilder();
        String ffprobePath = getFFprobePath();
        // ffplay is assumed to sit beside ffprobe: every "ffprobe" in the path is replaced, e.g.
        // "/opt/homebrew/bin/ffprobe" -> "/opt/homebrew/bin/ffplay".
        ffprobePath = ffprobePath.replace("ffprobe", "ffplay");

        stringBuilder.append(ffprobePath);

        //处理在线地址的请求头参数
        if (url.startsWith("http") && !headers.isEmpty()) {
            // $'\r\n' is shell ANSI-C quoting, so each quoted "Key: Value" pair ends up separated
            // by CRLF when a shell that supports it runs the command.
            StringJoiner stringJoiner = new StringJoiner("$'\\r\\n'");
            headers.forEach((k, v) -> {
                // Headers with blank values are dropped entirely.
                if (StrUtil.isBlank(v)) {
                    return;
                }
                // An exact, case-sensitive "User-Agent" key goes to ffplay's own -user_agent
                // option instead of -headers.
                if (k.equals("User-Agent")) {
                    stringBuilder.append(" -user_agent \"%s\" ".formatted(v.replace("\"", "\\\"")));
                    return;
                }
                // Embedded double quotes in the key and the value are backslash-escaped so they
                // stay inside the quoted pair.
                stringJoiner.add(String.format("\"%s: %s\"", k.replace("\"", "\\\""), v.replace("\"", "\\\"")));
            });


            //多个请求头以 $'\r\n' 连接
            String headersStr = stringJoiner.toString();

            //追加 headers
            if (StrUtil.isNotBlank(headersStr)) {
                // Skipped when only User-Agent or blank-valued headers were present, since the
                // joiner stays empty.
                stringBuilder.append(String.format(" -headers %s", headersStr));
            }
        }


        // The quoted URL always comes last, after all options.
        stringBuilder.append(" ")
                .append("\"%s\"".formatted(url));

        return stringBuilder.toString();

    }

}
