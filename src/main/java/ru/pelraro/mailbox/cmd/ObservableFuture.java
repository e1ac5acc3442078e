/*
 * Future that can also be cancelled, lets callers register an Observer whose calls are delivered
 * through a chosen Scheduler, and can derive a new future by mapping its result with a Mapper. The
 * Observer has separate callbacks for a result, an exception and a cancellation.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Future;

public interface ObservableFuture<R> extends Future<R>, Cancelable {

    ObservableFuture<R> observe(Scheduler scheduler, Observer<R> callback);

    <T> ObservableFuture<T> map(Mapper<R, T> mapper);

    interface Observer<R> {

        void onDone(R result);

        void onError(Exception exception);

        void onCancelled();

    }

    interface Mapper<R, T> {
        T apply(R value);
    }

}
