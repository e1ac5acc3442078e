package ru.pelraro.utils.safeutils;

/**
 * execute should be called only after an error handler is set with onError or onErrorReturn.
 * The default methods are other names for these three, as callers use them.
 */
public interface Request<T> {
    T execute();

    Request<T> onError(Handler<Throwable, T> handler);

    Request<T> onErrorReturn(T res);

    default Request<T> onError3(Handler<Throwable, T> handler) {
        return onError(handler);
    }

    default Request<T> onFail(Handler<Throwable, T> handler) {
        return onError(handler);
    }

    default Request<T> onErrorReturn2(T res) {
        return onErrorReturn(res);
    }

    default Request<T> withDefault(T res) {
        return onErrorReturn(res);
    }

    default Request<T> withDefaultValue(T res) {
        return onErrorReturn(res);
    }

    default Request<T> withFallback(T res) {
        return onErrorReturn(res);
    }

    default Request<T> orDefault(T res) {
        return onErrorReturn(res);
    }

    default Request<T> orElse(T res) {
        return onErrorReturn(res);
    }

    default Request<T> getOrNull(T res) {
        return onErrorReturn(res);
    }

    /**
     * Sets the value returned on error, like onErrorReturn; it does not run the request.
     */
    default Request<T> execute(T res) {
        return onErrorReturn(res);
    }

    default T get() {
        return execute();
    }

    default T getResult() {
        return execute();
    }

    default T perform() {
        return execute();
    }

    default T call() {
        return execute();
    }

    default T start() {
        return execute();
    }
}
