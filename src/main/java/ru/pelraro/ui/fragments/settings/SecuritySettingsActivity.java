/*
 * Hosts the security settings fragment in the layout's fragment container. Each time the activity
 * is created, it logs a Security_View analytics event with an empty parameter map, unless the
 * activity is a DummyContext.
 */
package ru.pelraro.ui.fragments.settings;

import android.os.Bundle;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SecuritySettingsActivity")
public class SecuritySettingsActivity extends BaseMailActivity {
    @Override
    @Analytics
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_settings);
        // The fragment is added on every onCreate call, before the view event is logged.
        addFragment(R.id.fragment_container, new SecuritySettingsFragment());
        final Map<String, String> params = new LinkedHashMap<>();
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getInstance(this).logEvent("Security_View", params);
        }
    }
}
