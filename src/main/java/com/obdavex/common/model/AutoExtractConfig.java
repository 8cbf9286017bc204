/*
 * Chainable settings for extracting a list from a page: selectors for the list, the fields and the
 * paging button, a start URL, and limits on pages, items, idle seconds and scroll steps. Lombok
 * generates the accessors, and chain=true makes setters return this.
 */
package com.obdavex.common.model;

import cn.hutool.json.JSONObject;

import com.obdavex.common.enums.ListExtractTypeEnum;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * Defaults: 100 pages, no item limit (null), 3 idle seconds, page type, non-waterfall, 1000
 * scrolls.
 */
@Data
@Accessors(chain = true)
public class AutoExtractConfig {
    /**
     * 自动抽取的名称
     */
    private String name;

    /**
     * 翻页时，需要点击的按钮
     */
    private String clickSelector;

    /**
     * 列表的选择器
     */
    private String listSelector;

    /**
     * 提取字段选择器
     */
    private JSONObject extractFieldSelectorJson;

    /**
     * 需要提取的字段列表
     */
    private List<String> fieldList;



    /**
     * 提取的地址
     */
    private String startUrl;

    /**
     * 限制最大允许翻页次数
     */
    private int limitPageCount = 100;

    /**
     * 限制最多返回的数量，为空代表根据页面自动生成
     */
    private Integer limitCount = null;

    /**
     * 多少秒无请求自动停止
     */
    private int stopSecond = 3;

    /**
     * 类型
     */
    private ListExtractTypeEnum type = ListExtractTypeEnum.page;

    /**
     * 是否是瀑布流
     */
    private boolean slideType = false;

    /**
     * 滚动最大次数
     */
    private int slideLimit = 1000;

}
