/*
 * Adds resolution, frame rate and color format to StreamInfo. Equality and toString include the
 * parent's fields too.
 */
package com.obdavex.common.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class VideoStreamInfo extends StreamInfo {
    /**
     * 分辨率
     */
    private String resolutionRatio;
    /**
     * 帧率
     */
    private String videoFps;
    private String colorFormat;
}
