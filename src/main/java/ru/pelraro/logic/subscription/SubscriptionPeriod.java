/*
 * Subscription lengths, each tied to the string resource that names it for display through
 * getResId.
 */
package ru.pelraro.logic.subscription;

import androidx.annotation.StringRes;

import com.my.mail.R;

public enum SubscriptionPeriod {
	WEEK(R.string.subscription_period_week),
	MONTH(R.string.subscription_period_month),
	THREE_MONTHS(R.string.subscription_period_three_month),
	HALF_YEAR(R.string.subscription_period_half_year),
	YEAR(R.string.subscription_period_year),
	SEASON(R.string.subscription_period_season);

	private final int mResId;

	SubscriptionPeriod(@StringRes int resId) {
		mResId = resId;
	}

	public int getResId() {
		return mResId;
	}
}
