/*
 * Pairs each H.265 encoder name with the GPU type it needs; libx265 has no GPU.
 */
package com.obdavex.common.enums;

public enum H265EncoderEnum {
    libx265(null),
    hevc_amf(GpuTypeEnum.amf),
    hevc_nvenc(GpuTypeEnum.nvenc),
    hevc_qsv(GpuTypeEnum.qsv),;

    final GpuTypeEnum gpuTypeEnum;

    H265EncoderEnum(GpuTypeEnum gpuTypeEnum) {
        this.gpuTypeEnum = gpuTypeEnum;
    }

    /**
     * Scans the constants in order and calls equals on the argument, so it must be non-null; for
     * example, qsv gives hevc_qsv, and no match falls back to libx265.
     */
    public static H265EncoderEnum getByGpuType(GpuTypeEnum gpuTypeEnum) {
        for (H265EncoderEnum h265EncoderEnum : values()) {
            if (gpuTypeEnum.equals(h265EncoderEnum.gpuTypeEnum)) {
                return h265EncoderEnum;
            }
        }
        return libx265;
    }
}
