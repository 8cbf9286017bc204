/*
 * Passes every notified message in which the pattern is found, even as a partial match, on to the
 * consumer, with no limit on how many pass; errors are ignored.
 */
package com.obdavex.common.stream.observer;

import cn.hutool.core.util.ReUtil;

import java.util.function.Consumer;
import java.util.regex.Pattern;

public class NoLimitMatchListener implements ExchangeListener {

    private final Consumer<String> consumer;

    private final Pattern pattern;

    public NoLimitMatchListener(Consumer<String> consumer, Pattern pattern) {
        this.consumer = consumer;
        this.pattern = pattern;
    }

    @Override
    public void onNotify(String str) {
        if (ReUtil.contains(pattern, str)) {
            consumer.accept(str);
        }
    }

    @Override
    public void onError(Exception e) {

    }
}
