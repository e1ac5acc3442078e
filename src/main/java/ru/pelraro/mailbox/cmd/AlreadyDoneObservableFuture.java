/*
 * Future whose result is fixed when it is built. get never blocks and ignores the timeout. Each
 * observe call schedules one onDone with that result on the given scheduler.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.TimeUnit;

/**
 * A future that is done from the start with the given result, for answers that are already known
 * (for example from a cache). Observers get onDone through their scheduler.
 */
public class AlreadyDoneObservableFuture<R> extends ObservableFutureWithMapping<R> {

    /**
     * May be null; get then returns null, as for a command that produced no result.
     */
    private final R result;

    public AlreadyDoneObservableFuture(R result) {
        this.result = result;
    }

    @Override
    public ObservableFuture<R> observe(Scheduler scheduler, final Observer<R> callback) {
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                callback.onDone(result);
            }
        });
        // Returns itself, like every observe, so calls can be chained.
        return this;
    }

    @Override
    public R get() {
        return result;
    }

    @Override
    public R get(long timeout, TimeUnit unit) {
        return result;
    }

    /**
     * A done future cannot be cancelled any more.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }
}
