/*
 * Answers whether the Facebook app is installed, querying InstallationChecker at most once per
 * five minutes and returning the cached answer in between.
 */
package ru.pelraro.util;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import ru.pelraro.utils.InstallationChecker;

public class FacebookAppCheckerImpl implements FacebookAppChecker {

	private static final long CHECK_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);

	private final Context appContext;

	private Boolean cachedResult;
	private long lastCheckMillis;

	public FacebookAppCheckerImpl(Context context) {
		appContext = context.getApplicationContext();
		// lastCheckMillis starts at 0, so this first call counts as expired and queries at once.
		cachedResult = isInstalled();
	}

	@Override
	public boolean isInstalled() {
		if (isCheckExpired() || cachedResult == null) {
			lastCheckMillis = System.currentTimeMillis();
			cachedResult = InstallationChecker.isFacebookInstalled(appContext);
		}
		return cachedResult;
	}

	private boolean isCheckExpired() {
		return System.currentTimeMillis() - lastCheckMillis > CHECK_INTERVAL_MS;
	}
}
