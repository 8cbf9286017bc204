/*
 * Setter contract through which an object receives a StreamExchange instance.
 */
package com.obdavex.common.stream.observer;

import com.obdavex.common.stream.StreamExchange;

/**
 * Aware：知晓
 */
public interface StreamExchangeAware {

    void setStreamExchange(StreamExchange streamExchange);
}
