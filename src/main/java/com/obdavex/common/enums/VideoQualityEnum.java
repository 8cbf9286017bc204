/*
 * Maps a video height to a quality tier. It scans the tiers in declaration order and takes the
 * first whose minimum height the value reaches. The non-video kinds all have height 0, so a lookup
 * never returns them.
 */
package com.obdavex.common.enums;

import cn.hutool.core.util.NumberUtil;

/**
 * 清晰度。声明顺序即优先顺序，清晰度高的在前；height 为该档的最低高度
 */
public enum VideoQualityEnum {
    P4320("8K", 4320),
    P2160("4K", 2160),
    P1440("2K", 1440),
    P1080("1080P", 1080),
    P720("720P", 720),
    P480("480P", 480),
    P360("360P", 360),
    P240("240P", 240),
    /**
     * The minimum here is 1, so any positive height below 240 still lands on P144.
     */
    P144("144P", 1),
    UNKNOWN("Unknown", 0),
    MP3("音频", 0),
    IMG("图片", 0),
    MARKDOWN("图文", 0),
    ;

    final String description;
    final int height;

    VideoQualityEnum(String description, int height) {
        this.description = description;
        this.height = height;
    }

    public String getDescription() {
        return description;
    }

    /**
     * 排序用的枚举，按声明顺序排序
     */
    public VideoQualityEnum forSort() {
        return this;
    }

    /**
     * 按高度匹配清晰度，例如 "1080" 为 P1080，"1088" 也为 P1080；不是数字（如音频的 "null"）为 UNKNOWN
     */
    public static VideoQualityEnum getMatchQualityEnumV2(String height) {
        if (!NumberUtil.isInteger(height)) {
            return UNKNOWN;
        }
        int value = Integer.parseInt(height);
        for (VideoQualityEnum videoQualityEnum : values()) {
            // Example: "1088" passes P4320 through P1440 and stops at P1080. "0" or "-5" reaches
            // no tier and gives UNKNOWN.
            if (videoQualityEnum.height > 0 && value >= videoQualityEnum.height) {
                return videoQualityEnum;
            }
        }
        return UNKNOWN;
    }
}
