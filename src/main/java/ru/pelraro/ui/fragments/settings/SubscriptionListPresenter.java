/*
 * Contract between the subscription list screen and its presenter. The presenter loads the list
 * and buys by row position; the view shows the rows and reacts when a purchase updates.
 */
package ru.pelraro.ui.fragments.settings;

import android.app.Activity;

import java.util.List;

import ru.pelraro.logic.subscription.SubscriptionPeriod;

public interface SubscriptionListPresenter {
    void loadSubscriptions();
    /**
     * The position must index the list last passed to showSubscriptions.
     */
    void purchaseSubscription(Activity activity, int position);

    interface View {
        void showSubscriptions(List<SubscriptionListPresenter.ViewModel> viewModels);
        void showCurrentSubscription();
    }

    interface ViewModel {
        String getTitle();
        String getPrice();
        SubscriptionPeriod getPeriod();
    }
}
