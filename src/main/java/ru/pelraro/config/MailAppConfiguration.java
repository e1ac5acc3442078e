/*
 * Turns one parsed remote configuration, a DTOConfiguration plus the raw per-type pairs it came
 * from, into the flat values the app reads through the Configuration interface. The constructor
 * does all the work once. It walks the DTO's Config section, hands each sub-section to its own DTO
 * mapper, copies plain flags and numbers across, and pins a few settings to fixed false or null
 * values. After that the object mostly answers getters, and many of them return a field whose name
 * differs from the getter, so the constructor is where to look up a value's source. issueTime is
 * the only field changed later, through setIssueTime. equals, hashCode and toString each cover a
 * chosen subset of the fields.
 */
package ru.pelraro.config;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import github.ankushsachdeva.emojicon.StickersGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.DTOAccountSettingsMapper;
import ru.pelraro.config.dto.DTOAdsManagementMapper;
import ru.pelraro.config.dto.DTOAmpConfigMapper;
import ru.pelraro.config.dto.DTOAppSyncSettingsMapper;
import ru.pelraro.config.dto.DTOAppUpdateMapper;
import ru.pelraro.config.dto.DTOAppWallSectionsMapper;
import ru.pelraro.config.dto.DTOAppendingQueryParamsRulesMapper;
import ru.pelraro.config.dto.DTOAuthButtonMapper;
import ru.pelraro.config.dto.DTOBandwidthMapper;
import ru.pelraro.config.dto.DTOBarActionsMapper;
import ru.pelraro.config.dto.DTOBonusOfflineMapper;
import ru.pelraro.config.dto.DTOCategoriesMapper;
import ru.pelraro.config.dto.DTOCategoryChangeMapper;
import ru.pelraro.config.dto.DTOClickerMapper;
import ru.pelraro.config.dto.DTODarkThemeConfigMapper;
import ru.pelraro.config.dto.DTODistributorMapper;
import ru.pelraro.config.dto.DTODkimMapper;
import ru.pelraro.config.dto.DTODrawablesMapper;
import ru.pelraro.config.dto.DTODynamicStringsMapper;
import ru.pelraro.config.dto.DTOEditModeTutorialMapper;
import ru.pelraro.config.dto.DTOEmailToMyselfSuggestionMapper;
import ru.pelraro.config.dto.DTOGibddPlateSkinMapper;
import ru.pelraro.config.dto.DTOInternalApiUrlsMapper;
import ru.pelraro.config.dto.DTOLeelooDesignMapper;
import ru.pelraro.config.dto.DTOLetterReminderConfigMapper;
import ru.pelraro.config.dto.DTOLicenseDateMapper;
import ru.pelraro.config.dto.DTOLinksReplacementRulesMapper;
import ru.pelraro.config.dto.DTOLocalPushPeriodMapper;
import ru.pelraro.config.dto.DTOMailAppDeepLinkMapper;
import ru.pelraro.config.dto.DTOMailsListPaymentPlatesMapper;
import ru.pelraro.config.dto.DTOMassOperationsAnyFolderWithUnread;
import ru.pelraro.config.dto.DTOMassOperationsAnyFolderWithoutUnread;
import ru.pelraro.config.dto.DTOMassOperationsMapper;
import ru.pelraro.config.dto.DTOMassOperationsSearchWithUnread;
import ru.pelraro.config.dto.DTOMassOperationsSearchWithoutUnread;
import ru.pelraro.config.dto.DTOMassOperationsWithUnreadMapper;
import ru.pelraro.config.dto.DTOMassOperationsWithoutUnreadMapper;
import ru.pelraro.config.dto.DTOMessageFromShortcutMapper;
import ru.pelraro.config.dto.DTOMetaThreadsStatusMapper;
import ru.pelraro.config.dto.DTONewApiMapper;
import ru.pelraro.config.dto.DTONewEmailPopupMapper;
import ru.pelraro.config.dto.DTONotificationPromoPlateMapper;
import ru.pelraro.config.dto.DTONotificationSettingsMapper;
import ru.pelraro.config.dto.DTONotificationSmartReplyMapper;
import ru.pelraro.config.dto.DTOPackageCheckerItemMapper;
import ru.pelraro.config.dto.DTOPatternMapper;
import ru.pelraro.config.dto.DTOPayFromLetterPlateMapper;
import ru.pelraro.config.dto.DTOPayFromLetterPlatePulsarPromoMapper;
import ru.pelraro.config.dto.DTOPlateMapper;
import ru.pelraro.config.dto.DTOPrebidConfigMapper;
import ru.pelraro.config.dto.DTOPromoFeaturesMapper;
import ru.pelraro.config.dto.DTOPromoHighlightMapper;
import ru.pelraro.config.dto.DTOPromoteMenuItemMapper;
import ru.pelraro.config.dto.DTOPushCategoryMapper;
import ru.pelraro.config.dto.DTOPushConfigurationMapper;
import ru.pelraro.config.dto.DTOQuickActionsTutorialMapper;
import ru.pelraro.config.dto.DTORawConfiguration;
import ru.pelraro.config.dto.DTORestoreAuthFlowConfigMapper;
import ru.pelraro.config.dto.DTOScheduledSendMapper;
import ru.pelraro.config.dto.DTOSendHttpRequestAnalyticEventsFilterMapper;
import ru.pelraro.config.dto.DTOSenderKarmaSettings;
import ru.pelraro.config.dto.DTOSoundsMapper;
import ru.pelraro.config.dto.DTOStickersMapper;
import ru.pelraro.config.dto.DTOStringsMapper;
import ru.pelraro.config.dto.DTOTaxiPlateMapper;
import ru.pelraro.config.dto.DTOTechStatConfigMapper;
import ru.pelraro.config.dto.DTOThreadViewActionModeMapper;
import ru.pelraro.config.dto.DTOTrustedUrlsMapper;
import ru.pelraro.config.dto.DTOTwoStepConfigMapper;
import ru.pelraro.config.dto.DTOWebViewEventsConfigMapper;
import ru.pelraro.config.dto.DTOWelcomeLoginMapper;
import ru.pelraro.data.cache.StringsMemcache;
import ru.pelraro.logic.content.BarPlace;
import ru.pelraro.logic.content.Distributor;
import ru.pelraro.logic.content.DrawableResEntry;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.PayFromLetterPlate;
import ru.pelraro.logic.content.StringResEntry;
import ru.pelraro.logic.plates.ShowRule;
import ru.pelraro.mailapp.DTOConfiguration;
import ru.pelraro.mailapp.DTOConfigurationImpl;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.util.connection_class.BandwidthConstants;
import ru.pelraro.utils.TimeProvider;
import ru.pelraro.utils.TimeUtils;

/**
 * Most getters return a field filled in the constructor. The ones that compute something are
 * getMetaThreadStatus, getExpirationDate, getDistributors, hasSoundKeys, isClickerEnabled and
 * isDarkThemeAllowed. The getters near the end return fixed defaults.
 */
