/*
 * Shows a FiltersSettingsFragment for the account named by the "account_login" extra, filling the
 * activity's content view. It logs a filters view event on each creation.
 */
package ru.pelraro.ui.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.mailbox.FiltersSettingsFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "FiltersSettingsActivity")
public class FiltersSettingsActivity extends BaseMailActivity {

	private static final String FILTERS_SETTINGS_FRAGMENT_TAG = "filters_settings_fragment";

	@Analytics
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Looking the fragment up by tag keeps it from being added twice. After recreation the
		// fragment manager has already restored it.
		if (fragmentManager.findFragmentByTag(FILTERS_SETTINGS_FRAGMENT_TAG) == null) {
			FiltersSettingsFragment filtersSettingsFragment =
					FiltersSettingsFragment.newInstance(getIntent().getStringExtra("account_login"));
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(android.R.id.content, filtersSettingsFragment, FILTERS_SETTINGS_FRAGMENT_TAG);
			transaction.commit();
		}
		// This event is logged on every onCreate, including recreation after a configuration
		// change.
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		if (!((Object) this instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(this).logEvent("Settings_Filters_View", params);
		}
	}
}
