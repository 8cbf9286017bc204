package com.obdavex.common.enums;

/**
 * Codec tag prefixes: avc1 for H.264, av01 for AV1, vp09 for VP9, hev1 for H.265.
 */
public enum CodecEnum {
    /*
     avc - h.264（Advanced Video Coding，高级视频编码）
     av01 - AV1（AOMedia Video 1）
     vp09 - VP9（VP9 video codec，VP9 视频编解码器）
     hev/hvc - H.265（High-Efficiency Video Codec，高效率视频编码）
     */
    avc1,
    av01,
    vp09,
    hev1,
}
