/*
 * Collects the metadata of one probed media file: name, path, duration, bitrate, start offset,
 * container brand fields, file extension and its list of streams. Duration and start are set from
 * strings parsed by MediaHelper.parseDuration, while the other setters store values as given and
 * return the same instance for chaining. The stream lookups search the single streamInfoList by
 * subtype or by index and return null when the list is null, empty or has no match. Lombok
 * supplies getters, equals, hashCode and toString.
 */
package com.obdavex.common.model;

import cn.hutool.core.collection.CollUtil;

import com.obdavex.common.enums.FileExtEnum;
import com.obdavex.common.utils.MediaHelper;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.time.Duration;
import java.util.List;

/**
 * 媒体信息
 *
 */
@Setter
@Getter
@EqualsAndHashCode
@ToString
public class MediaMeta {

    private String           name;
    private String           path;
    private Duration         duration;
    private String           bitrate;
    /**
     * Starts at zero, so a file with no start value reads as zero rather than null.
     */
    private Duration         start             = Duration.ZERO;
    private String           encoder;
    private String           compatibleBrands;
    private String           majorBrand;
    private String           minorVersion;
    private FileExtEnum fileExtEnum;
    private List<StreamInfo> streamInfoList;

    public AudioStreamInfo getFirstAudioStream(){
        if(CollUtil.isEmpty(this.streamInfoList)){
            return null;
        }
        // The instanceof filter makes the cast always succeed; the result is the first audio
        // stream in list order.
        return (AudioStreamInfo)this.streamInfoList.stream().filter(e->e instanceof AudioStreamInfo).findFirst().orElse(null);
    }

    public VideoStreamInfo getFirstVideoStream(){
        if(CollUtil.isEmpty(this.streamInfoList)){
            return null;
        }
        return (VideoStreamInfo)this.streamInfoList.stream().filter(e->e instanceof VideoStreamInfo).findFirst().orElse(null);
    }

    public SubtitleSteamInfo getFirstSubtitleStream(){
        if(CollUtil.isEmpty(this.streamInfoList)){
            return null;
        }
        // Same pattern as the audio and video lookups, matching SubtitleSteamInfo instead.
        return (SubtitleSteamInfo)this.streamInfoList.stream().filter(e->e instanceof SubtitleSteamInfo).findFirst().orElse(null);
    }

    /**
     * The cast to T is unchecked: the stream is returned as whatever T the caller expects, and a
     * mismatched subtype fails only where the caller uses it. Indexes are compared as strings, so
     * "1" matches "1" but not "01".
     */
    public <T extends StreamInfo> T getStreamByIndex(String index){
        if(CollUtil.isEmpty(this.streamInfoList)){
            return null;
        }
        return (T)this.streamInfoList.stream().filter(e->e.getIndex().equals(index)).findFirst().orElse(null);
    }


    /**
     * Because this method has that name, Lombok does not add a Duration setter, so duration is
     * only set by parsing a string.
     */
    public MediaMeta setDuration(String duration){
        this.duration = MediaHelper.parseDuration(duration);
        return this;
    }

    public MediaMeta setStart(String start){
        // The parsed value replaces the zero default, including whatever parseDuration returns for
        // unusable input.
        this.start = MediaHelper.parseDuration(start);
        return this;
    }

    public MediaMeta setName(String name){
        this.name = name;
        return this;
    }

    public MediaMeta setPath(String path){
        this.path = path;
        return this;
    }

    public MediaMeta setBitrate(String bitrate){
        this.bitrate = bitrate;
        return this;
    }

    public MediaMeta setEncoder(String encoder){
        this.encoder = encoder;
        return this;
    }

    public MediaMeta setCompatibleBrands(String compatibleBrands){
        this.compatibleBrands = compatibleBrands;
        return this;
    }

    public MediaMeta setMajorBrand(String majorBrand){
        this.majorBrand = majorBrand;
        return this;
    }

    public MediaMeta setMinorVersion(String minorVersion){
        this.minorVersion = minorVersion;
        return this;
    }

    public MediaMeta setFileExtEnum(FileExtEnum fileExtEnum){
        this.fileExtEnum = fileExtEnum;
        return this;
    }

    public MediaMeta setStreamInfoList(List<StreamInfo> streamInfoList){
        // Stores the caller's list, so later changes to it show up in the lookups.
        this.streamInfoList = streamInfoList;
        return this;
    }
}
