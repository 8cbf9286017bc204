/*
 * Turns a media probe's text report into a MediaMeta and offers small helpers around it.
 * parseMediaMeta cuts the text from "Input" and splits it on "Stream". It reads container fields
 * from the first piece with parseInput and hands each later piece to parseStreamInfo, which picks
 * a video, audio, subtitle or metadata model by the type word after the stream index.
 * parseDuration and getDuration convert between "h:m:s.fraction" text and Duration. The
 * checkAndGet methods turn a missing stream or extension into ResourceNotFountException.
 */
package com.obdavex.common.utils;

import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

import com.obdavex.common.enums.FileExtEnum;
import com.obdavex.common.exceptions.ResourceNotFountException;
import com.obdavex.common.model.AudioStreamInfo;
import com.obdavex.common.model.MediaMeta;
import com.obdavex.common.model.MetaSteamInfo;
import com.obdavex.common.model.StreamInfo;
import com.obdavex.common.model.SubtitleSteamInfo;
import com.obdavex.common.model.VideoStreamInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaHelper {

    private final static Logger log = LoggerFactory.getLogger(MediaHelper.class);

    public static MediaMeta parseMediaMeta(String mediaStr) {
        // The text must contain "Input", otherwise indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException; everything before it is dropped.
        mediaStr = mediaStr.substring(mediaStr.indexOf("Input"));
        // Piece 0 is the header holding container fields; every later piece is one stream's
        // description plus whatever follows it up to the next occurrence of "Stream".
        String[] streamArr = mediaStr.split("Stream");
        String input = streamArr[0];
        MediaMeta mediaMeta = new MediaMeta();
        parseInput(mediaMeta, input);
        List<StreamInfo> streamInfoList = new ArrayList<>();
        for (int i = 1; i < streamArr.length; i++) {
            // A stream that throws is logged with its text and skipped, so the rest still parse; a
            // null result (no or unknown type word) is still added, so list entries may be null.
            try {
                StreamInfo streamInfo = parseStreamInfo(streamArr[i]);
                streamInfoList.add(streamInfo);
            } catch (Exception e) {
                log.warn("parse fail, msg:{},txt:{}", e.getMessage(), streamArr[i]);
            }
        }
        mediaMeta.setStreamInfoList(streamInfoList);
        return mediaMeta;
    }


    private static void parseInput(MediaMeta mediaMeta, String input) {
        // Each pattern takes its first match in the header, and a field with no match stays null;
        // brand and encoder stop at the first non-word character, so "abc.1" is read as "abc".
        String major_brand = ReUtil.getGroup1("major_brand\\s*:\\s*(\\w+)", input);
        String minor_version = ReUtil.getGroup1("minor_version\\s*:\\s*(\\w+)", input);
        String compatible_brands = ReUtil.getGroup1("compatible_brands\\s*:\\s*(\\w+)", input);
        String encoder = ReUtil.getGroup1("encoder\\s*:\\s*(\\w+)", input);

        // Duration and start need a trailing comma: "Duration: 00:40:50.31, start: 0.000000,
        // bitrate: 2000 kb/s" gives "00:40:50.31", "0.000000" and "2000".
        String duration = ReUtil.getGroup1("Duration:\\s*([\\d\\:\\.]+),", input);
        String startTime = ReUtil.getGroup1("start:\\s*([\\d:\\.]+),", input);
        String bitrate = ReUtil.getGroup1("bitrate:\\s*(\\d+)", input);

        mediaMeta.setMajorBrand(major_brand)
                .setMinorVersion(minor_version)
                .setCompatibleBrands(compatible_brands)
                .setEncoder(encoder)
                .setDuration(duration)
                .setStart(startTime)
                .setBitrate(bitrate);
    }

    /**
     * Returns a StreamInfo subtype chosen by the type word, or null when none is found or it is
     * not one of the four handled words; title and index are read once before the branch, and the
     * metadata branch rereads title with its own pattern.
     */
    private static StreamInfo parseStreamInfo(String streamInfoStr) {
        // The type word follows the second colon: in " #0:1(eng): Audio: aac" the lazy match runs
        // from the colon in "#0:1" to the one after "(eng)" and captures "Audio"; both colons and
        // the word must sit on one line.
        String mediaType = ReUtil.getGroup1(":.*?:\\s*(\\w+)", streamInfoStr);
        if (mediaType == null) {
            return null;
        }
        // Needs whitespace before "title" and a line break after the value, so a title on the last
        // line with no trailing newline stays null.
        String title = ReUtil.getGroup1("\\stitle\\s*:\\s*(.*?)\\n", streamInfoStr);
        if (title != null) {
            title = StrUtil.trim(title);
        }
        // Keeps the "input:stream" pair, e.g. "#0:1" gives "0:1".
        String streamIndex = ReUtil.getGroup1("#(\\d+:\\d+)", streamInfoStr);

        if ("video".equalsIgnoreCase(mediaType.trim())) {
            VideoStreamInfo videoStreamInfo = new VideoStreamInfo();
            String packageFormat = ReUtil.getGroup1("Video:\\s*(\\w+)", streamInfoStr);

            // Parenthesised parts are removed so their commas do not split fields: "Video: h264
            // (High), yuv420p(tv, bt709), 1920x1080 [SAR 1:1], 25 fps" splits into "Video: h264 ",
            // " yuv420p", " 1920x1080 [SAR 1:1]" and " 25 fps".
            streamInfoStr = ReUtil.delAll("\\(.*?\\)", streamInfoStr);
            String[] streamInfoArr = streamInfoStr.split(",");
            // Fixed positions: piece 1 is the pixel format and piece 2 holds the WxH size; fewer
            // than three pieces throws ArrayIndexOutOfBoundsException, which parseMediaMeta logs
            // before skipping the stream.
            String colorFormat = StrUtil.trim(streamInfoArr[1]);

            String resolutionRatio = ReUtil.getGroup0("\\d+x\\d+", streamInfoArr[2]);
            // The bitrate is the number before "kb/s"; mkv and ts print none, and it stays unset.
            String bitrate = ReUtil.getGroup1("(\\d+)\\s*kb/s", streamInfoStr);
            // The frame rate may be fractional, e.g. "23.98 fps" gives "23.98", and is kept as
            // text.
            String fps = ReUtil.getGroup1("([\\d\\.]+)\\s+fps", streamInfoStr);

            videoStreamInfo.setBitrate(bitrate == null ? null : Integer.parseInt(bitrate))
                    .setPackageFormat(packageFormat)
                    .setTitle(title)
                    .setIndex(streamIndex);

            videoStreamInfo.setVideoFps(fps)
                    .setColorFormat(colorFormat)
                    .setResolutionRatio(resolutionRatio);

            return videoStreamInfo;
        } else if ("audio".equalsIgnoreCase(mediaType.trim())) {
            AudioStreamInfo audioStreamInfo = new AudioStreamInfo();

            String packageFormat = ReUtil.getGroup1("Audio:\\s*(\\w+)", streamInfoStr);

            // After stripping, "Audio: aac (LC), 44100 Hz, stereo, fltp, 128 kb/s" gives frequency
            // "44100" from piece 1, track "stereo" from piece 2 and bitrate 128 from piece 4.
            streamInfoStr = ReUtil.delAll("\\(.*?\\)", streamInfoStr);
            String[] streamInfoArr = streamInfoStr.split(",");
            String audioFrequency = ReUtil.getGroup0("\\d+", streamInfoArr[1]);
            String track = StrUtil.trim(streamInfoArr[2]);
            // A bitrate is read only when a fifth piece exists; if that piece has no digits,
            // parseInt throws and the caller skips the stream.
            if (streamInfoArr.length > 4) {
                String bitrate = ReUtil.getGroup0("\\d+", streamInfoArr[4]);
                audioStreamInfo.setBitrate(Integer.parseInt(bitrate));
            }

            audioStreamInfo.setPackageFormat(packageFormat)
                    .setTitle(title)
                    .setIndex(streamIndex);
            audioStreamInfo.setTrack(track)
                    .setAudioFrequency(audioFrequency);

            return audioStreamInfo;
        } else if ("subtitle".equalsIgnoreCase(mediaType.trim())) {
            SubtitleSteamInfo subtitleSteamInfo = new SubtitleSteamInfo();

            subtitleSteamInfo.setTitle(title)
                    .setIndex(streamIndex);

            String packageFormat = ReUtil.getGroup1("Subtitle:\\s*(\\w+)", streamInfoStr);
            subtitleSteamInfo.setPackageFormat(packageFormat);

            // Only two formats get a file extension, "sup" and "srt", and others leave it unset;
            // with no "Subtitle:" word packageFormat is null, equals throws and the caller skips
            // the stream.
            if (packageFormat.equals("hdmv_pgs_subtitle")) {
                subtitleSteamInfo.setExt("sup");
            } else if (packageFormat.equals("mov_text")) {
                subtitleSteamInfo.setExt("srt");
            }

            return subtitleSteamInfo;
        } else if ("Metadata".equalsIgnoreCase(mediaType.trim())) {
            // Each field takes the rest of its line after the colon, trimmed, from the first match
            // in the text; an absent or empty value becomes "" rather than null, unlike the other
            // branches.
            String artist = Optional.ofNullable(ReUtil.getGroup1(Pattern.compile("artist\\s*:\\s*(.*)"), streamInfoStr))
                    .filter(s -> !s.isEmpty())
                    .map(String::trim)
                    .orElse("");
            String genre = Optional.ofNullable(ReUtil.getGroup1(Pattern.compile("genre\\s*:\\s*(.*)"), streamInfoStr))
                    .filter(s -> !s.isEmpty())
                    .map(String::trim)
                    .orElse("");
            title = Optional.ofNullable(ReUtil.getGroup1(Pattern.compile("title\\s*:\\s*(.*)"), streamInfoStr))
                    .filter(s -> !s.isEmpty())
                    .map(String::trim)
                    .orElse("");
            String album = Optional.ofNullable(ReUtil.getGroup1(Pattern.compile("album\\s*:\\s*(.*)"), streamInfoStr))
                    .filter(s -> !s.isEmpty())
                    .map(String::trim)
                    .orElse("");
            String encoder = Optional.ofNullable(ReUtil.getGroup1(Pattern.compile("encoder\\s*:\\s*(.*)"), streamInfoStr))
                    .filter(s -> !s.isEmpty())
                    .map(String::trim)
                    .orElse("");
            MetaSteamInfo metaSteamInfo = new MetaSteamInfo();
            metaSteamInfo.setTitle(title);
            metaSteamInfo.setArtist(artist)
                    .setAlbum(album)
                    .setGenre(genre)
                    .setEncoder(encoder);
            return metaSteamInfo;
        }
        log.warn("mediaType unknown:" + mediaType);
        return null;
    }

    /**
     * @param durationStr 00:40:50.31
     */
    public static Duration parseDuration(String durationStr) {
        // null counts as zero length. Accepted forms are "h:m:s.frac" and "s.frac", and the
        // seconds part must hold a dot with digits after it; a two-part "m:s" form throws
        // IllegalArgumentException.
        if (durationStr == null) {
            return Duration.ZERO;
        }
        String[] durArr = durationStr.split(":");
        if (durArr.length == 3) {
            // Example: "00:40:50.31" gives 0 h + 40 min + 50 s + round(0.31×1000) = 310 ms, i.e.
            // PT40M50.31S.
            Duration duration = Duration.ofHours(Integer.parseInt(durArr[0]));
            duration = duration.plusMinutes(Long.parseLong(durArr[1]));
            String[] durArrArr = durArr[2].split("\\.");
            duration = duration.plusSeconds(Long.parseLong(durArrArr[0]));
            // The digits after the dot are a fraction of a second, kept to the millisecond.
            duration = duration.plusMillis(Math.round(Double.parseDouble("0." + durArrArr[1]) * 1000));
            return duration;
        } else if (durArr.length == 1) {
            // "12.5" gives 12 s + 500 ms.
            String[] durArrArr = durArr[0].split("\\.");
            Duration duration = Duration.ofSeconds(Long.parseLong(durArrArr[0]));
            duration = duration.plusMillis(Math.round(Double.parseDouble("0." + durArrArr[1]) * 1000));
            return duration;
        } else {
            throw new IllegalArgumentException("duration invalid");
        }
    }

    /**
     * The three-part text matches the form parseDuration accepts, so formatting and parsing again
     * yield the same millisecond value.
     */
    public static String getDuration(Duration duration) {

        // Parts are not zero-padded, except milliseconds, which always have three digits; hours
        // include whole days. 25h gives "25:…", and 1h2m3.05s gives "1:2:3.050".
        StringBuilder durationStr = new StringBuilder();
        //小时
        durationStr.append(duration.toHours()).append(":");
        //分钟
        durationStr.append(duration.toMinutesPart()).append(":");
        //秒
        durationStr.append(duration.toSecondsPart());
        //毫秒
        durationStr.append(".").append("%03d".formatted(duration.toMillisPart()));
        return durationStr.toString();
    }


    /**
     * mediaMeta must not be null; a missing first video stream throws ResourceNotFountException
     * instead of returning null.
     */
    public static VideoStreamInfo checkAndGetVideoStream(MediaMeta mediaMeta) {
        VideoStreamInfo videoStreamInfo = mediaMeta.getFirstVideoStream();
        if (videoStreamInfo == null) {
            throw new ResourceNotFountException("can not get video stream info");
        }
        return videoStreamInfo;
    }


    /**
     * Builds "format/frequencyHz/track", skipping blank parts, e.g. "aac/44100Hz/stereo"; a null
     * meta, no audio stream or a blank format all return the same fixed no-audio text.
     */
    public static String formatAudioDesc(MediaMeta mediaMeta) {
        if (mediaMeta == null) {
            return "无音频";
        }
        AudioStreamInfo audioStreamInfo = mediaMeta.getFirstAudioStream();
        if (audioStreamInfo == null || StrUtil.isBlank(audioStreamInfo.getPackageFormat())) {
            return "无音频";
        }

        String format = audioStreamInfo.getPackageFormat();
        if (StrUtil.isNotBlank(audioStreamInfo.getAudioFrequency())) {
            format = format + "/" + audioStreamInfo.getAudioFrequency() + "Hz";
        }
        if (StrUtil.isNotBlank(audioStreamInfo.getTrack())) {
            format = format + "/" + audioStreamInfo.getTrack();
        }
        return format;
    }

    /**
     * Same contract as checkAndGetVideoStream, for the first audio stream.
     */
    public static AudioStreamInfo checkAndGetAudioStream(MediaMeta mediaMeta) {
        AudioStreamInfo audioStreamInfo = mediaMeta.getFirstAudioStream();
        if (audioStreamInfo == null) {
            throw new ResourceNotFountException("can not get audio stream info");
        }
        return audioStreamInfo;
    }

    /**
     * Same contract for the first subtitle stream.
     */
    public static SubtitleSteamInfo checkAndGetSubtitleStream(MediaMeta mediaMeta) {
        SubtitleSteamInfo subtitleSteamInfo = mediaMeta.getFirstSubtitleStream();
        if (subtitleSteamInfo == null) {
            throw new ResourceNotFountException("can not get subtitle stream info");
        }
        return subtitleSteamInfo;
    }

    /**
     * An extension for which getMatchExt returns null becomes ResourceNotFountException.
     */
    public static FileExtEnum checkAndGetFileExt(String ext) {
        FileExtEnum fileExtEnum = FileExtEnum.getMatchExt(ext);
        if (fileExtEnum == null) {
            throw new ResourceNotFountException("can not get valid ext for " + ext);
        }
        return fileExtEnum;
    }
}
