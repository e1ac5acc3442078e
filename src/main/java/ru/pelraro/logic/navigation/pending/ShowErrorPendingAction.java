/*
 * Pending action that passes a prepared message to the executor's showError. The message is built
 * by a segue, for example SpecialSchemeSegue when no app handles a scheme.
 */
package ru.pelraro.logic.navigation.pending;

import androidx.annotation.NonNull;

import ru.pelraro.logic.navigation.NavigatorPendingAction;
import ru.pelraro.logic.navigation.executor.ContextExecutor;

public class ShowErrorPendingAction implements NavigatorPendingAction {

    public final String message;

    public ShowErrorPendingAction(String message) {
        this.message = message;
    }

    @Override
    public void execute(@NonNull ContextExecutor executor) {
        executor.showError(message);
    }
}
