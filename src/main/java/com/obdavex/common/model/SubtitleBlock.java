/*
 * One timed subtitle or lyric line: its start and end as Durations and its text. It may also carry
 * a second-language text or an LRC tag.
 */
package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

import java.time.Duration;

/**
 * 一条字幕
 */
@Data
@Accessors(chain = true)
public class SubtitleBlock {
    private Duration start;
    private Duration to;
    private String content;
    /**
     * 双语字幕的第二语言内容
     */
    private String nextContent;
    /**
     * LRC 标签，例如 ti
     */
    private String tag;
}
