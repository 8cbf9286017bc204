package com.obdavex.common.enums;

/**
 * 列表抽取类型
 */
public enum ListExtractTypeEnum {
    /**
     * 页面
     */
    page,
    /**
     * 接口
     */
    api
}
