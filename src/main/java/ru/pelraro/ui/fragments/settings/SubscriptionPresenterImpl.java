/*
 * Presenter that reads the purchased subscription from a SubscriptionManager found through
 * Locator. When there is one, it is shown along with a flag telling whether other subscriptions
 * are available; when there is none, the view is told so. Click handlers forward straight to the
 * view.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;

import ru.pelraro.logic.subscription.PurchasedSubscription;
import ru.pelraro.logic.subscription.PurchasedSubscriptionViewModel;
import ru.pelraro.logic.subscription.SubscriptionManager;
import ru.pelraro.utils.Locator;

public class SubscriptionPresenterImpl implements SubscriptionPresenter {
    private final SubscriptionManager manager;
    private final SubscriptionPresenter.View view;

    public SubscriptionPresenterImpl(Context context, View view) {
        this.view = view;
        manager = Locator.from(context).locate(SubscriptionManager.class);
    }

    @Override
    public void loadSubscription() {
        PurchasedSubscription subscription = manager.getPurchasedSubscription();
        if (subscription != null) {
            // The "another subscription" button is offered only when the list of available
            // subscriptions is not empty.
            boolean hasOtherSubscriptions = !manager.getAvailableSubscriptions().isEmpty();
            view.showSubscription(new PurchasedSubscriptionViewModel(subscription), hasOtherSubscriptions);
        } else {
            // A null purchase sends the view to the subscription list instead.
            view.showNoSubscription();
        }
    }

    @Override
    public void onAnotherSubscriptionClicked() {
        view.openAnotherSubscription();
    }

    @Override
    public void onSettingsClicked() {
        view.openSubscriptionSettings();
    }

}
