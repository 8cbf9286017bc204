/*
 * Carries one video extraction task's input and result: the page and browser used, the click
 * request and response, stream type, execution and connection status, the failed step and the log.
 * Setters return the object, so calls chain, as in task.setHost(h).setUrl(u).
 */
package com.obdavex.common.browser.model;

import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * 视频提取任务对象
 */
@Data
@Accessors(chain = true)
@ToString
public class VideoBrowserExtractTask {
    private String host;

    /**
     * 页面url
     */
    private String url;

    /**
     * 执行环境浏览器名称
     */
    private String browserName;

    /**
     * 点击请求
     */
    private String request;

    /**
     * 点击响应
     */
    private String response;

    /**
     * 流行类型,如m3u8
     */
    private String type;
    /**
     * 执行状态
     */
    private Integer execStatus;
    /**
     * 连接状态 （1:正常，2:未连接到指定页面，3:未连接代理，4:未获取到连接页面）
     */
    private Integer connectStatus;

    /**
     * 连接页面
     */
    private String connectPage;
    /**
     * 当前操作  （start_browser\load_page\click\fetch_m3u8）
     */
    private String failLocation;

    /**
     * 最近暂未尝试间隔秒数
     */
    private Integer retryTime;
    /**
     * 抽取日志
     */
    private String extractLog;

}
