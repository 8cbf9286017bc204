/*
 * Runs one background thread that takes items from a blocking queue and passes each through
 * doBefore, deal and doAfter, counting items whose deal completes. Producers call insert, which
 * blocks while the queue is full; nothing is drained until start launches the thread.
 */
package com.obdavex.common.component;

import cn.hutool.json.JSONUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 循环操作
 */

public abstract class LoopOperator<T> {
    private static final Logger log = LoggerFactory.getLogger(LoopOperator.class);

    //任务名称
    private final String name;
    /**
     * Capacity of the queue made when none is passed in; with it, insert blocks once 2000 items
     * are waiting.
     */
    private final static int fixedCapacity = 2000;
    //总数
    protected AtomicInteger insertTotalCount;
    protected BlockingQueue<T> blockingQueue;
    //处理线程
    private final Thread thread;

    public LoopOperator(String name) {
        this(null, name);
    }

    public LoopOperator(BlockingQueue<T> blockingQueue, String name) {
        if (blockingQueue == null) {
            blockingQueue = new ArrayBlockingQueue<T>(fixedCapacity);
        }
        this.blockingQueue = blockingQueue;
        this.name = name;
        insertTotalCount = new AtomicInteger();
        insertTotalCount.set(0);
        // The thread is created here but runs only after start; a second start call throws
        // IllegalThreadStateException.
        thread = new Thread(this::loopInsert, name + "LoopOperator");
    }

    /**
     * Blocks while the queue is full. If interrupted, the object is not queued, the exception is
     * logged and the thread's interrupt flag is set again.
     */
    public void insert(T obj) {
        try {
            blockingQueue.put(obj);
        } catch (InterruptedException e) {
            log.error(e.toString());
            Thread.currentThread().interrupt();
        }
    }

    /**
     * doAfter runs in finally, so it sees each taken item whether deal succeeded or failed, and
     * null when the interrupt arrives during take.
     */
    public void loopInsert() {
        while (true) {
            T obj = null;
            try {
                //如果队列为空则会阻塞
                obj = blockingQueue.take();
                //预处理
                doBefore(obj);
                //正式处理
                deal(obj);
                insertTotalCount.incrementAndGet();
            } catch (InterruptedException e) {
                // An interrupt during take, or an InterruptedException thrown by a hook, ends the
                // loop for good.
                break;
            } catch (Throwable e) {
                log.error(name + "出现异常:" + JSONUtil.toJsonStr(obj), e);
                // Any other failure is logged with the item as JSON and handed to doException; the
                // loop goes on without counting that item.
                doException(e, obj);
            } finally {
                //资源回收
                doAfter(obj);
            }
        }
    }


    /**
     * 预处理
     *
     * @param data
     */
    protected void doBefore(T data) {
    }

    /**
     * 具体处理
     */
    protected abstract void deal(T data) throws Exception;

    /**
     * 处理完成后
     *
     * @param data
     */
    protected void doAfter(T data) {

    }


    /**
     * 处理异常
     */
    protected void doException(Throwable throwable, T data) {

    }

    protected BlockingQueue<T> getBlockingQueue() {
        return blockingQueue;
    }

    protected void start() {
        thread.start();
        log.info(name + " started");
    }
}
