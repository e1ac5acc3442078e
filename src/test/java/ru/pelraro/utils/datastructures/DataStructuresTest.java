/*
 * Three unit tests with no Android runtime: SortedList placement and search under a length
 * comparator, HashStorage change detection per key, and taking a queued task out of a pool whose
 * queue wraps UpdatablePriorityBlockingQueue.
 */
package ru.pelraro.utils.datastructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.arbiter.PrioritizedFutureTask;
import ru.pelraro.arbiter.PriorityRunnable;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.util.PriorityQueueWrapper;

/**
 * The ordered list the caches keep their items in, and the hash store the thread rows use to skip unchanged items.
 */
public class DataStructuresTest {

    @Test
    public void sortedListInsertsInOrderAndEqualItemsKeepTheirArrival() {
        SortedList<String> list = new SortedList<>(Comparator.comparing(String::length));
        // Trace by length: "ccc" goes to 0; "a" is shorter, so it goes to 0 ahead of it; "bb"
        // lands between them at 1; add then places "dd" after the equal-length "bb", not at the
        // end.
        assertEquals(0, list.insert("ccc"));
        assertEquals(0, list.insert("a"));
        assertEquals(1, list.insert("bb"));
        list.add("dd");
        assertEquals(Arrays.asList("a", "bb", "dd", "ccc"), list);
        // Search compares by length only, so "xyz" finds "ccc" at 3, and with no item of length 4
        // the result is negative.
        assertEquals(3, list.binarySearch("xyz"));
        assertTrue(list.binarySearch("wxyz") < 0);
        assertEquals("bb", list.remove(1));
        assertEquals(Arrays.asList("a", "dd", "ccc"), list);
    }

    @Test
    public void hashStorageTellsOnlyAChangedHash() {
        HashStorage<Long> storage = new HashStorage<>();
        // Key 1 stored the first time gives true; the same hash again gives false; a new hash of
        // 11 gives true; key 2 is new, so true even though 11 is already stored for key 1.
        assertTrue(storage.putIfHasNotEqualHash(1L, 10));
        assertFalse(storage.putIfHasNotEqualHash(1L, 10));
        assertTrue(storage.putIfHasNotEqualHash(1L, 11));
        assertTrue(storage.putIfHasNotEqualHash(2L, 11));
    }

    /**
     * A pool built like the app's priority pools (ContextualPriorityExecutors) takes back a task that still waits in
     * its queue, so that task never runs.
     */
    @Test
    public void priorityPoolRemovesATaskStillWaitingInItsQueue() throws Exception {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new PriorityQueueWrapper(new UpdatablePriorityBlockingQueue<Priority, PriorityRunnable>()));
        CountDownLatch release = new CountDownLatch(1);
        // The pool's one thread stays blocked in this task until release, so the next task can
        // only wait in the queue.
        pool.execute(new PrioritizedFutureTask<Object>(() -> {
            release.await();
            return null;
        }));
        AtomicBoolean ran = new AtomicBoolean();
        PrioritizedFutureTask<Object> waiting = new PrioritizedFutureTask<>(() -> {
            ran.set(true);
            return null;
        });
        pool.execute(waiting);
        assertTrue(pool.getQueue().contains(waiting));
        assertTrue(pool.remove(waiting));
        assertEquals(0, pool.getQueue().size());
        // Releasing lets the pool drain and stop; the removed task never ran.
        release.countDown();
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        assertFalse(ran.get());
    }
}
