/*
 * Data handed to a video-list monitor callback: the monitor result, the item list, an update flag
 * and the last update time.
 */
package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Date;
import java.util.List;

/**
 * 视频列表监控回调数据
 */
@Data
@Accessors(chain = true)
public class VideoListCallbackPayload {
    private VideoListMonitorResult result;
    private List<VideoListItem> videoListItemList;
    /**
     * 是否有更新，null 视为没有
     */
    private Boolean update;
    private Date lastUpdateTime;
}
