/*
 * Sets the quality by hand from the default shared preference "test_signal_quality" instead of
 * measuring it. The constructor calls start(), which subscribes to preference changes and applies
 * the stored value immediately; stop() unsubscribes. Each differing value is published through
 * updateQuality and also stored as ConnectionClassManagerWrapper's cached quality.
 */
package ru.pelraro.util.connection_class;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.facebook.network.connectionclass.ConnectionQuality;

public class TestPreferenceConnectionClassManager extends MailRuConnectionClassManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    public TestPreferenceConnectionClassManager(@NonNull Context context, @NonNull NetworkInfoProvider networkInfoProvider) {
        super(context, networkInfoProvider);
        start();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("test_signal_quality".equals(key)) {
            // A missing preference means UNKNOWN; the stored string must be a ConnectionQuality
            // constant name, or valueOf throws IllegalArgumentException.
            final String qualityValue = sharedPreferences.getString(key, ConnectionQuality.UNKNOWN.name());
            ConnectionQuality quality = ConnectionQuality.valueOf(qualityValue);
            // Unchanged values are skipped, so the cache is written only when the quality moves.
            if (getQuality() != quality) {
                updateQuality(quality);
                ConnectionClassManagerWrapper.setCachedQuality(quality);
            }
        }
    }

    @Override
    public void start() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        preferences.registerOnSharedPreferenceChangeListener(this);
        // Applies the value already stored, since the listener fires only on later changes.
        onSharedPreferenceChanged(preferences, "test_signal_quality");
    }

    @Override
    public void stop() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
