/*
 * Chained-setter bean of a stream's index, title, package format and bitrate; not Serializable.
 */
package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class StreamInfo {
    private String index;
    private String title;
    private String packageFormat;
    private Integer bitrate;
}
