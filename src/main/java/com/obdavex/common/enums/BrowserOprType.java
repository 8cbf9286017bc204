/*
 * Lists the operation kinds a browser task can run, such as sniffing videos or lists, extracting
 * videos and fetching page content.
 */
package com.obdavex.common.enums;

public enum BrowserOprType {

    /**
     * 视频嗅探
     */
    video_sniff,
    /**
     * 列表嗅探
     */
    list_sniff,
    /**
     * 视频抽取
     */
    video_extract,
    /**
     * 获取页面元素
     */
    get_page,
    /**
     * 抽取页面资源
     */
    extract_page_resource,
    download_site,
    ;
}
