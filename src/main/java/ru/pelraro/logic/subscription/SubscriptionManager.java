package ru.pelraro.logic.subscription;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Gives access to the subscriptions that can be bought and the one already bought, and starts
 * purchases.
 */
public interface SubscriptionManager {
	/**
	 * @return actual set of available subscriptions.
	 */
	List<Subscription> getAvailableSubscriptions();

	/**
	 * @return currently active purchased subscription, {@code null} if user has not purchased subscriptions.
	 */
	@Nullable
	PurchasedSubscription getPurchasedSubscription();

	/**
	 * Purchases specified subscription
	 * @param activity activity context
	 * @param productId subscription to purchase
	 */
	void purchase(Activity activity, String productId, PurchaseUpdateListener listener);

	/**
	 * @return {@code true} if user has an active subscription, {@code false} otherwise
	 */
	boolean isSubscribed();


	/**
	 * Called once a purchase has been applied.
	 */
	interface PurchaseUpdateListener {
		void onPurchaseUpdated();
	}
}
