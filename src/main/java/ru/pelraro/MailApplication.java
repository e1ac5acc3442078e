/*
 * An Application subclass that acts as the app-wide host. It owns the service locator and, on
 * creation, runs each setup from the factory. It then verifies the app session, starts session
 * tracking on the first foreground and registers a foreground push listener. Services are looked
 * up through the locator on each call rather than held in fields. Resources are wrapped in a
 * MailResources that is built in attachBaseContext and refreshed on configuration changes.
 * Launches of two ad interstitial activities are redirected to the app's own activities, and a
 * repeating database shrink alarm can be switched on or off.
 */
package ru.pelraro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bumptech.glide.Glide;

import java.util.Calendar;

import ru.pelraro.analytics.EventLogger;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.data.cache.MailResources;
import ru.pelraro.data.cmd.VerifyAppSessionCommand;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.PermissionAccess;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.shrink.service.ShrinkAlarmReceiver;
import ru.pelraro.setup.SetUp;
import ru.pelraro.setup.SetUpFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ForegroundPushListener;
import ru.pelraro.util.push.PushMessagesTransport;
import ru.pelraro.util.push.PushUpdater;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.analytics.SessionTracker;
import ru.pelraro.utils.lifecycle.ActivityLifecycleHandler;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

@LogConfig(logLevel = Level.V)
public class MailApplication extends Application implements MailAppHost {

    public static final Log LOG = Log.getLog(MailApplication.class);
    public static final String KEY_PREF_APP_VERSION = "app_version";
    public static final String KEY_PREF_TIME_NEW_APP_VERSION_IN_MS = "time_new_app_version";
    public static final String PREF_KEY_CURRENT_ACCOUNT = "cur_account_login";
    public static final String EXTRA_LOGIN = "account_login";
    /**
     * Hour of day for the first shrink run; the minutes and seconds come from the current time.
     */
    private static final int DB_SHRINK_HOUR = 4;
    /**
     * One day in milliseconds (86,400,000), computed in long through the 1000L operand.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Two days (172,800,000 ms) between repeating shrink runs.
     */
    private static final long DB_SHRINK_INTERVAL = 2 * DAY;
    private final Locator mLocator = new Locator();
    private ShrinkAlarmReceiver mShrinkAlarmReceiver;
    private AccountManagerWrapper mAccountManagerWrapper;
    private PermissionAccess.History mPermissionAccessHistory;
    private MailResources mMailResources;

    private boolean mAppUpgraded = false;

    @TargetApi(14)
    @Override
    public void onCreate() {
        LOG.d("Mail application is creating...");

        super.onCreate();
        setUpApplication();
    }


