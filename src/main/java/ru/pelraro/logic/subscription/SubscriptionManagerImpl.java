/*
 * Keeps subscription state fed by a BillingManager. loadAvailableSubscriptions fills the product
 * list. refreshPurchases queries purchases, fetches details for their product ids, pairs details
 * and purchases by product id, and stores the first match, mirroring whether one exists in a
 * preference flag. purchase starts a new billing flow, or a replacing flow when something is
 * already bought, and queues the caller's listener only once that call reports success.
 * BillingPurchaseListener resolves updated purchases against the available list, notifies the
 * queued listeners once and empties the queue.
 */
package ru.pelraro.logic.subscription;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.billing.BillingManager;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SubscriptionManagerImpl", logLevel = Level.D)
public class SubscriptionManagerImpl implements SubscriptionManager {

	private static final Log log = Log.getLog(SubscriptionManagerImpl.class);

	/**
	 * The preference key records whether a purchased subscription existed at the last update;
	 * isSubscribed falls back to it while purchasedSubscription is null.
	 */
	private static final String PREF_SUBSCRIPTION_ACTIVE = "has_ads_subscription";

	private List<PurchaseUpdateListener> purchaseListeners;
	private List<Subscription> availableSubscriptions;

	private BillingManager billingManager;
	private PurchasedSubscription purchasedSubscription;
	private Context context;
	private SharedPreferences preferences;

	@Nullable
	@Override
	public PurchasedSubscription getPurchasedSubscription() {
		return purchasedSubscription;
	}

	private void updatePurchasedSubscription(@Nullable PurchasedSubscription subscription) {
		// notify only when the subscription appears or disappears
		boolean isSubscriptionInfoChanged = (purchasedSubscription == null) ^ (subscription == null);
		purchasedSubscription = subscription;
		// The flag is written on every update, null included, so it is cleared once the purchase
		// is gone.
		preferences.edit().putBoolean(PREF_SUBSCRIPTION_ACTIVE, subscription != null).apply();
		if (isSubscriptionInfoChanged) {
			CommonDataManager.getInstance(context).notifyFoldersChanged();
		}
	}

	@Override
	public boolean isSubscribed() {
		// Because the flag persists, a subscription recorded in an earlier run counts as active
		// before refreshPurchases has completed.
		return purchasedSubscription != null
				|| preferences.getBoolean(PREF_SUBSCRIPTION_ACTIVE, false);
	}

	@Override
	public List<Subscription> getAvailableSubscriptions() {
		if (purchasedSubscription == null) {
			// Returns a copy, so callers cannot alter the shared list.
			return new ArrayList<>(availableSubscriptions);
		} else {
			return filterOutPurchased();
		}
	}

	private List<Subscription> filterOutPurchased() {
		List<Subscription> filteredList = new ArrayList<>();
		for (Subscription subscription : availableSubscriptions) {
			// TextUtils.equals treats two nulls as equal, so if the purchased product id is null,
			// every product without an id is dropped too.
			if (!TextUtils.equals(subscription.getProductId(), purchasedSubscription.getProductId())) {
				filteredList.add(subscription);
			}
		}
		return filteredList;
	}

	@Override
	public void purchase(Activity activity, String productId, PurchaseUpdateListener listener) {
		// The wrapper adds the listener to the shared queue only when the billing call succeeds.
		// On failure it only logs, and the listener is never called.
		SubscribeActionListener actionListener = new SubscribeActionListener(purchaseListeners, listener);
		if (purchasedSubscription == null) {
			billingManager.launchBillingFlow(activity, productId, actionListener);
		} else {
			// The replacing flow receives the current product id as the only sku to replace.
			ArrayList<String> purchasedSkus = new ArrayList<>();
			purchasedSkus.add(purchasedSubscription.getProductId());
			billingManager.launchReplacingFlow(activity, productId, purchasedSkus, actionListener);
		}
	}

	public void loadAvailableSubscriptions(List<String> subscriptionIds) {
		requestSubscriptionDetails(subscriptionIds);
	}

	public void refreshPurchases() {
		requestPurchaseInfo();
	}

	private void requestSubscriptionDetails(List<String> subscriptionIds) {
		billingManager.querySubscriptions(subscriptionIds, new BillingManager.BillingListener<List<Subscription>>() {
			@Override
			public void onSuccess(List<Subscription> subscriptions) {
				// Clear followed by addAll replaces the list contents in place. onFailure leaves
				// the previous list untouched.
				availableSubscriptions.clear();
				availableSubscriptions.addAll(subscriptions);
			}

			@Override
			public void onFailure() {
				log.e("Unable to retrieve available subscriptions details");
			}
		});
	}