public class MailAppConfiguration implements Configuration {
    /**
     * Starts at 0 and changes only through setIssueTime. It takes part in equals and hashCode, so
     * setting it on an instance already stored in a hash-based collection leaves that instance
     * filed under its old hash.
     */
    private long issueTime = 0L;
    /**
     * Starts as null and is read by equals, hashCode and toString. In equals, null on both sides
     * counts as a match, null on one side is a mismatch, and otherwise String.equals decides.
     */
    private String jsonRepresentation = null;
    /**
     * The DTO this instance was built from, kept by reference and handed back unchanged by
     * getRawConfiguration.
     */
    private final DTOConfiguration dtoConfiguration;
    /**
     * Stored as the caller passed it and returned by getRawConfigurationPairs. createDefault
     * supplies a new empty ArrayList here.
     */
    private List<Pair<ConfigurationType, DTORawConfiguration>> rawConfigurations;
    /**
     * Mapped from the whole Config section rather than one sub-section. equals compares it by
     * reference, not with equals.
     */
    private Configuration.AdsManagement adsManagement;
    private Collection<DrawableResEntry> drawables;
    private Collection<StringResEntry> strings;
    /**
     * Built by DTODynamicStringsMapper from the dynamic strings section and served through
     * getStringsCache.
     */
    private StringsMemcache dynamicStrings;
    /**
     * Filled by DTOCategoriesMapper from the trusted domains section and returned by
     * getTransactionCategories. toString prints it with TextUtils.join, so entries appear
     * comma-separated with no spaces.
     */
    private List<MailItemTransactionCategory> transactionCategoriesForSearch;
    /**
     * Map from a key to a compiled Pattern, produced by DTOTrustedUrlsMapper from the experiments
     * section. equals compares the maps with Map.equals.
     */
    private Map<String, Pattern> trustedUrls;
    /**
     * Copied from the DTO's sync-enabled flag.
     */
    private boolean trustedUrlsLoadingViewEnabled;
    /**
     * Mapped by DTOInternalApiUrlsMapper from the header overrides section.
     */
    private Map<String, Configuration.InternalApiHandler> internalApiHandlers;
    /**
     * The top-level DTO's feature flags map, held by reference. getHeaderParams returns this same
     * map, so changes made through either reference are visible through the other.
     */
    private Map<String, String> headerParams;
    private Configuration.Schedule schedule;
    /**
     * Mapped from the blocked domains list. hasSoundKeys calls isEmpty on it, so the mapper has to
     * return a set, possibly empty, never null.
     */
    private Set<Configuration.SoundKey> soundKeys;
    private List<Configuration.AccountSettingsItem> accountSettingsItems;
    private BandwidthConstants bandwidthConstants;
    private List<StickersGroup> stickers;
    private List<Configuration.ManufacturerItem> notificationSettingsManufacturers;
    private Configuration.DKIMWarning dkimWarning;
    private Collection<String> newApiConfig;
    /**
     * A HashSet copy of the pinned folders list. Repeated entries collapse to one, list order is
     * lost, and later changes to the DTO list are not seen here.
     */
    private Set<String> enabledAssertions;
    private Collection<Plate> plates;
    /**
     * Filled from the batch size through DTOLocalPushPeriodMapper. getMaxAccounts returns it, and
     * it is the first field equals checks.
     */
    private int localPushFetchPeriodSeconds;
    private List<Distributor> distributors;
    private Configuration.PrebidConfig prebidConfig;
    private Configuration.TwoStepAuth twoStepAuth;
    /**
     * unsubscribeEnabled through appCenterEnabled are straight copies of DTO flags set in the
     * constructor. Each one's source is listed beside it there, and statsEnabled and splashEnabled
     * are fixed at false.
     */
    private boolean unsubscribeEnabled;
    private boolean checkFacebookInstalled;
    private boolean addContactFooterEnabled;
    private boolean libverifyEnabled;
    private boolean autoUpdateEnabled;
    private boolean statsEnabled;
    private boolean crashlyticsEnabled;
    private boolean appCenterEnabled;
    private boolean hockeyAppEnabled;
    private boolean splashEnabled;
    /**
     * Taken from the DTO's user segment. equals and hashCode call methods on it directly, so a
     * null value would end those calls with a NullPointerException.
     */
    private String behaviorName;
    private int connectionSamplingPeriodSeconds;
    private boolean logsInCrashReportEnabled;
    private boolean msgBodyAdBlockEnabled;
    private boolean userDataRefreshEnabled;
    private boolean shrinkEnabled;
    /**
     * Taken from the DTO's theme name and, like behaviorName, dereferenced without a null check in
     * equals and hashCode.
     */
    private String minSupportedSbrowserVersion;
    private boolean cloudUploadEnabled;
    private boolean moneyTransferEnabled;
    private boolean realSelectAllEnabled;
    private boolean massSelectEnabled;
    private List<Configuration.TaxiPlateConfig> taxiPlateConfigs;
    private int drawerScrollAngle;
    private boolean firebasePerformanceEnabled;
    /**
     * Filled from the maximum attachments count. It appears in equals, hashCode and toString, but
     * no getter returns it.
     */
    private int outDatePeriod;
    private boolean personalDataProcessingDenialVisible;
    private Configuration.AmpConfig ampConfig;
    private boolean webviewMixedSourcesEnabled;
    private List<String> adsSubscriptions;
    private String defaultDkimMoreUrl;
    private boolean backendQuoteEnabled;
    private Configuration.DarkThemeConfig darkThemeConfig;
    /**
     * An int copied from the DTO's minimum version. getSyncDelay returns it widened to long.
     */
    private int serverQuotationThreshold;
    private boolean smartReplyEnabled;
    private boolean notificationsEnabled;
    private boolean smartlockEnabled;
    private boolean amEnabled;
    private boolean categoriesEnabled;
    private boolean twoStepAuthEnabled;
    private String codeAuthUrl;
    private boolean lightModeEnabled;
    private List<String> accountManagerDomains;
    private List<String> accountTypesForSuggests;
    /**
     * Taken from the edit-mode hint string and returned by getDistributorUrl.
     */
    private String providersInfo;
    private boolean usingJsCalculatedHeight;
    private boolean submitFormEnabled;
    private boolean alternativeHeightCalculationEnabled;
    private boolean allowedRegistrationWithoutPhone;
    private String registrationUrl;
    private boolean tabletOptimized;
    private boolean shortcutsEnabled;
    /**
     * Resolver built from the meta thread section. getMetaThreadStatus asks it for a status per
     * email domain instead of exposing it.
     */
    private MetaThreadsStatus metaThreadsStatus;
    private List<Long> metaThreadsFolderIds;
    private boolean metaThreadsNewCounterEnabled;
    private boolean metaThreadsBoldDomainsEnabled;
    private boolean metaThreadsGroupingEnabled;
    private boolean resourcesOverridden;
    private boolean forwardEnabled;
    private Configuration.EditModeTutorial editModeTutorial;
    private boolean massOperationsEnabled;
    private boolean spamFilterEnabled;
    /**
     * The plain, any-folder and search mass-operation toolbars each keep a WithUnread and a
     * WithoutUnread variant. The getters pair them up differently per group, as noted on each
     * getter.
     */
    private Configuration.MassOperationToolBarConfiguration massOperationsWithUnread;
    private Configuration.MassOperationToolBarConfiguration massOperationsWithoutUnread;
    private Configuration.AppSettingsSyncIntervals appSettingsSyncIntervals;
    private Configuration.SenderKarmaSettings senderKarmaSettings;
    /**
     * Read-only view of the mass-operations id list. Callers cannot modify it through this view,
     * but changes to the underlying DTO list still show through.
     */
    private List<Long> massOperationsFolderIds;
    private Configuration.OAuthButtonAppearance oauthButtonAppearance;
    /**
     * Parsed by DTOLicenseDateMapper from the license agreement's title, so it stays null when the
     * mapper yields none. getExpirationDate returns a copy, never this instance.
     */
    @Nullable
    private Date licenseDate;
    /**
     * Holds the license agreement's version string and is served by getTermsUrl. licenseText is
     * served by getHelpUrl.
     */
    private String licenseTitle;
    private String licenseText;
    private String licenseUrl;
    /**
     * Copied from the DTO's quota bytes value.
     */
    private long cacheTtl;
    private boolean removeAfterSpamEnabled;
    private boolean removeAfterSpamGrantedByDefault;
    private boolean removeAfterSpamNewslettersOnly;
    private String appVersionName;
    private String baseUrl;
    private String startUrl;
    private boolean searchHistoryEnabled;
    private String cleanMasterUrl;
    private String calendarUrl;
    private String onlineBonusUrl;
    private String servicesUrl;
    private String restoreAccessUrl;
    private boolean payFromLetterEnabled;
    private List<PayFromLetterPlate> payFromLetterPlates;
    private List<Configuration.PayFromLetterPlatePulsarPromoConfig> promotedByPulsarPlates;
    private Configuration.GibddPlateSkin gibddPlateSkin;
    private String gibddPlateUrl;
    private Configuration.MailsListPaymentPlatesConfig mailsListPaymentPlatesConfig;
    private boolean safetyVerificationEnabled;
    private boolean recaptchaEnabled;
    private boolean removeDialogShownInMailView;
    /**
     * Both suppress-OAuth patterns are compiled by DTOPatternMapper from auth-flow strings. equals
     * and hashCode call pattern() on them, so they must be non-null for those methods to work.
     */
    private Pattern existingLoginSuppressedOauth;
    private Pattern newLoginSuppressedOauth;
    private List<PushConfigurationType> pushConfigurationTypes;
    private Configuration.PromoHighlightInfo promoHighlightInfo;
    private Configuration.CategoryChangeBehavior categoryChangeBehavior;
    private boolean movePushSupported;
    private boolean recoveryEnabled;
    private Pattern senderPattern;
    private boolean startPageEnabled;
    private boolean newFolderEnabled;
    private List<Configuration.AppWallSection> appWallSections;
    private Configuration.ClickerSettings clickerSettings;
    /**
     * List of compiled patterns built from the whole Config section and returned by getPatterns.
     */
    private List<Pattern> sendHttpRequestAnalyticEventsFilter;
    private boolean anyFolderMassOperationsEnabled;
    private boolean searchEnabled;
    private boolean metricsEnabled;
    private Configuration.MassOperationToolBarConfiguration anyFolderMassOperationsWithUnread;
    private Configuration.MassOperationToolBarConfiguration anyFolderMassOperationsWithoutUnread;
    private boolean multiAccountEnabled;
    private boolean requestPhonePermissions;
    private boolean quickReplyEnabled;
    private Configuration.NotificationSmartReplies notificationSmartReplies;
    private boolean searchMassOperationsEnabled;
    private Configuration.MassOperationToolBarConfiguration searchMassOperationsWithUnread;
    private Configuration.MassOperationToolBarConfiguration searchMassOperationsWithoutUnread;
    private Configuration.QuickActionsTutorial quickActionsTutorial;
    private Configuration.ThreadViewActionMode threadViewActionMode;
    private Map<BarPlace, Configuration.BarActionsOrder> barActionsOrders;
    private boolean debugLoggingEnabled;
    private int glideCacheSizeKb;
    private boolean metaThreadsEnabled;
    private int shrinkAttachmentsLimitSizeMb;
    private int prefetchAttachmentsLimitSizeMb;
    private int shrinkSoftModePeriodInDays;
    /**
     * Built with the storage provider and a fresh TimeUtils.Time, not the timeProvider given to
     * the constructor. getShowRule returns it.
     */
    private ShowRule notificationPromoShowRule;
    private boolean notificationPromoPlateEnabled;
    /**
     * Final, so it is assigned exactly once in the constructor. equals and hashCode do not read
     * it.
     */
    private final Configuration.RestoreAuthFlowConfig restoreAuthFlowConfig;
    private boolean libverifyPushesPassEnabled;
    private List<Configuration.PackageCheckerItem> packageCheckerItems;
    private String agreementUrl;
    /**
     * Final and always false, so isCompressionEnabled always returns false.
     */
    private final boolean compressionEnabled;
    private Configuration.PromoteMenuItem promoteMenuItem;
    private boolean mailCloudSectionEnabled;
    /**
     * A long that is filled through intValue(), so it never holds a value outside the int range.
     */
    private long cloudSpaceSyncPeriodInSeconds;
    private Configuration.ReminderConfiguration reminderConfiguration;
    private Configuration.BonusOfflineSettings bonusOfflineSettings;
    private MessageFromShortcutConfig messageFromShortcutConfig;
    private Configuration.PushCategoryMapper pushCategoryMapper;
    private List<Configuration.LinksReplacementRule> linksReplacementRules;
    private List<Configuration.AppendingQueryParamsRule> appendingQueryParamsRules;
    private List<Configuration.MailAppDeepLink> mailAppDeepLinks;
    private Configuration.AppUpdateInfo appUpdateInfo;
    private WebViewEventsConfig webViewEventsConfig;
    private Configuration.TechStatConfig techStatConfig;
    private Configuration.WelcomeLoginScreen welcomeLoginScreen;
    private boolean okHttpNetworkServiceEnabled;
    private List<String> whitelistedDomains;
    private boolean offlineModeEnabled;
    private long refreshInterval;
    private boolean loginEnabled;
    private List<Configuration.PromoFeatureConfig> promoFeatureConfigs;
    private Configuration.LeelooDesign leelooDesign;
    private boolean accountSyncEnabled;
    private boolean betaFeaturesEnabled;
    private boolean promoBannerEnabled;
    private boolean quickActionsEnabled;
    private Configuration.EmailToMyselfSuggestionsConfig emailToMyselfSuggestionsConfig;
    private Configuration.NewEmailPopupConfig newEmailPopupConfig;
    private boolean commonMailListEnabled;
    private boolean sanitizeCookiesEnabled;
    private boolean authTypeChangeEnabled;
    private boolean aliasesEnabled;
    private boolean radarsEnabled;
    private boolean taxiEnabled;
    private String securityPhoneSettingsUrl;
    /**
     * Compiled from the DTO's avatar URL template by DTOPatternMapper and returned by
     * getSecurityPhoneSettingsPattern.
     */
    private Pattern securityPhoneSettingsPattern;

