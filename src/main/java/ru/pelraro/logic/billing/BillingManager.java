/*
 * Declares the subscription store operations. Each answers asynchronously through a
 * BillingListener with a result or a bare failure. Purchase flows take two steps: the listener of
 * launchBillingFlow or launchReplacingFlow only reports that the flow started, and the flow's end
 * goes to a PurchasesListener.
 */
package ru.pelraro.logic.billing;

import android.app.Activity;

import java.util.List;

import ru.pelraro.logic.subscription.PurchaseInfo;
import ru.pelraro.logic.subscription.Subscription;

/**
 * The subscription side of the store: details of the subscriptions on sale, the purchases the user
 * holds, and the purchase flows. Results arrive through the listeners.
 */
public interface BillingManager {

    void querySubscriptions(List<String> skus, BillingListener<List<Subscription>> listener);

    void queryPurchases(BillingListener<List<PurchaseInfo>> listener);

    /**
     * Success means the purchase flow was started; its outcome comes to the PurchasesListener.
     */
    void launchBillingFlow(Activity activity, String sku, BillingListener<Void> listener);

    /**
     * Like launchBillingFlow, for a subscription that replaces the ones already bought.
     */
    void launchReplacingFlow(Activity activity, String sku, List<String> oldSkus, BillingListener<Void> listener);

    /**
     * A failure carries no reason; callers learn only that the request did not succeed.
     */
    interface BillingListener<T> {
        void onSuccess(T result);

        void onFailure();
    }

    /**
     * Hears how purchase flows end.
     */
    interface PurchasesListener {
        void onPurchasesUpdated(List<PurchaseInfo> purchases);

        void onCancel();

        void onError();
    }
}
