/*
 * An inert SubscriptionManager: it offers no products, holds no purchase, never reports a
 * subscription, and its purchase does nothing, so the given listener is never called.
 */
package ru.pelraro.logic.subscription;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionManagerStub implements SubscriptionManager {

	@Override
	public List<Subscription> getAvailableSubscriptions() {
		return new ArrayList<>();
	}

	@Nullable
	@Override
	public PurchasedSubscription getPurchasedSubscription() {
		return null;
	}

	@Override
	public void purchase(Activity activity, String productId, PurchaseUpdateListener listener) {

	}

	@Override
	public boolean isSubscribed() {
		return false;
	}
}
