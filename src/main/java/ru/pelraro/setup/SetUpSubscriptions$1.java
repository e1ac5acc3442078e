/*
 * Listens for the configuration to load, then passes the configuration's ads subscriptions to the
 * subscription manager.
 */
package ru.pelraro.setup;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.logic.subscription.SubscriptionManagerImpl;

class SetUpSubscriptions$1 implements InitConfigurationRepoManager.LoadActualConfigurationListener {
    /**
     * Assigned by the creator; both fields must be set before onLoaded runs.
     */
    SubscriptionManagerImpl subscriptionManager;
    Configuration configuration;

    @Override
    public void onLoaded() {
        subscriptionManager.loadAvailableSubscriptions(configuration.getAdsSubscriptions());
    }
}
