/*
 * Runs submitted callables on a lazily created thread pool in one of two ways. With a ByCommand
 * reuse policy the task is cached under its command key, so a repeat submit of that command
 * returns the existing future and only merges progress observers. Other tasks sit in activeTasks
 * until an observer removes them on completion. submit holds the read lock while shutdown,
 * cancelAll and awaitTermination take the write lock, so cancelling never overlaps a submit. After
 * shutdown, submits return already-cancelled futures until enable is called, and the pool is
 * recreated on the next submit.
 */
package ru.pelraro.arbiter;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.collections4.Factory;

import ru.pelraro.mailbox.cmd.AlreadyCancelledObservableFuture;
import ru.pelraro.mailbox.cmd.CacheController;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.ObservableFutureTask;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.ProgressObservable;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SingleCommandExecutor")
public class SingleCommandExecutor implements CommandExecutor {
    private static final Log log = Log.getLog(SingleCommandExecutor.class);
    private final Factory<ThreadPoolExecutor> poolFactory;
    /**
     * Non-cached tasks that have not finished yet; each one removes itself through the observer
     * added in submit.
     */
    private final Set<ObservableFutureTask> activeTasks;
    /**
     * ByCommand tasks keyed by the policy key; entries leave through shutdown, cancelAll or
     * SingleCommandExecutorApi.removeFromCache.
     */
    private final ConcurrentMap<Object, ControllableFutureTask<?>> cachedTasks;
    private final ExecutorSelector executorSelector;
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final CacheControllerSelector cacheControllers;
    /**
     * Holds Long.MAX_VALUE until the first tracked task ends, then the time in milliseconds of the
     * latest completion, cancellation or error.
     */
    private final AtomicLong lastActivity = new AtomicLong(Long.MAX_VALUE);

    @Nullable
    private ThreadPoolExecutor pool;
    private volatile boolean enabled;

    public SingleCommandExecutor(Factory<ThreadPoolExecutor> poolFactory, ExecutorSelector executorSelector, CacheControllerSelector cacheControllers) {
        this.cacheControllers = cacheControllers;
        this.activeTasks = Collections.synchronizedSet(new HashSet<ObservableFutureTask>());
        this.cachedTasks = new ConcurrentHashMap<>();
        this.poolFactory = poolFactory;
        this.executorSelector = executorSelector;
        this.enabled = true;
    }

