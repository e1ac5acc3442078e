/*
 * Lazily applies a mapper to a source future's result. get and every observer route the source
 * result through map, which remembers the first value the mapper returns, while cancellation and
 * status queries go straight to the source.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * View of another future whose result is passed through a mapper, both for get and for observers;
 * the mapper runs once, and all of them get its value. Cancelling the view cancels the source.
 */
class MappedObservableFuture<R, T> extends ObservableFutureWithMapping<T> {

    private final ObservableFuture<R> source;
    private final Mapper<R, T> mapper;
    /**
     * Set only after the mapper returns, so a mapper that throws is called again on the next
     * access.
     */
    private boolean mapped;
    private T value;

    MappedObservableFuture(ObservableFuture<R> source, Mapper<R, T> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public ObservableFuture<T> observe(Scheduler scheduler, final Observer<T> callback) {
        source.observe(scheduler, new Observer<R>() {
            @Override
            public void onDone(R result) {
                // The mapper runs on the thread the scheduler picks, not on the caller's.
                callback.onDone(map(result));
            }

            @Override
            public void onError(Exception exception) {
                callback.onError(exception);
            }

            @Override
            public void onCancelled() {
                callback.onCancelled();
            }
        });
        // Returns the view rather than the source, so chained observe calls keep receiving mapped
        // values.
        return this;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        // An error or a cancellation of the source comes out of source.get before map is reached,
        // so the mapper only ever sees results of completed tasks.
        return map(source.get());
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return map(source.get(timeout, unit));
    }

    /**
     * Synchronized so that callers of get and observer deliveries on different threads share one
     * mapped value.
     */
    private synchronized T map(R result) {
        if (!mapped) {
            value = mapper.apply(result);
            mapped = true;
        }
        return value;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return source.cancel(mayInterruptIfRunning);
    }

    @Override
    public void cancel() {
        source.cancel();
    }

    @Override
    public boolean isCancelled() {
        return source.isCancelled();
    }

    @Override
    public boolean isDone() {
        return source.isDone();
    }
}