    /**
     * Reads every value in one pass, and each mapper is a fresh instance used for a single map
     * call. Nested sections such as getAuthFlow(), getMetaThreadConfig(), getLicenseAgreement(),
     * getMassOperations(), getResources() and getNotificationFilterPromo() are dereferenced
     * without checks. A DTO missing any of them ends construction with a NullPointerException, so
     * the DTO must supply every section read here.
     */
    public MailAppConfiguration(DTOConfiguration dtoConfiguration,
            List<Pair<ConfigurationType, DTORawConfiguration>> rawConfigurations,
            StorageProvider storageProvider, TimeProvider timeProvider) {
        this.dtoConfiguration = dtoConfiguration;
        this.rawConfigurations = rawConfigurations;
        // Every later value comes from this Config section except four. headerParams,
        // appVersionName, baseUrl and startUrl are read from the top-level DTO instead.
        DTOConfiguration.Config config = dtoConfiguration.getConfig();
        adsManagement = new DTOAdsManagementMapper().map(config);
        // Drawables and strings both come from the resources section. shortcutsEnabled and
        // resourcesOverridden later read the same getResources().getEnabled() flag, so those two
        // always match.
        drawables = new DTODrawablesMapper().map(config.getResources().getDrawables());
        strings = new DTOStringsMapper().map(config.getResources().getStrings());
        dynamicStrings = new DTODynamicStringsMapper().map(config.getDynamicStrings());
        transactionCategoriesForSearch = new DTOCategoriesMapper().map(config.getTrustedDomains());
        trustedUrls = new DTOTrustedUrlsMapper().map(config.getExperiments());
        trustedUrlsLoadingViewEnabled = config.getSyncEnabled();
        internalApiHandlers = new DTOInternalApiUrlsMapper().map(config.getHeaderOverrides());
        // The feature flags map is stored by reference, not copied.
        headerParams = dtoConfiguration.getFeatureFlags();
        schedule = new DTOScheduledSendMapper().map(config.getScheduleSendConfig());
        soundKeys = new DTOSoundsMapper().map(config.getBlockedDomains());
        accountSettingsItems = new DTOAccountSettingsMapper().map(config.getAccountSettings());
        bandwidthConstants = new DTOBandwidthMapper().map(config);
        stickers = new DTOStickersMapper().map(config.getStickerPacks());
        notificationSettingsManufacturers = new DTONotificationSettingsMapper().map(config.getIgnoredFolders());
        dkimWarning = new DTODkimMapper().map(config.getStartScreen());
        newApiConfig = new DTONewApiMapper().map(config.getAllowedSchemes());
        // Copying into a HashSet means a null pinned-folders list throws here, and duplicates in
        // the list are dropped.
        enabledAssertions = new HashSet<>(config.getPinnedFolders());
        // The caller's timeProvider reaches only this mapper. The storage provider goes to this
        // mapper, DTOAppWallSectionsMapper and the notification promo mapper.
        plates = new DTOPlateMapper(storageProvider, timeProvider).map(config.getPromo());
        localPushFetchPeriodSeconds = new DTOLocalPushPeriodMapper().map(config.getBatchSize());
        distributors = new DTODistributorMapper().map(config.getDistributorAnchores());
        prebidConfig = new DTOPrebidConfigMapper().map(config.getPrebid());
        // twoStepAuth and twoStepAuthEnabled both read getAuthFlow().getTwoStepAuth(). The first
        // is a mapped object; the second is its required flag.
        twoStepAuth = new DTOTwoStepConfigMapper().map(config.getAuthFlow().getTwoStepAuth());
        unsubscribeEnabled = config.getCalendarSyncEnabled();
        checkFacebookInstalled = config.getLocationEnabled();
        // addContactFooterEnabled and forwardEnabled both take the inline-images flag, so they are
        // always equal.
        addContactFooterEnabled = config.getInlineImagesEnabled();
        libverifyEnabled = config.getDeviceTagEnabled();
        autoUpdateEnabled = config.getAuthFlow().getRememberDevice();
        // statsEnabled has no DTO source and is fixed at false here. The same holds later for
        // splashEnabled, alternativeHeightCalculationEnabled, tabletOptimized,
        // metaThreadsGroupingEnabled, searchHistoryEnabled, payFromLetterEnabled,
        // startPageEnabled, newFolderEnabled, searchEnabled, metricsEnabled, multiAccountEnabled
        // and compressionEnabled.
        statsEnabled = false;
        crashlyticsEnabled = config.getSyncOnWifiOnly();
        appCenterEnabled = config.getLeelooEnabled();
        hockeyAppEnabled = config.getLeelooBetaEnabled();
        splashEnabled = false;
        behaviorName = config.getUserSegment();
        // The DTO's retry count becomes connectionSamplingPeriodSeconds, which
        // getConnectionSamplingPeriodSeconds returns.
        connectionSamplingPeriodSeconds = config.getRetryCount();
        logsInCrashReportEnabled = config.getCompactModeEnabled();
        msgBodyAdBlockEnabled = config.getAutoSendEnabled();
        userDataRefreshEnabled = config.getSwipeActionsEnabled();
        shrinkEnabled = config.getSearchSuggestEnabled();
        minSupportedSbrowserVersion = config.getThemeName();
        cloudUploadEnabled = config.getMicrophoneEnabled();
        moneyTransferEnabled = config.getAmpPreviewEnabled();
        realSelectAllEnabled = config.getTypingIndicatorEnabled();
        massSelectEnabled = config.getThreadingEnabled();
        taxiPlateConfigs = new DTOTaxiPlateMapper().map(config.getTaxiV2List());
        // drawerScrollAngle takes the maximum version number, as an int served by
        // getDrawerScrollAngle.
        drawerScrollAngle = config.getMaxVersion();
        firebasePerformanceEnabled = config.getLongPressEnabled();
        outDatePeriod = config.getMaxAttachments();
        personalDataProcessingDenialVisible = config.getCameraEnabled();
        ampConfig = new DTOAmpConfigMapper().map(config.getAmpConfig());
        webviewMixedSourcesEnabled = config.getAmpEnabled();
        // The suggestion id list is held by reference and returned as is by getAdsSubscriptions.
        adsSubscriptions = config.getEmailSuggestionIds();
        defaultDkimMoreUrl = config.getDefaultTab();
        backendQuoteEnabled = config.getBackgroundSyncEnabled();
        darkThemeConfig = new DTODarkThemeConfigMapper().map(config.getDarkTheme());
        // serverQuotationThreshold takes the minimum version, and getSyncDelay exposes it.
        serverQuotationThreshold = config.getMinVersion();
        smartReplyEnabled = config.getSmartReplyEnabled();
        notificationsEnabled = config.getAutoUpdateEnabled();
        // The auth-flow reads that follow walk two or three levels of the DTO, such as
        // getSmartlock() and getAccountManager(). Each level must be present.
        smartlockEnabled = config.getAuthFlow().getSmartlock().getEnabled();
        amEnabled = config.getAuthFlow().getAccountManager().getEnabled();
        categoriesEnabled = config.getAuthFlow().getSkipAllowed();
        twoStepAuthEnabled = config.getAuthFlow().getTwoStepAuth().getRequired();
        codeAuthUrl = config.getAuthFlow().getLoginUrl();
        lightModeEnabled = config.getWidgetEnabled();
        // accountManagerDomains takes the account manager's types list and accountTypesForSuggests
        // its account types list. Both are held by reference.
        accountManagerDomains = config.getAuthFlow().getAccountManager().getTypes();
        accountTypesForSuggests = config.getAuthFlow().getAccountManager().getAccountTypes();
        providersInfo = config.getEditModeHint();
        usingJsCalculatedHeight = config.getReadReceiptsEnabled();
        submitFormEnabled = config.getTabletLayoutEnabled();
        alternativeHeightCalculationEnabled = false;
        allowedRegistrationWithoutPhone = config.getSearchHistoryEnabled();
        // registrationUrl is fixed at null, so getRegistrationUrl returns null no matter what the
        // server sends.
        registrationUrl = null;
        tabletOptimized = false;
        shortcutsEnabled = config.getResources().getEnabled();
        // The meta thread section feeds five values: the status resolver, the folder id list, the
        // new-counter flag from getShowAvatars, the bold-domains flag from getCollapse, and
        // metaThreadsEnabled, which is read further down.
        metaThreadsStatus = new DTOMetaThreadsStatusMapper().map(config.getMetaThreadConfig());
        metaThreadsFolderIds = config.getMetaThreadConfig().getIds();
        metaThreadsNewCounterEnabled = config.getMetaThreadConfig().getShowAvatars();
        metaThreadsBoldDomainsEnabled = config.getMetaThreadConfig().getCollapse();
        metaThreadsGroupingEnabled = false;
        resourcesOverridden = config.getResources().getEnabled();
        forwardEnabled = config.getInlineImagesEnabled();
        editModeTutorial = new DTOEditModeTutorialMapper().map(config.getEditModeTutorial());
        massOperationsEnabled = config.getMassOperations().getEnabled();
        // Reads the spam filter flag through dtoConfiguration.getConfig() again instead of the
        // local config variable.
        spamFilterEnabled = dtoConfiguration.getConfig().getSpamFilterEnabled();
        // One DTOMassOperationsMapper turns an adapter view of the mass-operations section into a
        // toolbar configuration. The WithUnread view feeds massOperationsWithUnread and the
        // WithoutUnread view feeds massOperationsWithoutUnread. The any-folder and search blocks
        // below repeat this pattern on their own sections.
        massOperationsWithUnread = new DTOMassOperationsMapper().map(
                new DTOMassOperationsWithUnreadMapper(config.getMassOperations()));
        massOperationsWithoutUnread = new DTOMassOperationsMapper().map(
                new DTOMassOperationsWithoutUnreadMapper(config.getMassOperations()));
        appSettingsSyncIntervals = new DTOAppSyncSettingsMapper().map(config.getAppSyncConfig());
        senderKarmaSettings = new DTOSenderKarmaSettings().map(config.getSenderKarmaSettings());
        // Wrapping in unmodifiableList gives a view, not a copy. A null id list would make this
        // line throw.
        massOperationsFolderIds = Collections.unmodifiableList(config.getMassOperations().getIds());
        oauthButtonAppearance = new DTOAuthButtonMapper().map(config.getOAuthButtonConfig());
        // The date is parsed from the agreement's title while licenseTitle takes its version.
        // getTermsUrl later returns licenseTitle and getHelpUrl returns licenseText.
        licenseDate = new DTOLicenseDateMapper().map(config.getLicenseAgreement().getTitle());
        licenseTitle = config.getLicenseAgreement().getVersion();
        licenseText = config.getLicenseAgreement().getText();
        licenseUrl = config.getLicenseAgreement().getUrl();
        // cacheTtl takes the quota bytes value unchanged.
        cacheTtl = config.getQuotaBytes();
        // The three removeAfterSpam flags come from the search filter, folder swipe and select-all
        // flags, in that order.
        removeAfterSpamEnabled = config.getSearchFilterEnabled();
        removeAfterSpamGrantedByDefault = config.getFolderSwipeEnabled();
        removeAfterSpamNewslettersOnly = config.getSelectAllEnabled();
        // appVersionName, baseUrl and startUrl come from the top-level DTO's app name, API key and
        // server URL.
        appVersionName = dtoConfiguration.getAppName();
        baseUrl = dtoConfiguration.getApiKey();
        startUrl = dtoConfiguration.getServerUrl();
        searchHistoryEnabled = false;
        // cleanMasterUrl and restoreAccessUrl take the splash subtitle and title. calendarUrl,
        // onlineBonusUrl and servicesUrl take the help, terms and privacy URLs.
        cleanMasterUrl = config.getSplashSubtitle();
        calendarUrl = config.getHelpUrl();
        onlineBonusUrl = config.getTermsUrl();
        servicesUrl = config.getPrivacyUrl();
        restoreAccessUrl = config.getSplashTitle();
        payFromLetterEnabled = false;
        // Pay-from-letter plates are mapped from the supported locales list. The pulsar-promo
        // plates come from their own section on the next line.
        payFromLetterPlates = new DTOPayFromLetterPlateMapper().map(config.getSupportedLocales());
        promotedByPulsarPlates = new DTOPayFromLetterPlatePulsarPromoMapper().map(config.getPayFromLetterPromos());
        // The campaign id becomes the plate skin and the campaign source becomes gibddPlateUrl.
        gibddPlateSkin = new DTOGibddPlateSkinMapper().map(config.getCampaignId());
        gibddPlateUrl = config.getCampaignSource();
        mailsListPaymentPlatesConfig = new DTOMailsListPaymentPlatesMapper().map(config.getMailsListPaymentPlates());
        safetyVerificationEnabled = config.getLandscapeEnabled();
        recaptchaEnabled = config.getAnimationsEnabled();
        removeDialogShownInMailView = config.getCrashReportingEnabled();
        // The logout URL becomes existingLoginSuppressedOauth and the auth provider string becomes
        // newLoginSuppressedOauth. getOAuthSuppressPattern and getNewLoginSuppressedOauthPattern
        // return them.
        existingLoginSuppressedOauth = new DTOPatternMapper().map(config.getAuthFlow().getLogoutUrl());
        newLoginSuppressedOauth = new DTOPatternMapper().map(config.getAuthFlow().getProvider());
        pushConfigurationTypes = new DTOPushConfigurationMapper().map(config.getPushTypes());
        promoHighlightInfo = new DTOPromoHighlightMapper().map(config.getHighlights());
        categoryChangeBehavior = new DTOCategoryChangeMapper().map(config.getChangeCategoryConfig());
        movePushSupported = config.getTelemetryEnabled();
        recoveryEnabled = config.getAuthFlow().getEnabled();
        // senderPattern is fixed at null, so getSenderPattern always returns null.
        senderPattern = null;
        startPageEnabled = false;
        newFolderEnabled = false;
        // App wall sections need the storage provider, so this mapper is built with it.
        appWallSections = new DTOAppWallSectionsMapper(storageProvider).map(config.getAppWallSections());
        clickerSettings = new DTOClickerMapper().map(config.getClickerConfig());
        // This filter mapper, and the email-to-myself and new-email-popup mappers further down,
        // receive the whole Config section rather than one sub-section.
        sendHttpRequestAnalyticEventsFilter = new DTOSendHttpRequestAnalyticEventsFilterMapper().map(config);
        anyFolderMassOperationsEnabled = config.getMassOperationsAnyFolder().getEnabled();
        searchEnabled = false;
        metricsEnabled = false;
        // The any-folder toolbars are later served by getThreadToolBarConfig (WithUnread) and
        // getThreadToolBarTabletConfig (WithoutUnread).
        anyFolderMassOperationsWithUnread = new DTOMassOperationsMapper().map(
                new DTOMassOperationsAnyFolderWithUnread(config.getMassOperationsAnyFolder()));
        anyFolderMassOperationsWithoutUnread = new DTOMassOperationsMapper().map(
                new DTOMassOperationsAnyFolderWithoutUnread(config.getMassOperationsAnyFolder()));
        multiAccountEnabled = false;
        requestPhonePermissions = config.getEditModeSaveState();
        // quickReplyEnabled and notificationSmartReplies both read the notification smart replies
        // section. The first is just its show-inline flag.
        quickReplyEnabled = config.getNotificationSmartReplies().getShowInline();
        notificationSmartReplies = new DTONotificationSmartReplyMapper().map(config.getNotificationSmartReplies());
        searchMassOperationsEnabled = config.getMassOperationsSearch().getEnabled();
        // The search toolbars are later served by getMassOperationToolBarCompactConfig
        // (WithUnread) and getMassOperationToolBarFullConfig (WithoutUnread).
        searchMassOperationsWithUnread = new DTOMassOperationsMapper().map(
                new DTOMassOperationsSearchWithUnread(config.getMassOperationsSearch()));
        searchMassOperationsWithoutUnread = new DTOMassOperationsMapper().map(
                new DTOMassOperationsSearchWithoutUnread(config.getMassOperationsSearch()));
        quickActionsTutorial = new DTOQuickActionsTutorialMapper().map(config.getQuickActionsTutorial());
        // The thread view action mode is mapped from the highlights title value.
        threadViewActionMode = new DTOThreadViewActionModeMapper().map(config.getHighlightsTitle());
        barActionsOrders = new DTOBarActionsMapper().map(config.getBarActions());
        debugLoggingEnabled = config.getNotificationFilterEnabled();
        // The next four numbers take the maximum recipients and the email suggest limit, delay and
        // ttl. They become glide cache size in KB, shrink limit in MB, prefetch limit in MB and
        // soft-mode period in days, each copied unchanged.
        glideCacheSizeKb = config.getMaxRecipients();
        metaThreadsEnabled = config.getMetaThreadConfig().getEnabled();
        shrinkAttachmentsLimitSizeMb = config.getEmailSuggestLimit();
        prefetchAttachmentsLimitSizeMb = config.getEmailSuggestDelay();
        shrinkSoftModePeriodInDays = config.getEmailSuggestTtl();
        // The promo show rule gets a TimeUtils.Time created here, so it does not share the
        // timeProvider passed to this constructor.
        notificationPromoShowRule = new DTONotificationPromoPlateMapper(storageProvider, new TimeUtils.Time())
                .map(config.getNotificationFilterPromo());
        // The plate flag reads the same notification filter promo section the show rule was built
        // from, and isPlatesEnabled returns it.
        notificationPromoPlateEnabled = config.getNotificationFilterPromo().getEnabled();
        restoreAuthFlowConfig = new DTORestoreAuthFlowConfigMapper().map(config.getRestoreAuthFlowConfig());
        libverifyPushesPassEnabled = config.getEmailSuggestEnabled();
        packageCheckerItems = new DTOPackageCheckerItemMapper().map(config.getInstalledPackages());
        agreementUrl = config.getSupportUrl();
        // A final field must be assigned in the constructor, so its constant false is set here.
        compressionEnabled = false;
        promoteMenuItem = new DTOPromoteMenuItemMapper().map(config.getMenuItemPromo());
        mailCloudSectionEnabled = config.getInboxSwipeEnabled();
        // intValue() keeps only an int, which is widened back to long for the field. A null page
        // size makes this line throw.
        cloudSpaceSyncPeriodInSeconds = config.getInboxPageSize().intValue();
        reminderConfiguration = new DTOLetterReminderConfigMapper().map(config.getImportantLetterReminder());
        bonusOfflineSettings = new DTOBonusOfflineMapper().map(config.getBonusOffline());
        messageFromShortcutConfig = new DTOMessageFromShortcutMapper().map(config.getMessageFromShortcutConfig());
        pushCategoryMapper = new DTOPushCategoryMapper().map(config.getPushCategoryMaps());
        linksReplacementRules = new DTOLinksReplacementRulesMapper().map(config.getLinksReplacementRules());
        appendingQueryParamsRules = new DTOAppendingQueryParamsRulesMapper().map(config.getAppendingQueryParamsRules());
        mailAppDeepLinks = new DTOMailAppDeepLinkMapper().map(config.getMailAppDeepLinks());
        appUpdateInfo = new DTOAppUpdateMapper().map(config.getAppUpdate());
        webViewEventsConfig = new DTOWebViewEventsConfigMapper().map(config.getWebviewEvent());
        techStatConfig = new DTOTechStatConfigMapper().map(config.getTechStats());
        welcomeLoginScreen = new DTOWelcomeLoginMapper().map(config.getWelcomeLoginScreen());
        okHttpNetworkServiceEnabled = config.getVersionGateEnabled();
        whitelistedDomains = config.getGroupIds();
        offlineModeEnabled = config.getComposeAutosaveEnabled();
        // refreshInterval takes the session timeout in milliseconds, unchanged, and
        // getRefreshInterval returns it.
        refreshInterval = config.getSessionTimeoutMillis();
        loginEnabled = config.getKeepAliveEnabled();
        promoFeatureConfigs = new DTOPromoFeaturesMapper().map(config.getPromoFeatureConfigs());
        leelooDesign = new DTOLeelooDesignMapper().map(config.getLeelooDesign());
        accountSyncEnabled = config.getWelcomeSkipEnabled();
        betaFeaturesEnabled = config.getNotificationsEnabled();
        promoBannerEnabled = config.getRemoteLogEnabled();
        quickActionsEnabled = config.getPromoEnabled();
        // Both suggestion configs are mapped from the whole Config section.
        emailToMyselfSuggestionsConfig = new DTOEmailToMyselfSuggestionMapper().map(config);
        newEmailPopupConfig = new DTONewEmailPopupMapper().map(config);
        commonMailListEnabled = config.getAttachmentPreviewEnabled();
        sanitizeCookiesEnabled = config.getSoundEnabled();
        authTypeChangeEnabled = config.getHapticEnabled();
        aliasesEnabled = config.getLeelooPreviewEnabled();
        radarsEnabled = config.getAmpAutoRefresh();
        taxiEnabled = config.getTaxiEnabled();
        // The account provider string becomes the security phone settings URL. The avatar URL
        // template, compiled on the next line, becomes its pattern.
        securityPhoneSettingsUrl = config.getAccountProvider();
        securityPhoneSettingsPattern = new DTOPatternMapper().map(config.getAvatarUrlTemplate());
    }

