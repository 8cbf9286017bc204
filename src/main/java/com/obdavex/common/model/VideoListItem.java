package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 视频列表监控的一项
 */
@Data
@Accessors(chain = true)
public class VideoListItem {
    /**
     * 是否为新数据，null 为未标记
     */
    private Boolean newData;
}
