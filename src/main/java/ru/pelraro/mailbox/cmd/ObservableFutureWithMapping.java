/*
 * Supplies map() to ObservableFuture implementations by wrapping this future and the given mapper
 * in a MappedObservableFuture.
 */
package ru.pelraro.mailbox.cmd;

public abstract class ObservableFutureWithMapping<R> implements ObservableFuture<R> {

    @Override
    public <T> ObservableFuture<T> map(Mapper<R, T> mapper) {
        return new MappedObservableFuture<R, T>(this, mapper);
    }
}
