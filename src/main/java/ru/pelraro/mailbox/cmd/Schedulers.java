/*
 * Creates Schedulers that choose the thread a task runs on: the Android main thread through a
 * Handler, the calling thread right away, or a thread from a shared cached pool. mainThread and
 * immediate build a new scheduler on each call, while background always returns the same single
 * instance. defaultScheduler is the same as immediate.
 */
package ru.pelraro.mailbox.cmd;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Schedulers {

    private Schedulers() {}

    public static Scheduler mainThread() {
        return new MainThreadScheduler();
    }

    public static Scheduler immediate() {
        return new ImmediateScheduler();
    }

    /**
     * Delivers on the thread that completes the work, like immediate().
     */
    public static Scheduler defaultScheduler() {
        return immediate();
    }

    public static Scheduler background() {
        return BackgroundScheduler.INSTANCE;
    }

    private static class MainThreadScheduler implements Scheduler {

        /**
         * Bound to the main Looper, so posted tasks run on the main thread even when schedule is
         * called from a worker thread; post returns at once and the task runs later.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        public MainThreadScheduler() {}

        @Override
        public void schedule(Runnable task) {
            handler.post(task);
        }
    }

    private static class ImmediateScheduler implements Scheduler {

        @Override
        public void schedule(Runnable task) {
            // Runs synchronously before schedule returns, so any exception thrown by the task
            // reaches the caller of schedule.
            task.run();
        }
    }

    /**
     * Runs each task later on a thread of a shared pool, never on the caller's thread.
     */
    private static class BackgroundScheduler implements Scheduler {

        private static final BackgroundScheduler INSTANCE = new BackgroundScheduler();

        /**
         * Cached pool: it creates threads when they are needed and reuses idle ones, so a burst of
         * tasks can run in parallel.
         */
        private final Executor executor = Executors.newCachedThreadPool();

        @Override
        public void schedule(Runnable task) {
            executor.execute(task);
        }
    }
}
