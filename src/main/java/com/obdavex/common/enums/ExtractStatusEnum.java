package com.obdavex.common.enums;

/**
 * Extraction lifecycle: none, then ing, ending in finish, fail or cancel.
 */
public enum ExtractStatusEnum {
    /**
     * 未抽取
     */
    none,
    /**
     * 正在抽取
     */
    ing,
    /**
     * 抽取完成
     */
    finish,
    /**
     * 抽取失败
     */
    fail,
    /**
     * 抽取取消
     */
    cancel
}
