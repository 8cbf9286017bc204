package com.obdavex.common.model;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString; disk and network figures are kept as
 * strings, while availDiskSize is numeric.
 */
@Data
public class MonitorEntity {

    // 磁盘大小
    private String diskSize;
    // 可用大小
    private String availDisk;
    // 可用磁盘空间
    private long availDiskSize;
    // cpu使用率
    private Double cpuUtil;
    // 网络占用率
    private Double netUse;
    // 正在运行的任务
    private int runningTask;
    // 总运行任务
    private int totalTask;
    // 上传网速
    private String upNet;
    // 下载网速
    private String downNet;



}
