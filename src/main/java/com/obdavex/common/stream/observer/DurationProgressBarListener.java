/*
 * Turns stream output lines into progress against a fixed total duration. onNotify takes the token
 * after "time=" from each line. The string setter parses it with DurationUtil, and the Duration
 * setter stores it as the current position. Lines without the token, null values and unparsable
 * tokens leave the last position in place.
 */
package com.obdavex.common.stream.observer;

import cn.hutool.core.util.ReUtil;

import com.obdavex.common.utils.DurationUtil;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DurationProgressBarListener implements ProgressListener {

    private static final Logger log = LoggerFactory.getLogger(DurationProgressBarListener.class);

    private final Duration totalDuration;
    private Duration curDuration;

    public DurationProgressBarListener(Duration totalDuration) {
        this.totalDuration = totalDuration;
        this.curDuration = Duration.ZERO;
    }

    public void setCurDuration(String duration) {
        if (duration == null) {
            return;
        }
        try {
            setCurDuration(DurationUtil.parseDuration(duration));
        } catch (Exception e) {
            log.warn("parse duration fail:" + e.getMessage());
        }
    }

    public void setCurDuration(Duration curDuration) {
        if (curDuration == null) {
            return;
        }
        this.curDuration = curDuration;
        if (log.isDebugEnabled()) {
            log.debug("progress:" + getPercentage());
        }
    }

    @Override
    public float getPercentage() {
        // Float division of milliseconds, so a total of 100 s and a position of 25 s give 0.25; a
        // zero total yields NaN or infinity instead of throwing.
        return (float) curDuration.toMillis() / totalDuration.toMillis();
    }

    @Override
    public boolean isFinish() {
        return getPercentage() == 1;
    }

    @Override
    public void onNotify(String str) {
        String time = ReUtil.getGroup1("time=(\\S+)", str);
        setCurDuration(time);
    }

    @Override
    public void onError(Exception e) {

    }
}
