/*
 * Contract for the current-subscription screen: the presenter loads the purchased subscription and
 * passes clicks on; the view either shows details or navigates elsewhere.
 */
package ru.pelraro.ui.fragments.settings;

import ru.pelraro.logic.subscription.SubscriptionPeriod;

public interface SubscriptionPresenter {
    void loadSubscription();
    void onAnotherSubscriptionClicked();
    void onSettingsClicked();

    interface View {
        void showSubscription(ViewModel viewModel, boolean showAnotherSubscriptionButton);
        void showNoSubscription();
        void openAnotherSubscription();
        void openSubscriptionSettings();
    }

    interface ViewModel {
        String getTitle();
        String getPrice();
        SubscriptionPeriod getPeriod();
        /**
         * Milliseconds since the epoch, in the form new Date(long) expects.
         */
        long getPaidUntilMillis();
    }
}
