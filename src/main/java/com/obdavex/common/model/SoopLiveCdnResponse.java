package com.obdavex.common.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * SOOP直播CDN接口响应类
 * 用于从API响应中提取view_url字段
 */
public class SoopLiveCdnResponse {
    // 存储从JSON响应中提取的view_url字段
    @JsonProperty("view_url")
    private String viewUrl;
    
    /**
     * 获取视图URL
     * @return 视图URL
     */
    public String getViewUrl() {
        // Null when the response had no view_url key; the JSON name is fixed by JsonProperty
        // rather than by this getter's name.
        return viewUrl;
    }
    
    /**
     * 设置视图URL
     * @param viewUrl 视图URL
     */
    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }
}