    /**
     * Builds an instance from a DTOConfigurationImpl made with its no-arg constructor and an empty
     * raw pair list. Whether construction succeeds depends on that default DTO providing every
     * nested section the constructor reads.
     */
    public static MailAppConfiguration createDefault(StorageProvider storageProvider, TimeProvider timeProvider) {
        return new MailAppConfiguration(new DTOConfigurationImpl(), new ArrayList<>(), storageProvider, timeProvider);
    }

    /**
     * Returns the session timeout copied from the DTO, in milliseconds as the DTO names it.
     */
    @Override
    public long getRefreshInterval() {
        return refreshInterval;
    }

    /**
     * Returns loginEnabled, which the constructor copies from the DTO's keep-alive flag.
     */
    @Override
    public boolean isMailRuLoginEnabled() {
        return loginEnabled;
    }

    @Override
    public MessageFromShortcutConfig getMessageFromShortcutConfig() {
        return messageFromShortcutConfig;
    }

    /**
     * Comes from getMetaThreadConfig().getEnabled(), the same section that feeds the other meta
     * thread values.
     */
    @Override
    public boolean isMetaThreadsEnabled() {
        return metaThreadsEnabled;
    }

    @Override
    public Configuration.CategoryChangeBehavior getCategoryChangeBehavior() {
        return categoryChangeBehavior;
    }

    /**
     * categoriesEnabled is copied from the auth flow's skip-allowed flag.
     */
    @Override
    public boolean isCategoriesEnabled() {
        return categoriesEnabled;
    }

    /**
     * Copied from the DTO's telemetry flag. equals and hashCode both include it.
     */
    public boolean isMovePushSupported() {
        return movePushSupported;
    }

    /**
     * Always null, because the constructor assigns null and no other code changes the field.
     */
    @Override
    public Pattern getSenderPattern() {
        return senderPattern;
    }

    @Override
    public Configuration.ClickerSettings getClickerSettings() {
        return clickerSettings;
    }

    /**
     * Copied from the any-folder mass-operations section's enabled flag, the same section that
     * feeds the two thread toolbar configs.
     */
    public boolean isAnyFolderMassOperationsEnabled() {
        return anyFolderMassOperationsEnabled;
    }

    /**
     * Returns the any-folder WithUnread toolbar configuration.
     */
    @Override
    public Configuration.MassOperationToolBarConfiguration getThreadToolBarConfig() {
        return anyFolderMassOperationsWithUnread;
    }

    /**
     * Returns the any-folder WithoutUnread toolbar configuration.
     */
    @Override
    public Configuration.MassOperationToolBarConfiguration getThreadToolBarTabletConfig() {
        return anyFolderMassOperationsWithoutUnread;
    }

    /**
     * Always false, because the constructor fixes the field and nothing changes it.
     */
    @Override
    public boolean isMultiAccountEnabled() {
        return multiAccountEnabled;
    }

    @Override
    public boolean isSearchMassOperationsEnabled() {
        return searchMassOperationsEnabled;
    }

    @Override
    public boolean isRecoveryEnabled() {
        return recoveryEnabled;
    }

    /**
     * The compact configuration is the search section's WithUnread variant.
     */
    @Override
    public Configuration.MassOperationToolBarConfiguration getMassOperationToolBarCompactConfig() {
        return searchMassOperationsWithUnread;
    }

    /**
     * The full configuration is the search section's WithoutUnread variant.
     */
    @Override
    public Configuration.MassOperationToolBarConfiguration getMassOperationToolBarFullConfig() {
        return searchMassOperationsWithoutUnread;
    }

    /**
     * Returns the feature flags map itself, so a caller that changes it changes this instance's
     * view as well.
     */
    @Override
    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    @Override
    public boolean isStartPageEnabled() {
        return startPageEnabled;
    }

    public boolean isQuickReplyEnabled() {
        return quickReplyEnabled;
    }

    /**
     * Returns the same DTO object passed to the constructor.
     */
    @Override
    public DTOConfiguration getRawConfiguration() {
        return dtoConfiguration;
    }

    @Override
    public Configuration.NotificationSmartReplies getNotificationSmartReplies() {
        return notificationSmartReplies;
    }

    @Override
    public Configuration.TwoStepAuth getTwoStepAuth() {
        return twoStepAuth;
    }

    /**
     * Returns the list as passed in, so callers share it with whoever built this instance.
     */
    @Override
    public List<Pair<ConfigurationType, DTORawConfiguration>> getRawConfigurationPairs() {
        return rawConfigurations;
    }

    @Override
    public List<PushConfigurationType> getPushConfigurationTypes() {
        return pushConfigurationTypes;
    }

    @Override
    public String getStartUrl() {
        return startUrl;
    }

    /**
     * Returns the top-level DTO's API key, which the constructor stores as baseUrl.
     */
    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public String getAppVersionName() {
        return appVersionName;
    }

    @Override
    public boolean isSmartlockEnabled() {
        return smartlockEnabled;
    }

    @Override
    public boolean isAmEnabled() {
        return amEnabled;
    }

    /**
     * Returns lightModeEnabled, which comes from the DTO's widget flag.
     */
    @Override
    public boolean isLoggingEnabled() {
        return lightModeEnabled;
    }

    @Override
    public boolean isMetricsEnabled() {
        return metricsEnabled;
    }

    @Override
    public Configuration.DarkThemeConfig getDarkThemeConfig() {
        return darkThemeConfig;
    }

    public List<String> getAccountManagerDomains() {
        return accountManagerDomains;
    }

    public List<String> getAccountTypesForSuggests() {
        return accountTypesForSuggests;
    }

    /**
     * Returns localPushFetchPeriodSeconds, the value DTOLocalPushPeriodMapper derived from the
     * batch size.
     */
    @Override
    public int getMaxAccounts() {
        return localPushFetchPeriodSeconds;
    }

    @Override
    public boolean isUnsubscribeEnabled() {
        return unsubscribeEnabled;
    }

    /**
     * Returns the flag copied from the DTO's location-enabled value.
     */
    @Override
    public boolean isFacebookAppCheckEnabled() {
        return checkFacebookInstalled;
    }

    /**
     * Comes from getAuthFlow().getRememberDevice().
     */
    @Override
    public boolean isAutoUpdateEnabled() {
        return autoUpdateEnabled;
    }

    /**
     * Always false; the constructor fixes it with no DTO source.
     */
    public boolean isStatsEnabled() {
        return statsEnabled;
    }

    /**
     * Returns crashlyticsEnabled, copied from the sync-on-Wi-Fi-only flag.
     */
    @Override
    public boolean isCrashReportingEnabled() {
        return crashlyticsEnabled;
    }

    /**
     * appCenterEnabled and hockeyAppEnabled come from the two Leeloo flags, enabled and beta.
     */
    @Override
    public boolean isAppCenterEnabled() {
        return appCenterEnabled;
    }

    @Override
    public boolean isHockeyAppEnabled() {
        return hockeyAppEnabled;
    }

    public boolean isAddContactFooterEnabled() {
        return addContactFooterEnabled;
    }

    /**
     * Shares its source, the inline-images flag, with isAddContactFooterEnabled, so both always
     * return the same value.
     */
    @Override
    public boolean isForwardEnabled() {
        return forwardEnabled;
    }

