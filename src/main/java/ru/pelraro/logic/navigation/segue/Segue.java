/*
 * A single URL resolver: it returns an action for a URL it recognises, or null to decline it.
 */
package ru.pelraro.logic.navigation.segue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.logic.navigation.NavigatorPendingAction;

public interface Segue {

    @Nullable
    NavigatorPendingAction resolve(@NonNull String rawUrl);

}
