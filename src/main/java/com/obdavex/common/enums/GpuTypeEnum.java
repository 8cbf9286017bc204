/*
 * GPU vendor families for hardware encoding; each desc joins an English name and a Chinese label
 * with '|'.
 */
package com.obdavex.common.enums;

public enum GpuTypeEnum {
    amf("AMD AMF encoder|AMD显卡"),
    nvenc("NVIDIA NVENC encoder|英伟达显卡"),
    qsv("Intel Quick Sync Video acceleration|intel显卡"),

    ;
    final String desc;

    GpuTypeEnum(String desc) {
        this.desc = desc;
    }


    public String getDesc() {
        return desc;
    }
}
