/*
 * Pending action holding a ready Intent. Running it goes through ContextExecutor.launch, so the
 * executor's extras are merged into this same Intent object before it starts.
 */
package ru.pelraro.logic.navigation.pending;

import android.content.Intent;

import androidx.annotation.NonNull;

import ru.pelraro.logic.navigation.NavigatorPendingAction;
import ru.pelraro.logic.navigation.executor.ContextExecutor;

public class StartActivityPendingAction implements NavigatorPendingAction {

    @NonNull
    private final Intent intent;

    public StartActivityPendingAction(@NonNull Intent intent) {
        this.intent = intent;
    }

    @Override
    public void execute(@NonNull ContextExecutor executor) {
        executor.launch(intent);
    }
}
