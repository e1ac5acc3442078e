/*
 * Forwards analytics events to the Facebook SDK. The constructor activates app-event tracking for
 * the whole application and creates one logger. Every event that passes the parameter limit given
 * to the superclass has its parameters turned into a Bundle of strings and is logged under its
 * name. The session calls do nothing.
 */
package ru.pelraro.util.analytics.logger;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

import ru.pelraro.analytics.StubRadarEventLoggerWithLimitation;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Sends analytics events to Facebook app events. Facebook accepts at most 25 parameters per event,
 * so events with more are not sent.
 */
@LogConfig(logTag = "FacebookAnalyticsEventLogger", logLevel = Level.D)
public class FacebookAnalyticsEventLogger extends StubRadarEventLoggerWithLimitation {

    private static final Log log = Log.getLog(FacebookAnalyticsEventLogger.class);

    private final AppEventsLogger logger;

    public FacebookAnalyticsEventLogger(Context context) {
        // 25 is the parameter limit handed to the superclass.
        super(25);
        Context appContext = context.getApplicationContext();
        // Activation lets the SDK follow the app's sessions itself through the activity
        // lifecycle, so startSession and endSession have nothing to do.
        AppEventsLogger.activateApp((Application) appContext);
        logger = AppEventsLogger.newLogger(appContext);
    }

    @Override
    public void logLimitedEvent(String eventName, Map<String, String> params) {
        log.d("logging event " + eventName);
        logger.logEvent(eventName, toBundle(params));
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
            // Every value goes in as a String, so Facebook sees all parameters as text; a null
            // value is stored as null.
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
}
