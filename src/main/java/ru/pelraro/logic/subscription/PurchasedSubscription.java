/*
 * A Subscription plus the time it was bought. Its Builder writes straight into one instance that
 * it also hands to the parent builder, so the inherited setters and setPurchaseTime fill the same
 * object.
 */
package ru.pelraro.logic.subscription;

public class PurchasedSubscription extends Subscription {
	private long purchaseTime;

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public static class Builder extends Subscription.Builder<Builder> {

		private final PurchasedSubscription subscription;

		public Builder() {
			this(new PurchasedSubscription());
		}

		private Builder(PurchasedSubscription subscription) {
			super(subscription);
			this.subscription = subscription;
		}

		/**
		 * Copies the product id, title, subtitle, price and period; the purchase time is left for
		 * setPurchaseTime.
		 */
		public Builder copyFrom(Subscription subscription) {
			Builder copyBuilder = setProductId(subscription.getProductId())
					.setTitle(subscription.getTitle())
					.setSubtitle(subscription.getSubtitle())
					.setPrice(subscription.getPrice())
					.setPeriod(subscription.getPeriod());
			return copyBuilder;
		}

		public Builder setPurchaseTime(long purchaseTime) {
			subscription.purchaseTime = purchaseTime;
			return this;
		}

		@Override
		public Subscription build() {
			return buildPurchased();
		}

		/**
		 * build and buildPurchased both return the single instance held by this builder, so setter
		 * calls made later change objects that were already returned.
		 */
		public PurchasedSubscription buildPurchased() {
			return subscription;
		}
	}
}
