/*
 * Contract between commands and the pools that run them. Submitting code returns an
 * ObservableFuture, and the lifecycle methods stop the pool, wait for it to finish, cancel its
 * work or reopen it. Apart from overriding one of execute and submit, an implementation must
 * provide only shutdown, awaitTermination and cancelAll; the other methods default to doing
 * nothing or reporting nothing.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Runs the code of commands. A command hands its code here together with its reuse policy and
 * priority and gets back a future it can observe and cancel.
 * <p>
 * Implementations are written against two names for submitting code: execute and submit. Each
 * implementation overrides one of them and the other one forwards to it.
 */
public interface CommandExecutor {

    default <R> ObservableFuture<R> execute(ReusePolicy reusePolicy, Priority priority, Callable<R> callable) {
        return submit(reusePolicy, priority, callable);
    }

    default <R> ObservableFuture<R> submit(ReusePolicy reusePolicy, Priority priority, Callable<R> callable) {
        return execute(reusePolicy, priority, callable);
    }

    /**
     * Accepts work again after shutdown.
     */
    default void enable() {
    }

    /**
     * Stops accepting work and cancels what is queued or running.
     */
    void shutdown();

    void awaitTermination(long timeout, TimeUnit timeUnit) throws InterruptedException;

    /**
     * Cancels what is queued or running but keeps accepting new work.
     */
    void cancelAll();

    /**
     * Both checks default to false, so an executor that overrides neither always reports that no
     * work is pending.
     */
    default boolean hasUnfinishedTasks() {
        return hasActiveFutures();
    }

    default boolean hasActiveFutures() {
        return false;
    }

    default boolean isTerminated() {
        return false;
    }

    default void release() {
    }
}
