/*
 * Error handler that sets the received throwable as the cause of the preset exception, then throws
 * that exception.
 */
package ru.pelraro.utils.safeutils;

class RethrowingHandler implements Handler {

    RuntimeException exception;

    @Override
    public Object call(Object o) {
        return rethrow((Throwable) o);
    }

    public Object rethrow(Throwable throwable) {
        exception.initCause(throwable);
        throw exception;
    }
}
