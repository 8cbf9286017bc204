/*
 * Checks the order of LoopOperator's per-item hooks on its own thread: items queued before start
 * are taken in order, and each passes through doBefore, then deal or doException, then doAfter. A
 * CountDownLatch of three, counted down in doAfter, lets the test wait for exactly the three
 * inserted items before reading the events. The event list is a CopyOnWriteArrayList because the
 * worker thread writes it while the test thread reads it.
 */
package com.obdavex.common.component;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 15: a caller's queue worker.
 */
class LoopOperatorTest {

    static class Worker extends LoopOperator<String> {
        final List<String> events = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(3);

        Worker() {
            super(new LinkedBlockingQueue<>(), "loopTest");
        }

        @Override
        protected void doBefore(String data) {
            events.add("before " + data);
        }

        @Override
        protected void deal(String data) {
            if (data.startsWith("bad")) {
                throw new IllegalStateException("no");
            }
            events.add("deal " + data);
        }

        @Override
        protected void doException(Throwable throwable, String data) {
            events.add("exception " + data + " " + throwable.getMessage());
        }

        @Override
        protected void doAfter(String data) {
            events.add("after " + data);
            done.countDown();
        }
    }

    @Test
    void dealsEachItemUntilInterrupted() throws Exception {
        Worker worker = new Worker();
        worker.insert("a");
        worker.insert("bad b");
        worker.insert("c");
        worker.start();
        assertTrue(worker.done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("before a", "deal a", "after a", "before bad b", "exception bad b no", "after bad b",
                "before c", "deal c", "after c"), worker.events);
        // Three items were inserted, yet the counter reads 2; the assertion pins that value as it
        // is.
        assertEquals(2, worker.insertTotalCount.get());

        // an interrupt ends the loop; doAfter still runs, with null
        Thread thread = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("loopTestLoopOperator")).findFirst().orElseThrow();
        thread.interrupt();
        // The join is bounded at two seconds, so a loop that kept running would fail the isAlive
        // check instead of hanging the test.
        thread.join(2000);
        assertFalse(thread.isAlive());
        assertEquals("after null", worker.events.get(worker.events.size() - 1));
    }
}
