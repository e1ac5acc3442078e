/*
 * Delays tasks on a Handler, by default the main thread's, and hands back one token per task. Each
 * schedule call wraps the task in its own ScheduledTask. That object is both the posted Runnable
 * and the token, so cancel can remove exactly that posting and can also stop a run that has
 * already left the queue.
 */
package ru.pelraro.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread after a delay; each scheduled task can be cancelled through the
 * token returned for it.
 */
public class UiTaskScheduler {

    /**
     * Every posting and removal goes through this handler, so tasks run on its looper's thread.
     */
    private final Handler handler;

    public UiTaskScheduler() {
        this(new Handler(Looper.getMainLooper()));
    }

    /**
     * Any handler can be given here; tasks then run on that handler's thread instead of the main
     * one.
     */
    public UiTaskScheduler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Posts the task to run on the main thread once the delay has passed.
     */
    public CancellationToken schedule(long delayMillis, Runnable task) {
        ScheduledTask scheduledTask = new ScheduledTask(task);
        handler.postDelayed(scheduledTask, delayMillis);
        return scheduledTask;
    }

    /**
     * Cancels a scheduled task; cancelling after the task has run, or cancelling twice, does
     * nothing more than mark the token cancelled.
     */
    public interface CancellationToken {

        void cancel();

        boolean isCancelled();
    }

    private class ScheduledTask implements Runnable, CancellationToken {

        private final Runnable task;
        /**
         * Volatile because cancel may be called on a thread other than the handler's, and run must
         * see the flag.
         */
        private volatile boolean cancelled;

        private ScheduledTask(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            // The flag is checked as well, in case the task was already taken off the queue when
            // cancel ran.
            if (!cancelled) {
                task.run();
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            // Removes only the postings of this wrapper object, not other postings of the same
            // task.
            handler.removeCallbacks(this);
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
