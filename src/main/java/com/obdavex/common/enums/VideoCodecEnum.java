/*
 * Video encoders, each with a description, a short codec tag and the container extension to write,
 * plus matching of raw codec strings to an encoder.
 */
package com.obdavex.common.enums;

import cn.hutool.core.util.StrUtil;

import java.util.Locale;

public enum VideoCodecEnum {
    libx264("H.264(avc),常见编码,兼容高", "avc","mp4"),
    libx265("H.265(hevc),有专利,压缩率高,编码速度慢", "hev","mp4"),
    libx266("H.266", "H266","mp4"),
    av1("av1,开源,压缩率高但编码极慢", "av01","mp4"),
    vp9("vp9,常用于WebM格式", "vp09","webm"),
    ;

    final String desc;
    /**
     * Short tag such as "avc" or "hev"; match does not read it.
     */
    final String codec;
    final String ext;

    VideoCodecEnum(String desc, String codec,String ext) {
        this.desc = desc;
        this.codec = codec;
        this.ext = ext;
    }

    /**
     * Returns null for blank or unrecognised input. The input is lowercased and an "_digits" tail
     * is stripped; an underscore at index 0 is kept, and a bare trailing "_" is stripped too.
     * Groups are then tried in order, with H.266 before H.265 because "bytevc2" also contains
     * "bytevc". Example: "HEV1_1080" becomes "hev1", which contains "hev" and returns libx265.
     */
    public static VideoCodecEnum match(String raw) {
        if (StrUtil.isBlank(raw)) {
            return null;
        }
        String codec = raw.toLowerCase(Locale.ROOT);
        // strip a trailing numeric suffix such as "_1080"
        int sizeSplit = codec.lastIndexOf('_');
        if (sizeSplit > 0 && codec.substring(sizeSplit + 1).chars().allMatch(Character::isDigit)) {
            codec = codec.substring(0, sizeSplit);
        }
        if (containsAny(codec, "av01", "av1")) {
            return av1;
        }
        if (containsAny(codec, "vvc", "h266", "x266", "bytevc2")) {
            return libx266;
        }
        if (containsAny(codec, "hvc", "hevc", "hev", "h265", "x265", "bytevc")) {
            return libx265;
        }
        if (containsAny(codec, "vp09", "vp9")) {
            return vp9;
        }
        if (containsAny(codec, "avc", "h264", "x264")) {
            return libx264;
        }
        return null;
    }

    private static boolean containsAny(String codec, String... tokens) {
        for (String token : tokens) {
            if (codec.contains(token)) {
                return true;
            }
        }
        return false;
    }

    public String getDesc() {
        return desc;
    }

    public String getCodec() {
        return codec;
    }

    public String getExt() {
        return ext;
    }
}
