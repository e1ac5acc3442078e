/*
 * Error handler that never returns: it throws a CarryingException wrapping the throwable it
 * receives.
 */
package ru.pelraro.utils.safeutils;

class CarryingExceptionHandler implements Handler {

    @Override
    public Object call(Object o) {
        return wrap((Throwable) o);
    }

    public Object wrap(Throwable throwable) {
        throw new CarryingException(throwable);
    }
}
