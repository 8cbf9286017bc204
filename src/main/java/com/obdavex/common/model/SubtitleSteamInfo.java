package com.obdavex.common.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * 字幕流信息
 */
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
@Data
@Accessors(chain = true)
public class SubtitleSteamInfo extends StreamInfo {

    /**
     * 字幕导出的扩展名，PGS 为 sup，mov_text 为 srt
     */
    private String ext;
}
