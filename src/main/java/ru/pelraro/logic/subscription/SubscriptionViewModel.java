/*
 * Presents an available subscription to the list presenter, using the title, price and period
 * copied once at construction. The product id and subtitle are not carried over.
 */
package ru.pelraro.logic.subscription;

import ru.pelraro.ui.fragments.settings.SubscriptionListPresenter;

public class SubscriptionViewModel implements SubscriptionListPresenter.ViewModel {
	private final String title;
	private final String price;
	private final SubscriptionPeriod period;


	public SubscriptionViewModel(Subscription subscription) {
		title = subscription.getTitle();
		price = subscription.getPrice();
		period = subscription.getPeriod();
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
}
