/*
 * Brings push registration in line with transport availability on each update call. If push is
 * unavailable, the updater unregisters and may show a recovery alert. If push is available and the
 * app is unregistered or was just upgraded, it registers as long as an account exists, and logs an
 * analytics event on success. Each run ends by recording availability in PushHistory, and the next
 * run's alert decision depends on that record.
 */
package ru.pelraro.util.push;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DefaultPushUpdater")
public class DefaultPushUpdater implements PushUpdater {

    private static final Log LOG = Log.getLog(DefaultPushUpdater.class);
    private final PushMessagesTransport mPushTransport;
    private final PushHistory mPushHistory;
    private final Context mContext;

    Context getContext() {
        return mContext;
    }

    public DefaultPushUpdater(Context context, PushMessagesTransport pushTransport, PushHistory pushHistory) {
        mContext = context;
        mPushHistory = pushHistory;
        mPushTransport = pushTransport;
    }

    @Override
    public void update() {
        LOG.d("Start update");
        // Read before the availability check so that an upgrade forces a new registration even
        // when the transport already reports registered.
        boolean isAppUpgraded = isAppUpgraded();

        PushMessagesTransport.AvailabilityCheckResult result = getAvailability();
        if (!result.isAvailable()) {
            LOG.d("Push transport not available");
            if (isRegistered()) {
                mPushTransport.unregister();
            }
            showUserAlertIfWeShould(result);
        } else if ((!isRegistered() || isAppUpgraded) && hasActiveAccounts()) {
            if (mPushTransport.register()) {
                LOG.d("Push transport is available");
                onRegisteredAfterAppUpgrade(isAppUpgraded ? "app_update" : "updater");
            }
        }

        // Stored on every run, whichever branch was taken, so the next run compares against this
        // outcome.
        mPushHistory.storeCurrentState(result.isAvailable());
    }

    private PushMessagesTransport.AvailabilityCheckResult getAvailability() {
        return mPushTransport.getAvailability();
    }

    @Analytics
    private void onRegisteredAfterAppUpgrade(@Analytics.Param String cause) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("cause", String.valueOf(cause));
        // The event is skipped when running with a DummyContext.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Push_Register_Request_Event", params);
        }
    }

    protected boolean isRegistered() {
        return mPushTransport.isRegistered();
    }

    protected boolean isResultAvailable() {
        return getAvailability().isAvailable();
    }

    private void showUserAlertIfWeShould(PushMessagesTransport.AvailabilityCheckResult result) {
        // Alerts only on the first run or when push was available last time, so an outage shows
        // one alert rather than one per run. The result must also be user-recoverable.
        if ((!mPushHistory.hasRecord() || mPushHistory.wasAvailableLastTime()) && result.isUserRecoverable()) {
            result.showUserRecoveryNotification(mContext);
        }
    }

    protected boolean hasActiveAccounts() {
        return Authenticator.getAccountManagerWrapper(mContext.getApplicationContext()).getAccountsByType("com.my.mail").length > 0;
    }

    protected boolean isAppUpgraded() {
        // Requires the application context to be a MailApplication; any other application class
        // fails the cast.
        return ((MailApplication) mContext.getApplicationContext()).getAppUpgraded();
    }

    public interface PushHistory {

        boolean hasRecord();

        boolean wasAvailableLastTime();

        void storeCurrentState(boolean available);
    }
}
