/*
 * Hands out one SingleCommandExecutor per name, created on first request, plus a shared group
 * executor, and switches them all on or off together. getExecutor runs under the read lock while
 * start, stop and cancelAll take the write lock, so an executor cannot be created partway through
 * a stop or restart. stop disables and shuts down every executor, then waits for them outside the
 * lock; start re-enables them and runs the given commands. The arbiter begins in the running
 * state, so start only has an effect after stop.
 */
package ru.pelraro.arbiter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.collections4.Factory;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "RequestArbiter")
public class RequestArbiter implements ExecutorSelector {
    private final CommandExecutor groupExecutor;
    /**
     * Starts true, so start returns at once until stop has set it to false.
     */
    private boolean running = true;

    private static final Log log = Log.getLog(RequestArbiter.class);
    private final ReadWriteLock lock;

    /**
     * Keyed by name; entries are never removed, so an executor created before a stop is reused
     * after a restart.
     */
    private final ConcurrentHashMap<String, SingleCommandExecutor> executors = new ConcurrentHashMap<String, SingleCommandExecutor>();
    private final CacheControllerSelector cacheControllerSelector;
    private final ExecutorServiceFactory executorServiceFactory;


    public RequestArbiter(ExecutorServiceFactory executorServiceFactory) {
        this.executorServiceFactory = executorServiceFactory;
        groupExecutor = new CommandGroupExecutor();
        lock = new ReentrantReadWriteLock();
        cacheControllerSelector = new CacheControllerSelector();
    }

    @Override
    public CommandExecutor getGroupExecutor() {
        lock.readLock().lock();
        try {
            return groupExecutor;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public CommandExecutor getExecutor(final String name) {
        lock.readLock().lock();
        try {
            SingleCommandExecutor executor = executors.get(name);
            if (executor == null) {
                // Two readers may both miss and both create an executor; putIfAbsent keeps the one
                // stored first and the other instance is dropped unused.
                executor = createExecutor(name, executorServiceFactory, cacheControllerSelector);
                SingleCommandExecutor present = executors.putIfAbsent(name, executor);
                if (present != null) {
                    executor = present;
                }
            }
            return executor;
        } finally {
            lock.readLock().unlock();
        }
    }

    protected SingleCommandExecutor createExecutor(final String name, final ExecutorServiceFactory factory, final CacheControllerSelector selector) {
        // The pool factory is lazy: SingleCommandExecutor calls create on its first submit and
        // again after its pool was shut down, and toString supplies the name shown in that
        // executor's log lines.
        return new SingleCommandExecutor(new Factory<ThreadPoolExecutor>() {
            @Override
            public ThreadPoolExecutor create() {
                return createPool();
            }

            public ThreadPoolExecutor createPool() {
                return factory.createExecutor(name);
            }

            @Override
            public String toString() {
                return name;
            }
        }, this, selector);
    }

    /**
     * Reads without the lock, so the answer may already be stale when it returns.
     */
    public boolean isBusy() {
        for (CommandExecutor executor : executors.values()) {
            if (executor.hasUnfinishedTasks()) {
                return true;
            }
        }
        return groupExecutor.hasUnfinishedTasks();
    }

    public void startDefault() {
        start(Collections.<Command>emptyList());
    }

    /**
     * Starts the arbiter again after stop, with no commands to run.
     */
    public void resume() {
        startDefault();
    }

    public void start(Collection<Command> externalCommands) {
        lock.writeLock().lock();
        try {
            if (running) {
                return;
            }
            running = true;
            for (CommandExecutor executor : executors.values()) {
                executor.enable();
            }
            groupExecutor.enable();

            // Commands run while the write lock is held; getExecutor calls they make on this same
            // thread still succeed, because a ReentrantReadWriteLock writer may also take the read
            // lock.
            for (Command command : externalCommands) {
                command.execute(this);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public boolean stop(long timeout, TimeUnit timeUnit) {
        Map<String, SingleCommandExecutor> copy;
        lock.writeLock().lock();
        try {
            log.i("Stop request arbiter");
            running = false;
            for (CommandExecutor executor : executors.values()) {
                executor.shutdown();
            }
            groupExecutor.shutdown();

            // Copied so that the waits below can run after the write lock is released.
            copy = new HashMap<String, SingleCommandExecutor>(executors);
        } finally {
            lock.writeLock().unlock();
        }

        try {
            // Each executor gets the full timeout, so with three named executors plus the group
            // executor and a 5 second timeout the wait can reach 20 seconds. The result is true
            // even when a wait timed out and false only on interruption.
            for (CommandExecutor executor : copy.values()) {
                executor.awaitTermination(timeout, timeUnit);
            }
            groupExecutor.awaitTermination(timeout, timeUnit);
            return true;
        } catch (InterruptedException e) {
            log.e("Unable to stop arbiter");
            return false;
        }
    }

    public void cancelAll() {
        lock.writeLock().lock();
        try {
            for (CommandExecutor executor : executors.values()) {
                executor.cancelAll();
            }
            groupExecutor.cancelAll();
        } finally {
            lock.writeLock().unlock();
        }
    }
}
