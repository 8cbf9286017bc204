/*
 * One entry of a master playlist, either a variant stream or a media entry, kept as strings: type,
 * group, language, name, URL, resolution and codecs.
 */
package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * master m3u8 中的一个变体流或媒体
 */
@Data
@Accessors(chain = true)
public class M3u8MasterItem implements Serializable {
    private static final long serialVersionUID = 3718461206574388051L;

    private String type;
    private String groupId;
    private String language;
    private String name;
    private String url;
    private String resolution;
    private String codecs;
}
