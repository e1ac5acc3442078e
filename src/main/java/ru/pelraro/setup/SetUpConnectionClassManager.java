/*
 * Sets up connection-quality measurement and the signal indicator in two stages. On the calling
 * thread it registers a CompositeConnectionClassManager and a SignalIndicatorManager, so both can
 * be located at once. The background task then creates the Facebook, hardware, HTTP and
 * test-preference managers and plugs them into that composite. It applies the current
 * configuration and reapplies it on every configuration load. applyConnectionConfig starts or
 * stops the composite, sends NetworkAnalyticsService its init intent once, and schedules or
 * cancels a repeating stats alarm.
 */
package ru.pelraro.setup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

import ru.pelraro.MailApplication;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.util.analytics.NetworkAnalyticsService;
import ru.pelraro.util.connection_class.CompositeConnectionClassManager;
import ru.pelraro.util.connection_class.ConnectionClassManager;
import ru.pelraro.util.connection_class.DefaultNetworkInfoProvider;
import ru.pelraro.util.connection_class.FacebookConnectionClassManager;
import ru.pelraro.util.connection_class.HardwareConnectionClassManager;
import ru.pelraro.util.connection_class.HttpConnectionClassManager;
import ru.pelraro.util.connection_class.TestPreferenceConnectionClassManager;
import ru.pelraro.util.signal_indicator.SignalIndicator;
import ru.pelraro.util.signal_indicator.SignalIndicatorManager;
import ru.pelraro.utils.Locator;

public class SetUpConnectionClassManager extends SetUpAsync {

    /**
     * Ensures NetworkAnalyticsService gets the init intent only once per setup object, even across
     * repeated configuration loads.
     */
    private boolean analyticsServiceInitialized;

    @Override
    public void setUp(MailApplication application) {
        // Registered synchronously so the composite can be located before the background task has
        // given it any managers.
        registerCompositeManager(application);
        initSignalIndicator(application);
        // The background stage starts last, after both synchronous registrations.
        super.setUp(application); // async setup here
    }

    @Override
    public void setUpInBackground(MailApplication application) {
        registerNetworkManagers(application);
        updateSignalIndicatorState(application);
    }

    private void registerCompositeManager(MailApplication application) {
        application.getLocator().register(ConnectionClassManager.class, new CompositeConnectionClassManager(application));
    }

    private void registerNetworkManagers(MailApplication application) {
        DefaultNetworkInfoProvider infoProvider = new DefaultNetworkInfoProvider(application);

        final FacebookConnectionClassManager facebookManager = new FacebookConnectionClassManager(application, infoProvider);
        final HardwareConnectionClassManager hardwareManager = new HardwareConnectionClassManager(application, infoProvider);
        final HttpConnectionClassManager httpManager = new HttpConnectionClassManager(application, infoProvider);
        final TestPreferenceConnectionClassManager testPreferenceManager = new TestPreferenceConnectionClassManager(application, infoProvider);

        // The cast relies on the composite registered in setUp, which always happens before the
        // task is started.
        final CompositeConnectionClassManager composite = (CompositeConnectionClassManager) application.getLocator()
                .locate(ConnectionClassManager.class);

        composite.setFacebookManager(facebookManager);
        composite.setHardwareManager(hardwareManager);
        composite.setHttpManager(httpManager);
        composite.setTestPreferenceManager(testPreferenceManager);

        final ConfigurationRepository repository = application.getLocator().locate(ConfigurationRepository.class);
        // Applied now with whatever configuration the repository holds, and again by the listener
        // below on each load.
        applyConnectionConfig(application, repository.getConfiguration(), composite);

        // Never removed, so each load reapplies the configuration to the same composite.
        Locator.from(application).locate(InitConfigurationRepoManager.class)
                .addListener(new InitConfigurationRepoManager.LoadActualConfigurationListener() {
                    @Override
                    public void onLoaded() {
                        applyConnectionConfig(application, repository.getConfiguration(), composite);
                    }
                });
    }

    private void applyConnectionConfig(MailApplication application, Configuration configuration, CompositeConnectionClassManager manager) {
        // Runs if either logging is enabled or the sampling period is positive; otherwise the
        // composite stops. NetworkAnalyticsService listens to the managers from the first start on,
        // and flushes its samples once per sampling period while that is positive.
        int period = configuration.getConnectionSamplingPeriodSeconds();
        if (configuration.isLoggingEnabled() || period > 0) {
            manager.start();
            // For example, a first load with period 60 starts the composite and sends init. A
            // later load that stops the composite leaves the flag set, so a restart sends no
            // second init.
            if (!analyticsServiceInitialized) {
                analyticsServiceInitialized = true;
                application.startService(new Intent(application, NetworkAnalyticsService.class).setAction("init"));
            }
        } else {
            manager.stop();
        }
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        // Uses the same request code 0 and the same action every time, so the PendingIntent
        // matches earlier ones. setRepeating therefore replaces the previous alarm, and cancel
        // removes it.
        PendingIntent sendStats = PendingIntent.getService(application, 0, new Intent(application,
                NetworkAnalyticsService.class).setAction("com.my.mail.send_stats"), PendingIntent.FLAG_IMMUTABLE);
        if (period > 0) {
            long periodMillis = TimeUnit.SECONDS.toMillis(period);
            // For example, period 60 gives 60000 ms: the first alarm fires 60000 ms from now on
            // the elapsed-realtime clock and then every 60000 ms, without waking the device.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + periodMillis, periodMillis, sendStats);
        } else {
            // A zero or negative period cancels any earlier alarm, even when the composite keeps
            // running because logging is enabled.
            alarmManager.cancel(sendStats);
        }
    }

    private void initSignalIndicator(MailApplication application) {
        final SignalIndicatorManager indicatorManager = new SignalIndicatorManager(application);
        // Only the COMPOSITE notifier is given an indicator here.
        indicatorManager.putIndicator(SignalIndicatorManager.SignalIndicatorNotifier.COMPOSITE, SignalIndicator.create(application, SignalIndicatorManager.SignalIndicatorNotifier.COMPOSITE));
        Locator.from(application).register(SignalIndicatorManager.class, indicatorManager);
    }

    private void updateSignalIndicatorState(MailApplication application) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
        // Defaults to false; listening also requires SignalIndicatorManager.isAlphaOrDebug() to
        // return true.
        final boolean isSignalIndicator = preferences.getBoolean("is_signal_indicator", false);
        Locator.from(application)
                .locate(SignalIndicatorManager.class)
                .setListening(SignalIndicatorManager.isAlphaOrDebug() && isSignalIndicator);
    }
}
