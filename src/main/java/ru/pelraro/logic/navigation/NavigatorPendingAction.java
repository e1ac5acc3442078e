/*
 * A deferred navigation step, run later against whatever ContextExecutor the receiver supplies.
 */
package ru.pelraro.logic.navigation;

import androidx.annotation.NonNull;

import ru.pelraro.logic.navigation.executor.ContextExecutor;

public interface NavigatorPendingAction {
    void execute(@NonNull ContextExecutor executor);
}
