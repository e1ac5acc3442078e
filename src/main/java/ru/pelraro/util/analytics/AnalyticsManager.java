/*
 * Brackets an activity's visible lifetime with analytics. The start call reports the activity to
 * Google Analytics and then opens an EventLogger session, and the stop call reports the stop and
 * then ends that session. Each Google Analytics report runs inside a handler passed to a request
 * initiator built for the activity, while the session call runs directly after that handler is
 * handed over. Both public methods assume the activity's application is a MailApplication whose
 * locator supplies an EventLogger.
 */
package ru.pelraro.util.analytics;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.GoogleAnalytics;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.EventLogger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.safeutils.Handler;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

@LogConfig(logLevel = Level.D, logTag = "AnalyticsManager")
public class AnalyticsManager {
    private static final Log log = Log.getLog(AnalyticsManager.class);
    public static void startAnalytics(Activity activity) {
        reportActivityStart(activity);
        // The cast throws ClassCastException if the activity's application is not a
        // MailApplication.
        EventLogger logger = ((MailApplication) activity.getApplication()).getLocator().locate(EventLogger.class);
        logger.startSession(activity);
    }

    private static void reportActivityStart(final Activity activity) {
        PackageManagerUtil.createRequestInitiator(activity).execute(new Handler<PackageManager, Void>() {
            @Override
            public Void call(PackageManager packageManager) {
                GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
                return null;
            }
        });
    }

    public static void stopAnalytics(Activity activity) {
        reportActivityStop(activity);
        EventLogger logger = ((MailApplication) activity.getApplication()).getLocator().locate(EventLogger.class);
        logger.endSession(activity);
    }

    private static void reportActivityStop(final Activity activity) {
        PackageManagerUtil.createRequestInitiator(activity).execute(new Handler<PackageManager, Void>() {
            @Override
            public Void call(PackageManager packageManager) {
                GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
                return null;
            }
        });
    }
}
