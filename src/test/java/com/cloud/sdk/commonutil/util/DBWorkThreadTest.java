/*
 * Checks DBWorkThread's worker: posted tasks run on the thread named h_db_work_thread, a post made
 * from that thread runs inline before the caller goes on, and a delayed post waits on
 * Robolectric's clock.
 */
package com.cloud.sdk.commonutil.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The DB work thread. */
@RunWith(RobolectricTestRunner.class)
public class DBWorkThreadTest {

    @Test
    public void postRunsOnTheWorkThreadAndAtOnceWhenAlreadyThere() throws InterruptedException {
        List<String> order = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        DBWorkThread.INSTANCE.post(() -> {
            order.add(Thread.currentThread().getName());
            DBWorkThread.INSTANCE.post(() -> order.add("inner"));
            order.add("outer done");
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // "inner" before "outer done" shows the nested post ran synchronously instead of being
        // queued behind the outer task.
        assertEquals(List.of("h_db_work_thread", "inner", "outer done"), order);
    }

    @Test
    public void postDelayQueuesUntilTheDelayHasPassed() throws InterruptedException {
        CountDownLatch ran = new CountDownLatch(1);
        DBWorkThread.INSTANCE.postDelay(ran::countDown, 1000);
        // The task must not run within 200 ms of real time while the simulated clock stands still;
        // advancing it by the full 1000 ms releases it.
        assertTrue(!ran.await(200, TimeUnit.MILLISECONDS));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
