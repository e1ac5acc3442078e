package ru.pelraro.mailbox.cmd;

import android.os.Handler;
import android.os.Looper;

public class Schedulers {

    private Schedulers() {}

    public static Scheduler mainThread() {
        // Each call creates a new scheduler with its own Handler on the main looper.
        return new MainThreadScheduler();
    }

    public static Scheduler immediate() {
        return new ImmediateScheduler();
    }

    private static class MainThreadScheduler implements Scheduler {

        private final Handler handler = new Handler(Looper.getMainLooper());

        public MainThreadScheduler() {}

        @Override
        public void schedule(Runnable task) {
            // Posts the task to the main thread's queue, so it runs later, never inline.
            handler.post(task);
        }
    }

    private static class ImmediateScheduler implements Scheduler {

        @Override
        public void schedule(Runnable task) {
            // Runs the task on the caller's thread before schedule returns.
            task.run();
        }
    }
}
