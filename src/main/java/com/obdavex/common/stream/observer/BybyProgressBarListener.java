/*
 * Turns text progress messages into a fraction from 0 to 1. Each message that holds a number
 * followed by a percent sign replaces the stored value, which is logged and handed to the optional
 * consumer. Errors are ignored.
 */
package com.obdavex.common.stream.observer;

import cn.hutool.core.util.ReUtil;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BybyProgressBarListener implements ProgressListener {

    private static final Logger log = LoggerFactory.getLogger(BybyProgressBarListener.class);
    float percentage = 0.0f;

    Consumer<Float> consumer;

    public BybyProgressBarListener() {
    }

    public BybyProgressBarListener(Consumer<Float> consumer) {
        this.consumer = consumer;
    }

    @Override
    public float getPercentage() {
        return percentage;
    }

    @Override
    public void onNotify(String message) {
        // Messages without a percent figure leave the last value in place. Only the first match
        // counts, so "42.5% done" yields 0.425.
        if (ReUtil.contains("[\\d\\.]+%", message)) {
            String percent = ReUtil.getGroup1("([\\d\\.]+)%", message);
            percentage = Float.parseFloat(percent) / 100.0f;
            log.info("current percentage: " + percentage);
            if (consumer != null) {
                consumer.accept(percentage);
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // ignore
    }

}
