/*
 * Account signature settings screen. On creation it logs a view event, and it adds one editable
 * text preference for each mailbox profile, keyed by that profile's login.
 */
package ru.pelraro.ui.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceScreen;

import com.my.mail.R;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SubscriptPreferenceActivity")
public class SubscriptPreferenceActivity extends BaseAccountPreferenceActivity {
	@Override
	@Analytics
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinkedHashMap<String, String> eventMap = new LinkedHashMap<>();
		// Analytics is skipped when the instance is a DummyContext; otherwise the event is sent
		// with an empty parameter map.
		if (!((Object) this instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(this).logEvent("Settings_Signature_View", eventMap);
		}
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.mapp_set_other_subscript);
	}

    @Override
	protected void addProfileCategory(final PreferenceScreen screen, final MailboxProfile profile, final int order) {
		EditTextPreference accountPrefs = new AccountSubscriptPreference(this, profile.getLogin());
		// Each account's signature is stored under its own key, built from the login, and the
		// login also serves as the row title and the dialog title.
		accountPrefs.setKey(AccountSubscriptPreference.buildSubscriptKey(profile.getLogin()));
		accountPrefs.setTitle(profile.getLogin());
		accountPrefs.setDialogTitle(profile.getLogin());
		screen.addPreference(accountPrefs);
	}
}
