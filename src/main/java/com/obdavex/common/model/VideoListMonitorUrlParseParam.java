/*
 * Carries the settings for monitoring a list link: business type, URL, added title, auto-record
 * with its duration in seconds, callback and note. Lombok generates the accessors and equality.
 */
package com.obdavex.common.model;

import lombok.Data;

import java.io.Serializable;

@Data
public class VideoListMonitorUrlParseParam implements Serializable {

    /**
     * 业务类型
     */
    private String businessType;

    /**
     * 监控的链接
     */
    private String url;

    /**
     * 列表新加的标题
     */
    private String newTitle;

    /**
     * 是否自动录制
     */
    private Boolean autoRecord;

    /**
     * 录制多少秒
     */
    private Integer autoRecordDuration;

    /**
     * 是否回调
     */
    private Boolean callback;

    /**
     * 备注
     */
    private String note;

}
