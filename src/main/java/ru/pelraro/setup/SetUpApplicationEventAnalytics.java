/*
 * Supplies the EventLogger service in two phases. First, create returns an EventLoggerCache as the
 * service and registers a listener with InitConfigurationRepoManager. When actual configuration
 * loads, analytics are initialized at once if the license agreement is accepted, or else after the
 * agreement listener reports acceptance. initAnalytics builds an EventLoggerImpl with its loggers
 * and hands it the cache through SendLogsFromEventLoggerCacheCommand. It then registers that
 * EventLoggerImpl under EventLogger in place of the cache. The configuration and agreement
 * listeners each remove themselves after their first callback.
 */
package ru.pelraro.setup;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.EventLogger;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.data.cmd.SendLogsFromEventLoggerCacheCommand;
import ru.pelraro.mailapp.BuildConfig;
import ru.pelraro.util.InitThirdPartyLibrariesManager;
import ru.pelraro.util.ItaliaOnlineAnalyticsLogger;
import ru.pelraro.util.LicenseAgreementManager;
import ru.pelraro.util.analytics.logger.AdditionalAnalyticsParamsProvider;
import ru.pelraro.util.analytics.logger.AppsFlyerEventLogger;
import ru.pelraro.util.analytics.logger.EventLoggerCache;
import ru.pelraro.util.analytics.logger.EventLoggerImpl;
import ru.pelraro.util.analytics.logger.FacebookAnalyticsEventLogger;
import ru.pelraro.util.analytics.logger.FirebaseAnalyticsLogger;
import ru.pelraro.util.analytics.logger.FlurryEventLoggerImpl;
import ru.pelraro.util.analytics.logger.LogEventLogger;
import ru.pelraro.util.analytics.logger.MyTrackerBetaEventLogger;
import ru.pelraro.util.analytics.logger.MyTrackerEventLogger;
import ru.pelraro.util.analytics.logger.radar.RadarEventLogger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "SetUpApplicationEventAnalytics")
class SetUpApplicationEventAnalytics extends SetUpService {

    private static final Log log = Log.getLog(SetUpApplicationEventAnalytics.class);

    @Override
    public EventLogger create(MailApplication application) {
        return createEventLogger(application);
    }

    protected SetUpApplicationEventAnalytics() {
        super(EventLogger.class);
    }

    public EventLogger createEventLogger(MailApplication application) {
        // The cache serves as the EventLogger until initAnalytics passes it, with the real logger,
        // to SendLogsFromEventLoggerCacheCommand and replaces it in the locator.
        final EventLoggerCache cache = new EventLoggerCache();
        application.getLocator().locate(InitConfigurationRepoManager.class).addListener(new CheckLoadActualConfigurationListener(application));
        return cache;
    }

    /**
     * Acts on the first load only. It either starts analytics or defers them to the license
     * agreement, then unregisters, so later configuration loads do not initialize analytics again.
     */
    private class CheckLoadActualConfigurationListener implements InitConfigurationRepoManager.LoadActualConfigurationListener {
        private final MailApplication application;

        private CheckLoadActualConfigurationListener(MailApplication application) {
            this.application = application;
        }

        @Override
        public void onLoaded() {
            LicenseAgreementManager licenseAgreementManager = application.getLocator().locate(LicenseAgreementManager.class);
            if (licenseAgreementManager.isAgreementAccepted()) {
                log.d("Can init third party libraries on success load actual configuration");
                initAnalytics(application);
            } else {
                // Because this listener unregisters after its one call, only one
                // LicenseAgreementListener is ever added from here.
                licenseAgreementManager.addListener(new LicenseAgreementListener(application));
            }
            // Reached in both branches, after the analytics decision has been made.
            unregisterConfigurationListener();
        }

        private void unregisterConfigurationListener() {
            application.getLocator().locate(InitConfigurationRepoManager.class).removeListener(this);
        }
    }

    private class LicenseAgreementListener implements LicenseAgreementManager.LicenseAgreementListener {
        private final MailApplication application;

        private LicenseAgreementListener(MailApplication application) {
            this.application = application;
        }

        @Override
        public void onAccepted() {
            // Initializes before removing itself, so the agreement manager still holds this
            // listener while initAnalytics runs.
            initAnalytics(application);
            application.getLocator().locate(LicenseAgreementManager.class).removeListener(this);
        }
    }

