/*
 * Holds the outcome of a background task: a worker stores either a result or an exception, and a
 * caller blocks in get on the attached CompletableFuture, then receives the result or has the
 * stored exception rethrown. Progress comes from an optional ProgressListener. cancel stops both
 * the future and any OS process recorded in the ProcessParam.
 */
package com.obdavex.common.model;

import com.obdavex.common.stream.observer.ProgressListener;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AsyncTaskResult {
    /**
     * Timeouts in milliseconds, matching the TimeUnit.MILLISECONDS used by get; FIVE_MINUTE is
     * 300000 and HALF_HOUR is 1800000.
     */
    public final static long ONE_MINUTE = 60 * 1000;
    public final static long FIVE_MINUTE = ONE_MINUTE * 5L;
    public final static long HALF_HOUR = ONE_MINUTE * 30L;

    private Object result;
    private Exception exception;
    /**
     * Count of one, so the first setResult or setException releases it; later calls leave it at
     * zero.
     */
    CountDownLatch countDownLatch = new CountDownLatch(1);


    CompletableFuture<?> completableFuture;

    private final ProgressListener progressListener;

    private ProcessParam processParam;

    public AsyncTaskResult(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Returns 0.0 when no listener was supplied rather than failing.
     */
    public float getPercentage(){
        if (progressListener == null){
            return 0.0f;
        }
        return progressListener.getPercentage();
    }

    public void setCompletableFuture(CompletableFuture<?> completableFuture) {
        this.completableFuture = completableFuture;
    }

    public void setProcessParam(ProcessParam processParam) {
        this.processParam = processParam;
    }

    /**
     * Does not clear a previously stored exception, which get would still throw in preference to
     * this result.
     */
    public void setResult(Object result) {
        this.result = result;
        countDownLatch.countDown();
    }

    public void setException(Exception exception) {
        this.exception = exception;
        countDownLatch.countDown();
    }

    /**
     * Waits on the future, not the latch. setCompletableFuture must be called first. Throws
     * TimeoutException after timoutMillis, and a stored exception is thrown in place of the
     * result.
     */
    public Object get(long timoutMillis) throws Exception {
        completableFuture.get(timoutMillis, TimeUnit.MILLISECONDS);
        if (exception != null) {
            throw exception;
        }
        return result;
    }

    /**
     * cancel(true) asks the future to interrupt its thread; the external process is destroyed
     * separately, since cancelling the future does not reach it.
     */
    public void cancel() {
        if (this.completableFuture != null) {
            this.completableFuture.cancel(true);
        }
        if (this.processParam != null && this.processParam.getProcess() != null) {
            this.processParam.getProcess().destroy();
        }
    }
}
