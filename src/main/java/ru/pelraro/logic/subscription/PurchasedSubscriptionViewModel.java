/*
 * Presents a purchased subscription to the settings presenter, using values copied once from it at
 * construction.
 */
package ru.pelraro.logic.subscription;

import ru.pelraro.ui.fragments.settings.SubscriptionPresenter;

public class PurchasedSubscriptionViewModel implements SubscriptionPresenter.ViewModel {
	private final String title;
	private final String price;
	private final SubscriptionPeriod period;
	private final long purchaseTime;


	public PurchasedSubscriptionViewModel(PurchasedSubscription subscription) {
		this.title = subscription.getTitle();
		this.price = subscription.getPrice();
		this.period = subscription.getPeriod();
		this.purchaseTime = subscription.getPurchaseTime();
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getPrice() {
		return price;
	}

	@Override
	public SubscriptionPeriod getPeriod() {
		return period;
	}

	@Override
	public long getPaidUntilMillis() {
		return purchaseTime;
	}
}
