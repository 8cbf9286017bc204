package com.obdavex.common.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * 音频流信息
 */
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
@Data
@Accessors(chain = true)
public class AudioStreamInfo extends StreamInfo{

    /**
     * 部分音频流有此属性,音频的频率
     */
    private String audioFrequency;

    /**
     * 轨道信息
     */
    private String track;

}
