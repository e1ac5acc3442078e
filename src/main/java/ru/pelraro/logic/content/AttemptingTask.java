/*
 * Runs an action and lets it retry itself with doubling delays. Executor.execute creates a task
 * and runs the action at once on the calling thread; each retry() call from the action posts
 * another run to the main looper after the task's current delay. cancelAll removes every pending
 * run posted through that Executor's handler.
 */
package ru.pelraro.logic.content;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class AttemptingTask {
    private final Executor executor;
    private final long timeoutSeconds;
    private long delayMillis;
    private final Action action;

    private AttemptingTask(Executor executor, long timeoutSeconds, long delayMillis, Action action) {
        this.executor = executor;
        this.timeoutSeconds = timeoutSeconds;
        this.delayMillis = delayMillis;
        this.action = action;
    }

    /**
     * Delays go 5, 10, 20, 40, 80, 160 s; the next, 320 s, exceeds 300 s, so at most six retries
     * are posted and later calls do nothing.
     */
    public void retry() {
        if (delayMillis <= TimeUnit.SECONDS.toMillis(timeoutSeconds)) {
            executor.scheduleTask(this, delayMillis);
            delayMillis *= 2;
        }
    }

    public static class Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        private void scheduleTask(final AttemptingTask task, long delay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    task.action.perform(task);
                }
            }, delay);
        }

        public void execute(Action action) {
            final AttemptingTask task = new AttemptingTask(this,
                    300L,
                    TimeUnit.SECONDS.toMillis(5L),
                    action);
            task.action.perform(task);
        }

        public void cancelAll() {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface Action {
        void perform(AttemptingTask attemptingTask);
    }
}