    /**
     * Must run while the EventLoggerCache is still registered under EventLogger. It casts the
     * located service to EventLoggerCache, and that cast would fail once the EventLoggerImpl
     * registered below has replaced the cache.
     */
    protected void initAnalytics(Application application) {
        Locator locator = Locator.from(application);
        EventLoggerImpl eventLogger = new EventLoggerImpl(locator.locate(AdditionalAnalyticsParamsProvider.class));
        // LogEventLogger is attached in every build, unlike the loggers gated by
        // isAnalyticsEnabled.
        eventLogger.addLogger(new LogEventLogger());
        // Flurry is initialized even when isAnalyticsEnabled is false; only the
        // FlurryEventLoggerImpl logger is gated.
        new FlurryAgent.Builder()
                .withCaptureUncaughtExceptions(false)
                .withLogEnabled(false)
                .build(application.getApplicationContext(), "YOUR_FLURRY_API_KEY");
        log.i("Initialize FlurryAgent with FLURRY_ID : YOUR_FLURRY_API_KEY");
        // Defaults to false, so location reporting is turned on only when this preference has been
        // stored as true.
        final boolean useSecretKey = PreferenceManager.getDefaultSharedPreferences(application
                .getApplicationContext()).getBoolean("use_usa_location_secret_key", false);
        if (useSecretKey) {
            // Flurry 12 cannot be given a fixed location; it is told to report one.
            FlurryAgent.setReportLocation(true);
        }
        // All loggers are attached before the cache contents are handed to eventLogger below.
        addAnalyticsLoggers(eventLogger, application);
        RequestArbiter requestArbiter = Locator.locate(application, RequestArbiter.class);
        // The command is executed through the RequestArbiter located above. The cast requires the
        // locator to still hold the EventLoggerCache at this point.
        new SendLogsFromEventLoggerCacheCommand(eventLogger, (EventLoggerCache) locator.locate(EventLogger.class)).execute(requestArbiter);
        // Replaces the cache as the EventLogger service, so later lookups get the real logger.
        // This must come after the cache lookup above, which depends on the old registration.
        locator.register(EventLogger.class, eventLogger);
        // Notified last, once the real logger is registered.
        InitThirdPartyLibrariesManager.getInstance(application).notifyInitialized();
    }

    protected void addRadarLogger(EventLoggerImpl eventLoggerImpl, Context context) {
        // Read once, during initialization, so a later configuration change neither adds nor
        // removes the radar logger.
        if (ConfigurationRepository.getInstance(context).getConfiguration().isRadarsEnabled()) {
            RadarEventLogger radarEventLogger = new RadarEventLogger(context);
            log.d("Radar analytic logger");
            eventLoggerImpl.addLogger(radarEventLogger);
        }
    }

    /**
     * Decides, from a BuildConfig value, whether addAnalyticsLoggers attaches anything. It is
     * protected, so subclasses can override the decision.
     */
    protected boolean isAnalyticsEnabled() {
        return BuildConfig.cacheEnabled;
    }

    protected void addAnalyticsLoggers(EventLoggerImpl eventLogger, Application application) {
        // When analytics are disabled nothing is added, which leaves eventLogger with only
        // LogEventLogger.
        if (!isAnalyticsEnabled()) {
            return;
        }
        log.d("Add analytics loggers");
        addRadarLogger(eventLogger, application);
        eventLogger.addLogger(new FlurryEventLoggerImpl(application));
        eventLogger.addLogger(new FacebookAnalyticsEventLogger(application));
        eventLogger.addLogger(new AppsFlyerEventLogger(application));
        eventLogger.addLogger(new ItaliaOnlineAnalyticsLogger(application));
        eventLogger.addLogger(new FirebaseAnalyticsLogger(FirebaseAnalytics.getInstance(application)));
        addMyTrackerLogger(eventLogger, application);
        // Receives eventLogger itself, so the beta logger holds a reference to the logger it is
        // added to.
        eventLogger.addLogger(new MyTrackerBetaEventLogger(application, eventLogger));
    }

    /**
     * The MyTracker logger is attached at once, but its header params are filled only on a
     * configuration load. This listener is never removed, so each load calls addParam for every
     * header entry again, with no reset.
     */
    private void addMyTrackerLogger(EventLoggerImpl eventLogger, final Application application) {
        final MyTrackerEventLogger myTrackerEventLogger = new MyTrackerEventLogger(application);
        Locator.from(application)
                .locate(InitConfigurationRepoManager.class)
                .addListener(new InitConfigurationRepoManager.LoadActualConfigurationListener() {
                    @Override
                    public void onLoaded() {
                        Configuration conf = ConfigurationRepository.getInstance(application).getConfiguration();
                        AdditionalAnalyticsParamsProvider params = myTrackerEventLogger.getParamsProvider();
                        // Copies each header key and value into the MyTracker params; an empty
                        // header map adds nothing.
                        for (Map.Entry<String, String> param : conf.getHeaderParams().entrySet()) {
                            params.addParam(param.getKey(), param.getValue());
                        }
                    }
                });
        eventLogger.addLogger(myTrackerEventLogger);
    }
}
