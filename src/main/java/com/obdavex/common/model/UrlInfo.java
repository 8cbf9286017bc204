/*
 * Describes one media URL: its file type, stream-format flags, derived URLs, request headers and
 * any parsed playlist or manifest, filled through Lombok's chained setters.
 */
package com.obdavex.common.model;

import com.obdavex.common.enums.FileTypeEnum;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Map;

@Data
@Accessors(chain = true)
public class UrlInfo {

    private FileTypeEnum fileTypeEnum;

    private String fileName;

    private String fileExt;

    private String contentType;

    /**
     * Primitive flags default to false until set.
     */
    private boolean dashType;

    private boolean hlsType;

    private boolean rangeType;

    private boolean live;

    private boolean m3u8Master;

    private String newVideoUrl;

    private String audioUrl;

    private String destUrl;

    private Map<String,String> headers;

    private M3u8File m3u8File;
    private Mpd mpd;

}
