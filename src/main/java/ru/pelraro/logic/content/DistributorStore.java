/*
 * Keeps the distributor name in the default SharedPreferences, with an in-memory copy set by
 * setDistributor. requestSystemProperties asks CommonDataManager to load system properties, and
 * the listener it supplies passes the loaded value to setDistributor, which writes both the cache
 * and preferences.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import javax.annotation.Nullable;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.analytics.Distributors;

public class DistributorStore {

	private final android.content.SharedPreferences preferences;
	private final Context context;

	@Nullable
	private String cachedDistributor;

	public DistributorStore(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.context = context;
	}

	public void requestSystemProperties() {
		CommonDataManager manager = CommonDataManager.getInstance(context);
		manager.loadSystemProperties(new GetSystemPropCallback(this));
	}

	public String getDistributor() {
		// An empty or unset cache falls back to preferences, and preferences fall back to a fixed
		// default name, so a value comes back even before anything was saved.
		return TextUtils.isEmpty(cachedDistributor) ? readDistributor(preferences) : cachedDistributor;
	}

	@NonNull
	private static String readDistributor(final android.content.SharedPreferences preferences) {
		return preferences.getString("first_app_distributor", "google");
	}

	@NonNull
	public static Distributors.Distributor fromContext(Context context) {
		// This reads preferences directly and bypasses any instance's cache. Values written with
		// apply() show up here at once, because SharedPreferences updates its in-memory copy
		// immediately.
		return Distributors.Distributor.fromName(readDistributor(PreferenceManager.getDefaultSharedPreferences(context)));
	}

	public void setDistributor(String distributor) {
		if (distributor == null) {
			throw new IllegalArgumentException("distributor is null");
		}
		cachedDistributor = distributor;
		preferences.edit().putString("first_app_distributor", cachedDistributor).apply();
	}

	private static class GetSystemPropCallback extends SimpleCallback {
		private final DistributorStore store;

		public GetSystemPropCallback(DistributorStore store) {
			this.store = store;
		}

		protected DataManager.GetSystemPropertiesListener createListener() {
			return new DataManager.GetSystemPropertiesListener() {
				@Override
				public void onSystemPropertyLoaded(String distributor) {
					// A null distributor from the load reaches setDistributor and throws
					// IllegalArgumentException.
					store.setDistributor(distributor);
				}
			};
		}

		@Override
		protected Object getValue() {
			return createListener();
		}
	}
}
