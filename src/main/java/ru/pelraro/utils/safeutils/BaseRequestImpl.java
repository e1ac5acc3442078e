/*
 * Base for requests that run executeWith on the stored params only when execute is called.
 * Failures are turned into a value by an error handler, which must be set first.
 */
package ru.pelraro.utils.safeutils;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "BaseRequestImpl", logLevel = Level.D)
public abstract class BaseRequestImpl<T, V> implements Request<T> {

    private static final Log LOG = Log.getLog(BaseRequestImpl.class);

    private final V params;
    private Handler<Throwable, T> errorHandler;

    public BaseRequestImpl(V params) {
        this.params = params;
    }
    @Override
    public Request<T> onError(Handler<Throwable, T> handler) {
        errorHandler = handler;
        return this;
    }

    @Override
    public Request<T> onErrorReturn(final T value) {
        return onError(new Handler<Throwable, T>() {
            @Override
            public T call(Throwable throwable) {
                return value;
            }
        });
    }

    @Override
    public T execute() {

        if (errorHandler == null) {
            throw new IllegalStateException(
                    "Use one of onError(...), onErrorReturn(...) and onErrorThrow(...) methods to set error handler");
        }

        // A RuntimeException from executeWith is logged at debug level and replaced by the
        // handler's result. Subclasses pass checked exceptions to handleError inside executeWith,
        // so a RuntimeException thrown by the handler there comes back to this catch and reaches
        // the handler again.
        try {
            return executeWith(params);
        } catch (RuntimeException e) {
            LOG.d("executeRequest , exc = " + e);
            return handleError(e);
        }
    }

    protected T handleError(Throwable throwable) {
        return errorHandler.call(throwable);
    }

    protected abstract T executeWith(V params);
}
