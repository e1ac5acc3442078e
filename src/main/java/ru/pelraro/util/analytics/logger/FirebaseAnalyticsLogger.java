/*
 * Sends events to Firebase Analytics. Each parameter map becomes a Bundle of strings, and spaces
 * in event names and parameter keys are replaced with underscores; the value handed to the
 * limiting base class is 25.
 */
package ru.pelraro.util.analytics.logger;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import ru.pelraro.analytics.StubRadarEventLoggerWithLimitation;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "FirebaseAnalyticsLogger", logLevel = Level.D)
public class FirebaseAnalyticsLogger extends StubRadarEventLoggerWithLimitation {

    private final static Log log = Log.getLog(FirebaseAnalyticsLogger.class);
    private FirebaseAnalytics firebaseAnalytics;

    public FirebaseAnalyticsLogger(FirebaseAnalytics analytics) {
        super(25);
        this.firebaseAnalytics = analytics;
    }

    @Override
    public void logLimitedEvent(String eventName, Map<String, String> params) {
        log.d("logging event " + eventName);
        firebaseAnalytics.logEvent(toFirebaseName(eventName), FirebaseAnalyticsLogger.this.toBundle(params));
    }

    @Override
    public void startSession(Context context) {
    }

    @Override
    public void endSession(Context context) {
    }

    @NonNull
    private Bundle toBundle(Map<String, String> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Every key and value is written to the debug log before being added.
            log.d("logging event param " + entry.getKey() + " = " + entry.getValue());
            bundle.putString(toFirebaseName(entry.getKey()), entry.getValue());
        }
        return bundle;
    }

    /**
     * Only spaces change, so "Mail View" becomes "Mail_View" and values are never touched. Two
     * keys differing only by a space versus an underscore map to one Bundle key, and the later
     * entry in iteration order wins.
     */
    private String toFirebaseName(String name) {
        return name.replace(" ", "_");
    }
}