    @Override
    @NonNull
    public List<Configuration.LinksReplacementRule> getLinksReplacementRules() {
        return linksReplacementRules;
    }

    @Override
    @NonNull
    public List<Configuration.AppendingQueryParamsRule> getAppendingQueryParamsRules() {
        return appendingQueryParamsRules;
    }

    @Override
    @NonNull
    public List<Configuration.MailAppDeepLink> getMailAppDeepLinks() {
        return mailAppDeepLinks;
    }

    @Override
    public Collection<Plate> getPlates() {
        return plates;
    }

    @Override
    public Collection<StringResEntry> getStringResEntries() {
        return strings;
    }

    @Override
    public Collection<DrawableResEntry> getDrawableEntries() {
        return drawables;
    }

    @Override
    public StringsMemcache getStringsCache() {
        return dynamicStrings;
    }

    /**
     * Copied from the DTO's device-tag flag.
     */
    public boolean isLibverifyEnabled() {
        return libverifyEnabled;
    }

    @Override
    public Configuration.AdsManagement getAdsManagement() {
        return adsManagement;
    }

    @Override
    public String getBehaviorName() {
        return behaviorName;
    }

    @Override
    public boolean isSplashEnabled() {
        return splashEnabled;
    }

    /**
     * Returns the DTO's retry count, which the constructor stores in this field.
     */
    @Override
    public int getConnectionSamplingPeriodSeconds() {
        return connectionSamplingPeriodSeconds;
    }

    @Override
    public BandwidthConstants getBandwidthConstants() {
        return bandwidthConstants;
    }

    /**
     * notificationsEnabled is copied from the DTO's auto-update flag.
     */
    @Override
    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    @Override
    public List<Configuration.TaxiPlateConfig> getTaxiPlateConfigs() {
        return taxiPlateConfigs;
    }

    @Override
    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    /**
     * Returns logsInCrashReportEnabled, copied from the compact-mode flag.
     */
    @Override
    public boolean isCrashLogsEnabled() {
        return logsInCrashReportEnabled;
    }

    /**
     * Returns msgBodyAdBlockEnabled, copied from the auto-send flag.
     */
    @Override
    public boolean isTopBannersEnabled() {
        return msgBodyAdBlockEnabled;
    }

    /**
     * Copied from the swipe-actions flag.
     */
    public boolean isUserDataRefreshEnabled() {
        return userDataRefreshEnabled;
    }

    /**
     * Copied from the search-suggest flag.
     */
    @Override
    public boolean isShrinkEnabled() {
        return shrinkEnabled;
    }

    @Override
    public Configuration.Schedule getSchedule() {
        return schedule;
    }

    @Override
    public String getMinSupportedSbrowserVersion() {
        return minSupportedSbrowserVersion;
    }

    /**
     * Returns cloudUploadEnabled, copied from the microphone flag.
     */
    @Override
    public boolean isCloudStockEnabled() {
        return cloudUploadEnabled;
    }

    /**
     * moneyTransferEnabled is copied from the AMP preview flag.
     */
    @Override
    public boolean isMoneyTransferEnabled() {
        return moneyTransferEnabled;
    }

    /**
     * realSelectAllEnabled comes from the typing-indicator flag, and massSelectEnabled from the
     * threading flag.
     */
    @Override
    public boolean isRealSelectAllEnabled() {
        return realSelectAllEnabled;
    }

    @Override
    public boolean isMassSelectEnabled() {
        return massSelectEnabled;
    }

    @Override
    public Collection<Configuration.SoundKey> getSoundKeys() {
        return soundKeys;
    }

    /**
     * True when the mapped set has at least one key. An empty blocked domains list from the DTO
     * gives false here. This method relies on soundKeys being non-null.
     */
    public boolean hasSoundKeys() {
        return !soundKeys.isEmpty();
    }

    @Override
    public int getDrawerScrollAngle() {
        return drawerScrollAngle;
    }

    /**
     * Returns firebasePerformanceEnabled, copied from the long-press flag.
     */
    @Override
    public boolean isPerformanceTracingEnabled() {
        return firebasePerformanceEnabled;
    }

    @Override
    public Configuration.OAuthButtonAppearance getOAuthButtonAppearance() {
        return oauthButtonAppearance;
    }

    /**
     * Returns personalDataProcessingDenialVisible, copied from the camera flag.
     */
    @Override
    public boolean isPersonalDataProcessingEnabled() {
        return personalDataProcessingDenialVisible;
    }

    /**
     * Returns 0 until setIssueTime is called.
     */
    @Override
    public long getIssueTime() {
        return issueTime;
    }

    @Override
    public Configuration.AmpConfig getAmpConfig() {
        return ampConfig;
    }

    /**
     * Copied from the AMP-enabled flag, while ampConfig is mapped separately from the AMP config
     * section.
     */
    @Override
    public boolean isWebviewMixedSourcesEnabled() {
        return webviewMixedSourcesEnabled;
    }

    /**
     * betaFeaturesEnabled comes from the DTO's notifications flag.
     */
    @Override
    public boolean isBetaFeaturesEnabled() {
        return betaFeaturesEnabled;
    }

    @Override
    public List<String> getAdsSubscriptions() {
        return adsSubscriptions;
    }

    /**
     * The only setter. It updates a field that equals and hashCode read, so an instance's hash
     * changes with it.
     */
    public void setIssueTime(long issueTime) {
        this.issueTime = issueTime;
    }

    @Override
    @NonNull
    public Collection<String> getNewApiConfig() {
        return newApiConfig;
    }

    @Override
    public List<MailItemTransactionCategory> getTransactionCategories() {
        return transactionCategoriesForSearch;
    }

    /**
     * Returns the internal HashSet, not a copy, so changes made by callers alter this instance's
     * set.
     */
    @Override
    public Set<String> getEnabledAssertions() {
        return enabledAssertions;
    }

    /**
     * notificationSettingsManufacturers is mapped from the ignored folders list.
     */
    @Override
    public List<Configuration.ManufacturerItem> getManufacturers() {
        return notificationSettingsManufacturers;
    }

    @Override
    public Map<String, Pattern> getTrustedUrls() {
        return trustedUrls;
    }

    /**
     * Copied from the DTO's sync-enabled flag.
     */
    public boolean isTrustedUrlsLoadingViewEnabled() {
        return trustedUrlsLoadingViewEnabled;
    }

    @Override
    public Map<String, Configuration.InternalApiHandler> getInternalApiHandlers() {
        return internalApiHandlers;
    }

    @Override
    public List<StickersGroup> getStickerGroups() {
        return stickers;
    }

    @Override
    public Configuration.DKIMWarning getDkimWarning() {
        return dkimWarning;
    }

    /**
     * Returns defaultDkimMoreUrl, which the constructor takes from the DTO's default tab value.
     */
    @Override
    public String getDkimHelpUrl() {
        return defaultDkimMoreUrl;
    }

    /**
     * backendQuoteEnabled comes from the background sync flag.
     */
    @Override
    public boolean isAutoBlockQuoteEnabled() {
        return backendQuoteEnabled;
    }

    /**
     * Widens the int taken from the DTO's minimum version to long, so a value of 30 comes back as
     * 30L with no scaling.
     */
    @Override
    public long getSyncDelay() {
        return serverQuotationThreshold;
    }

    @Override
    public boolean isNewFolderEnabled() {
        return newFolderEnabled;
    }

    /**
     * Copied from the edit-mode save-state flag.
     */
    public boolean isRequestPhonePermissions() {
        return requestPhonePermissions;
    }

    @Override
    public Configuration.TechStatConfig getTechStatConfig() {
        return techStatConfig;
    }

    @Override
    public Configuration.PromoHighlightInfo getPromoHighlightInfo() {
        return promoHighlightInfo;
    }

    @Override
    public Configuration.QuickActionsTutorial getQuickActionsTutorial() {
        return quickActionsTutorial;
    }

    @Override
    public Configuration.AppSettingsSyncIntervals getSyncIntervals() {
        return appSettingsSyncIntervals;
    }

    /**
     * Returns the filter patterns built by DTOSendHttpRequestAnalyticEventsFilterMapper from the
     * whole Config section.
     */
    @Override
    public List<Pattern> getPatterns() {
        return sendHttpRequestAnalyticEventsFilter;
    }

    /**
     * debugLoggingEnabled comes from the notification filter flag.
     */
    @Override
    public boolean isDebugLoggingEnabled() {
        return debugLoggingEnabled;
    }

    @Override
    public boolean isSmartReplyEnabled() {
        return smartReplyEnabled;
    }

    /**
     * Wraps the list in a new unmodifiable view on every call. Callers cannot modify it through
     * the result, and each call returns a different wrapper object over the same list.
     */
    @Override
    public List<Distributor> getDistributors() {
        return Collections.unmodifiableList(distributors);
    }

    /**
     * The DTO's maximum recipients count, passed through unchanged.
     */
    @Override
    public int getGlideCacheSizeKb() {
        return glideCacheSizeKb;
    }

    @Override
    public int getShrinkAttachmentsLimitSizeMb() {
        return shrinkAttachmentsLimitSizeMb;
    }

    @Override
    public int getPrefetchAttachmentsLimitSizeMb() {
        return prefetchAttachmentsLimitSizeMb;
    }

    @Override
    public int getShrinkSoftModePeriodInDays() {
        return shrinkSoftModePeriodInDays;
    }

    @Override
    public String getAgreementUrl() {
        return agreementUrl;
    }

    /**
     * Always false through the final field.
     */
    @Override
    public boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    @Override
    public Configuration.PromoteMenuItem getPromoteMenuItem() {
        return promoteMenuItem;
    }

    /**
     * mailCloudSectionEnabled comes from the inbox swipe flag.
     */
    @Override
    public boolean isOpenMailCloudEnabled() {
        return mailCloudSectionEnabled;
    }

    /**
     * Holds the inbox page size after intValue(), so it always fits in an int even though it is
     * typed long.
     */
    @Override
    public long getCloudSpaceSyncPeriodInSeconds() {
        return cloudSpaceSyncPeriodInSeconds;
    }

    @Override
    public Configuration.BonusOfflineSettings getBonusOfflineSettings() {
        return bonusOfflineSettings;
    }

    @Override
    public Configuration.AppUpdateInfo getAppUpdateInfo() {
        return appUpdateInfo;
    }

    @Override
    public Configuration.SenderKarmaSettings getSenderKarmaSettings() {
        return senderKarmaSettings;
    }

    @Override
    public List<Configuration.AccountSettingsItem> getAccountSettingsItems() {
        return accountSettingsItems;
    }

    /**
     * accountSyncEnabled is copied from the welcome-skip flag.
     */
    @Override
    public boolean isAccountSyncEnabled() {
        return accountSyncEnabled;
    }

    @Override
    public Configuration.EmailToMyselfSuggestionsConfig getEmailToMyselfSuggestionsConfig() {
        return emailToMyselfSuggestionsConfig;
    }

    @Override
    public Configuration.NewEmailPopupConfig getNewEmailPopupConfig() {
        return newEmailPopupConfig;
    }

    /**
     * Returns providersInfo, the edit-mode hint string.
     */
    @Override
    public String getDistributorUrl() {
        return providersInfo;
    }

    /**
     * usingJsCalculatedHeight is copied from the read-receipts flag.
     */
    @Override
    public boolean usesJsCalculatedHeight() {
        return usingJsCalculatedHeight;
    }

    /**
     * Always false; the constructor fixes it with no DTO source.
     */
    public boolean isTabletOptimized() {
        return tabletOptimized;
    }

    /**
     * submitFormEnabled is copied from the tablet-layout flag.
     */
    @Override
    public boolean isSubmitFormEnabled() {
        return submitFormEnabled;
    }

    /**
     * recaptchaEnabled comes from the animations flag.
     */
    public boolean isRecaptchaEnabled() {
        return recaptchaEnabled;
    }

    /**
     * Always false; the constructor assigns the constant and nothing changes it.
     */
    public boolean isAlternativeHeightCalculationEnabled() {
        return alternativeHeightCalculationEnabled;
    }

    /**
     * Returns allowedRegistrationWithoutPhone, copied from the search history flag. The separate
     * searchHistoryEnabled field is fixed at false, so the two differ when the DTO flag is on.
     */
    @Override
    public boolean isRegistrationEnabled() {
        return allowedRegistrationWithoutPhone;
    }