    /**
     * Setups run first because the session check and the lifecycle handler lookups below resolve
     * services from the locator, so they rely on it being populated by then.
     */
    protected void setUpApplication() {
        for (SetUp s : createSetUpFactory().createSetUps()) {
            s.register(this);
        }

        sendSessionTracking();
        trackForegroundSession();
        getLifecycleHandler().addAppVisibilityListener(new ForegroundPushListener(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads the base Resources through super because the getResources override returns the
        // wrapper; the wrapper then takes the new configuration and display metrics.
        Resources resources = super.getResources();
        mMailResources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Built here, before onCreate, from the base Resources taken via super; until this line
        // runs, the getResources override returns null.
        mMailResources = new MailResources(this, super.getResources());
    }

    private void sendSessionTracking() {
        try {
            // If RequestArbiter cannot be resolved, the IllegalStateException is logged and
            // startup goes on without the session check.
            new VerifyAppSessionCommand(this).execute(Locator.locate(this, RequestArbiter.class));
        } catch (IllegalStateException e) {
            LOG.e("Cannot resolve", e);
        }
    }

    private void trackForegroundSession() {
        // One-shot listener: on the first foreground it starts the session and removes itself, so
        // later returns to the foreground start no new session; background events are ignored.
        getLifecycleHandler().addAppVisibilityListener(new StackedActivityLifecycleHandler.AppVisibilityListener() {

            @Override
            public void onForeground(Activity activity) {
                SessionTracker.getInstance(MailApplication.this).startSession();
                getLifecycleHandler().removeAppVisibilityListener(this);
            }

            @Override
            public void onBackground(Activity activity) {

            }
        });
    }

    @Override
    public void onLowMemory() {
        LOG.w("onLowMemory(), start clearing cache");
        // Drops the locator's image cache and Glide's memory cache before the framework handler
        // runs.
        Locator.from(this).locate(ImageLoaderRepository.class).clearCache();
        Glide.get(this).onLowMemory();
        super.onLowMemory();
    }

    @Override
    public AccountManagerWrapper getAccountManagerWrapper() {
        return mAccountManagerWrapper;
    }

    /**
     * Package-private hook, so a subclass in this package can supply other setups to
     * setUpApplication.
     */
    SetUpFactory createSetUpFactory() {
        return new SetUpFactory();
    }

    @Override
    public void startActivity(Intent intent) {
        // Both startActivity overloads pass the intent through forwardIntent before launching, so
        // the redirect applies to either call.
        forwardIntent(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        forwardIntent(intent);
        super.startActivity(intent, options);
    }

    /**
     * Changes the caller's own Intent in place when it targets one of the two ad interstitial
     * activities; a null intent, a missing component or an empty class name leaves it unchanged.
     */
    private void forwardIntent(Intent intent) {
        if (intent != null && intent.getComponent() != null && !TextUtils.isEmpty(intent.getComponent().getClassName())) {
            if (intent.getComponent().getClassName().equals("com.google.android.gms.ads.AdActivity")) {
                intent.setComponent(new ComponentName(this, "ru.pelraro.ui.fragments.mailbox.GoogleInterstitialActivity"));
            } else if (intent.getComponent().getClassName().equals("com.facebook.ads.InterstitialAdActivity")) {
                intent.setComponent(new ComponentName(this, "ru.pelraro.ui.fragments.mailbox.FbInterstitial"));
            }
        }
    }

    public PermissionAccess.History getPermissionsAccessHistory() {
        return mPermissionAccessHistory;
    }

    public synchronized void setShrinkAlarmReceiver(ShrinkAlarmReceiver shrinkAlarmReceiver) {
        mShrinkAlarmReceiver = shrinkAlarmReceiver;
    }

    public void setAccountManagerWrapper(AccountManagerWrapper accountManagerWrapper) {
        mAccountManagerWrapper = accountManagerWrapper;
    }

    public void setAppUpgraded(boolean appUpgraded) {
        mAppUpgraded = appUpgraded;
    }

    public void setPermissionAccessHistory(PermissionAccess.History permissionAccessHistory) {
        mPermissionAccessHistory = permissionAccessHistory;
    }

    public void updatePushTransport() {
        getLocator().locate(PushUpdater.class)
                .update();
    }

    public PushMessagesTransport getPushTransport() {
        return getLocator().locate(PushMessagesTransport.class);
    }

    @Override
    public @Keep Locator getLocator() {
        return mLocator;
    }

    public ActivityLifecycleHandler getLifecycleHandler() {
        return getLocator().locate(ActivityLifecycleHandler.class);
    }

    public @Keep CommonDataManager getDataManager() {
        return getLocator().locate(CommonDataManager.class);
    }

    public MailboxContext getMailboxContext() {
        return getDataManager().getCurrentMailbox();
    }

    public boolean getAppUpgraded() {
        return mAppUpgraded;
    }

    /**
     * Moves today's date to 04:mm:ss, keeping the current minutes and seconds, and adds a day if
     * that time has already passed. For example, at 10:30 it gives tomorrow at 04:30, and at 02:15
     * it gives today at 04:15.
     */
    private long getShrinkScheduleStartDate() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        now.set(Calendar.HOUR_OF_DAY, DB_SHRINK_HOUR);
        long startTime = now.getTimeInMillis();
        if (startTime < System.currentTimeMillis()) {
            startTime += DAY;
        }
        return startTime;
    }

    /**
     * Requires setShrinkAlarmReceiver to have been called first, otherwise mShrinkAlarmReceiver is
     * null; it shares the instance lock with that setter and with disableShrinkScheduler.
     */
    public synchronized void enableShrinkScheduler() {
        LOG.d("Enable shrink schedule");
        mShrinkAlarmReceiver.scheduleRepeating(this, getShrinkScheduleStartDate(), DB_SHRINK_INTERVAL);
    }

    public synchronized void disableShrinkScheduler() {
        LOG.d("Disable shrink schedule");
        mShrinkAlarmReceiver.cancel();
    }

    @Override
    public EventLogger getAnalyticsLogger() {
        return getLocator().locate(EventLogger.class);
    }

    @Override
    public MailResources getResources() {
        return mMailResources;
    }

    public static MailApplication from(Context context) {
        // Casts the application context, so it throws ClassCastException when the running
        // application is not this class.
        return (MailApplication) context.getApplicationContext();
    }
}
