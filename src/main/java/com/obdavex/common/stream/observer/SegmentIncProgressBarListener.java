/*
 * Measures progress by counting notified lines that carry a "time=" token against an expected
 * total, so 3 such lines out of 4 give 0.75.
 */
package com.obdavex.common.stream.observer;

import cn.hutool.core.util.ReUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SegmentIncProgressBarListener implements ProgressListener {

    private static final Logger log = LoggerFactory.getLogger(SegmentIncProgressBarListener.class);

    /**
     * Never reset or capped: more matching lines than total push the fraction above 1, and
     * isFinish then reports false.
     */
    private int count = 0;

    /**
     * 总段数：每行带 time= 的输出算一段
     */
    private final int total;

    public SegmentIncProgressBarListener(int total) {
        this.total = total;
    }

    @Override
    public float getPercentage() {
        return (float) count / total;
    }

    @Override
    public boolean isFinish() {
        return getPercentage() == 1;
    }

    @Override
    public void onNotify(String str) {
        String time = ReUtil.getGroup1("time=(\\S+)", str);
        if (time != null) {
            count++;
        }
    }

    @Override
    public void onError(Exception e) {

    }
}