    /**
     * Always null, set so in the constructor.
     */
    @Override
    public String getRegistrationUrl() {
        return registrationUrl;
    }

    @Override
    public boolean isShortcutsEnabled() {
        return shortcutsEnabled;
    }

    /**
     * Equal to isShortcutsEnabled at all times, because both fields read
     * getResources().getEnabled().
     */
    public boolean isResourcesOverridden() {
        return resourcesOverridden;
    }

    /**
     * Always false, because the field is fixed in the constructor.
     */
    public boolean isPayFromLetterEnabled() {
        return payFromLetterEnabled;
    }

    /**
     * Mapped from the DTO's supported locales list.
     */
    @Override
    public List<PayFromLetterPlate> getPayFromLetterPlates() {
        return payFromLetterPlates;
    }

    @Override
    public List<Configuration.PayFromLetterPlatePulsarPromoConfig> getPromotedByPulsarPlates() {
        return promotedByPulsarPlates;
    }

    @Override
    public Configuration.GibddPlateSkin getGibddPlateSkin() {
        return gibddPlateSkin;
    }

    @Override
    public String getGibddPlateUrl() {
        return gibddPlateUrl;
    }

    @Override
    public Configuration.MailsListPaymentPlatesConfig getMailsListPaymentPlatesConfig() {
        return mailsListPaymentPlatesConfig;
    }

    /**
     * Delegates to the resolver built from the meta thread section and passes the domain through
     * unchanged. The result depends entirely on that resolver's rules for the given domain.
     */
    @Override
    public Configuration.MetaThreadStatus getMetaThreadStatus(@NonNull String emailDomain) {
        return metaThreadsStatus.resolveStatus(emailDomain);
    }

    /**
     * Returns the DTO's meta thread id list by reference.
     */
    @Override
    public List<Long> getMetaThreadsFolderIds() {
        return metaThreadsFolderIds;
    }

    /**
     * Comes from the meta thread section's show-avatars flag.
     */
    public boolean isMetaThreadsNewCounterEnabled() {
        return metaThreadsNewCounterEnabled;
    }

    @Override
    public Configuration.EditModeTutorial getEditModeTutorial() {
        return editModeTutorial;
    }

    /**
     * Comes from the meta thread section's collapse flag.
     */
    @Override
    public boolean isMetaThreadsBoldDomainsEnabled() {
        return metaThreadsBoldDomainsEnabled;
    }

    @Override
    public boolean isMassOperationsEnabled() {
        return massOperationsEnabled;
    }

    /**
     * Returns the WithUnread variant of the plain mass-operations toolbar.
     */
    @Override
    public Configuration.MassOperationToolBarConfiguration getMassOperationToolBarConfig() {
        return massOperationsWithUnread;
    }

    /**
     * Returns the WithoutUnread variant of the plain mass-operations toolbar.
     */
    @Override
    public Configuration.MassOperationToolBarConfiguration getMassOperationToolBarTabletConfig() {
        return massOperationsWithoutUnread;
    }

    @Override
    public List<Long> getMassOperationsFolderIds() {
        return massOperationsFolderIds;
    }

    /**
     * Returns a clone so a caller that changes the Date cannot alter this instance's license date.
     * It gives null when the mapper produced no date.
     */
    @Override
    @Nullable
    public Date getExpirationDate() {
        return licenseDate != null ? (Date) licenseDate.clone() : null;
    }

    /**
     * Returns licenseText, the license agreement's text field.
     */
    @Override
    public String getHelpUrl() {
        return licenseText;
    }

    /**
     * Returns licenseTitle, which holds the license agreement's version.
     */
    @Override
    public String getTermsUrl() {
        return licenseTitle;
    }

    @Override
    public String getLicenseUrl() {
        return licenseUrl;
    }

    /**
     * The quota bytes value from the DTO, passed through unchanged.
     */
    @Override
    public long getCacheTtl() {
        return cacheTtl;
    }

    /**
     * whitelistedDomains is the DTO's group id list, held by reference.
     */
    @Override
    public List<String> getWhitelistedDomains() {
        return whitelistedDomains;
    }

    /**
     * The three removeAfterSpam getters return the search filter, folder swipe and select-all
     * flags copied in the constructor.
     */
    @Override
    public boolean isRemoveAfterSpamEnabled() {
        return removeAfterSpamEnabled;
    }

    @Override
    public boolean isRemoveAfterSpamGrantedByDefault() {
        return removeAfterSpamGrantedByDefault;
    }

    @Override
    public boolean isRemoveAfterSpamNewslettersOnly() {
        return removeAfterSpamNewslettersOnly;
    }

    /**
     * Always false; the constructor fixes it with no DTO source.
     */
    @Override
    public boolean isSearchHistoryEnabled() {
        return searchHistoryEnabled;
    }

    /**
     * offlineModeEnabled is copied from the compose-autosave flag.
     */
    @Override
    public boolean isOfflineModeEnabled() {
        return offlineModeEnabled;
    }

    /**
     * cleanMasterUrl holds the DTO's splash subtitle.
     */
    @Override
    public String getCleanMasterUrl() {
        return cleanMasterUrl;
    }

    /**
     * calendarUrl holds the DTO's help URL.
     */
    @Override
    public String getCalendarUrl() {
        return calendarUrl;
    }

    /**
     * onlineBonusUrl holds the DTO's terms URL.
     */
    @Override
    public String getOnlineBonusUrl() {
        return onlineBonusUrl;
    }

    /**
     * Returns servicesUrl, which holds the DTO's privacy URL.
     */
    @Override
    public String getRecoveryUrl() {
        return servicesUrl;
    }

    /**
     * safetyVerificationEnabled comes from the landscape flag.
     */
    @Override
    public boolean isSafetyVerificationEnabled() {
        return safetyVerificationEnabled;
    }

    /**
     * removeDialogShownInMailView comes from the crash reporting flag.
     */
    @Override
    public boolean isRemoveDialogShownInMailView() {
        return removeDialogShownInMailView;
    }

    /**
     * restoreAccessUrl holds the DTO's splash title.
     */
    @Override
    public String getRestoreAccessUrl() {
        return restoreAccessUrl;
    }

    @Override
    public List<Configuration.AppWallSection> getAppWallSections() {
        return appWallSections;
    }

    /**
     * Returns the pattern compiled from the auth flow's logout URL.
     */
    @Override
    public Pattern getOAuthSuppressPattern() {
        return existingLoginSuppressedOauth;
    }

    /**
     * Returns the pattern compiled from the auth flow's provider string.
     */
    @Override
    public Pattern getNewLoginSuppressedOauthPattern() {
        return newLoginSuppressedOauth;
    }

    @Override
    public Configuration.WelcomeLoginScreen getWelcomeLoginScreen() {
        return welcomeLoginScreen;
    }

    @Override
    public Configuration.LeelooDesign getLeelooDesign() {
        return leelooDesign;
    }

    @Override
    public Configuration.ThreadViewActionMode getThreadViewActionMode() {
        return threadViewActionMode;
    }

    @Override
    public Map<BarPlace, Configuration.BarActionsOrder> getBarActionsOrders() {
        return barActionsOrders;
    }

    public boolean isMetaThreadsGroupingEnabled() {
        return metaThreadsGroupingEnabled;
    }

    /**
     * Returns the notification promo show rule, built with a TimeUtils.Time of its own.
     */
    @Override
    public ShowRule getShowRule() {
        return notificationPromoShowRule;
    }

    /**
     * Returns the notification filter promo section's enabled flag. Despite the getter's name, it
     * does not cover the plates collection.
     */
    @Override
    public boolean isPlatesEnabled() {
        return notificationPromoPlateEnabled;
    }

    @Override
    public Configuration.RestoreAuthFlowConfig getRestoreAuthFlowConfig() {
        return restoreAuthFlowConfig;
    }

    /**
     * libverifyPushesPassEnabled is copied from the email-suggest flag.
     */
    @Override
    public boolean isLibVerifyPushEnabled() {
        return libverifyPushesPassEnabled;
    }

    @Override
    public List<Configuration.PackageCheckerItem> getPackageCheckerItems() {
        return packageCheckerItems;
    }

    @Override
    public WebViewEventsConfig getWebViewEventsConfig() {
        return webViewEventsConfig;
    }

    @Override
    public Configuration.PushCategoryMapper getPushCategoryMapper() {
        return pushCategoryMapper;
    }

    /**
     * okHttpNetworkServiceEnabled is copied from the version-gate flag.
     */
    @Override
    public boolean isOkHttpNetworkServiceEnabled() {
        return okHttpNetworkServiceEnabled;
    }

    @Override
    public List<Configuration.PromoFeatureConfig> getPromoFeatureConfigs() {
        return promoFeatureConfigs;
    }

    @Override
    public Configuration.ReminderConfiguration getReminderConfiguration() {
        return reminderConfiguration;
    }

    /**
     * promoBannerEnabled comes from the remote-log flag, and quickActionsEnabled from the promo
     * flag.
     */
    @Override
    public boolean isPromoBannerEnabled() {
        return promoBannerEnabled;
    }

    @Override
    public boolean isQuickActionsEnabled() {
        return quickActionsEnabled;
    }

    @Override
    public boolean isSpamFilterEnabled() {
        return spamFilterEnabled;
    }

    /**
     * Computed on every call from the mapped clicker settings. It relies on clickerSettings being
     * non-null.
     */
    @Override
    public boolean isClickerEnabled() {
        return clickerSettings.getEnabled();
    }

    /**
     * Returns codeAuthUrl, the auth flow's login URL.
     */
    @Override
    public String getLoginUrl() {
        return codeAuthUrl;
    }

    /**
     * Asks the mapped dark theme config each time rather than storing a flag of its own.
     */
    @Override
    public boolean isDarkThemeAllowed() {
        return darkThemeConfig.getEnabled();
    }

    /**
     * The next five flags come from the attachment-preview, sound, haptic, Leeloo-preview and AMP
     * auto-refresh flags, in that order.
     */
    @Override
    public boolean isCommonMailListEnabled() {
        return commonMailListEnabled;
    }

    @Override
    public boolean isSanitizeCookiesEnabled() {
        return sanitizeCookiesEnabled;
    }

    @Override
    public boolean isAuthTypeChangeEnabled() {
        return authTypeChangeEnabled;
    }

    @Override
    public boolean isAliasesEnabled() {
        return aliasesEnabled;
    }

    @Override
    public boolean isRadarsEnabled() {
        return radarsEnabled;
    }

    @Override
    public boolean isTaxiEnabled() {
        return taxiEnabled;
    }

    @Override
    public String getSecurityPhoneSettingsUrl() {
        return securityPhoneSettingsUrl;
    }

    @Override
    public Pattern getSecurityPhoneSettingsPattern() {
        return securityPhoneSettingsPattern;
    }

    /**
     * No configuration value carries these; they keep their plain defaults.
     */
    @Override
    public String getSupportEmail() {
        return null;
    }

    @Override
    public boolean isConnectionClassEnabled() {
        return false;
    }

    @Override
    public String getManageSubscriptionUrl() {
        return null;
    }

    @Override
    public boolean isClearFolderBySyncEnabled() {
        return false;
    }

    @Override
    public boolean isContactNotificationsEnabled() {
        return false;
    }

    @Override
    public String getAuthServiceName() {
        return null;
    }

    @Override
    public boolean isDomainSelectionEnabled() {
        return false;
    }

    @Override
    public Configuration.RegistrationConfig getRegistrationConfig() {
        // Builds a new RegistrationConfig on every call, so two calls return distinct objects with
        // the same false setting.
        return new Configuration.RegistrationConfig(false);
    }

    @Override
    public Configuration.MyMailAppLoginConfig getMyMailAppLoginConfig() {
        // Also a new object per call, with both constructor flags false.
        return new Configuration.MyMailAppLoginConfig(false, false);
    }

    @Override
    public boolean isTestingOverride() {
        return false;
    }

