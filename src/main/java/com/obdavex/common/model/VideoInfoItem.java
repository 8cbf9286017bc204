/*
 * Holds one downloadable variant of a media resource: stream and audio URLs, playlist or manifest
 * text, codec, size and processing flags, with Lombok generating chained setters, getters and
 * equality. A few getters are written by hand. getFileExt falls back to an extension derived from
 * videoQualityEnum, getSize reports a missing size as 0, and getDisplayQuality builds a label from
 * the description, quality, codec and language. clone makes its copy by serializing the object, so
 * every field type must stay Serializable.
 */
package com.obdavex.common.model;

import cn.hutool.core.util.ObjectUtil;

import com.obdavex.common.enums.FileTypeEnum;
import com.obdavex.common.enums.VideoQualityEnum;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * VideoInfo的item
 */
@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
public class VideoInfoItem implements Cloneable, Serializable {

    /**
     * Fixed version id for Java serialization, which clone also goes through.
     */
    private static final long serialVersionUID = -8569932433910328769L;

    private String formatId;
    /**
     * 视频质量描述。例如：1080P、Unknown(fragment_video)
     */
    private String quality;
    /**
     * 视频质量,对应页面上的按钮显示
     */
    private VideoQualityEnum videoQualityEnum;
    /**
     * 视频类型
     */
    private String mimeType;
    /**
     * 编码，合在一起就是包含音频、视频的格式，例如:mp4，不过可能是fragment分段的
     */
    private String codec;
    /**
     * 视频path
     */
    private String baseUrl;
    /**
     * 音频的path
     */
    private String audioUrl;
    /**
     * m3u8内容
     */
    private String m3u8Content;
    /**
     * mpd内容
     */
    private String mpdContent;
    /**
     * 是否CCTV加密内容
     */
    private boolean cctvDecrypt;
    /**
     * 文本内容
     */
    private String textContent;
    /**
     * 文件大小
     */
    private Long size;
    /**
     * 文件类型
     */
    private FileTypeEnum fileTypeEnum;
    /**
     * 是否直播
     */
    private boolean isLive;
    /**
     * 是否使用ffmpeg
     */
    private boolean useFfmpeg;
    /**
     * 文件后缀名
     */
    private String fileExt;
    /**
     * hls(m3u8)类型的流
     */
    private boolean hlsType;
    /**
     * dash类型的流
     */
    private boolean dashType;
    /**
     * 检验可以文件完整性
     */
    private boolean passTest;
    /**
     * 需要服务端下载
     */
    private boolean needServerDownload;
    /**
     * 分片大小，单位秒
     */
    private Integer segmentSecond;
    /**
     * ts分段的命名格式
     */
    private String segmentNamePattern;

    /**
     * 语言
     */
    private String language;

    public VideoInfoItem setFileExt(String fileExt) {
        this.fileExt = fileExt;
        return this;
    }

    /**
     * The fallback applies only when no extension was set: IMG gives jpg, MP3 gives mp3 and
     * MARKDOWN gives md. Any other quality, or a null enum, returns the stored value, which may be
     * null. The fallback is computed on each call and never stored, so a later change of
     * videoQualityEnum changes the result.
     */
    public String getFileExt() {
        if (fileExt == null && videoQualityEnum != null) {
            if (videoQualityEnum.equals(VideoQualityEnum.IMG)) {
                return "jpg";
            } else if (videoQualityEnum.equals(VideoQualityEnum.MP3)) {
                return "mp3";
            } else if (videoQualityEnum.equals(VideoQualityEnum.MARKDOWN)) {
                return "md";
            }
        }
        return fileExt;
    }

    /**
     * An unknown size reads as 0, so callers can add or compare sizes without null checks, while
     * the field itself still holds null.
     */
    public Long getSize() {
        if (size == null) {
            return 0L;
        }
        return size;
    }

    /**
     * Any of the three fixed labels is returned alone. Otherwise each part is appended in order,
     * and only when it is non-null. For example, description D, quality 1080P, codec avc1 and no
     * language give D(1080P),编码:avc1. If all of them are null, the result is an empty string.
     */
    public String getDisplayQuality(){
        if ("封面".equals(getQuality()) || "图文".equals(getQuality()) || "所有图文".equals(getQuality())) {
            return getQuality();
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (videoQualityEnum != null) {
            stringBuilder.append(getVideoQualityEnum().getDescription());
        }
        if (getQuality() != null) {
            stringBuilder.append("(%s)".formatted(getQuality()));
        }
        if (getCodec() != null) {
            stringBuilder.append(",编码:%s".formatted(getCodec()));
        }
        if (getLanguage() != null) {
            stringBuilder.append(",语言:%s".formatted(getLanguage()));
        }
        return stringBuilder.toString();
    }

    @Override
    public VideoInfoItem clone() {
        // Makes a deep copy by serializing and deserializing through Hutool, so the copy shares no
        // mutable field objects with this item.
        return ObjectUtil.cloneByStream(this);
    }

    @Override
    public String toString() {
        // Shows only the quality and the two URLs, so playlist, manifest and text content never
        // appear in the output.
        return "VideoInfoItem{quality='" + quality + "', baseUrl='" + baseUrl + "', audioUrl='" + audioUrl + "'}";
    }
}
