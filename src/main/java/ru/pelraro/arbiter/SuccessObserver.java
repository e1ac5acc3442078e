/*
 * Base observer for callers that handle only success: errors are rethrown wrapped in
 * RuntimeException, and cancellation is ignored.
 */
package ru.pelraro.arbiter;

import ru.pelraro.mailbox.cmd.ObservableFuture;

public abstract class SuccessObserver<R> implements ObservableFuture.Observer<R> {
    @Override
    public void onError(Exception exception) {
        throw new RuntimeException(exception);
    }

    @Override
    public void onCancelled() {
    }
}