    /**
     * Compares only the fields checked below. Two instances that differ only in others, such as
     * stickers, headerParams or internalApiHandlers, are equal. Checks run in order and return
     * false at the first mismatch.
     */
    @Override
    public boolean equals(Object o) {
        // Starts true so that, when every field check passes and both jsonRepresentation values
        // are null, the method returns true.
        boolean result = true;
        if (this == o) {
            return true;
        }
        // getClass() equality means a subclass instance never equals a MailAppConfiguration, even
        // with identical fields.
        if (o != null && getClass() == o.getClass()) {
            MailAppConfiguration configuration = (MailAppConfiguration) o;
            if (localPushFetchPeriodSeconds != configuration.localPushFetchPeriodSeconds) {
                return false;
            }
            if (unsubscribeEnabled != configuration.unsubscribeEnabled) {
                return false;
            }
            if (checkFacebookInstalled != configuration.checkFacebookInstalled) {
                return false;
            }
            if (addContactFooterEnabled != configuration.addContactFooterEnabled) {
                return false;
            }
            if (libverifyEnabled != configuration.libverifyEnabled) {
                return false;
            }
            if (resourcesOverridden != configuration.resourcesOverridden) {
                return false;
            }
            if (connectionSamplingPeriodSeconds != configuration.connectionSamplingPeriodSeconds) {
                return false;
            }
            if (logsInCrashReportEnabled != configuration.logsInCrashReportEnabled) {
                return false;
            }
            if (msgBodyAdBlockEnabled != configuration.msgBodyAdBlockEnabled) {
                return false;
            }
            if (userDataRefreshEnabled != configuration.userDataRefreshEnabled) {
                return false;
            }
            if (shrinkEnabled != configuration.shrinkEnabled) {
                return false;
            }
            if (cloudUploadEnabled != configuration.cloudUploadEnabled) {
                return false;
            }
            if (moneyTransferEnabled != configuration.moneyTransferEnabled) {
                return false;
            }
            if (realSelectAllEnabled != configuration.realSelectAllEnabled) {
                return false;
            }
            if (drawerScrollAngle != configuration.drawerScrollAngle) {
                return false;
            }
            if (firebasePerformanceEnabled != configuration.firebasePerformanceEnabled) {
                return false;
            }
            if (outDatePeriod != configuration.outDatePeriod) {
                return false;
            }
            if (personalDataProcessingDenialVisible != configuration.personalDataProcessingDenialVisible) {
                return false;
            }
            // Reference-typed fields from here on are dereferenced on this side without a null
            // check, so a null field in this instance throws instead of returning false.
            if (!ampConfig.equals(configuration.ampConfig)) {
                return false;
            }
            if (webviewMixedSourcesEnabled != configuration.webviewMixedSourcesEnabled) {
                return false;
            }
            if (backendQuoteEnabled != configuration.backendQuoteEnabled) {
                return false;
            }
            if (serverQuotationThreshold != configuration.serverQuotationThreshold) {
                return false;
            }
            if (smartReplyEnabled != configuration.smartReplyEnabled) {
                return false;
            }
            if (smartlockEnabled != configuration.smartlockEnabled) {
                return false;
            }
            if (amEnabled != configuration.amEnabled) {
                return false;
            }
            if (lightModeEnabled != configuration.lightModeEnabled) {
                return false;
            }
            if (issueTime != configuration.issueTime) {
                return false;
            }
            if (submitFormEnabled != configuration.submitFormEnabled) {
                return false;
            }
            if (!plates.equals(configuration.plates)) {
                return false;
            }
            if (!strings.equals(configuration.strings)) {
                return false;
            }
            if (!drawables.equals(configuration.drawables)) {
                return false;
            }
            if (!dynamicStrings.equals(configuration.dynamicStrings)) {
                return false;
            }
            // Compared by reference with !=, so two separately mapped but equal-valued objects
            // count as different here.
            if (adsManagement != configuration.adsManagement) {
                return false;
            }
            if (!bandwidthConstants.equals(configuration.bandwidthConstants)) {
                return false;
            }
            if (!transactionCategoriesForSearch.equals(configuration.transactionCategoriesForSearch)) {
                return false;
            }
            if (!schedule.equals(configuration.schedule)) {
                return false;
            }
            if (!this.enabledAssertions.equals(configuration.enabledAssertions)) {
                return false;
            }
            if (!trustedUrls.equals(configuration.trustedUrls)) {
                return false;
            }
            if (trustedUrlsLoadingViewEnabled != configuration.trustedUrlsLoadingViewEnabled) {
                return false;
            }
            if (!newApiConfig.equals(configuration.newApiConfig)) {
                return false;
            }
            // dkimWarning is also compared by reference.
            if (dkimWarning != configuration.dkimWarning) {
                return false;
            }
            if (!soundKeys.equals(configuration.soundKeys)) {
                return false;
            }
            if (!distributors.equals(configuration.distributors)) {
                return false;
            }
            if (!behaviorName.equals(configuration.behaviorName)) {
                return false;
            }
            if (!minSupportedSbrowserVersion.equals(configuration.minSupportedSbrowserVersion)) {
                return false;
            }
            // One of the three null-tolerant checks, along with restoreAccessUrl and
            // jsonRepresentation. Both null counts as equal; exactly one null counts as different.
            if (cleanMasterUrl != null ? !cleanMasterUrl.equals(configuration.cleanMasterUrl)
                    : configuration.cleanMasterUrl != null) {
                return false;
            }
            if (restoreAccessUrl != null ? !restoreAccessUrl.equals(configuration.restoreAccessUrl)
                    : configuration.restoreAccessUrl != null) {
                return false;
            }
            if (!adsSubscriptions.equals(configuration.adsSubscriptions)) {
                return false;
            }
            if (!defaultDkimMoreUrl.equals(configuration.defaultDkimMoreUrl)) {
                return false;
            }
            if (!accountManagerDomains.equals(configuration.accountManagerDomains)) {
                return false;
            }
            if (!accountTypesForSuggests.equals(configuration.accountTypesForSuggests)) {
                return false;
            }
            if (usingJsCalculatedHeight != configuration.usingJsCalculatedHeight) {
                return false;
            }
            if (movePushSupported != configuration.movePushSupported) {
                return false;
            }
            if (alternativeHeightCalculationEnabled != configuration.alternativeHeightCalculationEnabled) {
                return false;
            }
            if (!editModeTutorial.equals(configuration.editModeTutorial)) {
                return false;
            }
            if (allowedRegistrationWithoutPhone != configuration.allowedRegistrationWithoutPhone) {
                return false;
            }
            if (!metaThreadsFolderIds.equals(configuration.metaThreadsFolderIds)) {
                return false;
            }
            if (metaThreadsNewCounterEnabled != configuration.metaThreadsNewCounterEnabled) {
                return false;
            }
            if (metaThreadsBoldDomainsEnabled != configuration.metaThreadsBoldDomainsEnabled) {
                return false;
            }
            if (safetyVerificationEnabled != configuration.safetyVerificationEnabled) {
                return false;
            }
            if (removeDialogShownInMailView != configuration.removeDialogShownInMailView) {
                return false;
            }
            if (recaptchaEnabled != configuration.recaptchaEnabled) {
                return false;
            }
            // Pattern does not override equals, so the source strings are compared instead.
            // Patterns with the same text but different compile flags compare equal here.
            if (!existingLoginSuppressedOauth.pattern().equals(configuration.existingLoginSuppressedOauth.pattern())) {
                return false;
            }
            if (!newLoginSuppressedOauth.pattern().equals(configuration.newLoginSuppressedOauth.pattern())) {
                return false;
            }
            if (!notificationSettingsManufacturers.equals(configuration.notificationSettingsManufacturers)) {
                return false;
            }
            if (requestPhonePermissions != configuration.requestPhonePermissions) {
                return false;
            }
            if (!quickActionsTutorial.equals(configuration.quickActionsTutorial)) {
                return false;
            }
            if (!packageCheckerItems.equals(configuration.packageCheckerItems)) {
                return false;
            }
            if (!sendHttpRequestAnalyticEventsFilter.equals(configuration.sendHttpRequestAnalyticEventsFilter)) {
                return false;
            }
            if (!payFromLetterPlates.equals(configuration.payFromLetterPlates)) {
                return false;
            }
            if (!promotedByPulsarPlates.equals(configuration.promotedByPulsarPlates)) {
                return false;
            }
            if (!gibddPlateSkin.equals(configuration.gibddPlateSkin)) {
                return false;
            }
            if (glideCacheSizeKb != configuration.glideCacheSizeKb) {
                return false;
            }
            if (shrinkAttachmentsLimitSizeMb != configuration.shrinkAttachmentsLimitSizeMb) {
                return false;
            }
            if (prefetchAttachmentsLimitSizeMb != configuration.prefetchAttachmentsLimitSizeMb) {
                return false;
            }
            if (shrinkSoftModePeriodInDays != configuration.shrinkSoftModePeriodInDays) {
                return false;
            }
            if (libverifyPushesPassEnabled != configuration.libverifyPushesPassEnabled) {
                return false;
            }
            if (okHttpNetworkServiceEnabled != configuration.okHttpNetworkServiceEnabled) {
                return false;
            }
            if (mailCloudSectionEnabled != configuration.mailCloudSectionEnabled) {
                return false;
            }
            if (cloudSpaceSyncPeriodInSeconds != configuration.cloudSpaceSyncPeriodInSeconds) {
                return false;
            }
            if (!linksReplacementRules.equals(configuration.linksReplacementRules)) {
                return false;
            }
            if (!mailAppDeepLinks.equals(configuration.mailAppDeepLinks)) {
                return false;
            }
            if (!bonusOfflineSettings.equals(configuration.bonusOfflineSettings)) {
                return false;
            }
            if (!appUpdateInfo.equals(configuration.appUpdateInfo)) {
                return false;
            }
            if (!webViewEventsConfig.equals(configuration.webViewEventsConfig)) {
                return false;
            }
            if (crashlyticsEnabled != configuration.crashlyticsEnabled) {
                return false;
            }
            if (appCenterEnabled != configuration.appCenterEnabled) {
                return false;
            }
            if (hockeyAppEnabled != configuration.hockeyAppEnabled) {
                return false;
            }
            if (!promoFeatureConfigs.equals(configuration.promoFeatureConfigs)) {
                return false;
            }
            // Decided last. Both null leaves result true, this null with the other set gives
            // false, and otherwise String.equals decides.
            if (jsonRepresentation != null) {
                result = jsonRepresentation.equals(configuration.jsonRepresentation);
            } else if (configuration.jsonRepresentation != null) {
                result = false;
            }
            return result;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the listed fields left to right with h = h * 31 + next, wrapping silently on int
        // overflow. Booleans add 1 or 0. Longs add (int) (x ^ x >>> 32): an issueTime of
        // 4294967298, which is 2^32 + 2, gives 1 from the high half and 2 from the low, so it adds
        // 3. With plates hashing to 1, strings to 2 and drawables to 0, the first steps give 1 *
        // 31 + 2 = 33, then 33 * 31 + 0 = 1023. Only cleanMasterUrl, restoreAccessUrl and
        // jsonRepresentation may be null; they add 0.
        return (((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((plates.hashCode()
                * 31 + strings.hashCode()) * 31 + drawables.hashCode()) * 31 + dynamicStrings.hashCode()) * 31
                + adsManagement.hashCode()) * 31 + bandwidthConstants.hashCode())
                * 31 + transactionCategoriesForSearch.hashCode()) * 31 + schedule.hashCode()) * 31
                + enabledAssertions.hashCode()) * 31 + trustedUrls.hashCode()) * 31
                + (trustedUrlsLoadingViewEnabled ? 1 : 0))
                * 31 + newApiConfig.hashCode()) * 31 + dkimWarning.hashCode()) * 31 + soundKeys.hashCode()) * 31
                + distributors.hashCode()) * 31 + localPushFetchPeriodSeconds) * 31
                + (unsubscribeEnabled ? 1 : 0)) * 31 + (checkFacebookInstalled ? 1 : 0)) * 31
                + (addContactFooterEnabled ? 1 : 0)) * 31 + (libverifyEnabled ? 1 : 0)) * 31
                + (resourcesOverridden ? 1 : 0)) * 31
                + behaviorName.hashCode()) * 31 + connectionSamplingPeriodSeconds) * 31
                + (logsInCrashReportEnabled ? 1 : 0)) * 31 + (msgBodyAdBlockEnabled ? 1 : 0)) * 31
                + (userDataRefreshEnabled ? 1 : 0)) * 31 + (shrinkEnabled ? 1 : 0))
                * 31 + minSupportedSbrowserVersion.hashCode()) * 31
                + (cleanMasterUrl != null ? cleanMasterUrl.hashCode() : 0)) * 31
                + (restoreAccessUrl != null ? restoreAccessUrl.hashCode() : 0)) * 31 + (cloudUploadEnabled ? 1 : 0))
                * 31 + (moneyTransferEnabled ? 1 : 0))
                * 31 + (realSelectAllEnabled ? 1 : 0)) * 31 + drawerScrollAngle) * 31
                + (firebasePerformanceEnabled ? 1 : 0)) * 31 + outDatePeriod) * 31
                + (personalDataProcessingDenialVisible ? 1 : 0)) * 31 + ampConfig.hashCode())
                * 31 + (webviewMixedSourcesEnabled ? 1 : 0)) * 31 + adsSubscriptions.hashCode()) * 31
                + defaultDkimMoreUrl.hashCode()) * 31 + (backendQuoteEnabled ? 1 : 0)) * 31
                + serverQuotationThreshold) * 31
                + (smartReplyEnabled ? 1 : 0)) * 31 + (smartlockEnabled ? 1 : 0)) * 31 + (amEnabled ? 1 : 0)) * 31
                + (lightModeEnabled ? 1 : 0)) * 31 + (movePushSupported ? 1 : 0)) * 31
                + (submitFormEnabled ? 1 : 0)) * 31 + accountManagerDomains.hashCode()) * 31
                + accountTypesForSuggests.hashCode()) * 31 + (int) (issueTime ^ issueTime >>> 32)) * 31
                + (jsonRepresentation != null ? jsonRepresentation.hashCode() : 0)) * 31 + providersInfo.hashCode())
                * 31 + (usingJsCalculatedHeight ? 1 : 0)) * 31 + (alternativeHeightCalculationEnabled ? 1 : 0)) * 31
                + editModeTutorial.hashCode()) * 31 + (allowedRegistrationWithoutPhone ? 1 : 0)) * 31
                + metaThreadsFolderIds.hashCode()) * 31 + (metaThreadsNewCounterEnabled ? 1 : 0)) * 31
                + (metaThreadsBoldDomainsEnabled ? 1 : 0))
                * 31 + (safetyVerificationEnabled ? 1 : 0)) * 31 + (removeDialogShownInMailView ? 1 : 0)) * 31
                + (recaptchaEnabled ? 1 : 0)) * 31 + existingLoginSuppressedOauth.pattern().hashCode()) * 31
                + newLoginSuppressedOauth.pattern().hashCode()) * 31 + notificationSettingsManufacturers.hashCode()) * 31
                + (requestPhonePermissions ? 1 : 0)) * 31 + payFromLetterPlates.hashCode()) * 31
                + promotedByPulsarPlates.hashCode())
                * 31 + gibddPlateSkin.hashCode()) * 31 + quickActionsTutorial.hashCode()) * 31
                + packageCheckerItems.hashCode()) * 31 + sendHttpRequestAnalyticEventsFilter.hashCode()) * 31
                + glideCacheSizeKb) * 31
                + shrinkAttachmentsLimitSizeMb) * 31 + prefetchAttachmentsLimitSizeMb) * 31
                + shrinkSoftModePeriodInDays) * 31 + (libverifyPushesPassEnabled ? 1 : 0)) * 31
                + (mailCloudSectionEnabled ? 1 : 0)) * 31 + (okHttpNetworkServiceEnabled ? 1 : 0)) * 31
                + webViewEventsConfig.hashCode()) * 31
                + (int) (cloudSpaceSyncPeriodInSeconds ^ cloudSpaceSyncPeriodInSeconds >>> 32)) * 31
                + linksReplacementRules.hashCode()) * 31 + mailAppDeepLinks.hashCode()) * 31
                + bonusOfflineSettings.hashCode()) * 31 + appUpdateInfo.hashCode()) * 31
                + (crashlyticsEnabled ? 1 : 0)) * 31 + (appCenterEnabled ? 1 : 0)) * 31 + (hockeyAppEnabled ? 1 : 0))
                * 31 + promoFeatureConfigs.hashCode();
    }

    @Override
    public String toString() {
        // Builds one string of label=value pairs whose labels use an m prefix. Several lists go
        // through Arrays.toString(list.toArray()), and transactionCategoriesForSearch goes through
        // TextUtils.join, so any of those lists being null throws here. The label
        // mIsUsingJsCalculatedHeight appears twice: the second one precedes the value of
        // isAlternativeHeightCalculationEnabled().
        return new StringBuilder().append("MailAppConfiguration{mPlates=").append(plates).append(", mStrings=")
                .append(strings).append(", mDrawables=").append(drawables).append(", mDynamicStrings=")
                .append(dynamicStrings).append(", mAllowedAdsManagement=").append(adsManagement)
                .append(", mBandwidthConstants=").append(bandwidthConstants)
                .append(", mTransactionCategoriesForSearch=").append(TextUtils.join(",", transactionCategoriesForSearch))
                .append(", mSchedule=").append(schedule).append(", mEnabledAssertions=").append(enabledAssertions)
                .append(", mTrustedUrls=").append(trustedUrls).append(", mTrustedUrlsLoadingViewEnabled=")
                .append(trustedUrlsLoadingViewEnabled).append(", mStickers=").append(stickers)
                .append(", mNewApiConfig=").append(newApiConfig).append(", mDKIMWarning=").append(dkimWarning)
                .append(", mSoundKeys=").append(soundKeys).append(", mDistributors=").append(distributors)
                .append(", mLocalPushedFetchPeriodSeconds=").append(localPushFetchPeriodSeconds)
                .append(", mUnsubscribeEnabled=").append(unsubscribeEnabled).append(", mCheckFacebookInstalled=")
                .append(checkFacebookInstalled).append(", mAddContactFooterEnabled=").append(addContactFooterEnabled)
                .append(", mLibverifyEnabled=").append(libverifyEnabled).append(", mIsResourcesOverridden=")
                .append(resourcesOverridden).append(", mBehaviorName='").append(behaviorName).append('\'')
                .append(", mConnectionSamplingPeriodSeconds=").append(connectionSamplingPeriodSeconds)
                .append(", mLogsInCrashReportEnabled=").append(logsInCrashReportEnabled)
                .append(", mMsgBodyAdBlockEnabled=").append(msgBodyAdBlockEnabled)
                .append(", mUserDataRefreshEnabled=").append(userDataRefreshEnabled).append(", mShrinkEnabled=")
                .append(shrinkEnabled).append(", mMinSupportedSbrowserVersion='").append(minSupportedSbrowserVersion)
                .append('\'').append(", mCloudUploadEnabled=").append(cloudUploadEnabled)
                .append(", mMoneyTransferEnabled=").append(moneyTransferEnabled).append(", mRealSelectAllEnabled=")
                .append(realSelectAllEnabled).append(", mDrawerScrollAngle=").append(drawerScrollAngle)
                .append(", mFirebasePerformanceEnabled=").append(firebasePerformanceEnabled)
                .append(", mOutDatePeriod=").append(outDatePeriod).append(", mPersonalDataProcessingDenialVisible=")
                .append(personalDataProcessingDenialVisible).append(", mAmpConfig=").append(ampConfig)
                .append(", mWebviewMixedSourcesEnabled=").append(webviewMixedSourcesEnabled)
                .append(", mAdsSubscriptions=").append(adsSubscriptions).append(", mDefaultDkimMoreUrl='")
                .append(defaultDkimMoreUrl).append('\'').append(", mBackendQuoteEnabled=").append(backendQuoteEnabled)
                .append(", mServerQuotationTrashold=").append(serverQuotationThreshold).append(", mSmartReplyEnabled=")
                .append(smartReplyEnabled).append(", mSmartlockEnabled=").append(smartlockEnabled)
                .append(", mAmEnabled=").append(amEnabled).append(", mIsLightModeEnabled=").append(lightModeEnabled)
                .append(", mAccountManagerDomains=").append(accountManagerDomains)
                .append(", mAccountTypesForSuggests=").append(accountTypesForSuggests).append(", mIssueTime=")
                .append(issueTime).append(", mJsonRepresentation='").append(jsonRepresentation).append('\'')
                .append(", mProvidersInfo='").append(providersInfo).append('\'').append(", mMetaThreadStatus=")
                .append(metaThreadsStatus).append(", mMetaThreadsFolderId").append(metaThreadsFolderIds)
                .append(", mIsMetaThreadsNewCounterEnabled=").append(metaThreadsNewCounterEnabled)
                .append(", mEditModeTutorial=").append(editModeTutorial)
                .append(", mIsMetaThreadsBoldDomainsEnabled=").append(metaThreadsBoldDomainsEnabled)
                .append(", submitFormEnabled=").append(isSubmitFormEnabled())
                .append(", mIsUsingJsCalculatedHeight=").append(usesJsCalculatedHeight())
                .append(", mIsUsingJsCalculatedHeight=").append(isAlternativeHeightCalculationEnabled())
                .append(", mIsAllowedRegistrationWithoutPhone=").append(isRegistrationEnabled())
                .append(", isRemoveAfterSpamEnabled=").append(isRemoveAfterSpamEnabled())
                .append(", isRemoveAfterSpamGrantedByDefault=").append(isRemoveAfterSpamGrantedByDefault())
                .append(", isRemoveAfterSpamNewslettersOnly=").append(isRemoveAfterSpamNewslettersOnly())
                .append(", mCleanMasterUrl=").append(cleanMasterUrl).append(", mCalendarUrl=").append(calendarUrl)
                .append(", mOnlineBonusUrl=").append(onlineBonusUrl).append(", mIsSafetyVerificationEnabled=")
                .append(safetyVerificationEnabled).append(", mIsMovePushSupported=").append(movePushSupported)
                .append(", mIsRecaptchaEnabled=").append(recaptchaEnabled).append(", mIsRemoveDialogShownInMailView=")
                .append(removeDialogShownInMailView).append(", mRestoreAccessUrl=").append(restoreAccessUrl)
                .append(", mExistingLoginSuppressedOauth=").append(existingLoginSuppressedOauth)
                .append(", mNewLoginSuppressedOauth=").append(newLoginSuppressedOauth)
                .append(", mNotificationSettingsManufacturers=")
                .append(Arrays.toString(notificationSettingsManufacturers.toArray()))
                .append(", mRequestPhonePermissions=").append(requestPhonePermissions)
                .append(", mQuickActionsTutorial=").append(quickActionsTutorial).append(", mCodeAuthUrl=")
                .append(codeAuthUrl).append(", mPayFromLetterPlates=").append(Arrays.toString(payFromLetterPlates.toArray()))
                .append(", mPromotedByPulsarPlates=").append(Arrays.toString(promotedByPulsarPlates.toArray()))
                .append(", mGibddPlateSkin=").append(gibddPlateSkin)
                .append(", mSendHttpRequestAnalyticEventsFilter=")
                .append(Arrays.toString(sendHttpRequestAnalyticEventsFilter.toArray()))
                .append(", mGlideCacheSizeKb=").append(glideCacheSizeKb).append(", mShrinkAttachmentsLimitSizeMb=")
                .append(shrinkAttachmentsLimitSizeMb).append(", mPrefetchAttachmentsLimitSizeMb=")
                .append(prefetchAttachmentsLimitSizeMb).append(", mShrinkSoftModePeriodInDays=")
                .append(shrinkSoftModePeriodInDays).append(", mAgreementUrl=").append(agreementUrl)
                .append(", mIsLibverifyPushesPassEnabled=").append(libverifyPushesPassEnabled)
                .append(", mIsMailCloudSectionEnabled=").append(mailCloudSectionEnabled)
                .append(", mCloudSpaceSyncPeriodInSeconds=").append(cloudSpaceSyncPeriodInSeconds)
                .append(", mIsOkHttpNetworkServiceEnabled=").append(okHttpNetworkServiceEnabled)
                .append(", mLinksReplacementRules=").append(Arrays.toString(linksReplacementRules.toArray()))
                .append(", mMailAppDeepLinks=").append(Arrays.toString(mailAppDeepLinks.toArray()))
                .append(", mBonusOfflineSettings=").append(bonusOfflineSettings).append(", mAppUpdateInfo=")
                .append(appUpdateInfo).append(", mWebViewEventsConfig=").append(webViewEventsConfig)
                .append(", mWelcomeLoginScreen=").append(welcomeLoginScreen).append(", mCrashlyticsEnabled=")
                .append(crashlyticsEnabled).append(", mAppCenterEnabled=").append(appCenterEnabled)
                .append(", mHockeyAppEnabled=").append(hockeyAppEnabled).append(", mPromoFeatureConfig=")
                .append(Arrays.toString(promoFeatureConfigs.toArray())).append('}').toString();
    }
}
