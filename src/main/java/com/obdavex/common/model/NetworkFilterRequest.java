/*
 * Holds the conditions for capturing network requests: which URL to watch, how long to wait and
 * whether one match ends the wait, pattern strings for resource type, URL and body, and flags for
 * what to collect. Chained Lombok setters let callers build it in one expression.
 */
package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 网络请求过滤条件
 */
@Data
@Accessors(chain = true)
public class NetworkFilterRequest {

    private String url;
    // 等待网络请求的时间
    private int waitSeconds = 30;
    // 等待时是否任意匹配一个
    private boolean waitAnyMatch = true;
    // 类型匹配规则
    private String resourceTypePattern;
    // 地址匹配规则
    private String urlFilterPattern;
    // 地址过滤规则
    private String urlPassPattern;
    // 内容匹配规则
    private String bodyPattern;
    // 多个规则匹配 任何通过即可
    private boolean anyMatch = false;
    // 是否获取header
    private boolean getHeader = true;
    // 是否获取内容
    private boolean getData = true;
    // 是否获取整个页面
    private boolean getPage = true;
    // 最大倒计时, 防止循环等待
    private int maxCountdown = 10;
}
