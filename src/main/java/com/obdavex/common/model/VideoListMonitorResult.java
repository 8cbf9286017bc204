/*
 * Result of one video-list monitor run: the items found, the last update time and a message.
 */
package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Date;
import java.util.List;

/**
 * 视频列表监控结果
 */
@Data
@Accessors(chain = true)
public class VideoListMonitorResult {
    private List<VideoListItem> videoListItemList;
    private Date lastUpdateTime;
    private String message;
}
