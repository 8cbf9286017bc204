/*
 * Operations of the audio-video toolbox, such as merging, splitting, transcoding, changing MD5 and
 * converting danmaku.
 */
package com.obdavex.common.enums;

/**
 * 音视频操作请求类型
 */
public enum ToolboxOperateType {

    AV_MERGE,
    TS_MERGE,
    FILE_MERGE,
    EXTRACT_AUDIO,
    AV_SPLIT,
    CHANGE_MD5,
    VIDEO_TRANSCODE,
    AUDIO_TRANSCODE,
    VIDEO_TO_H265,
    VIDEO_TO_H264,
    DANMAKU_TO_ASS,
    DANMAKU_TO_JSON;


}
