/*
 * Listens for app visibility and asks the subscription manager to refresh purchases each time the
 * app comes to the foreground; going to the background does nothing.
 */
package ru.pelraro.setup;

import android.app.Activity;

import ru.pelraro.logic.subscription.SubscriptionManagerImpl;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

class SetUpSubscriptions$2 implements StackedActivityLifecycleHandler.AppVisibilityListener {
    SubscriptionManagerImpl subscriptionManager;

    @Override
    public void onForeground(Activity activity) {
        subscriptionManager.refreshPurchases();
    }

    @Override
    public void onBackground(Activity activity) {
        // It's no operation.
    }
}
