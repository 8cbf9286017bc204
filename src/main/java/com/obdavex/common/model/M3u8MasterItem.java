package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * master m3u8 中的一个变体流或媒体
 */
@Data
@Accessors(chain = true)
public class M3u8MasterItem {
    private String type;
    private String groupId;
    private String language;
    private String name;
    private String url;
    private String resolution;
    private String codecs;
}
