/*
 * Runs each callable synchronously on the caller's thread inside an ObservableFutureTask and hands
 * back the finished task.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Runs the code in place, on the calling thread, before execute returns; the returned future is
 * already done. Reuse policy and priority play no part here.
 */
public class ImmediateExecutor implements CommandExecutor {

    @Override
    public <R> ObservableFuture<R> execute(ReusePolicy reusePolicy, Priority priority, Callable<R> callable) {
        ObservableFutureTask<R> task = new ObservableFutureTask<>(callable);
        // run finishes the task before it returns, so observers added later are delivered through
        // their scheduler at once, and an exception from the callable is stored in the future
        // instead of being thrown here.
        task.run();
        return task;
    }

    /**
     * Nothing is ever queued here, so there is nothing to stop or wait for.
     */
    @Override
    public void shutdown() {
    }

    @Override
    public void awaitTermination(long timeout, TimeUnit timeUnit) throws InterruptedException {
    }

    @Override
    public void cancelAll() {
    }
}
