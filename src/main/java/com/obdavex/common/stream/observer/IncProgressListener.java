/*
 * Tracks progress as a thread-safe counter measured against a fixed total; inc, add and set move
 * the counter, while text notifications and errors are ignored.
 */
package com.obdavex.common.stream.observer;

import java.util.concurrent.atomic.AtomicInteger;

public class IncProgressListener implements ProgressListener {

    private final int total;
    private AtomicInteger cur = new AtomicInteger(0);

    public IncProgressListener(int total) {
        this.total = total;
    }

    public void inc() {
        add(1);
    }

    public void add(int count) {
        cur.addAndGet(count);
    }

    public void set(int count) {
        cur.set(count);
    }

    /**
     * This needs an exact match, so a count that goes past total never reports finished.
     */
    @Override
    public boolean isFinish() {
        return cur.get() == total;
    }

    @Override
    public void onNotify(String str) {

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public float getPercentage() {
        // For example, 3 of 4 gives 0.75; a total of 0 gives NaN when the count is 0.
        return (float) cur.get() / total;
    }
}
