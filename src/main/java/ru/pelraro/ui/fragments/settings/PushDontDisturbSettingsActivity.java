/*
 * Preference screen for do-not-disturb push settings, whose list shows only while the switch from
 * SwitchActivity is on. onCreate loads the preferences, sets up the switch, matches the list's
 * visibility to the stored value and reports a view event. Switch changes and changes to the
 * disturb-mode preference are each reported as Notifications_DoNotDisturb_Action with a State
 * param. All analytics are skipped when the activity is a DummyContext.
 */
package ru.pelraro.ui.fragments.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.widget.CompoundButton;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "PushDontDisturbSettingsActivity", logLevel = Level.D)
public class PushDontDisturbSettingsActivity extends SwitchActivity {

    @Analytics
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.push_dont_disturb_preference);
        setTitle(R.string.mapp_set_notif_dont_disturb);
        setupSwitch();
        // Applies the stored switch value to the list before any change arrives.
        setListVisible(getStoredValue());
        findPreference("prefs_key_push_disturb_mode").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Analytics
            @Override
            public boolean onPreferenceChange(Preference preference, @Analytics.Param Object newValue) {
                Map<String, String> p = new LinkedHashMap<>();
                p.put("State", String.valueOf(newValue));

                if((Object) PushDontDisturbSettingsActivity.this instanceof DummyContext) {
                    return true;
                }
                AnalyticsLogger.getInstance(PushDontDisturbSettingsActivity.this).logEvent("Notifications_DoNotDisturb_Action", p);
                return true;
            }
        });

        LinkedHashMap<String, String> p = new LinkedHashMap<>();

        if((Object) this instanceof DummyContext) {
            return;
        }
        AnalyticsLogger.getInstance(this).logEvent("Notifications_DoNotDisturb_View", p);
    }

    @Analytics
    @Override
    public void onCheckedChanged(CompoundButton buttonView, @Analytics.Param boolean isChecked) {
        // Lets SwitchActivity handle the change first, then mirrors it on the list.
        super.onCheckedChanged(buttonView, isChecked);
        setListVisible(isChecked);

        Map<String, String> p = new LinkedHashMap<>();
        p.put("State", String.valueOf(isChecked));

        if((Object) this instanceof DummyContext) {
            return;
        }
        AnalyticsLogger.getInstance(this).logEvent("Notifications_DoNotDisturb_Action", p);
    }

    /**
     * Off uses INVISIBLE, not GONE, so the list keeps its space in the layout.
     */
    private void setListVisible(boolean isVisible) {
        if (isVisible) {
            getListView().setVisibility(View.VISIBLE);
        } else {
            getListView().setVisibility(View.INVISIBLE);
        }
    }
}
