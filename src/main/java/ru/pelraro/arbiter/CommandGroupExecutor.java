/*
 * Runs commands on a lazily created cached thread pool and tracks each pending task so that
 * shutdown and cancelAll can cancel them. execute takes the read lock, so many submissions can
 * proceed at once. enable, shutdown, cancelAll and awaitTermination take the write lock to change
 * state exclusively. After shutdown, execute hands back an already cancelled future until enable
 * is called. awaitTermination detaches the pool, so the next execute builds a fresh one.
 */
package ru.pelraro.arbiter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ru.pelraro.mailbox.cmd.AlreadyCancelledObservableFuture;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ImmediateExecutor;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.ObservableFutureTask;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CommandGroupExecutor")
public class CommandGroupExecutor implements CommandExecutor {

    private static final Log log = Log.getLog(CommandGroupExecutor.class);

    /**
     * The read lock is shared by concurrent execute calls. The write lock makes state changes wait
     * until no submission is in progress.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * This is volatile and written only under the write lock. While false, execute returns
     * cancelled futures instead of running anything.
     */
    private volatile boolean enabled = true;

    @Nullable
    private ExecutorService executor;
    /**
     * This holds tasks submitted to the pool that have not yet finished. It is a synchronized set
     * because the completion observers remove entries from pool threads.
     */
    private final Set<ObservableFutureTask> activeFutures = Collections.synchronizedSet(new HashSet<ObservableFutureTask>());

    /**
     * This runs callables in place for threads that already belong to the pool.
     */
    private final CommandExecutor immediateExecutor = new ImmediateExecutor();

    @Override
    public <R> ObservableFuture<R> execute(ReusePolicy reusePolicy, Priority priority, final Callable<R> callable) {
        lock.readLock().lock();
        try {
            if (!enabled) {
                return new AlreadyCancelledObservableFuture<>("Command group executor was disabled");
            }
            // Commands started from a pool thread run in place, outside the lock
            if (!(Thread.currentThread() instanceof AsyncPoolThread)) {
                final ObservableFutureTask<R> task = new ObservableFutureTask<>(callable);
                // Whichever way the task ends (result, cancellation or error), the observer drops
                // it from the active set. Only unfinished tasks remain there for cancellation.
                task.observe(Schedulers.immediate(), new ObservableFuture.Observer<R>() {
                    @Override
                    public void onDone(R reply) {
                        activeFutures.remove(task);
                    }

                    @Override
                    public void onCancelled() {
                        activeFutures.remove(task);
                    }

                    @Override
                    public void onError(Exception e) {
                        activeFutures.remove(task);
                    }
                });
                // The task is registered before it is handed to the pool, so it cannot complete
                // before it is tracked.
                activeFutures.add(task);
                getExecutor().execute(task);

                return task;
            }
        } finally {
            lock.readLock().unlock();
        }
        // This is reached only from an AsyncPoolThread. The call runs after the read lock is
        // released, so a long nested command does not hold off shutdown.
        return immediateExecutor.execute(reusePolicy, priority, callable);
    }

    @Override
    public void enable() {
        lock.writeLock().lock();
        try {
            enabled = true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void shutdown() {
        lock.writeLock().lock();
        try {
            log.i("Shutdown CommandGroup executor");
            enabled = false;
            if (executor != null) {
                executor.shutdownNow();
            }
            // Cancelling can fire the observer, which removes the task from the set. The loop
            // therefore walks a copy instead of the live set.
            for (ObservableFutureTask task : new ArrayList<>(activeFutures)) {
                task.cancel();
            }
            activeFutures.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        lock.writeLock().lock();
        ExecutorService executorService;
        try {
            // Clearing the field makes the next execute build a new pool. The wait itself happens
            // after the lock is released, so other calls are not blocked for the whole timeout.
            if (executor == null) {
                return;
            }
            executorService = executor;
            executor = null;
        } finally {
            lock.writeLock().unlock();
        }
        executorService.awaitTermination(timeout, unit);
    }

    @Override
    public void cancelAll() {
        lock.writeLock().lock();
        try {
            log.i("Cancel all active futures of CommandGroup executor");
            for (ObservableFutureTask task : new ArrayList<>(activeFutures)) {
                task.cancel();
            }
            activeFutures.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public boolean hasActiveFutures() {
        // This reads the set without the lock, so the answer can change right after it returns.
        return !activeFutures.isEmpty();
    }

    /**
     * Runs only under the read lock from execute, and several threads can hold that at once; a
     * shut-down pool is replaced rather than reused after shutdown.
     */
    private ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool(new AsyncPoolThreadFactory());
        }
        return executor;
    }

    /**
     * This is a marker type. execute checks for it to recognise its own pool threads.
     */
    private static class AsyncPoolThread extends Thread {
        public AsyncPoolThread(Runnable r, String name) {
            super(r, name);
        }
    }

    private static class AsyncPoolThreadFactory implements ThreadFactory {
        /**
         * Numbering starts at 1, giving names ending in -1, -2 and so on.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            String name = String.format("Command-Group-Executor-Pool-Thread-%d", threadNumber.getAndIncrement());
            return new AsyncPoolThread(r, name);
        }
    }
}
