/*
 * Pending action that asks the executor to open its stored URL in a custom tab. The URL is passed
 * on exactly as given, without parsing.
 */
package ru.pelraro.logic.navigation.pending;

import androidx.annotation.NonNull;

import ru.pelraro.logic.navigation.NavigatorPendingAction;
import ru.pelraro.logic.navigation.executor.ContextExecutor;

public class OpenChromeCustomTabsPendingAction implements NavigatorPendingAction {

    @NonNull
    private final String url;

    public OpenChromeCustomTabsPendingAction(@NonNull String url) {
        this.url = url;
    }

    @Override
    public void execute(@NonNull ContextExecutor executor) {
        executor.openCustomTab(url);
    }
}
