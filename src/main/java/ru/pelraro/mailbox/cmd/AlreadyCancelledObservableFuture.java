/*
 * A future that never runs anything: it reports itself done and cancelled from the start.
 * Command.execute returns it for a command that was cancelled before it was submitted. Observers
 * still receive their onCancelled through the scheduler they pass, just as with a running future.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

/**
 * A future that is cancelled from the start, returned when work is refused (for example by a
 * disabled executor). get throws CancellationException with the given message, observers get
 * onCancelled.
 */
public class AlreadyCancelledObservableFuture<R> extends ObservableFutureWithMapping<R> {

    private final String message;

    public AlreadyCancelledObservableFuture(String message) {
        this.message = message;
    }

    @Override
    public ObservableFuture<R> observe(Scheduler scheduler, final Observer<R> callback) {
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                callback.onCancelled();
            }
        });
        // Returns itself so that observe calls can be chained.
        return this;
    }

    @Override
    public R get() {
        throw new CancellationException(message);
    }

    @Override
    public R get(long timeout, TimeUnit unit) {
        throw new CancellationException(message);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Returns false because nothing is left to cancel; the future stays cancelled.
        return false;
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isCancelled() {
        return true;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public String toString() {
        // With the message "x" this gives AlreadyCancelledObservableFuture{x}.
        return "AlreadyCancelledObservableFuture{" + message + "}";
    }
}
