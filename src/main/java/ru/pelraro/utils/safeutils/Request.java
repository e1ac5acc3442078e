package ru.pelraro.utils.safeutils;

/**
 * execute should be called only after an error handler is set with onError or onErrorReturn.
 */
public interface Request<T> {
    T execute();

    Request<T> onError(Handler<Throwable, T> handler);

    Request<T> onErrorReturn(T res);
}
