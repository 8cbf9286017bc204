/*
 * Holds video compression settings with chained setters; crf is a primitive that defaults to 0,
 * while the other numbers can stay null.
 */
package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class VideoCompressParam {
    private int crf;
    private String codec;
    private String preset;
    private Integer frameRate;
    private Integer bitrate;
    private Integer threads;
}
