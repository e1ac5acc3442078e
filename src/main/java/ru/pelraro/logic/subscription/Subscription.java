/*
 * A plain product record (id, title, subtitle, price, period) whose fields are set only through
 * its Builder. The builder is self-typed: T is the concrete builder, so chained setters called on
 * a subclass builder keep returning that subclass and its extra setters stay reachable.
 */
package ru.pelraro.logic.subscription;

public class Subscription {

	private String productId;
	private String title;
	private String subtitle;
	private String price;
	private SubscriptionPeriod period;

	public String getProductId() {
		return productId;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getPrice() {
		return price;
	}

	public SubscriptionPeriod getPeriod() {
		return period;
	}

	public static class Builder<T extends Builder<T>> {
		private final Subscription subscription;

		public Builder() {
			this(new Subscription());
		}

		protected Builder(Subscription subscription) {
			this.subscription = subscription;
		}

		public T setProductId(String productId) {
			subscription.productId = productId;
			// This unchecked cast holds only when T is the builder's own class, as with raw
			// Subscription.Builder use and with PurchasedSubscription.Builder.
			return (T) this;
		}

		public T setTitle(String title) {
			subscription.title = title;
			return (T) this;
		}

		public T setSubtitle(String subtitle) {
			subscription.subtitle = subtitle;
			return (T) this;
		}

		public T setPrice(String price) {
			subscription.price = price;
			return (T) this;
		}

		public T setPeriod(SubscriptionPeriod period) {
			subscription.period = period;
			return (T) this;
		}

		public Subscription build() {
			return subscription;
		}
	}
}
