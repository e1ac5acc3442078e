/*
 * Builds the ordered list of SetUp steps that start the application, and the caller runs them in
 * list order, so a step's position is its dependency contract. Eager steps build their service
 * when they run, so anything they look up must be earlier in the list. Lazy steps only need their
 * dependencies registered before their own first lookup, not before their registration.
 */
package ru.pelraro.setup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the steps of the application's start in the order MailApplication runs them. A step may
 * rely only on what the steps before it have set up:
 * <ul>
 * <li>logging first, on the directory repository it writes to; then the account manager wrapper,
 * the clock, the RequestArbiter and the activity lifecycle handler, which most services take
 * when they are built;</li>
 * <li>the lazily built services (SetUpServiceLazy): only registered here, they are built on their
 * first lookup, so the services built later may look them up;</li>
 * <li>the configuration repository (which takes the arbiter) and the InitConfigurationRepoManager,
 * before every step that reads the configuration or waits for the actual one;</li>
 * <li>analytics, reporters and the plain services; then the data manager, after the
 * InitializedDataManager it notifies and before the services that take it;</li>
 * <li>the push transport before its updater and the steps that update it;</li>
 * <li>then the steps that only use services: background set-ups, jobs scheduled with the
 * JobDispatcher, configuration listeners;</li>
 * <li>last SetUpConfigurationReady, which starts loading the actual configuration once every
 * listener is added.</li>
 * </ul>
 */
public class SetUpFactory {

