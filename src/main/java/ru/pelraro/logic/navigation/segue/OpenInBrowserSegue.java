/*
 * Segue that never declines: any URL, whatever its scheme, becomes an action to open it in a
 * custom tab. MailAppNavigator places it last in its default list.
 */
package ru.pelraro.logic.navigation.segue;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.logic.navigation.NavigatorPendingAction;
import ru.pelraro.logic.navigation.pending.OpenChromeCustomTabsPendingAction;

public class OpenInBrowserSegue extends ContextualSegue {

    public OpenInBrowserSegue(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public NavigatorPendingAction resolve(@NonNull String rawUrl) {
        return new OpenChromeCustomTabsPendingAction(rawUrl);
    }
}
