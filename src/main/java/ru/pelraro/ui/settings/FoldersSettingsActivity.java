/*
 * Shows a FoldersSettingsFragment for the account named by the "account_login" extra in the
 * activity's content view. It logs a folders view event on each creation and acts as the
 * SnackbarHolder for the fragment. It does not use a layout file; snackbars are shown on the
 * platform content view.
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
import ru.pelraro.ui.fragments.mailbox.FoldersSettingsFragment;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.ui.fragments.mailbox.SnackbarWrapper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "FoldersSettingsActivity")
public class FoldersSettingsActivity extends BaseMailActivity implements SnackbarHolder {

	private static final String FOLDERS_SETTINGS_FRAGMENT_TAG = "folders_settings_fragment";

	@Analytics
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Checked by tag so a fragment the manager restored after recreation is not added a second
		// time.
		if (fragmentManager.findFragmentByTag(FOLDERS_SETTINGS_FRAGMENT_TAG) == null) {
			FoldersSettingsFragment foldersSettingsFragment =
					FoldersSettingsFragment.newInstance(getIntent().getStringExtra("account_login"));
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(android.R.id.content, foldersSettingsFragment, FOLDERS_SETTINGS_FRAGMENT_TAG);
			transaction.commit();
		}
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		// Logged on every onCreate, including recreation.
		if (!((Object) this instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(this).logEvent("Settings_Folders_View", params);
		}
	}

	@Override
	public boolean showSnackbar(SnackbarParams snackbarParams) {
		// There is no coordinator layout here, so the snackbar is anchored to android.R.id.content
		// through SnackbarWrapper.
		SnackbarWrapper.forView(findViewById(android.R.id.content)).show(snackbarParams);
		return true;
	}
}