    /**
     * Nothing is cached: each call creates new step objects in a new list that the caller owns.
     */
    public List<SetUp> createSetUps() {
        List<SetUp> setUps = new ArrayList<>();
        // Logging and the basics the services are built with.
        setUps.add(new SetupDirectoryRepository());
        setUps.add(new SetUpApplicationLogging());
        setUps.add(new SetUpStrictMode());
        setUps.add(new SetUpAccountManager());
        setUps.add(new SetUpPermissionAccessHistory());
        setUps.add(new SetUpUdidParam());
        setUps.add(new SetUpTimeProvider());
        // SetUpHelpersRepository and SetUpNavigator locate the RequestArbiter when they build, so
        // they must stay below this line.
        setUps.add(new SetUpRequestArbiter());
        // SetUpPinValidationService calls application.getLifecycleHandler() while building
        // eagerly, so the handler has to be set here first.
        setUps.add(new SetUpActivityLifecycleHandler());
        // Lazily built services: registered now, built on their first lookup, so every step
        // after this may look them up.
        setUps.add(new SetUpSoundService());
        // Registering here is fine because nothing is built yet, but the reporter's first lookup
        // must come after SetUpSessionTracker below, since building it locates SessionTracker.
        setUps.add(new SetUpErrorReporter());
        setUps.add(new SetUpReferenceTable());
        setUps.add(new SetUpImageLoaderRepository());
        setUps.add(new SetUpThumbnailSource());
        setUps.add(new SetUpTutorialManager());
        setUps.add(new SetUpShowNotificationTaskListener());
        setUps.add(new SetUpFacebookAppChecker());
        setUps.add(new SetUpPresenterFactory());
        setUps.add(new SetUpNavigator());
        setUps.add(new SetUpHtmlFormatter());
        setUps.add(new SetUpVariableParser());
        // Both of these steps are lazy, so their relative order does not matter at registration.
        // What matters is that the VariableParser is registered before anything first looks up the
        // MarkdownTextCompiler, which locates the parser when it is built.
        setUps.add(new SetUpMarkdownTextCompiler());
        setUps.add(new SetUpMyTargetAdsManager());
        // Configuration.
        setUps.add(new SetUpStorageProvider());
        setUps.add(new SetUpConfigurationRepository());
        // This must precede SetUpNetworkServiceFactory, whose NetworkServiceFactoryImpl starts
        // listening for the configuration in its constructor.
        setUps.add(new SetUpInitConfigurationRepoManager());
        setUps.add(new SetUpAuthenticator());
        setUps.add(new SetUpAccountManagerSettings());
        // Analytics and reporting.
        setUps.add(new SetUpLicenseAgreementManager());
        setUps.add(new SetUpInitThirdPartyLibrariesManager());
        setUps.add(new SetUpAdditionalAnalyticsParamsProvider());
        setUps.add(new SetUpApplicationEventAnalytics());
        // SessionTracker is only registered here, so no step above this line may look up a lazy
        // service that locates it, such as the error reporter.
        setUps.add(new SetUpSessionTracker());
        setUps.add(new SetUpAppReporter());
        setUps.add(new SetUpRequestDurationAnalytics());
        // Services that need only what is above.
        setUps.add(new SetUpNetworkServiceFactory());
        setUps.add(new SetUpJobDispatcher());
        setUps.add(new SetUpUiTaskScheduler());
        setUps.add(new SetUpDetachableRegistry());
        setUps.add(new SetUpEventFactory());
        setUps.add(new SetUpSendMessageProgressReceiver());
        setUps.add(new SetUpLimits());
        setUps.add(new SetUpImageParametersProvider());
        setUps.add(new SetUpRefreshUserDataSettings());
        setUps.add(new SetUpSafetyVerifyManager());
        setUps.add(new SetUpCookieSanitizedManager());
        setUps.add(new SetUpClickerTokenManager());
        setUps.add(new SetUpAvatarUrlCreator());
        setUps.add(new SetUpHelpersRepository());
        // The data manager and the services built on it.
        setUps.add(new SetUpInitializedDataManager());
        setUps.add(new SetUpDataManager());
        setUps.add(new SetUpSyncBuilder());
        setUps.add(new SetUpSettingsSync());
        setUps.add(new SetUpKarmaManager());
        setUps.add(new SetUpBonusManager());
        setUps.add(new SetUpBetaStateKeeper());
        setUps.add(new SetUpDesignManager());
        setUps.add(new SetUpAppUpdateManager());
        setUps.add(new SetUpShortcutUpdater());
        setUps.add(new SetUpStartStatisticSender());
        setUps.add(new SetUpSubscriptions());
        setUps.add(new SetUpShopfullySdk());
        setUps.add(new SetUpWebViewClientFactory());
        setUps.add(new SetUpPrefetcherManager());
        setUps.add(new SetUpPromoManager());
        setUps.add(new SetUpNotificationAnalyticsManager());
        setUps.add(new SetUpPinValidationService());
        setUps.add(new SetUpPaymentCenterManager());
        // The PerformanceMonitor is built eagerly from the ConfigurationRepository, so this step
        // must stay below SetUpConfigurationRepository.
        setUps.add(new SetUpPerformanceMonitor());
        setUps.add(new SetUpDistributorStore());
        setUps.add(new SetUpNielsenSdk());
        // Push.
        setUps.add(new SetUpPushMessagesTransport());
        // SetUpPushUpdater locates PushMessagesTransport while building eagerly; above
        // SetUpPushMessagesTransport its lookup would run before the transport is registered.
        setUps.add(new SetUpPushUpdater());
        setUps.add(new SetUpLocalPushPollingStrategy());
        // Steps that use the services: background work, jobs, configuration listeners.
        setUps.add(new SetUpConnectionClassManager());
        setUps.add(new SetUpShrinkReceiver());
        setUps.add(new SetUpUpgradesConfig());
        setUps.add(new SetUpUpdatePushTransport());
        setUps.add(new SetUpAppStart());
        setUps.add(new SetUpCancelTransactions());
        setUps.add(new SetUpStorageAnalytics());
        setUps.add(new SetUpBonusOfflineJob());
        setUps.add(new SetUpInstalledPackagesChecker());
        setUps.add(new SetUpOAuthSettings());
        setUps.add(new SetUpTranslations());
        setUps.add(new SetUpAppCenter());
        setUps.add(new SetUpPrebid());
        setUps.add(new SetUpPostAllSetUpersActions());
        // Last: starts the load the configuration listeners above wait for.
        setUps.add(new SetUpConfigurationReady());
        // The order of additions is the order of execution. To insert a step, find the latest step
        // whose service it needs when it runs and place the new step below that one.
        return setUps;
    }
}
