/*
 * Shows the advertising preferences from the advertising_preference XML and logs an analytics
 * event each time one particular preference changes. The listener records the new value under
 * "State" and always accepts the change by returning true.
 */
package ru.pelraro.ui.fragments.settings;

import android.os.Bundle;
import android.preference.Preference;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;

public class AdvertisingSettingsActivity extends BaseSettingsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.advertising_preference);
        setupAnalyticsListener();
    }

    private void setupAnalyticsListener() {
        Preference preference = findPreference("dont_use_this_password_jgeVjtimgjvjxm");
        // If the preference is missing from the inflated XML, no listener is set and its changes
        // are not logged.
        if (preference != null) {
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Analytics
                @Override
                public boolean onPreferenceChange(Preference preference, @Analytics.Param Object newValue) {
                    AdvertisingSettingsActivity activity = AdvertisingSettingsActivity.this;
                    Map<String, String> map = new LinkedHashMap<>();
                    map.put("State", String.valueOf(newValue));
                    // Logging is skipped when the activity is a DummyContext, but the change is
                    // still accepted.
                    if (!((Object) activity instanceof DummyContext)) {
                        AnalyticsLogger.getInstance(activity).logEvent("Settings_Ads_Action", map);
                    }
                    return true;
                }
            });
        }
    }
}
