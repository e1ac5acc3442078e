/*
 * An in-memory SubscriptionManager with three fixed sample products built in the constructor.
 * purchase ignores the activity and product id, stores the same weekly sample as purchased, stamps
 * it with the current time, and calls the listener at once. isSubscribed depends only on that
 * stored value. getAvailableSubscriptions returns the internal list itself, so changes made by
 * callers affect it.
 */
package ru.pelraro.logic.subscription;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class TestingSubscriptionManager implements SubscriptionManager {

	private final List<Subscription> subscriptions = new ArrayList<>();
	private PurchasedSubscription purchasedSubscription;

	public TestingSubscriptionManager() {
		// The samples set no product id, so getProductId returns null for each of them.
		subscriptions.add(new Subscription.Builder()
				.setTitle("НА НЕДЕЛЮ")
				.setPeriod(SubscriptionPeriod.WEEK)
				.setPrice("29 руб")
				.build());
		subscriptions.add(new Subscription.Builder()
				.setTitle("НА МЕСЯЦ")
				.setPeriod(SubscriptionPeriod.MONTH)
				.setPrice("99 руб")
				.build());
		subscriptions.add(new Subscription.Builder()
				.setTitle("НА ПОЛГОДА")
				.setPeriod(SubscriptionPeriod.HALF_YEAR)
				.setPrice("169 руб")
				.build());
	}

	@Nullable
	@Override
	public PurchasedSubscription getPurchasedSubscription() {
		return purchasedSubscription;
	}

	@Override
	public boolean isSubscribed() {
		return purchasedSubscription != null;
	}

	@Override
	public List<Subscription> getAvailableSubscriptions() {
		return subscriptions;
	}

	@Override
	public void purchase(Activity activity, String productId, PurchaseUpdateListener listener) {
		purchasedSubscription = new PurchasedSubscription.Builder().setTitle("НА НЕДЕЛЮ")
				.setPeriod(SubscriptionPeriod.WEEK)
				.setPrice("29 ₽")
				.setPurchaseTime(System.currentTimeMillis())
				.buildPurchased();
		listener.onPurchaseUpdated();
	}

}
