/*
 * Models an M3U8 playlist as a bean: header values and flags plus the segments as M3u8Info
 * entries; Lombok generates the accessors, and its chained setters return this, so one fill can
 * run as a single call chain.
 */
package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.time.Duration;
import java.util.List;

/**
 * m3u8文件.
 *
 */
@Data
@Accessors(chain = true)
public class M3u8File implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
     * the fields change compatibly.
     */
    private static final long serialVersionUID = -5759095957155623342L;

    /**
     * 版本.
     */
    private String version;

    /**
     * 分片列表.
     */
    private List<M3u8Info> extInfoList;

    /**
     * 时长.
     */
    private Duration duration;

    /**
     * 是否独立.
     */
    private boolean isIndependentSegments;

    /**
     * 播放列表类型.
     */
    private String playListType;

    /**
     * 是否结束.
     */
    private boolean hasEnd;

    /**
     * 是否range类型.
     */
    private boolean rangeType;

}
