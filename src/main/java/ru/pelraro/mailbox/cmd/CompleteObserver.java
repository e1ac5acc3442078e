/*
 * Folds the three ways an observed future can end into one callback: done and cancelled both call
 * onComplete, while an error escapes as an unchecked exception.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Observer for callers that only need to know that the work is over: onComplete is called when
 * the future is done and also when it is cancelled; the result itself is read from the command.
 * An error is not a completion: it is rethrown, as SuccessObserver does, unless onError is
 * overridden.
 */
public abstract class CompleteObserver<T> implements ObservableFuture.Observer<T> {

    public abstract void onComplete();

    @Override
    public void onDone(T result) {
        onComplete();
    }

    @Override
    public void onCancelled() {
        onComplete();
    }

    @Override
    public void onError(Exception exception) {
        // Thrown on whatever thread the observer's scheduler runs it.
        throw new RuntimeException(exception);
    }
}
