/*
 * Supplies the AdditionalAnalyticsParamsProvider service and refreshes its parameters each time
 * actual configuration loads. create returns a default provider and registers a listener with
 * InitConfigurationRepoManager. Later, that listener locates the registered provider, clears it,
 * and adds a behavior name and a segments state. The context saved by
 * createAnalyticsParamsProvider is shared with the callback, so create must run before any load
 * notification reaches the listener.
 */
package ru.pelraro.setup;

import android.content.Context;

import ru.pelraro.MailApplication;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.util.analytics.logger.AdditionalAnalyticsParamsProvider;
import ru.pelraro.utils.Locator;

public class SetUpAdditionalAnalyticsParamsProvider extends SetUpService {

    private Context context;
    private final InitConfigurationRepoManager.LoadActualConfigurationListener configurationListener =
            new InitConfigurationRepoManager.LoadActualConfigurationListener() {
                @Override
                public void onLoaded() {
                    updateAnalyticsParams();
                }
            };

    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public AdditionalAnalyticsParamsProvider create(MailApplication application) {
        return createAnalyticsParamsProvider(application);
    }

    SetUpAdditionalAnalyticsParamsProvider() {
        super(AdditionalAnalyticsParamsProvider.class);
    }

    public AdditionalAnalyticsParamsProvider createAnalyticsParamsProvider(MailApplication application) {
        // Kept in a field because updateAnalyticsParams runs later from the listener callback and
        // needs it there.
        context = application.getApplicationContext();
        Locator.from(context).locate(InitConfigurationRepoManager.class).addListener(configurationListener);
        return AdditionalAnalyticsParamsProvider.createDefault();
    }

    private void updateAnalyticsParams() {
        final Configuration configuration = ConfigurationRepository.getInstance(context).getConfiguration();
        // With no base URL the method returns before reset, so params from any earlier load stay
        // as they were.
        if (configuration.getBaseUrl() == null) {
            return;
        }
        AdditionalAnalyticsParamsProvider paramsProvider = Locator.from(context).locate(AdditionalAnalyticsParamsProvider.class);
        // Cleared before adding, so each qualifying load replaces the params instead of adding to
        // them.
        paramsProvider.reset();
        paramsProvider.addParam("behaviorname", configuration.getBehaviorName());
        // The segments state depends only on whether header params exist: one or more header
        // entries give exists, and an empty map gives no_segments.
        if (!configuration.getHeaderParams().isEmpty()) {
            paramsProvider.addParam("_segments_state", "exists");
        } else {
            paramsProvider.addParam("_segments_state", "no_segments");
        }
    }
}
