/*
 * Presenter that gets the available subscriptions from a SubscriptionManager found through
 * Locator. It keeps that list so that tap positions can be mapped to product ids, and it wraps
 * each entry in a view model in the same order. A purchase update from the manager makes the view
 * show the current subscription.
 */
package ru.pelraro.ui.fragments.settings;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.subscription.Subscription;
import ru.pelraro.logic.subscription.SubscriptionManager;
import ru.pelraro.logic.subscription.SubscriptionViewModel;
import ru.pelraro.utils.Locator;

public class SubscriptionListPresenterImpl implements SubscriptionListPresenter {

    private final SubscriptionManager manager;
    private final SubscriptionListPresenter.View view;
    /**
     * Null until loadSubscriptions runs, so that call must come before purchaseSubscription.
     */
    private List<Subscription> subscriptions;

    public SubscriptionListPresenterImpl(Context context, SubscriptionListPresenter.View view) {
        this.view = view;
        manager = Locator.from(context).locate(SubscriptionManager.class);
    }

    @Override
    public void loadSubscriptions() {
        subscriptions = manager.getAvailableSubscriptions();
        view.showSubscriptions(buildViewModels());
    }

    @Override
    public void purchaseSubscription(Activity activity, int position) {
        // The position must be within the list loaded last; otherwise get throws
        // IndexOutOfBoundsException.
        String productId = subscriptions.get(position).getProductId();
        manager.purchase(activity, productId, new SubscriptionManager.PurchaseUpdateListener() {
            @Override
            public void onPurchaseUpdated() {
                // Runs each time the manager reports an update for this purchase.
                view.showCurrentSubscription();
            }
        });
    }

    private List<SubscriptionListPresenter.ViewModel> buildViewModels() {
        List<SubscriptionListPresenter.ViewModel> viewModels = new ArrayList<>();
        // Order is kept, so model i always describes subscriptions.get(i), which is what the
        // position lookup relies on.
        for (Subscription subscription : subscriptions) {
            viewModels.add(new SubscriptionViewModel(subscription));
        }
        return viewModels;
    }

}
