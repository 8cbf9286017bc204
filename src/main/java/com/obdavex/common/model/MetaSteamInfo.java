/*
 * Extends the stream description with text fields for genre, album, artist and encoder; Lombok
 * generates chained setters, and equality and toString include the inherited fields.
 */
package com.obdavex.common.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
@Accessors(chain = true)
public class MetaSteamInfo extends StreamInfo {

    /**
     * 流派
     */
    private String genre;

    /**
     * 专辑
     */
    private String album;

    /**
     * 艺术家
     */
    private String artist;

    /**
     * 复用器
     */
    private String encoder;

}
