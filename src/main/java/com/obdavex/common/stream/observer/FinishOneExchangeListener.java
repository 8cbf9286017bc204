/*
 * Lets a thread block until some output line contains a match for the pattern. The first matching
 * line counts down the one-shot latch and releases every waiter, and later lines change nothing.
 */
package com.obdavex.common.stream.observer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * 匹配到一次指定内容后释放等待
 */
public class FinishOneExchangeListener implements ExchangeListener {

    private final Pattern pattern;

    private final CountDownLatch countDownLatch = new CountDownLatch(1);

    public FinishOneExchangeListener(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public void onNotify(String msg) {
        // find matches anywhere in the line. Checking the count first skips the regex once the
        // latch is released.
        if (countDownLatch.getCount() > 0 && pattern.matcher(msg).find()) {
            countDownLatch.countDown();
        }
    }

    /**
     * Errors leave the latch untouched, so only a match or the timeout ends a wait.
     */
    @Override
    public void onError(Exception e) {

    }

    public void await() throws InterruptedException {
        countDownLatch.await();
    }

    public boolean await(long timeout, TimeUnit timeUnit) throws InterruptedException {
        return countDownLatch.await(timeout, timeUnit);
    }
}
