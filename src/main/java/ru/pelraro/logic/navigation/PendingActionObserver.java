/*
 * Future observer that runs a resolved NavigatorPendingAction against a fixed ContextExecutor.
 * Errors and cancellations are ignored.
 */
package ru.pelraro.logic.navigation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.logic.navigation.executor.ContextExecutor;
import ru.pelraro.mailbox.cmd.ObservableFuture;

public class PendingActionObserver implements ObservableFuture.Observer<NavigatorPendingAction> {

    @NonNull
    private final ContextExecutor executor;

    @Override
    public void onDone(@Nullable NavigatorPendingAction value) {
        handleAction(value);
    }

    @Override
    public void onError(Exception error) {

    }

    @Override
    public void onCancelled() {

    }

    public PendingActionObserver(@NonNull ContextExecutor executor) {
        this.executor = executor;
    }

    /**
     * A null result is skipped, so nothing is launched and no exception is thrown.
     */
    public void handleAction(@Nullable NavigatorPendingAction action) {
        if (action != null) {
            action.execute(executor);
        }
    }
}
