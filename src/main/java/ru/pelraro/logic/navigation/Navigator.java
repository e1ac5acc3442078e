/*
 * Contract for turning a URL into a pending navigation action asynchronously, either with the
 * implementation's default segues or with a list the caller supplies.
 */
package ru.pelraro.logic.navigation;

import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.logic.navigation.segue.Segue;
import ru.pelraro.mailbox.cmd.ObservableFuture;

public interface Navigator {

    ObservableFuture<NavigatorPendingAction> findAction(@NonNull String rawUrl);

    ObservableFuture<NavigatorPendingAction> findAction(@NonNull String rawUrl, List<Segue> segues);
}
