/*
 * Wraps another Configuration and forwards almost every getter to it unchanged, while a few
 * getters return test-oriented values instead. isLoggingEnabled, getNewApiConfig and
 * getStickerGroups read flags from the default SharedPreferences on every call, and getMaxAccounts
 * asks SettingsActivity for an account-limit override. getEnabledAssertions and getTrustedUrls add
 * fixed entries to the wrapped answers. Nothing is cached, so a changed preference affects the
 * very next call without rebuilding the wrapper. The only state is the wrapped configuration and
 * the application context used for preference lookups, and isTestingOverride lets callers
 * recognise the wrapper.
 */
package ru.pelraro.config;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import github.ankushsachdeva.emojicon.StickersGroup;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.DTORawConfiguration;
import ru.pelraro.config.dto.DTOStickersMapper;
import ru.pelraro.data.cache.StringsMemcache;
import ru.pelraro.data.transport.HttpTransportComposite;
import ru.pelraro.logic.content.BarPlace;
import ru.pelraro.logic.content.Distributor;
import ru.pelraro.logic.content.DrawableResEntry;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.PayFromLetterPlate;
import ru.pelraro.logic.content.PredefinedStickers;
import ru.pelraro.logic.content.StringResEntry;
import ru.pelraro.logic.plates.ShowRule;
import ru.pelraro.mailapp.DTOConfiguration;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.util.connection_class.BandwidthConstants;

/**
 * Decorator over a Configuration: each getter that is a single return of the wrapped call is a
 * pure pass-through, and the overridden getters consult preferences or add fixed values before
 * answering. The wrapper itself is never changed after construction.
 */
public class TestingOverrideConfigurationWrapper implements Configuration {

    /**
     * Source of every answer this class does not override. The constructor does not null-check it,
     * so a null here fails with a NullPointerException on the first forwarded call rather than at
     * construction.
     */
    private final Configuration wrappedConfiguration;
    /**
     * Reduced to the application context in the constructor so the wrapper does not keep the
     * caller's context, which may be an Activity, alive. Every preference lookup and the
     * account-limit override go through it.
     */
    private final Context appContext;

    /**
     * Single-element array holding the name of the MESSAGES_SEARCH transport strategy, built once
     * per class. getNewApiConfig wraps it with Arrays.asList, which returns a fixed-size list
     * backed by this shared array, so callers must not set elements on the returned list or every
     * later call would see the change.
     */
    private static final String[] messagesSearchMethods = new String[] {HttpTransportComposite.ResolveTransportStrategy.MESSAGES_SEARCH.name()};

    /**
     * The given context must be non-null, since its getApplicationContext is called immediately.
     */
    public TestingOverrideConfigurationWrapper(Configuration wrappedConfiguration, Context context) {
        this.wrappedConfiguration = wrappedConfiguration;
        this.appContext = context.getApplicationContext();
    }

    /**
     * Pure pass-through, like each getter below that only returns the wrapped call. Such getters
     * add no caching, so every call queries the wrapped configuration again.
     */
    @Override
    public String getStartUrl() {
        return wrappedConfiguration.getStartUrl();
    }

    @Override
    public String getBaseUrl() {
        return wrappedConfiguration.getBaseUrl();
    }

    @Override
    public String getAppVersionName() {
        return wrappedConfiguration.getAppVersionName();
    }

    @Override
    public boolean isCrashReportingEnabled() {
        return wrappedConfiguration.isCrashReportingEnabled();
    }

