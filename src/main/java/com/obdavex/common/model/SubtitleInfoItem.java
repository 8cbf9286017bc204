/*
 * Serializable subtitle record with a fixed serialVersionUID; its Lombok-generated setters return
 * the instance, so callers can fill fields in one chained expression.
 */
package com.obdavex.common.model;

import com.obdavex.common.enums.SubtitleTypeEnum;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@Accessors(chain = true)
public class SubtitleInfoItem implements Serializable {

    private static final long serialVersionUID = 6139366221510491915L;
    private String lang;


    private String langDesc;


    private String content;


    private String srcUrl;

    private SubtitleTypeEnum subtitleType;


    /**
     * Boxed, so it stays null until set.
     */
    private Boolean isTranslatable;
}