    @Override
    public <R> ObservableFuture<R> submit(ReusePolicy policy, Priority priority, Callable<R> code) {
        lock.readLock().lock();
        try {
            if (!enabled) {
                return new AlreadyCancelledObservableFuture<>("Executor " + poolFactory.toString() + " was disabled");
            }

            // The new task is built before the cache check, so when a task with the same key
            // already exists, this one is discarded without ever running.
            if (policy instanceof ReusePolicy.ByCommand) {
                Command command = (Command) policy.getKey();
                CacheController controller = cacheControllers.getController(policy.getCacheControllerClass());
                CacheController.ExecutorApi api = new SingleCommandExecutorApi(command);
                ControllableFutureTask future = new ControllableFutureTask<>(code, command, controller, api);
                future.setPriority(priority);
                ControllableFutureTask<?> oldFuture = cachedTasks.putIfAbsent(policy.getKey(), future);
                if (oldFuture == null) {
                    trackLastActivity(future);
                    // Only the task that won putIfAbsent is marked started and handed to the pool.
                    future.notifyStarted();
                    obtainPool().execute(future);
                } else {
                    // The caller receives the earlier future, and its own command's listeners are
                    // added to the earlier command so they still receive progress.
                    copyObservers(command, oldFuture);
                    future = oldFuture;
                }
                return future;
            } else {
                final PrioritizedFutureTask<R> task = new PrioritizedFutureTask<>(code);
                task.setPriority(priority);
                // The removal observer is registered and the task is added to activeTasks before
                // execute, so the removal can never happen before the add.
                task.observe(Schedulers.immediate(), new ObservableFuture.Observer<R>() {
                    @Override
                    public void onDone(R t) {
                        activeTasks.remove(task);
                    }

                    @Override
                    public void onCancelled() {
                        activeTasks.remove(task);
                    }

                    @Override
                    public void onError(Exception e) {
                        activeTasks.remove(task);
                    }
                });
                trackLastActivity(task);
                activeTasks.add(task);
                obtainPool().execute(task);
                return task;
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void enable() {
        lock.writeLock().lock();
        try {
            log.i("Run " + poolFactory.toString() + " executor");
            enabled = true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void shutdown() {
        lock.writeLock().lock();
        try {
            log.i("Shutdown " + poolFactory.toString() + " executor");
            enabled = false;
            if (pool != null) {
                // shutdownNow interrupts running workers; the pool field is kept until
                // awaitTermination takes it.
                pool.shutdownNow();
            }

            // Copies are iterated because a cancelled task's observer may remove it from
            // activeTasks during the loop.
            for (ObservableFutureTask task : new ArrayList<>(cachedTasks.values())) {
                task.cancel();
            }
            cachedTasks.clear();

            for (ObservableFutureTask task : new ArrayList<>(activeTasks)) {
                task.cancel();
            }
            activeTasks.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void awaitTermination(long timeout, TimeUnit timeUnit) throws InterruptedException {
        ThreadPoolExecutor oldPool;
        lock.writeLock().lock();
        try {
            // Returns at once if no pool was ever created or another call already took it. The
            // pool is detached under the lock and awaited outside it, so submits and cancels are
            // not blocked for the timeout; whether the wait timed out is not reported.
            if (this.pool == null) {
                return;
            }
            oldPool = this.pool;
            this.pool = null;
        } finally {
            lock.writeLock().unlock();
        }
        oldPool.awaitTermination(timeout, timeUnit);
    }

    @Override
    public void cancelAll() {
        lock.writeLock().lock();
        try {
            log.i("Cancel all futures from cache of " + poolFactory.toString() + " executor");
            // Cancels in the same way as shutdown, but the executor stays enabled and keeps its
            // pool, so later submits run normally.
            for (ObservableFutureTask<?> future : new ArrayList<ObservableFutureTask<?>>(cachedTasks.values())) {
                future.cancel();
            }
            cachedTasks.clear();

            log.i("Cancel all active futures from " + poolFactory.toString() + " executor");
            for (ObservableFutureTask<?> task : new ArrayList<>(activeTasks)) {
                task.cancel();
            }
            activeTasks.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public boolean hasUnfinishedTasks() {
        // Only cached ByCommand tasks are checked; tasks in activeTasks are not counted.
        for (ObservableFutureTask<?> observerFutureTask : cachedTasks.values()) {
            if (!observerFutureTask.isDone()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized on the instance because submit holds only the shared read lock, so concurrent
     * submitters could otherwise each create a pool. A shut-down pool is replaced here, which is
     * how work resumes after enable.
     */
    private synchronized ThreadPoolExecutor obtainPool() {
        if (pool == null || pool.isShutdown()) {
            pool = poolFactory.create();
        }
        return pool;
    }

    private void copyObservers(Command inCommand, ControllableFutureTask oldTask) {
        // Copies listeners only when both commands accept progress observers; the observer list is
        // cast unchecked to ProgressListener.
        if (inCommand instanceof ProgressObservable && oldTask.getCommand() instanceof ProgressObservable) {
            ProgressObservable inProgressCommand = (ProgressObservable) inCommand;
            ProgressObservable oldProgressCommand = (ProgressObservable) oldTask.getCommand();
            for (ProgressListener observer : (List<ProgressListener>) inProgressCommand.getObservers()) {
                oldProgressCommand.addObserver(observer);
            }
        }
    }

    /**
     * Registered on every submitted task, so lastActivity is updated however the task ends.
     */
    private <R> void trackLastActivity(ObservableFuture<R> future) {
        future.observe(Schedulers.immediate(), new ObservableFuture.Observer<R>() {
            @Override
            public void onDone(R t) {
                lastActivity.set(System.currentTimeMillis());
            }

            @Override
            public void onCancelled() {
                lastActivity.set(System.currentTimeMillis());
            }

            @Override
            public void onError(Exception e) {
                lastActivity.set(System.currentTimeMillis());
            }
        });
    }

    /**
     * Given to the cache controller for one command, so the controller can evict that command's
     * cached task or run a follow-up command through the arbiter's selector.
     */
    private class SingleCommandExecutorApi implements CacheController.ExecutorApi {

        private final Command<?, ?> command;

        public SingleCommandExecutorApi(Command<?, ?> command) {
            this.command = command;
        }

        @Override
        public void removeFromCache() {
            cachedTasks.remove(command);
        }

        @Override
        public void executeCommand(Command<?, ?> command) {
            // The parameter shadows the field, so the command passed in is the one that runs, not
            // the one this api was made for.
            command.execute(executorSelector);
        }
    }
}
