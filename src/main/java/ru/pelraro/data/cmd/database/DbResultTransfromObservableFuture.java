/*
 * Wraps a future of a database CommonResponse so callers receive the response's item list.
 * Blocking get calls unwrap the items, and observers are wrapped in DbObserver, which turns each
 * completion into a list. Cancellation and state queries pass straight through to the wrapped
 * future.
 */
package ru.pelraro.data.cmd.database;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.ObservableFutureWithMapping;
import ru.pelraro.mailbox.cmd.Scheduler;

public class DbResultTransfromObservableFuture<R, ID> extends ObservableFutureWithMapping {

    private final ObservableFuture<AsyncDbHandler.CommonResponse<R, ID>> future;

    public DbResultTransfromObservableFuture(@NonNull ObservableFuture<AsyncDbHandler.CommonResponse<R, ID>> future) {
        this.future = future;
    }

    @Override
    public Object get() throws ExecutionException, InterruptedException {
        return getResults();
    }

    @Override
    public Object get(long timeout, @NonNull TimeUnit timeUnit) throws ExecutionException, InterruptedException, TimeoutException {
        return getResultsWithTimeout(timeout, timeUnit);
    }

    @Override
    public ObservableFuture observe(Scheduler scheduler, ObservableFuture.Observer observer) {
        future.observe(scheduler, new DbObserver<>(observer));
        // Returns this wrapper, not the inner future, so chained calls stay on the mapped results.
        return this;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    /**
     * Blocks until the inner future completes and returns the response's items as they are,
     * without the success check that observers get.
     */
    public List<R> getResults() throws InterruptedException, ExecutionException {
        return future.get().getItems();
    }

    public List<R> getResultsWithTimeout(long timeout, @NonNull TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, timeUnit).getItems();
    }

    @Override
    public void cancel() {
        future.cancel();
    }

    private static class DbObserver<R, ID> implements ObservableFuture.Observer {

        private final ObservableFuture.Observer<List<R>> observer;

        DbObserver(@NonNull ObservableFuture.Observer<List<R>> observer) {
            this.observer = observer;
        }

        @Override
        public void onDone(Object result) {
            //noinspection unchecked
            notifyObserver((AsyncDbHandler.CommonResponse<R, ID>) result);
        }

        /**
         * A response that carries an exception reaches the observer as an empty list through
         * onDone rather than through onError. Only errors reported by the inner future go to
         * onError.
         */
        public void notifyObserver(AsyncDbHandler.CommonResponse<R, ID> result) {
            if (DatabaseCommandBase.isSuccessful(result)) {
                observer.onDone(result.getItems());
            } else {
                observer.onDone(Collections.<R>emptyList());
            }
        }

        @Override
        public void onCancelled() {
            observer.onCancelled();
        }

        @Override
        public void onError(Exception e) {
            observer.onError(e);
        }
    }

}