    /**
     * The preference is read fresh on each call and defaults to false when absent. Because of the
     * short-circuiting OR, a true preference returns true without asking the wrapped
     * configuration, so the preference can only switch logging on, never off. For example,
     * preference false with wrapped true gives true, and preference true with wrapped false also
     * gives true.
     */
    @Override
    public boolean isLoggingEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("light_mode_enabled_override", false)
                || wrappedConfiguration.isLoggingEnabled();
    }

    @Override
    public boolean isMetricsEnabled() {
        return wrappedConfiguration.isMetricsEnabled();
    }

    @Override
    public DarkThemeConfig getDarkThemeConfig() {
        return wrappedConfiguration.getDarkThemeConfig();
    }

    /**
     * A positive override replaces the wrapped limit, and zero or a negative value means there is
     * no override. For example, an override of 3 returns 3 whatever the wrapped value is, while 0
     * or -1 falls through to wrapped.getMaxAccounts().
     */
    @Override
    public int getMaxAccounts() {
        int overrideAccountsLimit = SettingsActivity.getMaxAccountsOverride(appContext);
        return overrideAccountsLimit <= 0 ? wrappedConfiguration.getMaxAccounts() : overrideAccountsLimit;
    }

    @Override
    public boolean isAutoUpdateEnabled() {
        return wrappedConfiguration.isAutoUpdateEnabled();
    }

    @Override
    public boolean isAppCenterEnabled() {
        return wrappedConfiguration.isAppCenterEnabled();
    }

    @Override
    public boolean isHockeyAppEnabled() {
        return wrappedConfiguration.isHockeyAppEnabled();
    }

    @Override
    public boolean isForwardEnabled() {
        return wrappedConfiguration.isForwardEnabled();
    }

    @NonNull
    @Override
    public List<LinksReplacementRule> getLinksReplacementRules() {
        // Forwarded as is; the @NonNull promise on this override holds only as long as the wrapped
        // configuration keeps it.
        return wrappedConfiguration.getLinksReplacementRules();
    }

    @NonNull
    @Override
    public List<AppendingQueryParamsRule> getAppendingQueryParamsRules() {
        return wrappedConfiguration.getAppendingQueryParamsRules();
    }

    /**
     * When the force_new_send_api preference is on, the wrapped list is replaced rather than
     * extended: the result holds only the MESSAGES_SEARCH name, and any methods the wrapped
     * configuration enabled are dropped. When the preference is off, or absent and so false by
     * default, the wrapped collection is returned unchanged.
     */
    @NonNull
    @Override
    public Collection<String> getNewApiConfig() {
        return isNewSendApiEnabled(appContext) ?
                Arrays.asList(messagesSearchMethods): wrappedConfiguration.getNewApiConfig();
    }

    @Override
    public List<MailItemTransactionCategory> getTransactionCategories() {
        return wrappedConfiguration.getTransactionCategories();
    }

    /**
     * Static because it needs only a Context, which the caller passes as appContext. The flag is
     * re-read on every call, so toggling it in settings changes getNewApiConfig's answer at once.
     */
    private static boolean isNewSendApiEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("force_new_send_api", false);
    }

    @Override
    public Collection<Plate> getPlates() {
        return wrappedConfiguration.getPlates();
    }

    @Override
    public Collection<StringResEntry> getStringResEntries() {
        return wrappedConfiguration.getStringResEntries();
    }

    @Override
    public Collection<DrawableResEntry> getDrawableEntries() {
        return wrappedConfiguration.getDrawableEntries();
    }

    @Override
    public StringsMemcache getStringsCache() {
        return wrappedConfiguration.getStringsCache();
    }

    @Override
    public AdsManagement getAdsManagement() {
        return wrappedConfiguration.getAdsManagement();
    }

    @Override
    public String getBehaviorName() {
        return wrappedConfiguration.getBehaviorName();
    }

    @Override
    public boolean isSplashEnabled() {
        return wrappedConfiguration.isSplashEnabled();
    }

    @Override
    public boolean isNotificationsEnabled() {
        return wrappedConfiguration.isNotificationsEnabled();
    }

    @Override
    public List<TaxiPlateConfig> getTaxiPlateConfigs() {
        return wrappedConfiguration.getTaxiPlateConfigs();
    }

    @Override
    public boolean isSearchEnabled() {
        return wrappedConfiguration.isSearchEnabled();
    }

    @Override
    public Schedule getSchedule() {
        return wrappedConfiguration.getSchedule();
    }

    /**
     * Copies the wrapped set into a new HashSet, so the wrapped configuration's set is never
     * modified, then adds "test". If the wrapped set already contains "test", the set ignores the
     * duplicate and the size stays the same. A null from the wrapped configuration would make the
     * HashSet constructor throw a NullPointerException.
     */
    @Override
    public Set<String> getEnabledAssertions() {
        HashSet<String> result = new HashSet<>(wrappedConfiguration.getEnabledAssertions());
        result.add("test");
        return result;
    }

    @Override
    public List<ManufacturerItem> getManufacturers() {
        return wrappedConfiguration.getManufacturers();
    }

    @Override
    public Map<String, Pattern> getTrustedUrls() {
        // Unlike getEnabledAssertions, this puts into the map returned by the wrapped configuration
        // itself, so the FinePayments entry is written into that map, replacing any existing entry
        // under the same key. The wrapped map must therefore be mutable.
        Map<String, Pattern> patterns = wrappedConfiguration.getTrustedUrls();
        // A new Pattern is compiled on every call. The escaped dots match literal dots, and the .*
        // segment lets any path sit between the two fixed host parts.
        patterns.put("FinePayments", Pattern.compile("https://r\\.portal\\.example/.*/fines\\.portal\\.example"));
        return patterns;
    }

    @Override
    public Map<String, InternalApiHandler> getInternalApiHandlers() {
        return wrappedConfiguration.getInternalApiHandlers();
    }

    @Override
    public boolean isRealSelectAllEnabled() {
        return wrappedConfiguration.isRealSelectAllEnabled();
    }

    @Override
    public boolean isMassSelectEnabled() {
        return wrappedConfiguration.isMassSelectEnabled();
    }

    /**
     * With the use_mock_stickers preference on, the groups come from the predefined sticker packs
     * instead of the wrapped configuration. These packs are loaded with an AnalyticsSenderStub and
     * converted by a newly created DTOStickersMapper, so the loading and mapping run again on each
     * call.
     */
    @Override
    public List<StickersGroup> getStickerGroups() {
        return isMockStickersEnabled()
                ? new DTOStickersMapper().map(PredefinedStickers.loadStickerPacks(new AnalyticsSenderStub()))
                : wrappedConfiguration.getStickerGroups();
    }

    /**
     * Instance counterpart of isNewSendApiEnabled that uses the stored application context. The
     * flag defaults to false when unset.
     */
    private boolean isMockStickersEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("use_mock_stickers", false);
    }

    @Override
    public DKIMWarning getDkimWarning() {
        return wrappedConfiguration.getDkimWarning();
    }

    @Override
    public String getDkimHelpUrl() {
        return wrappedConfiguration.getDkimHelpUrl();
    }

    @Override
    public Collection<SoundKey> getSoundKeys() {
        return wrappedConfiguration.getSoundKeys();
    }

    @Override
    public OAuthButtonAppearance getOAuthButtonAppearance() {
        return wrappedConfiguration.getOAuthButtonAppearance();
    }

    @Override
    public long getIssueTime() {
        return wrappedConfiguration.getIssueTime();
    }

    @Override
    public AmpConfig getAmpConfig() {
        return wrappedConfiguration.getAmpConfig();
    }

    @Override
    public boolean isWebviewMixedSourcesEnabled() {
        return wrappedConfiguration.isWebviewMixedSourcesEnabled();
    }

    @Override
    public List<String> getAdsSubscriptions() {
        return wrappedConfiguration.getAdsSubscriptions();
    }

    @Override
    public List<Distributor> getDistributors() {
        return wrappedConfiguration.getDistributors();
    }

    @Override
    public boolean isCompressionEnabled() {
        return wrappedConfiguration.isCompressionEnabled();
    }

    @Override
    public PromoteMenuItem getPromoteMenuItem() {
        return wrappedConfiguration.getPromoteMenuItem();
    }

    @Override
    public BonusOfflineSettings getBonusOfflineSettings() {
        return wrappedConfiguration.getBonusOfflineSettings();
    }

    @Override
    public AppUpdateInfo getAppUpdateInfo() {
        return wrappedConfiguration.getAppUpdateInfo();
    }

    @Override
    public SenderKarmaSettings getSenderKarmaSettings() {
        return wrappedConfiguration.getSenderKarmaSettings();
    }

    @Override
    public List<AccountSettingsItem> getAccountSettingsItems() {
        return wrappedConfiguration.getAccountSettingsItems();
    }

    @Override
    public long getSyncDelay() {
        return wrappedConfiguration.getSyncDelay();
    }

    @Override
    public boolean isNewFolderEnabled() {
        return wrappedConfiguration.isNewFolderEnabled();
    }

    @Override
    public TechStatConfig getTechStatConfig() {
        return wrappedConfiguration.getTechStatConfig();
    }

    @Override
    public PromoHighlightInfo getPromoHighlightInfo() {
        return wrappedConfiguration.getPromoHighlightInfo();
    }

    @Override
    public QuickActionsTutorial getQuickActionsTutorial() {
        return wrappedConfiguration.getQuickActionsTutorial();
    }

    @Override
    public AppSettingsSyncIntervals getSyncIntervals() {
        return wrappedConfiguration.getSyncIntervals();
    }

    @Override
    public List<Pattern> getPatterns() {
        return wrappedConfiguration.getPatterns();
    }

    @Override
    public boolean isDebugLoggingEnabled() {
        return wrappedConfiguration.isDebugLoggingEnabled();
    }

    @Override
    public boolean isSpamFilterEnabled() {
        return wrappedConfiguration.isSpamFilterEnabled();
    }

    @Override
    public String getDistributorUrl() {
        return wrappedConfiguration.getDistributorUrl();
    }

    /**
     * The email is passed through untouched, so any per-account decision belongs entirely to the
     * wrapped configuration.
     */
    @Override
    public MetaThreadStatus getMetaThreadStatus(@NonNull String email) {
        return wrappedConfiguration.getMetaThreadStatus(email);
    }

    @Override
    public List<Long> getMetaThreadsFolderIds() {
        return wrappedConfiguration.getMetaThreadsFolderIds();
    }

    @Override
    public boolean isMassOperationsEnabled() {
        return wrappedConfiguration.isMassOperationsEnabled();
    }

    @Override
    public EditModeTutorial getEditModeTutorial() {
        return wrappedConfiguration.getEditModeTutorial();
    }

    @Override
    public boolean isMetaThreadsBoldDomainsEnabled() {
        return wrappedConfiguration.isMetaThreadsBoldDomainsEnabled();
    }

    @Override
    public boolean isDarkThemeAllowed() {
        return wrappedConfiguration.isDarkThemeAllowed();
    }

    @Override
    public MassOperationToolBarConfiguration getMassOperationToolBarConfig() {
        return wrappedConfiguration.getMassOperationToolBarConfig();
    }

    @Override
    public MassOperationToolBarConfiguration getMassOperationToolBarTabletConfig() {
        return wrappedConfiguration.getMassOperationToolBarTabletConfig();
    }

    @Override
    public List<Long> getMassOperationsFolderIds() {
        return wrappedConfiguration.getMassOperationsFolderIds();
    }

    /**
     * May return null; the wrapper passes a null from the wrapped configuration straight through
     * without substituting a date.
     */
    @Override
    @Nullable
    public Date getExpirationDate() {
        return wrappedConfiguration.getExpirationDate();
    }

    @Override
    public String getLicenseUrl() {
        return wrappedConfiguration.getLicenseUrl();
    }

    @Override
    public String getHelpUrl() {
        return wrappedConfiguration.getHelpUrl();
    }

    @Override
    public String getTermsUrl() {
        return wrappedConfiguration.getTermsUrl();
    }

    @Override
    public long getCacheTtl() {
        return wrappedConfiguration.getCacheTtl();
    }

    @Override
    public List<String> getWhitelistedDomains() {
        return wrappedConfiguration.getWhitelistedDomains();
    }

    @Override
    public boolean isRemoveAfterSpamEnabled() {
        return wrappedConfiguration.isRemoveAfterSpamEnabled();
    }

    @Override
    public boolean isRemoveAfterSpamGrantedByDefault() {
        return wrappedConfiguration.isRemoveAfterSpamGrantedByDefault();
    }

    @Override
    public boolean isRemoveAfterSpamNewslettersOnly() {
        return wrappedConfiguration.isRemoveAfterSpamNewslettersOnly();
    }

    /**
     * These raw pairs come from the wrapped object, so none of the preference-driven overrides in
     * this class are reflected in them.
     */
    @Override
    public List<Pair<ConfigurationType, DTORawConfiguration>> getRawConfigurationPairs() {
        return wrappedConfiguration.getRawConfigurationPairs();
    }

    @Override
    public List<PushConfigurationType> getPushConfigurationTypes() {
        return wrappedConfiguration.getPushConfigurationTypes();
    }

    @Override
    public CategoryChangeBehavior getCategoryChangeBehavior() {
        return wrappedConfiguration.getCategoryChangeBehavior();
    }

    @Override
    public boolean isCategoriesEnabled() {
        return wrappedConfiguration.isCategoriesEnabled();
    }

    @Override
    public Pattern getSenderPattern() {
        return wrappedConfiguration.getSenderPattern();
    }

    @Override
    public boolean isClickerEnabled() {
        return wrappedConfiguration.isClickerEnabled();
    }

    @Override
    public MassOperationToolBarConfiguration getThreadToolBarConfig() {
        return wrappedConfiguration.getThreadToolBarConfig();
    }

    @Override
    public MassOperationToolBarConfiguration getThreadToolBarTabletConfig() {
        return wrappedConfiguration.getThreadToolBarTabletConfig();
    }

    @Override
    public boolean isSearchMassOperationsEnabled() {
        return wrappedConfiguration.isSearchMassOperationsEnabled();
    }

    @Override
    public boolean isRecoveryEnabled() {
        return wrappedConfiguration.isRecoveryEnabled();
    }

    @Override
    public MassOperationToolBarConfiguration getMassOperationToolBarCompactConfig() {
        return wrappedConfiguration.getMassOperationToolBarCompactConfig();
    }

    @Override
    public MassOperationToolBarConfiguration getMassOperationToolBarFullConfig() {
        return wrappedConfiguration.getMassOperationToolBarFullConfig();
    }

    @Override
    public Map<String, String> getHeaderParams() {
        return wrappedConfiguration.getHeaderParams();
    }

    @Override
    public boolean isStartPageEnabled() {
        return wrappedConfiguration.isStartPageEnabled();
    }

    @Override
    public NotificationSmartReplies getNotificationSmartReplies() {
        return wrappedConfiguration.getNotificationSmartReplies();
    }

    @Override
    public TwoStepAuth getTwoStepAuth() {
        return wrappedConfiguration.getTwoStepAuth();
    }

    @Override
    public boolean isMultiAccountEnabled() {
        return wrappedConfiguration.isMultiAccountEnabled();
    }

    @Override
    public ThreadViewActionMode getThreadViewActionMode() {
        return wrappedConfiguration.getThreadViewActionMode();
    }

    @Override
    public Map<BarPlace, BarActionsOrder> getBarActionsOrders() {
        return wrappedConfiguration.getBarActionsOrders();
    }

    @Override
    public boolean isMetaThreadsEnabled() {
        return wrappedConfiguration.isMetaThreadsEnabled();
    }

    @Override
    public ShowRule getShowRule() {
        return wrappedConfiguration.getShowRule();
    }

    @Override
    public boolean isPlatesEnabled() {
        return wrappedConfiguration.isPlatesEnabled();
    }

    @Override
    public RestoreAuthFlowConfig getRestoreAuthFlowConfig() {
        return wrappedConfiguration.getRestoreAuthFlowConfig();
    }

    @Override
    public ReminderConfiguration getReminderConfiguration() {
        return wrappedConfiguration.getReminderConfiguration();
    }

    @Override
    public MessageFromShortcutConfig getMessageFromShortcutConfig() {
        return wrappedConfiguration.getMessageFromShortcutConfig();
    }

    @Override
    public List<PackageCheckerItem> getPackageCheckerItems() {
        return wrappedConfiguration.getPackageCheckerItems();
    }

    @Override
    public boolean isOkHttpNetworkServiceEnabled() {
        return wrappedConfiguration.isOkHttpNetworkServiceEnabled();
    }

    @Override
    public long getRefreshInterval() {
        return wrappedConfiguration.getRefreshInterval();
    }

    @Override
    public boolean isMailRuLoginEnabled() {
        return wrappedConfiguration.isMailRuLoginEnabled();
    }

    @Override
    public PushCategoryMapper getPushCategoryMapper() {
        return wrappedConfiguration.getPushCategoryMapper();
    }

    @Override
    public WebViewEventsConfig getWebViewEventsConfig() {
        return wrappedConfiguration.getWebViewEventsConfig();
    }

    @Override
    public boolean isSearchHistoryEnabled() {
        return wrappedConfiguration.isSearchHistoryEnabled();
    }

    @Override
    public boolean isOfflineModeEnabled() {
        return wrappedConfiguration.isOfflineModeEnabled();
    }

    @Override
    public boolean isRadarsEnabled() {
        return wrappedConfiguration.isRadarsEnabled();
    }

    @Override
    public boolean isShortcutsEnabled() {
        return wrappedConfiguration.isShortcutsEnabled();
    }

    @Override
    public boolean isAccountSyncEnabled() {
        return wrappedConfiguration.isAccountSyncEnabled();
    }

    @Override
    public List<PayFromLetterPlate> getPayFromLetterPlates() {
        return wrappedConfiguration.getPayFromLetterPlates();
    }

    @Override
    public GibddPlateSkin getGibddPlateSkin() {
        return wrappedConfiguration.getGibddPlateSkin();
    }

    @Override
    public String getGibddPlateUrl() {
        return wrappedConfiguration.getGibddPlateUrl();
    }

    @Override
    public MailsListPaymentPlatesConfig getMailsListPaymentPlatesConfig() {
        return wrappedConfiguration.getMailsListPaymentPlatesConfig();
    }

    @Override
    public String getLoginUrl() {
        return wrappedConfiguration.getLoginUrl();
    }

    @Override
    public String getRegistrationUrl() {
        return wrappedConfiguration.getRegistrationUrl();
    }

    @Override
    public String getRecoveryUrl() {
        return wrappedConfiguration.getRecoveryUrl();
    }

    @Override
    public String getSupportEmail() {
        return wrappedConfiguration.getSupportEmail();
    }

    @Override
    public Pattern getNewLoginSuppressedOauthPattern() {
        return wrappedConfiguration.getNewLoginSuppressedOauthPattern();
    }

    @Override
    public List<AppWallSection> getAppWallSections() {
        return wrappedConfiguration.getAppWallSections();
    }

    @Override
    public WelcomeLoginScreen getWelcomeLoginScreen() {
        return wrappedConfiguration.getWelcomeLoginScreen();
    }

    @Override
    public LeelooDesign getLeelooDesign() {
        return wrappedConfiguration.getLeelooDesign();
    }

    /**
     * Returns the wrapped raw DTO. Values overridden by this class, such as the account limit or
     * the extra trusted URL, appear only through the getters, not in this object.
     */
    @Override
    public DTOConfiguration getRawConfiguration() {
        return wrappedConfiguration.getRawConfiguration();
    }

    @Override
    public ClickerSettings getClickerSettings() {
        return wrappedConfiguration.getClickerSettings();
    }

    @Override
    public List<PromoFeatureConfig> getPromoFeatureConfigs() {
        return wrappedConfiguration.getPromoFeatureConfigs();
    }

    @Override
    public boolean isPromoBannerEnabled() {
        return wrappedConfiguration.isPromoBannerEnabled();
    }

    @Override
    public boolean isQuickActionsEnabled() {
        return wrappedConfiguration.isQuickActionsEnabled();
    }

    @Override
    public EmailToMyselfSuggestionsConfig getEmailToMyselfSuggestionsConfig() {
        return wrappedConfiguration.getEmailToMyselfSuggestionsConfig();
    }

    @Override
    public NewEmailPopupConfig getNewEmailPopupConfig() {
        return wrappedConfiguration.getNewEmailPopupConfig();
    }

    @Override
    public boolean isUnsubscribeEnabled() {
        return wrappedConfiguration.isUnsubscribeEnabled();
    }

    @Override
    public List<MailAppDeepLink> getMailAppDeepLinks() {
        return wrappedConfiguration.getMailAppDeepLinks();
    }

    @Override
    public int getConnectionSamplingPeriodSeconds() {
        return wrappedConfiguration.getConnectionSamplingPeriodSeconds();
    }

    @Override
    public BandwidthConstants getBandwidthConstants() {
        return wrappedConfiguration.getBandwidthConstants();
    }

    @Override
    public boolean isShrinkEnabled() {
        return wrappedConfiguration.isShrinkEnabled();
    }

    @Override
    public String getMinSupportedSbrowserVersion() {
        return wrappedConfiguration.getMinSupportedSbrowserVersion();
    }

    @Override
    public boolean isMoneyTransferEnabled() {
        return wrappedConfiguration.isMoneyTransferEnabled();
    }

    @Override
    public int getDrawerScrollAngle() {
        return wrappedConfiguration.getDrawerScrollAngle();
    }

    @Override
    public boolean isSmartReplyEnabled() {
        return wrappedConfiguration.isSmartReplyEnabled();
    }

    @Override
    public int getGlideCacheSizeKb() {
        return wrappedConfiguration.getGlideCacheSizeKb();
    }

    @Override
    public int getShrinkAttachmentsLimitSizeMb() {
        return wrappedConfiguration.getShrinkAttachmentsLimitSizeMb();
    }

    @Override
    public int getPrefetchAttachmentsLimitSizeMb() {
        return wrappedConfiguration.getPrefetchAttachmentsLimitSizeMb();
    }

    @Override
    public int getShrinkSoftModePeriodInDays() {
        return wrappedConfiguration.getShrinkSoftModePeriodInDays();
    }

    @Override
    public String getAgreementUrl() {
        return wrappedConfiguration.getAgreementUrl();
    }

    @Override
    public long getCloudSpaceSyncPeriodInSeconds() {
        return wrappedConfiguration.getCloudSpaceSyncPeriodInSeconds();
    }

    @Override
    public boolean isSubmitFormEnabled() {
        return wrappedConfiguration.isSubmitFormEnabled();
    }

    @Override
    public List<PayFromLetterPlatePulsarPromoConfig> getPromotedByPulsarPlates() {
        return wrappedConfiguration.getPromotedByPulsarPlates();
    }

    @Override
    public String getCleanMasterUrl() {
        return wrappedConfiguration.getCleanMasterUrl();
    }

    @Override
    public String getCalendarUrl() {
        return wrappedConfiguration.getCalendarUrl();
    }

    @Override
    public String getOnlineBonusUrl() {
        return wrappedConfiguration.getOnlineBonusUrl();
    }

    @Override
    public boolean isSafetyVerificationEnabled() {
        return wrappedConfiguration.isSafetyVerificationEnabled();
    }

    @Override
    public String getRestoreAccessUrl() {
        return wrappedConfiguration.getRestoreAccessUrl();
    }

    @Override
    public boolean isBetaFeaturesEnabled() {
        return wrappedConfiguration.isBetaFeaturesEnabled();
    }

    @Override
    public boolean usesJsCalculatedHeight() {
        return wrappedConfiguration.usesJsCalculatedHeight();
    }

    @Override
    public boolean isFacebookAppCheckEnabled() {
        return wrappedConfiguration.isFacebookAppCheckEnabled();
    }

    @Override
    public boolean isCrashLogsEnabled() {
        return wrappedConfiguration.isCrashLogsEnabled();
    }

    @Override
    public boolean isPersonalDataProcessingEnabled() {
        return wrappedConfiguration.isPersonalDataProcessingEnabled();
    }

    @Override
    public boolean isLibVerifyPushEnabled() {
        return wrappedConfiguration.isLibVerifyPushEnabled();
    }

    @Override
    public boolean isPerformanceTracingEnabled() {
        return wrappedConfiguration.isPerformanceTracingEnabled();
    }

    @Override
    public boolean isTopBannersEnabled() {
        return wrappedConfiguration.isTopBannersEnabled();
    }

    @Override
    public boolean isRemoveDialogShownInMailView() {
        return wrappedConfiguration.isRemoveDialogShownInMailView();
    }

    @Override
    public boolean isRegistrationEnabled() {
        return wrappedConfiguration.isRegistrationEnabled();
    }

    @Override
    public boolean isAutoBlockQuoteEnabled() {
        return wrappedConfiguration.isAutoBlockQuoteEnabled();
    }

    @Override
    public boolean isCloudStockEnabled() {
        return wrappedConfiguration.isCloudStockEnabled();
    }

    @Override
    public boolean isOpenMailCloudEnabled() {
        return wrappedConfiguration.isOpenMailCloudEnabled();
    }

    @Override
    public Pattern getOAuthSuppressPattern() {
        return wrappedConfiguration.getOAuthSuppressPattern();
    }

    @Override
    public boolean isSmartlockEnabled() {
        return wrappedConfiguration.isSmartlockEnabled();
    }

    @Override
    public boolean isAmEnabled() {
        return wrappedConfiguration.isAmEnabled();
    }

    @Override
    public boolean isCommonMailListEnabled() {
        return wrappedConfiguration.isCommonMailListEnabled();
    }

    @Override
    public boolean isSanitizeCookiesEnabled() {
        return wrappedConfiguration.isSanitizeCookiesEnabled();
    }

    @Override
    public boolean isAuthTypeChangeEnabled() {
        return wrappedConfiguration.isAuthTypeChangeEnabled();
    }

    @Override
    public boolean isAliasesEnabled() {
        return wrappedConfiguration.isAliasesEnabled();
    }

    @Override
    public boolean isTaxiEnabled() {
        return wrappedConfiguration.isTaxiEnabled();
    }

    @Override
    public String getSecurityPhoneSettingsUrl() {
        return wrappedConfiguration.getSecurityPhoneSettingsUrl();
    }

    @Override
    public Pattern getSecurityPhoneSettingsPattern() {
        return wrappedConfiguration.getSecurityPhoneSettingsPattern();
    }

    @Override
    public boolean isConnectionClassEnabled() {
        return wrappedConfiguration.isConnectionClassEnabled();
    }

    @Override
    public String getManageSubscriptionUrl() {
        return wrappedConfiguration.getManageSubscriptionUrl();
    }

    @Override
    public boolean isClearFolderBySyncEnabled() {
        return wrappedConfiguration.isClearFolderBySyncEnabled();
    }

    @Override
    public boolean isContactNotificationsEnabled() {
        return wrappedConfiguration.isContactNotificationsEnabled();
    }

    @Override
    public String getAuthServiceName() {
        return wrappedConfiguration.getAuthServiceName();
    }

    @Override
    public boolean isDomainSelectionEnabled() {
        return wrappedConfiguration.isDomainSelectionEnabled();
    }

    @Override
    public RegistrationConfig getRegistrationConfig() {
        return wrappedConfiguration.getRegistrationConfig();
    }

    @Override
    public MyMailAppLoginConfig getMyMailAppLoginConfig() {
        return wrappedConfiguration.getMyMailAppLoginConfig();
    }

    /**
     * Embeds the wrapped configuration's own toString. The label says mWrappedConfiguration, which
     * differs from the field name wrappedConfiguration.
     */
    @Override
    public String toString() {
        return "TestingOverrideConfigurationWrapper{" +
                "mWrappedConfiguration=" + wrappedConfiguration +
                '}';
    }

    /**
     * Always true for this class, letting callers tell a wrapped testing configuration from a
     * plain one without checking its type.
     */
    @Override
    public boolean isTestingOverride() {
        return true;
    }
}
