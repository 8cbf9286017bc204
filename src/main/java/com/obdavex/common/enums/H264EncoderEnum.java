/*
 * Pairs each H.264 encoder name with the GPU type it needs; libx264 has no GPU.
 */
package com.obdavex.common.enums;

public enum H264EncoderEnum {
    libx264(null),
    h264_amf(GpuTypeEnum.amf),
    h264_nvenc(GpuTypeEnum.nvenc),
    h264_qsv(GpuTypeEnum.qsv),;

    final GpuTypeEnum gpuTypeEnum;

    H264EncoderEnum(GpuTypeEnum gpuTypeEnum) {
        this.gpuTypeEnum = gpuTypeEnum;
    }

    /**
     * Scans the constants in order and calls equals on the argument, so it must be non-null; for
     * example, nvenc gives h264_nvenc, and no match falls back to libx264.
     */
    public static H264EncoderEnum getByGpuType(GpuTypeEnum gpuTypeEnum) {
        for (H264EncoderEnum h264EncoderEnum : values()) {
            if (gpuTypeEnum.equals(h264EncoderEnum.gpuTypeEnum)) {
                return h264EncoderEnum;
            }
        }
        return libx264;
    }
}
