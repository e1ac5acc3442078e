/*
 * CommandExecutor that wraps each submitted callable in an ObservableFutureTask and passes it to
 * the ExecutorService given at construction. The same task object is returned, so the caller can
 * observe, map or cancel the work.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class SimpleCommandExecutor implements CommandExecutor {

    private final ExecutorService executor;

    public SimpleCommandExecutor(ExecutorService executor) {
        this.executor = executor;

    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    public void shutdown() {

    }

    @Override
    public void awaitTermination(long timeout, TimeUnit timeUnit) throws InterruptedException {

    }

    @Override
    public void cancelAll() {

    }

    @Override
    public void release() {

    }

    @Override
    public <R> ObservableFuture<R> submit(ReusePolicy reusePolicy, Priority priority, final Callable<R> callable) {
        // The task is both the Runnable handed to the executor and the future returned, so
        // observers see the outcome of that very run.
        ObservableFutureTask<R> future = new ObservableFutureTask<R>(callable);
        executor.execute(future);
        return future;
    }
}
