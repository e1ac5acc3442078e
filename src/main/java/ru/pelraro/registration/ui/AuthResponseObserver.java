/*
 * Adapts future callbacks for a receiver that is held weakly, sending OK statuses, other responses
 * and cancellation to subclass hooks. If the receiver has been collected, onDone and onCancelled
 * do nothing, so the observer never keeps it alive.
 */
package ru.pelraro.registration.ui;

import java.lang.ref.WeakReference;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ObservableFuture;

public abstract class AuthResponseObserver<T, R> implements ObservableFuture.Observer<R> {

    private final WeakReference<T> mResultReceiver;

    public AuthResponseObserver(final WeakReference<T> resultReceiver) {
        mResultReceiver = resultReceiver;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDone(final R response) {
        final T resultReceiver = mResultReceiver.get();
        if (resultReceiver != null) {
            // Any response that is not CommandStatus.OK, null included, goes to the error hook.
            if (response instanceof CommandStatus.OK) {
                handleOkResult(resultReceiver, (CommandStatus.OK) response);
            } else {
                handleErrorResponse(resultReceiver, response);
            }
        }
    }

    @Override
    public void onCancelled() {
        final T resultReceiver = mResultReceiver.get();
        if (resultReceiver != null) {
            handleCancelled(resultReceiver);
        }
    }

    @Override
    public void onError(final Exception e) {
        // Failures of the future are not handled here; they are rethrown unchecked from the
        // callback.
        throw new RuntimeException(e);
    }

    protected abstract void handleCancelled(final T resultReceiver);

    protected abstract void handleErrorResponse(final T resultReceiver, final R response);

    protected abstract void handleOkResult(final T resultReceiver, final CommandStatus.OK response);
}