	private void requestPurchaseInfo() {
		billingManager.queryPurchases(new BillingManager.BillingListener<List<PurchaseInfo>>() {
			@Override
			public void onSuccess(List<PurchaseInfo> purchases) {
				// An empty purchase list clears the stored subscription. A non-empty one needs a
				// second query for product details, and if either query fails the current state is
				// kept.
				if (!purchases.isEmpty()) {
					requestPurchasedSubscriptionDetails(purchases);
				} else {
					updatePurchasedSubscription(null);
				}
			}

			@Override
			public void onFailure() {
				log.e("Unable to retrieve purchase info");
			}
		});
	}

	private void requestPurchasedSubscriptionDetails(final List<PurchaseInfo> purchases) {
		billingManager.querySubscriptions(extractProductIds(purchases), new BillingManager.BillingListener<List<Subscription>>() {
			@Override
			public void onSuccess(List<Subscription> subscriptions) {
				resolvePurchasedSubscription(subscriptions, purchases);
			}

			@Override
			public void onFailure() {
				log.e("Unable to retrieve purchased subscriptions details");
			}
		});
	}

	private List<String> extractProductIds(List<PurchaseInfo> list) {
		List<String> ids = new ArrayList<>();
		for (PurchaseInfo info : list) {
			ids.add(info.getProductId());
		}
		return ids;
	}

	private void resolvePurchasedSubscription(List<Subscription> subscriptions, List<PurchaseInfo> purchases) {
		List<PurchasedSubscription> result = matchPurchases(subscriptions, purchases);
		// Only the first match is stored, and extra matches are only logged. Zero matches clear
		// the subscription, for example when the details query returns no product whose id matches
		// a purchase.
		if (result.size() > 0) {
			updatePurchasedSubscription(result.get(0));
			if (result.size() > 1) {
				log.e("User has more than one purchased subscription");
			}
		} else {
			updatePurchasedSubscription(null);
		}
	}

	/**
	 * Every subscription is compared with every purchase, so the result follows the order of the
	 * subscriptions list. Example: subscriptions [A, B] and purchases [B] give [B stamped with the
	 * purchase time of B].
	 */
	private List<PurchasedSubscription> matchPurchases(List<Subscription> subscriptions, List<PurchaseInfo> purchases) {
		ArrayList<PurchasedSubscription> result = new ArrayList<>();
		for (Subscription subscription : subscriptions) {
			for (PurchaseInfo purchase : purchases) {
				addIfMatches(result, subscription, purchase);
			}
		}
		return result;
	}

	private void addIfMatches(List<PurchasedSubscription> result, Subscription subscription, PurchaseInfo purchase) {
		if (TextUtils.equals(subscription.getProductId(), purchase.getProductId())) {
			result.add(new PurchasedSubscription.Builder()
					.copyFrom(subscription)
					.setPurchaseTime(purchase.getPurchaseTime())
					.buildPurchased());
		}
	}

	private class BillingPurchaseListener implements BillingManager.PurchasesListener {

		SubscriptionManagerImpl manager;

		@Override
		public void onPurchasesUpdated(List<PurchaseInfo> list) {
			// Resolves against availableSubscriptions rather than a fresh details query, so a
			// purchased product missing from that list clears the stored subscription. Each queued
			// listener is then called once and the queue is emptied.
			manager.resolvePurchasedSubscription(manager.availableSubscriptions, list);
			for (PurchaseUpdateListener purchaseUpdateListener : manager.purchaseListeners) {
				purchaseUpdateListener.onPurchaseUpdated();
			}
			manager.purchaseListeners.clear();
		}

		@Override
		public void onCancel() {
			log.i("User has closed the payment dialog");
		}

		@Override
		public void onError() {
			log.e("Error was occurred during payment process");
		}

	}

	/**
	 * Holds the caller's listener until the billing call reports success. onSuccess only enqueues
	 * it; the actual notification comes later from onPurchasesUpdated.
	 */
	private static class SubscribeActionListener implements BillingManager.BillingListener<Void> {

		private final List<PurchaseUpdateListener> listeners;
		private final PurchaseUpdateListener listener;

		private SubscribeActionListener(List<PurchaseUpdateListener> listeners, PurchaseUpdateListener listener) {
			this.listeners = listeners;
			this.listener = listener;
		}

		@Override
		public void onSuccess(Void aVoid) {
			listeners.add(listener);
		}

		@Override
		public void onFailure() {
			log.e("Unable to execute subscribe action");
		}
	}

}
