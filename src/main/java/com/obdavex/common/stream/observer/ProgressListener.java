/*
 * Adds a completion fraction to the exchange callbacks; by default, finished means the fraction
 * equals exactly 1.
 */
package com.obdavex.common.stream.observer;

/**
 * 进度监听
 */
public interface ProgressListener extends ExchangeListener {

    /**
     * 获取当前进度
     *
     * @return 百分数
     */
    float getPercentage();

    /**
     * 是否完成
     *
     * @return true完成
     */
    default boolean isFinish() {
        return getPercentage() == 1;
    }
}
