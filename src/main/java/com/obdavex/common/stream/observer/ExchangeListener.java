/*
 * Callback contract that receives each text message from an exchange, plus any error.
 */
package com.obdavex.common.stream.observer;

public interface ExchangeListener {

    /**
     * 监听通知
     *
     * @param msg 输出的内容
     */
    void onNotify(String msg);

    /**
     * 异常
     *
     * @param e 异常
     */
    void onError(Exception e);
}
