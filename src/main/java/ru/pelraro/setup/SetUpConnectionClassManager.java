package ru.pelraro.setup;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.pelraro.MailApplication;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.InitConfigurationRepoManager;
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

/**
 * The composite manager and signal indicator are registered synchronously, so lookups succeed at
 * once; the managers inside are added later in the background.
 */
public class SetUpConnectionClassManager extends SetUpAsync {

    @Override
    public void setUp(MailApplication application) {
        registerCompositeManager(application);
        initSignalIndicator(application);
        // Must come after registration, since the background step finds the composite in the
        // locator and casts it.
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

        final CompositeConnectionClassManager composite = (CompositeConnectionClassManager) application.getLocator()
                .locate(ConnectionClassManager.class);

        composite.setFacebookManager(facebookManager);
        composite.setHardwareManager(hardwareManager);
        composite.setHttpManager(httpManager);
        composite.setTestPreferenceManager(testPreferenceManager);

        final ConfigurationRepository repository = application.getLocator().locate(ConfigurationRepository.class);
        // Applied once now with the current configuration and again on every configuration load.
        applyConnectionConfig(repository.getConfiguration(), composite);

        Locator.from(application).locate(InitConfigurationRepoManager.class)
                .addListener(new InitConfigurationRepoManager.LoadActualConfigurationListener() {
                    @Override
                    public void onLoaded() {
                        applyConnectionConfig(repository.getConfiguration(), composite);
                    }
                });
    }

    private void applyConnectionConfig(Configuration configuration, CompositeConnectionClassManager manager) {
        // Runs if either logging is enabled or the accounts limit is positive; otherwise the
        // composite stops.
        if (configuration.isLoggingEnabled() || configuration.getConnectionSamplingPeriodSeconds() > 0) {
            manager.start();
        } else {
            manager.stop();
        }
    }

    private void initSignalIndicator(MailApplication application) {
        final SignalIndicatorManager indicatorManager = new SignalIndicatorManager(application);
        indicatorManager.putIndicator(SignalIndicatorManager.SignalIndicatorNotifier.COMPOSITE, SignalIndicator.create(application, SignalIndicatorManager.SignalIndicatorNotifier.COMPOSITE));
        Locator.from(application).register(SignalIndicatorManager.class, indicatorManager);
    }

    private void updateSignalIndicatorState(MailApplication application) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
        final boolean isSignalIndicator = preferences.getBoolean("is_signal_indicator", false);
        Locator.from(application)
                .locate(SignalIndicatorManager.class)
                .setListening(SignalIndicatorManager.isAlphaOrDebug() && isSignalIndicator);
    }
}
