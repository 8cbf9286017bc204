/*
 * Subtitle merge modes with their output extension: hard burns subtitles into frames, while soft
 * and soft2 keep a track in mkv or mp4.
 */
package com.obdavex.common.enums;

public enum SubtitleVideoMergeType {
    hard("硬合并，将字幕写入视频流","mp4"), soft("软合并为MKV, 保留字幕轨道，需播放器支持","mkv"),
    soft2("软合并为MP4, 保留字幕轨道，需播放器支持","mp4");

    String desc;
    String ext;

    SubtitleVideoMergeType(String desc,String ext){
        this.desc = desc;
        this.ext = ext;
    }
    public String getDesc(){
        return desc;
    }
    public String getExt(){
        return ext;
    }
}
