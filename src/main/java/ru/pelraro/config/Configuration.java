/*
 * Declares the read-only contract the rest of the app uses to ask for settings: on/off flags,
 * URLs, regex patterns, limits and intervals, plus the small nested value types those getters
 * return. Each nested holder takes all its values in its constructor and exposes them only through
 * getters, so a built instance is never changed through its own API. Several holders override
 * equals and hashCode so two instances can be compared by value. A few enums turn config strings
 * into constants, each with its own rule for case and for unknown input. Nothing here holds shared
 * state, and no call order is required.
 */
package ru.pelraro.config;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import github.ankushsachdeva.emojicon.StickersGroup;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.DTORawConfiguration;
import ru.pelraro.data.cache.StringsMemcache;
import ru.pelraro.logic.appupdates.AppUpdateFlowType;
import ru.pelraro.logic.appupdates.AppUpdateRule;
import ru.pelraro.logic.appupdates.AppUpdateRuleType;
import ru.pelraro.logic.content.BarPlace;
import ru.pelraro.logic.content.Distributor;
import ru.pelraro.logic.content.DrawableResEntry;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.PayFromLetterPlate;
import ru.pelraro.logic.content.StringResEntry;
import ru.pelraro.logic.markdown.Condition;
import ru.pelraro.logic.plates.ShowRule;
import ru.pelraro.mailapp.DTOConfiguration;
import ru.pelraro.ui.auth.welcome.IconType;
import ru.pelraro.ui.fragments.mailbox.ActionMenu;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.ui.webview.PaymentActivity;
import ru.pelraro.util.DarkThemeUtils;
import ru.pelraro.util.connection_class.BandwidthConstants;

/**
 * Members of an interface are implicitly public, and nested classes, enums and interfaces are
 * implicitly static. Every holder below can therefore be built with new Configuration.X(...)
 * without any Configuration instance.
 */
public interface Configuration {

    /**
     * Only the three constants are declared here, with no string mapping of their own. A value
     * read from config must be converted by the caller, for example with valueOf, which needs the
     * exact constant name.
     */
    enum DKIMWarning {
        OFF, FAIL_ONLY, NOT_PASS
    }

    Collection<DrawableResEntry> getDrawableEntries();

    StringsMemcache getStringsCache();

    AdsManagement getAdsManagement();

    boolean isMassSelectEnabled();

    boolean isOkHttpNetworkServiceEnabled();

    List<TaxiPlateConfig> getTaxiPlateConfigs();

    boolean isLoggingEnabled();

    @NonNull
    Collection<String> getNewApiConfig();

    List<MailItemTransactionCategory> getTransactionCategories();

    boolean isSplashEnabled();

    Schedule getSchedule();

    boolean isMetricsEnabled();

    String getBaseUrl();

    Set<String> getEnabledAssertions();

    List<ManufacturerItem> getManufacturers();

    Map<String, Pattern> getTrustedUrls();

    boolean isSearchEnabled();

    Map<String, InternalApiHandler> getInternalApiHandlers();

    boolean isHockeyAppEnabled();

    String getLoginUrl();

    /**
     * The answer is looked up per mail item, so the same configuration can give different
     * MetaThreadStatus values for different ids. The id must not be null.
     */
    MetaThreadStatus getMetaThreadStatus(@NonNull String mailItemId);

    List<PayFromLetterPlate> getPayFromLetterPlates();

    GibddPlateSkin getGibddPlateSkin();

    String getGibddPlateUrl();

    MailsListPaymentPlatesConfig getMailsListPaymentPlatesConfig();

    List<Long> getMassOperationsFolderIds();

    boolean isQuickActionsEnabled();

    boolean isMassOperationsEnabled();

    MassOperationToolBarConfiguration getMassOperationToolBarConfig();

    MassOperationToolBarConfiguration getMassOperationToolBarTabletConfig();

    List<Long> getMetaThreadsFolderIds();

    @Nullable
    Date getExpirationDate();

    String getRegistrationUrl();

    String getRecoveryUrl();

    long getCacheTtl();

    boolean isForwardEnabled();

    boolean isStartPageEnabled();

    boolean isSpamFilterEnabled();

    boolean isCrashReportingEnabled();

    boolean isNewFolderEnabled();

    List<StickersGroup> getStickerGroups();

    DKIMWarning getDkimWarning();

    String getDkimHelpUrl();

    Collection<SoundKey> getSoundKeys();

    boolean isDebugLoggingEnabled();

    boolean isCompressionEnabled();

    OAuthButtonAppearance getOAuthButtonAppearance();

    long getSyncDelay();

    AmpConfig getAmpConfig();

    boolean isWebviewMixedSourcesEnabled();

    List<String> getAdsSubscriptions();

    List<Distributor> getDistributors();

    String getDistributorUrl();

    boolean isCategoriesEnabled();

    String getSupportEmail();

    boolean isAutoUpdateEnabled();

    NotificationSmartReplies getNotificationSmartReplies();

    TwoStepAuth getTwoStepAuth();

    boolean isMailRuLoginEnabled();

    MassOperationToolBarConfiguration getThreadToolBarConfig();

    MassOperationToolBarConfiguration getThreadToolBarTabletConfig();

    ThreadViewActionMode getThreadViewActionMode();

    Map<BarPlace, BarActionsOrder> getBarActionsOrders();

    boolean isMetaThreadsEnabled();

    ShowRule getShowRule();

    RestoreAuthFlowConfig getRestoreAuthFlowConfig();

    boolean isMetaThreadsBoldDomainsEnabled();

    ReminderConfiguration getReminderConfiguration();

    MessageFromShortcutConfig getMessageFromShortcutConfig();

    List<PackageCheckerItem> getPackageCheckerItems();

    PushCategoryMapper getPushCategoryMapper();

    WebViewEventsConfig getWebViewEventsConfig();

    long getRefreshInterval();

    boolean isBetaFeaturesEnabled();

    List<PromoFeatureConfig> getPromoFeatureConfigs();

    boolean isRemoveAfterSpamNewslettersOnly();

    NewEmailPopupConfig getNewEmailPopupConfig();

    String getAppVersionName();

    String getBehaviorName();

    List<AppWallSection> getAppWallSections();

    boolean isRemoveAfterSpamEnabled();

    WelcomeLoginScreen getWelcomeLoginScreen();

    LeelooDesign getLeelooDesign();

    DTOConfiguration getRawConfiguration();

    List<Pair<ConfigurationType, DTORawConfiguration>> getRawConfigurationPairs();

    List<PushConfigurationType> getPushConfigurationTypes();

    CategoryChangeBehavior getCategoryChangeBehavior();

    Pattern getSenderPattern();

    ClickerSettings getClickerSettings();

    boolean isClickerEnabled();

    MassOperationToolBarConfiguration getMassOperationToolBarCompactConfig();

    MassOperationToolBarConfiguration getMassOperationToolBarFullConfig();

    boolean isMultiAccountEnabled();

    Map<String, String> getHeaderParams();

    String getStartUrl();

    boolean isAppCenterEnabled();

    TechStatConfig getTechStatConfig();

    PromoHighlightInfo getPromoHighlightInfo();

    QuickActionsTutorial getQuickActionsTutorial();

    EditModeTutorial getEditModeTutorial();

    AppSettingsSyncIntervals getSyncIntervals();

    List<Pattern> getPatterns();

    int getMaxAccounts();

    PromoteMenuItem getPromoteMenuItem();

    long getIssueTime();

    BonusOfflineSettings getBonusOfflineSettings();

    AppUpdateInfo getAppUpdateInfo();

    SenderKarmaSettings getSenderKarmaSettings();

    List<AccountSettingsItem> getAccountSettingsItems();

    boolean isRecoveryEnabled();

    EmailToMyselfSuggestionsConfig getEmailToMyselfSuggestionsConfig();

    boolean isShortcutsEnabled();

    boolean isNotificationsEnabled();

    DarkThemeConfig getDarkThemeConfig();

    List<String> getWhitelistedDomains();

    boolean isPlatesEnabled();

    boolean isOfflineModeEnabled();

    boolean isPromoBannerEnabled();

    boolean isSearchHistoryEnabled();

    boolean isRealSelectAllEnabled();

    @NonNull
    List<LinksReplacementRule> getLinksReplacementRules();

    @NonNull
    List<AppendingQueryParamsRule> getAppendingQueryParamsRules();

    Collection<Plate> getPlates();

    Collection<StringResEntry> getStringResEntries();

    boolean isUnsubscribeEnabled();

    @NonNull
    List<MailAppDeepLink> getMailAppDeepLinks();

    int getConnectionSamplingPeriodSeconds();

    BandwidthConstants getBandwidthConstants();

    boolean isShrinkEnabled();

    String getMinSupportedSbrowserVersion();

    boolean isMoneyTransferEnabled();

    int getDrawerScrollAngle();

    boolean isSmartReplyEnabled();

    int getGlideCacheSizeKb();

    int getShrinkAttachmentsLimitSizeMb();

    int getPrefetchAttachmentsLimitSizeMb();

    int getShrinkSoftModePeriodInDays();

    String getAgreementUrl();

    long getCloudSpaceSyncPeriodInSeconds();

    boolean isSubmitFormEnabled();

    List<PayFromLetterPlatePulsarPromoConfig> getPromotedByPulsarPlates();

    String getCleanMasterUrl();

    String getCalendarUrl();

    String getOnlineBonusUrl();

    boolean isSafetyVerificationEnabled();

    String getRestoreAccessUrl();

    boolean isRemoveAfterSpamGrantedByDefault();

    boolean usesJsCalculatedHeight();

    boolean isFacebookAppCheckEnabled();

    boolean isCrashLogsEnabled();

    boolean isPersonalDataProcessingEnabled();

    boolean isLibVerifyPushEnabled();

    boolean isPerformanceTracingEnabled();

    boolean isTopBannersEnabled();

    boolean isRemoveDialogShownInMailView();

    boolean isRegistrationEnabled();

    boolean isAutoBlockQuoteEnabled();

    boolean isCloudStockEnabled();

    boolean isOpenMailCloudEnabled();

    boolean isSearchMassOperationsEnabled();

    String getHelpUrl();

    String getLicenseUrl();

    String getTermsUrl();

    Pattern getOAuthSuppressPattern();

    Pattern getNewLoginSuppressedOauthPattern();

    boolean isSmartlockEnabled();

    boolean isAmEnabled();

    boolean isAccountSyncEnabled();

    boolean isDarkThemeAllowed();

    boolean isCommonMailListEnabled();

    boolean isSanitizeCookiesEnabled();

    boolean isAuthTypeChangeEnabled();

    boolean isAliasesEnabled();

    boolean isRadarsEnabled();

    boolean isTaxiEnabled();

    String getSecurityPhoneSettingsUrl();

    Pattern getSecurityPhoneSettingsPattern();

    boolean isConnectionClassEnabled();

    String getManageSubscriptionUrl();

    boolean isClearFolderBySyncEnabled();

    boolean isContactNotificationsEnabled();

    String getAuthServiceName();

    boolean isDomainSelectionEnabled();

    RegistrationConfig getRegistrationConfig();

    MyMailAppLoginConfig getMyMailAppLoginConfig();

    /**
     * True only for the wrapper that applies local testing overrides.
     */
    boolean isTestingOverride();

    /**
     * Each constant carries the lower-case key used for it in configuration data. Lookups go
     * through findByKey, not through the constant name.
     */
    enum SoundKey {
        ERROR("error"),
        SEND("send"),
        SPAM("spam"),
        REMOVE("remove"),
        SELECT("select");

        /**
         * Fixed per constant at enum creation and never reassigned, so getKey always returns the
         * same string for a given constant.
         */
        private final String mJsonKey;

        SoundKey(String jsonKey) {
            mJsonKey = jsonKey;
        }

        public String getKey() {
            return mJsonKey;
        }

        /**
         * Scans the values in declaration order and compares keys with case-sensitive equals. For
         * example, "send" returns SEND, but "Send" or an unknown key returns null, so callers have
         * to null-check the result.
         */
        public static @Nullable SoundKey findByKey(@NonNull String key) {
            for (SoundKey item : SoundKey.values()) {
                if (item.getKey().equals(key)) {
                    return item;
                }
            }
            return null;
        }
    }

    enum MassOperation {
        MARK_ALL_READ,
        EDIT,
        SELECT_ALL,
        DELETE_ALL,
        JUST_TEXT,
        MUTE_UNMUTE_NOTIFICATIONS,
        MUTE_NOTIFICATIONS,
        UNMUTE_NOTIFICATIONS;

        /**
         * Upper-cases with Locale.ENGLISH before valueOf, so "mark_all_read" becomes MARK_ALL_READ
         * whatever the device locale. Under a locale such as Turkish, default casing would map "i"
         * to a dotted capital and break the match. An unknown name makes valueOf throw
         * IllegalArgumentException, and a null name throws NullPointerException from toUpperCase.
         */
        public static MassOperation from(@NonNull String name) {
            return valueOf(name.toUpperCase(Locale.ENGLISH));
        }
    }

    enum GibddPlateSkin {
        COMPACT,
        EXTENDED;
        /**
         * Same rule as MassOperation.from: "compact" and "Compact" both give COMPACT, while any
         * other text makes valueOf throw IllegalArgumentException.
         */
        public static GibddPlateSkin from(@NonNull String str) {
            return valueOf(str.toUpperCase(Locale.ENGLISH));
        }
    }

    /**
     * Pairs one primary operation with the full ordered list of operations for a toolbar. The same
     * type is returned for the phone, tablet, compact, full and thread toolbar getters.
     */
    class MassOperationToolBarConfiguration {
        private final MassOperation mPrimary;
        private final List<MassOperation> mOperations;

        public MassOperationToolBarConfiguration(MassOperation primary, @NonNull List<MassOperation> operations) {
            mPrimary = primary;
            // Collections.unmodifiableList returns a read-only view, not a copy. Callers of
            // getOperations get UnsupportedOperationException if they try to modify it, but later
            // changes to the list the creator passed in still show through.
            mOperations = Collections.unmodifiableList(operations);
        }

        public MassOperation getPrimary() {
            return mPrimary;
        }

        public List<MassOperation> getOperations() {
            return mOperations;
        }
    }

    interface BonusOfflineSettings {
        boolean isEnabled();

        int getDaysLimit();

        String getTermsOfAgreementUrl();

        String getFeedbackUrl();

        boolean isPromoInToolbarEnabled();

        boolean isPromoButtonNewEnabled();

        boolean isPromoStarInSidebarEnabled();
    }

    /**
     * Holds a sample rate, a limit and a list of patterns. For both numbers a negative value means
     * "not set", which the isXxxSet methods check.
     */
    class TechStatConfig {

        private final int mSampleRate;
        private final int mLimit;
        private final List<Pattern> mPatterns;

        /**
         * The patterns list is stored as passed, with no copy and no wrapper, so getPatterns
         * returns the caller's own list.
         */
        public TechStatConfig(int sampleRate, int limit, List<Pattern> patterns) {
            mSampleRate = sampleRate;
            mLimit = limit;
            mPatterns = patterns;
        }

        public boolean isSampleRateSet() {
            // Zero counts as set: 0 gives true and -1 gives false. Callers should test this before
            // using getSampleRate, because the raw getter returns negative values unchanged.
            return mSampleRate >= 0;
        }

        public boolean isLimitSet() {
            // Same rule as the sample rate: any value of 0 or more is a configured limit, and a
            // negative value means no limit was given.
            return mLimit >= 0;
        }


        public int getSampleRate() {
            return mSampleRate;
        }

        public int getLimit() {
            return mLimit;
        }

        public List<Pattern> getPatterns() {
            return mPatterns;
        }
    }

    interface QuickActionsTutorial {
        boolean isEnabled();

        int getShowCount();

        DesignName getDesign();

        /**
         * The three constants combine a swipe size with the presence or absence of a background.
         * Code that picks a design by constant name depends on these exact spellings.
         */
        enum DesignName {
            MIDDLE_SWIPE_WITH_BACKGROUND,
            MIDDLE_SWIPE_WITHOUT_BACKGROUND,
            SMALL_SWIPE_WITH_BACKGROUND
        }
    }

    interface EditModeTutorialSlide {
        boolean isAnimated();

        boolean isFinal();

        boolean isSkippable();
    }

    interface EditModeTutorialList {
        EditModeTutorialListType getListType();
    }

    enum EditModeTutorialType {
        SLIDE,
        LIST
    }

    enum EditModeTutorialListType {
        PULSAR,
        ICON
    }

    interface EditModeTutorial {
        boolean isEnabled();

        int getShowCount();

        int getMaxShows();

        int getDelayMs();

        int getIconRes();

        EditModeTutorialType getType();

        EditModeTutorialSlide getSlide();

        EditModeTutorialList getList();
    }

    /**
     * Controls what appears on the thread view toolbar. Each mode includes everything the one
     * above it allows.
     */
    enum ThreadViewActionMode {
        NOTHING,
        FUNCTIONS,
        ALL;

        public boolean needShowFlagOnToolbar() {
            // Only ALL puts the flag on the toolbar. FUNCTIONS and NOTHING both return false.
            return this == ALL;
        }

        public boolean needShowFunctionOnToolbar() {
            // True for ALL and FUNCTIONS and false only for NOTHING. For example, FUNCTIONS shows
            // the functions but, per needShowFlagOnToolbar, not the flag.
            return this == ALL || this == FUNCTIONS;
        }
    }

    class MetaThreadColors {
    }

    interface AppSettingsSyncIntervals {
        int getMailSyncInterval();

        int getContactsSyncInterval();

        int getFoldersSyncInterval();

        int getAttachmentsSyncInterval();

        int getSettingsSyncInterval();
    }

    interface MailAppDeepLink {

        @NonNull
        Pattern getPattern();

        @NonNull
        String getTargetUrl();

        @NonNull
        Map<String, String> getQueryParams();

    }

    interface AppendingQueryParamsRule {

        @NonNull
        String getHost();

        @NonNull
        Set<String> getParamNames();

        @NonNull
        Pattern getPattern();

        @NonNull
        String getValue();

        @NonNull
        Map<String, String> getParams();

    }

    interface LinksReplacementRule {

        @NonNull
        String getSourceUrl();

        @NonNull
        Map<String, String> getParams();

        @NonNull
        List<Condition> getConditions();

        @NonNull
        String getTargetUrl();

    }

    /**
     * Three-way result for getMetaThreadStatus. The two FORCE values fix the answer, and
     * USE_UI_FLAG defers to a user-facing switch kept elsewhere.
     */
    enum MetaThreadStatus {
        FORCE_ENABLED,
        FORCE_DISABLED,
        USE_UI_FLAG
    }

    /**
     * Value holder for the new-email popup: an on/off flag, whether the sender is shown, and a
     * delay whose unit is not fixed here.
     */
    class NewEmailPopupConfig {

        private final boolean mEnabled;
        private final boolean mShowSender;
        private final int mDelay;

        public NewEmailPopupConfig(boolean enabled, boolean showSender, int delay) {
            mEnabled = enabled;
            mShowSender = showSender;
            mDelay = delay;
        }

        public boolean getEnabled() {
            return mEnabled;
        }

        public boolean getShowSender() {
            return mShowSender;
        }

        public int getDelay() {
            return mDelay;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final NewEmailPopupConfig that = (NewEmailPopupConfig) obj;
            // The chained ternary yields false at the first field that differs and true only when
            // all three match. It is equivalent to mEnabled == that.mEnabled && mShowSender ==
            // that.mShowSender && mDelay == that.mDelay.
            return mEnabled != that.mEnabled ? false : mShowSender != that.mShowSender ? false : mDelay != that.mDelay ? false : true;
        }

        @Override
        public int hashCode() {
            // Hashes exactly the three fields that equals compares, so equal configs always
            // produce equal hash codes and work as keys in hash-based collections.
            return Objects.hash(mEnabled, mShowSender, mDelay);
        }
    }

    /**
     * Unlike the neighbouring holders, it does not override equals or hashCode. Two instances with
     * identical values compare unequal unless they are the same object.
     */
    class ClickerSettings {

        private final boolean mEnabled;
        private final String mUrl;
        private final String mTitle;

        public ClickerSettings(boolean enabled, String url, String title) {
            mEnabled = enabled;
            mUrl = url;
            mTitle = title;
        }

        public boolean getEnabled() {
            return mEnabled;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getTitle() {
            return mTitle;
        }

    }

    /**
     * Stores the minimum and maximum scores exactly as given. Nothing here checks that the minimum
     * is not above the maximum.
     */
    class SenderKarmaSettings {

        private final int mMinScore;
        private final int mMaxScore;

        public SenderKarmaSettings(int minScore, int maxScore) {
            mMinScore = minScore;
            mMaxScore = maxScore;
        }

        public int getMinScore() {
            return mMinScore;
        }

        public int getMaxScore() {
            return mMaxScore;
        }

    }

    /**
     * Splits view types into visible and hidden sets and adds a swipe flag and the categories
     * involved. The two sets come from separate getters, so their relation is up to the
     * implementation.
     */
    interface CategoryChangeBehavior {
        enum ViewType {
            PLATE,
            DOTS
        }

        Set<ViewType> getVisibleViewTypes();
        Set<ViewType> getHiddenViewTypes();
        boolean isSwipeAllowed();
        List<MailItemTransactionCategory> getCategories();
    }

    interface OAuthButtonAppearance {
        boolean isFilled();
        boolean isShadowed();
    }

    /**
     * Two-flag holder with value equality. Equals and hashCode cover the same two fields, so equal
     * instances hash alike.
     */
    class EmailToMyselfSuggestionsConfig  {

        private final boolean mEnabled;
        private final boolean mShowOnCompose;
        public EmailToMyselfSuggestionsConfig(boolean enabled, boolean showOnCompose) {
            mEnabled = enabled;
            mShowOnCompose = showOnCompose;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        public boolean getShowOnCompose() {
            return mShowOnCompose;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final EmailToMyselfSuggestionsConfig that = (EmailToMyselfSuggestionsConfig) obj;
            return mEnabled == that.mEnabled && mShowOnCompose == that.mShowOnCompose;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mEnabled, mShowOnCompose);
        }
    }

    /**
     * Describes one promoted feature: where it appears, which view it points at, the key of its
     * dynamic text, an icon URL, an arrow flag and the conditions for showing it.
     */
    class PromoFeatureConfig {

        private final String mName;
        private final Location mLocation;
        private final String mPromotedViewId;
        private final String mPromoTextDynamicStringKey;
        private final String mIconUrl;
        private final boolean mArrowEnabled;
        private final List<Condition> mConditions;

        /**
         * All arguments are stored as given. The string fields and the conditions list must be
         * non-null, because equals calls equals on them directly.
         */
        public PromoFeatureConfig(String name, Location location,
                                  String promotedViewId, String promoTextDynamicStringKey,
                                  String iconUrl, boolean arrowEnabled, List<Condition> conditions) {
            mName = name;
            mLocation = location;
            mPromotedViewId = promotedViewId;
            mPromoTextDynamicStringKey = promoTextDynamicStringKey;
            mIconUrl = iconUrl;
            mArrowEnabled = arrowEnabled;
            mConditions = conditions;
        }

        public String getName() {
            return mName;
        }

        public Location getLocation() {
            return mLocation;
        }

        public String getPromotedViewId() {
            return mPromotedViewId;
        }

        /**
         * Returns the value passed as promoTextDynamicStringKey, which is a key to look text up
         * by, not the text itself.
         */
        public String getPromoTextKey() {
            return mPromoTextDynamicStringKey;
        }

        public String getIconUrl() {
            return mIconUrl;
        }

        public boolean getArrowEnabled() {
            return mArrowEnabled;
        }

        public List<Condition> getConditions() {
            return mConditions;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final PromoFeatureConfig config = (PromoFeatureConfig) obj;
            // The string fields and the condition list are compared with equals on this instance's
            // values, and the location, an enum, is compared by identity. Condition lists must
            // match element by element in the same order.
            return mArrowEnabled == config.mArrowEnabled && mName.equals(config.mName)
                    && mLocation == config.mLocation && mPromotedViewId.equals(config.mPromotedViewId)
                    && mPromoTextDynamicStringKey.equals(config.mPromoTextDynamicStringKey)
                    && mIconUrl.equals(config.mIconUrl) && mConditions.equals(config.mConditions);
        }

        @Override
        public int hashCode() {
            // Objects.hash tolerates nulls and covers the same seven fields equals compares,
            // keeping hashCode consistent with equals.
            return Objects.hash(mName, mLocation, mPromotedViewId, mPromoTextDynamicStringKey, mIconUrl,
                    mArrowEnabled, mConditions);
        }

        @Override
        public String toString() {
            // Converts the conditions to an array so Arrays.toString prints them as [a, b], each
            // element through its own toString.
            return "PromoFeatureConfig{"
                    + "mName='" + mName + "'"
                    + ", mLocation=" + mLocation
                    + ", mPromotedViewId='" + mPromotedViewId + "'"
                    + ", mPromoTextDynamicStringKey='" + mPromoTextDynamicStringKey + "'"
                    + ", mIconUrl='" + mIconUrl + "'"
                    + ", mArrowEnabled=" + mArrowEnabled
                    + ", mConditions=" + Arrays.toString(mConditions.toArray(new Condition[0]))
                    + '}';
        }

        public enum Location {
            MAILVIEW_FRAGMENT;

            /**
             * Matches constant names case-insensitively, so "mailview_fragment" and
             * "MAILVIEW_FRAGMENT" both give MAILVIEW_FRAGMENT. Unknown names give null instead of
             * throwing, unlike MassOperation.from.
             */
            @Nullable
            public static Location findByName(@NonNull String name) {
                for (Location location : values()) {
                    if (location.name().equalsIgnoreCase(name)) {
                        return location;
                    }
                }
                return null;
            }
        }
    }

    class PrebidConfig {
        private final boolean mEnabled;
        private final String mAccountId;
        private final String mAdUnitId;

        public PrebidConfig(boolean enabled, String accountId, String adUnitId) {
            mEnabled = enabled;
            mAccountId = accountId;
            mAdUnitId = adUnitId;
        }
    }

    class AmpConfig {
        private boolean mEnabled;
        private final String mIFrameSrc;
        private final String mCdnHost;
        private final String mProxyHost;
        private final boolean mDebug;
        private final int mTimeout;
        private final String mViewerLogTag;

        /**
         * All seven values are stored as given. The string fields may be null, because equals
         * compares them through Objects.equals.
         */
        public AmpConfig(boolean enabled, String iFrameSrc,
                         String cdnHost, String proxyHost, boolean debug, int timeout, String viewerLogTag) {
            mEnabled = enabled;
            mIFrameSrc = iFrameSrc;
            mCdnHost = cdnHost;
            mProxyHost = proxyHost;
            mDebug = debug;
            mTimeout = timeout;
            mViewerLogTag = viewerLogTag;
        }

        public boolean getEnabled() {
            return mEnabled;
        }

        public String getIFrameSrc() {
            return mIFrameSrc;
        }

        public String getCdnHost() {
            return mCdnHost;
        }

        public String getProxyHost() {
            return mProxyHost;
        }

        public boolean getDebug() {
            return mDebug;
        }

        public int getTimeout() {
            return mTimeout;
        }

        public String getViewerLogTag() {
            return mViewerLogTag;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final AmpConfig ampConfig = (AmpConfig) obj;
            // Primitive fields are compared first, then strings through the null-safe
            // Objects.equals, so two configs with a null CDN host still compare equal.
            return mEnabled == ampConfig.mEnabled
                && mDebug == ampConfig.mDebug
                && mTimeout == ampConfig.mTimeout
                && Objects.equals(mIFrameSrc, ampConfig.mIFrameSrc)
                && Objects.equals(mCdnHost, ampConfig.mCdnHost)
                && Objects.equals(mProxyHost, ampConfig.mProxyHost)
                && Objects.equals(mViewerLogTag, ampConfig.mViewerLogTag);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mEnabled, mIFrameSrc, mCdnHost, mProxyHost, mDebug, mTimeout, mViewerLogTag);
        }

        @NotNull
        @Override
        public String toString() {
            return "AmpConfig{"
                + "mEnabled=" + mEnabled
                + ", mIFrameSrc='" + mIFrameSrc + '\''
                + ", mCdnHost='" + mCdnHost + '\''
                + ", mProxyHost='" + mProxyHost + '\''
                + ", mDebug=" + mDebug
                + ", mTimeout=" + mTimeout
                + ", mViewerLogTag='" + mViewerLogTag + '\''
                + '}';
        }
    }

    /**
     * Translates integer category codes into transaction categories through the SparseArray it was
     * built with.
     */
    class PushCategoryMapper {

        private final SparseArray<MailItemTransactionCategory> mCategories;

        public PushCategoryMapper(SparseArray<MailItemTransactionCategory> types) {
            mCategories = types;
        }

        public MailItemTransactionCategory getCategory(int category) {
            // SparseArray.get returns null for a key that was never put. An unmapped code, for
            // example 99 when only 1 and 2 were added, gives null and has to be handled by the
            // caller.
            return mCategories.get(category);
        }
    }

    /**
     * Holds a reminder's on/off flag, an hour window, a repeat count, a snooze length and two
     * timestamps. All of them are set only in the constructor and read through getters.
     */
    class ReminderConfiguration {
        private boolean mEnabled;
        private final int mStartHour;
        private final int mEndHour;
        private final int mRepeatCount;
        private final int mSnoozeMinutes;
        private long mFirstTime;
        private long mLastTime;

        public ReminderConfiguration(boolean enabled, int startHour, int endHour, int repeatCount,
                                     int snoozeMinutes, long firstTime, long lastTime) {
            mEnabled = enabled;
            mStartHour = startHour;
            mEndHour = endHour;
            mRepeatCount = repeatCount;
            mSnoozeMinutes = snoozeMinutes;
            mFirstTime = firstTime;
            mLastTime = lastTime;
        }

        public boolean getEnabled() {
            return mEnabled;
        }

        public int getStartHour() {
            return mStartHour;
        }

        public int getEndHour() {
            return mEndHour;
        }

        public int getRepeatCount() {
            return mRepeatCount;
        }

        public int getSnoozeMinutes() {
            return mSnoozeMinutes;
        }

        public long getFirstTime() {
            return mFirstTime;
        }

        public long getLastTime() {
            return mLastTime;
        }
    }

    /**
     * Associates an account-settings entry type with a name and a regex pattern, all stored as
     * passed.
     */
    class AccountSettingsItem {
        private final Type mType;
        private final String mName;
        private final Pattern mPattern;

        public AccountSettingsItem(Type type, String name, Pattern pattern) {
            mType = type;
            mName = name;
            mPattern = pattern;
        }

        public Pattern getPattern() {
            return mPattern;
        }

        public Type getType() {
            return mType;
        }

        public String getName() {
            return mName;
        }

        public enum Type {
            OAUTH, PASSWORD, RECOVERY, GARAGE
        }
    }

    class AppUpdateRuleImpl implements AppUpdateRule {
        private final String mName;
        private final AppUpdateRuleType mType;
        private final AppUpdateFlowType mFlowType;
        private final long mIntervalDays;
        private final long mMaxShowCount;
        private final int mMinValue;
        private final int mMaxValue;

        public AppUpdateRuleImpl(String name, @Nullable AppUpdateRuleType type, @NonNull AppUpdateFlowType flowType,
                                 long intervalDays, long maxShowCount, int minValue, int maxValue) {
            mName = name;
            mType = type;
            mFlowType = flowType;
            mIntervalDays = intervalDays;
            mMaxShowCount = maxShowCount;
            mMinValue = minValue;
            mMaxValue = maxValue;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        @Nullable
        public AppUpdateRuleType getType() {
            return mType;
        }

        @Override
        @NonNull
        public AppUpdateFlowType getFlowType() {
            return mFlowType;
        }

        @Override
        public long getIntervalDays() {
            return mIntervalDays;
        }

        @Override
        public long getMaxShowCount() {
            return mMaxShowCount;
        }

        @Override
        public int getMinValue() {
            return mMinValue;
        }

        @Override
        public int getMaxValue() {
            return mMaxValue;
        }
    }

    /**
     * Overrides equals and hashCode, but AppUpdateRuleImpl does not. Two infos compare equal only
     * when their rule lists hold the same rule instances in the same order.
     */
    class AppUpdateInfo {
        private final boolean mEnabled;
        private final List<AppUpdateRule> mRules;

        public AppUpdateInfo(boolean enabled, List<AppUpdateRule> rules) {
            mEnabled = enabled;
            mRules = rules;
        }

        public boolean getEnabled() {
            return mEnabled;
        }

        public List<AppUpdateRule> getRules() {
            return mRules;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final AppUpdateInfo that = (AppUpdateInfo) obj;
            // A differing flag short-circuits to false. Otherwise Objects.equals compares the
            // lists, treating two null lists as equal.
            return mEnabled != that.mEnabled ? false : Objects.equals(mRules, that.mRules);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mEnabled, mRules);
        }
    }

    /**
     * Bundles settings for payment plates in the mail list: which plate kinds are included,
     * payment and banner flags, a plate limit, a pay URL, and merchant allow and block sets.
     */
    class MailsListPaymentPlatesConfig {
        @NonNull
        private final Set<PayFromLetterPlate> mPayFromLetterPlates;
        private final boolean mPaymentsEnabled;
        private final boolean mShowBanner;
        private final int mPlatesLimit;
        @NonNull
        private final String mPayUrl;

        @NonNull
        private final Set<String> mUpdateAvailableMerchants;

        @NonNull
        private final Set<String> mBlockedMerchants;

        public MailsListPaymentPlatesConfig(@NonNull Set<PayFromLetterPlate> payFromLetterPlates, boolean paymentsEnabled,
                                            boolean showBanner, int platesLimit, @NonNull String payUrl,
                                            @NonNull Set<String> updateAvailableMerchants, @NonNull Set<String> blockedMerchants) {
            mPayFromLetterPlates = payFromLetterPlates;
            mPaymentsEnabled = paymentsEnabled;
            mShowBanner = showBanner;
            mPlatesLimit = platesLimit;
            mPayUrl = payUrl;
            mUpdateAvailableMerchants = updateAvailableMerchants;
            mBlockedMerchants = blockedMerchants;
        }

        public boolean containsPlate(@NonNull PayFromLetterPlate entry) {
            // Membership follows the set's own lookup, so it relies on PayFromLetterPlate's equals
            // and hashCode. A null entry breaks the @NonNull contract.
            return mPayFromLetterPlates.contains(entry);
        }

        public boolean getPaymentsEnabled() {
            return mPaymentsEnabled;
        }

        public boolean getShowBanner() {
            return mShowBanner;
        }

        public int getLimit() {
            return mPlatesLimit;
        }

        @NonNull
        public String getPayUrl() {
            return mPayUrl;
        }

        // An empty set allows every merchant
        public boolean isMerchantAllowed(@NonNull String merchantCode) {
            // For example, with an allow set of {"a"}, "a" returns true and "b" returns false,
            // while with an empty set both return true.
            return mUpdateAvailableMerchants.isEmpty() || mUpdateAvailableMerchants.contains(merchantCode);
        }

        public boolean isMerchantBlocked(@NonNull String merchantCode) {
            // An empty block set blocks nothing. With {"x"}, "x" returns true and "y" returns
            // false. A merchant can be both allowed and blocked, so callers decide which check
            // wins.
            return !mBlockedMerchants.isEmpty() && mBlockedMerchants.contains(merchantCode);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final MailsListPaymentPlatesConfig config = (MailsListPaymentPlatesConfig) obj;
            // Compares all seven fields. The sets are compared by content regardless of order, and
            // the pay URL with String.equals, relying on its @NonNull contract.
            return mPaymentsEnabled == config.mPaymentsEnabled && mShowBanner == config.mShowBanner
                    && mPlatesLimit == config.mPlatesLimit
                    && mPayUrl.equals(config.mPayUrl) && mPayFromLetterPlates.equals(config.mPayFromLetterPlates)
                    && mUpdateAvailableMerchants.equals(config.mUpdateAvailableMerchants)
                    && mBlockedMerchants.equals(config.mBlockedMerchants);
        }

        @Override
        public int hashCode() {
            // Covers the same seven fields as equals, in a different order, which does not affect
            // consistency with equals.
            return Objects.hash(mPayFromLetterPlates, mPaymentsEnabled, mShowBanner, mPayUrl, mPlatesLimit,
                    mUpdateAvailableMerchants, mBlockedMerchants);
        }
    }

    /**
     * Pairs one payment plate with the list of merchant codes for which it is promoted.
     */
    class PayFromLetterPlatePulsarPromoConfig {

        private final PayFromLetterPlate mPlate;
        private final List<String> mAllowedMerchants;

        public PayFromLetterPlatePulsarPromoConfig(PayFromLetterPlate plate, List<String> allowedMerchants) {
            mPlate = plate;
            mAllowedMerchants = allowedMerchants;
        }

        public PayFromLetterPlate getPlate() {
            return mPlate;
        }

        public List<String> getAllowedMerchants() {
            return mAllowedMerchants;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            PayFromLetterPlatePulsarPromoConfig that = (PayFromLetterPlatePulsarPromoConfig) o;
            // The plate is compared by reference with ==, and the merchant lists with List.equals,
            // so order matters: ["a","b"] does not equal ["b","a"]. The merchant list must be
            // non-null.
            return mPlate == that.mPlate && mAllowedMerchants.equals(that.mAllowedMerchants);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mPlate, mAllowedMerchants);
        }

        @NotNull
        @Override
        public String toString() {
            return "PayFromLetterPlatePulsarPromoConfig{" +
                    "mPlate=" + mPlate +
                    ", mAllowedMerchants=" + mAllowedMerchants +
                    '}';
        }
    }

    /**
     * Title and URL may both be null. The int order is stored as given and carries no check or
     * default.
     */
    class AppWallSection {

        @Nullable
        private final String mTitle;
        @Nullable
        private final String mUrl;
        private final int mOrder;

        public AppWallSection(@Nullable String title, @Nullable String url, int order) {
            mTitle = title;
            mUrl = url;
            mOrder = order;
        }

        @Nullable
        public String getTitle() {
            return mTitle;
        }

        @Nullable
        public String getUrl() {
            return mUrl;
        }

        public int getOrder() {
            return mOrder;
        }
    }

    /**
     * Describes a highlighted promo view: its view id, highlight, dismiss and persist flags, and
     * an optional settings key and value pair.
     */
    class PromoHighlightInfo {

        private final String mViewId;
        private final boolean mHighlighted;
        private final boolean mDismissible;

        @Nullable
        private final SettingsItem mSettingsItem;
        private final boolean mPersistent;

        public PromoHighlightInfo(@NonNull String viewId, boolean highlighted, boolean dismissible,
                                  @Nullable SettingsItem settingsItem, boolean persistent) {
            mViewId = viewId;
            mHighlighted = highlighted;
            mDismissible = dismissible;
            mSettingsItem = settingsItem;
            mPersistent = persistent;
        }

        @NonNull
        public String getViewId() {
            return mViewId;
        }

        public boolean isHighlighted() {
            return mHighlighted;
        }

        public boolean isDismissible() {
            return mDismissible;
        }

        @Nullable
        public SettingsItem getSettingsItem() {
            return mSettingsItem;
        }

        public boolean isPersistent() {
            return mPersistent;
        }
    }

    class SettingsItem {

        private final String mKey;
        private final String mValue;

        public SettingsItem(@NonNull final String key, @NonNull final String value) {
            mKey = key;
            mValue = value;
        }

        @NonNull
        public String getKey() {
            return mKey;
        }

        @NonNull
        public String getValue() {
            return mValue;
        }
    }

    /**
     * Holds a manufacturer name that is normalised to lower case on construction.
     */
    class ManufacturerItem {

        private final String mName;

        public ManufacturerItem(@NonNull final String name) {
            // Lower-casing with Locale.ENGLISH makes "Samsung" and "SAMSUNG" both store "samsung"
            // on any device locale. Equals and hashCode then treat them as the same item. A null
            // name throws NullPointerException here.
            mName = name.toLowerCase(Locale.ENGLISH);
        }

        @NonNull
        public String getName() {
            return mName;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final ManufacturerItem that = (ManufacturerItem) obj;
            return Objects.equals(mName, that.mName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mName);
        }
    }

    /**
     * Serializable name and package-name pair with value equality on both fields.
     */
    class PackageCheckerItem implements Serializable {
        /**
         * Keep this value unchanged while the class's serialized form stays compatible. A
         * different UID makes Java deserialization of instances written with the old value fail
         * with InvalidClassException.
         */
        private static final long serialVersionUID = -1811252854536761517L;
        private final String mName;
        private final String mPackageName;

        public PackageCheckerItem(@NonNull String name, @NonNull String packageName) {
            mName = name;
            mPackageName = packageName;
        }

        public String getName() {
            return mName;
        }

        public String getPackageName() {
            return mPackageName;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final PackageCheckerItem that = (PackageCheckerItem) obj;
            return Objects.equals(mName, that.mName) && Objects.equals(mPackageName, that.mPackageName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mName, mPackageName);
        }
    }

    /**
     * Three display settings for the welcome login screen, stored as given with no equality
     * override.
     */
    class WelcomeLoginScreen {
        private final boolean mVisible;
        private final boolean mAnimated;
        private final IconType mIconType;

        public WelcomeLoginScreen(boolean visible, boolean animated, IconType iconType) {
            mVisible = visible;
            mAnimated = animated;
            mIconType = iconType;
        }

        public boolean getVisible() {
            return mVisible;
        }

        public boolean getAnimated() {
            return mAnimated;
        }

        public IconType getIconType() {
            return mIconType;
        }
    }

    /**
     * Stores seven two-step auth settings. Several getters read a field whose constructor name
     * differs from the getter name, so check the mapping before changing either side.
     */
    class TwoStepAuth {
        private final boolean mAllowSkip;
        private final boolean mRememberDevice;
        private final LoginButtonPosition mButtonPosition;
        private final boolean mShowHelp;
        private final boolean mRequireCode;
        private final boolean mEnabled;
        private final String mHelpText;

        public TwoStepAuth(boolean allowSkip, boolean rememberDevice, LoginButtonPosition buttonPosition,
                           boolean showHelp, boolean requireCode, boolean enabled, String helpText) {
            mAllowSkip = allowSkip;
            mRememberDevice = rememberDevice;
            mButtonPosition = buttonPosition;
            mShowHelp = showHelp;
            mRequireCode = requireCode;
            mEnabled = enabled;
            mHelpText = helpText;
        }

        /**
         * Returns the constructor argument named enabled.
         */
        public boolean isExternalLoginEnabled() {
            return mEnabled;
        }

        public boolean isSmsFallbackEnabled() {
            // Returns the constructor argument named requireCode.
            return mRequireCode;
        }

        public boolean isImmediateCodeAuthEnabled() {
            // Returns the constructor argument named showHelp.
            return mShowHelp;
        }

        public String getHelpText() {
            return mHelpText;
        }

        public boolean getAllowSkip() {
            return mAllowSkip;
        }

        public LoginButtonPosition getLoginButtonPosition() {
            return mButtonPosition;
        }

        public boolean getRememberDevice() {
            return mRememberDevice;
        }

        public enum LoginButtonPosition {
            TOP, BOTTOM
        }
    }

    /**
     * Holds design switches and a list of color strings kept as given, with no parsing or
     * validation here.
     */
    class LeelooDesign {

        private boolean mRounded;
        private boolean mShadowed;
        private List<String> mColors;
        private boolean mCompactSize;
        private boolean mAnimated;

        public LeelooDesign(boolean rounded, boolean shadowed, List<String> colors, boolean compactSize,
                            boolean animated) {
            mRounded = rounded;
            mShadowed = shadowed;
            mColors = colors;
            mCompactSize = compactSize;
            mAnimated = animated;
        }

        public boolean getRounded() {
            return mRounded;
        }

        public boolean getShadowed() {
            return mShadowed;
        }

        public List<String> getColors() {
            return mColors;
        }

        /**
         * Returns the compactSize constructor argument.
         */
        public boolean getCompact() {
            return mCompactSize;
        }

        public boolean getAnimated() {
            return mAnimated;
        }
    }

    /**
     * Holds settings for an auth restore flow: a flow id, ordered step ids, skip and hint flags
     * and a retry count.
     */
    class RestoreAuthFlowConfig {
        private final int mPopupFlowId;
        private final List<Integer> mStepIds;
        private final boolean mShowSkip;
        private final boolean mShowHint;
        private final int mRetryCount;

        public RestoreAuthFlowConfig(int popupFlowId, List<Integer> stepIds,
                                     boolean showSkip, boolean showHint, int retryCount) {
            mPopupFlowId = popupFlowId;
            mStepIds = stepIds;
            mShowSkip = showSkip;
            mShowHint = showHint;
            mRetryCount = retryCount;
        }

        public boolean getShowSkip() {
            return mShowSkip;
        }

        public boolean getShowHint() {
            return mShowHint;
        }

        public int getFlowType() {
            // Returns the popupFlowId constructor argument, an int id rather than an enum.
            return mPopupFlowId;
        }

        /**
         * Returned as stored, with no copy, so changes to the list passed at construction are
         * visible here.
         */
        public List<Integer> getStepIds() {
            return mStepIds;
        }

        public int getRetryCount() {
            return mRetryCount;
        }
    }

    /**
     * Holds a menu item's title and an icon marker string. The two boolean methods read the
     * marker.
     */
    class PromoteMenuItem {

        private String mTitle;
        private String mIcon;

        public PromoteMenuItem(@NonNull String title, String icon) {
            mTitle = title;
            mIcon = icon;
        }

        public String getXmlId() {
            // Returns the title passed to the constructor.
            return mTitle;
        }

        public boolean isFullscreen() {
            // TextUtils.equals is null-safe and case-sensitive: a null icon or "Fullscreen" gives
            // false, and only the exact string "fullscreen" gives true.
            return TextUtils.equals(mIcon, "fullscreen");
        }

        public boolean isFullscreenOrBadge() {
            // True for exactly "fullscreen" or "badge". Any other marker, including null or
            // "Badge", gives false.
            return isFullscreen() || TextUtils.equals(mIcon, "badge");
        }

    }

    /**
     * Describes a taxi plate: trigger keywords, title, subtitle and URL, plus two lists of
     * template parameters. Everything is stored as passed.
     */
    class TaxiPlateConfig {

        private List<String> mKeywords;
        private String mTitle;
        private List<TemplateParam> mParams;
        private String mSubtitle;
        private String mUrl;
        private List<TemplateParam> mExtraParams;

        public TaxiPlateConfig(List<String> keywords, String title, List<TemplateParam> params, String subtitle, String url, List<TemplateParam> extraParams) {
            mKeywords = keywords;
            mTitle = title;
            mParams = params;
            mSubtitle = subtitle;
            mUrl = url;
            mExtraParams = extraParams;
        }

        public List<String> getKeywords() {
            return mKeywords;
        }

        public List<TemplateParam> getParams() {
            return mParams;
        }

        public List<TemplateParam> getExtraParams() {
            return mExtraParams;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getSubtitle() {
            return mSubtitle;
        }

        /**
         * The location values a taxi plate template can ask for.
         */
        public enum TemplateParam {
            LATITUDE,
            LONGITUDE,
            ADDRESS
        }
    }

    /**
     * A schedule given as a start time string and a duration in milliseconds. The format of the
     * start time string is left to implementations.
     */
    interface Schedule {
        boolean isEnabled();

        String getStartTime();

        long getDurationMillis();
    }

    /**
     * Settings for smart replies in notifications: the action type, on/off and auto-send flags, a
     * maximum reply count, a minimum length and a timeout.
     */
    class NotificationSmartReplies {

        @NonNull
        private final ActionType mActionType;

        private final boolean mEnabled;
        private final boolean mAutoSend;
        private final int mMaxReplies;
        private final int mMinLength;
        private final long mTimeout;

        public NotificationSmartReplies(@NonNull ActionType actionType, boolean enabled, boolean autoSend,
                                        int maxReplies, int minLength, long timeout) {
            mActionType = actionType;
            mEnabled = enabled;
            mAutoSend = autoSend;
            mMaxReplies = maxReplies;
            mMinLength = minLength;
            mTimeout = timeout;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        @NonNull
        public ActionType getActionType() {
            return mActionType;
        }

        public boolean getAutoSend() {
            return mAutoSend;
        }

        public int getMaxReplies() {
            return mMaxReplies;
        }

        public int getMinLength() {
            return mMinLength;
        }

        public long getTimeout() {
            return mTimeout;
        }

        public enum ActionType {
            EDIT("edit"),
            SEND("send");

            /**
             * The lower-case name that forName matches against. The field is public and final, so
             * it is read directly.
             */
            public final String mConfigName;

            ActionType(String name) {
                mConfigName = name;
            }

            /**
             * Lower-cases the input with Locale.ENGLISH and compares it exactly, so "SEND" gives
             * SEND. An unknown name such as "reply" logs an error with an IllegalArgumentException
             * attached but does not throw, and returns EDIT. A null name throws
             * NullPointerException from toLowerCase.
             */
            public static ActionType forName(String name) {
                for (ActionType type : values()) {
                    if (type.mConfigName.equals(name.toLowerCase(Locale.ENGLISH))) {
                        return type;
                    }
                }
                // The exception is created only so the log carries a stack trace. It is never
                // thrown, and execution goes on to the EDIT default.
                Log.e(Configuration.class.getName(), "Failed to resolve enum", new IllegalArgumentException("No type for name = "+name));
                return EDIT;
            }
        }
    }

    /**
     * Whether registration is offered from the configurable auth screens.
     */
    class RegistrationConfig {
        private final boolean mEnabled;

        public RegistrationConfig(boolean enabled) {
            mEnabled = enabled;
        }

        public boolean isEnabled() {
            return mEnabled;
        }
    }

    /**
     * Whether the login through the installed mail app is offered, and whether accounts already
     * added here must be checked first.
     */
    class MyMailAppLoginConfig {
        private final boolean mEnabled;
        private final boolean mCheckAccounts;

        public MyMailAppLoginConfig(boolean enabled, boolean checkAccounts) {
            mEnabled = enabled;
            mCheckAccounts = checkAccounts;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        public boolean shouldCheckAccounts() {
            return mCheckAccounts;
        }
    }

    /**
     * Holds whether dark theme is enabled, whether it follows the system setting, and the default
     * setting to use.
     */
    class DarkThemeConfig {
        private final boolean mEnabled;
        private final boolean mFollowSystem;
        private final DarkThemeUtils.DarkThemeSetting mSetting;

        public DarkThemeConfig(boolean enabled, boolean followSystem, DarkThemeUtils.DarkThemeSetting defaultSetting) {
            mEnabled = enabled;
            mFollowSystem = followSystem;
            mSetting = defaultSetting;
        }

        public boolean getEnabled() {
            return mEnabled;
        }

        public boolean getFollowSystem() {
            return mFollowSystem;
        }

        public DarkThemeUtils.DarkThemeSetting getSetting() {
            return mSetting;
        }
    }

    class BarActionsOrder {

        @NonNull
        private final List<ActionMenu.Action> mPrimaryActions;
        @NonNull
        private final List<ActionMenu.Action> mSecondaryActions;
        @NonNull
        private final List<ActionMenu.Action> mOverflowActions;

        public BarActionsOrder(@NonNull List<ActionMenu.Action> primaryActions,
                               @NonNull List<ActionMenu.Action> secondaryActions,
                               @NonNull List<ActionMenu.Action> overflowActions) {
            mPrimaryActions = primaryActions;
            mSecondaryActions = secondaryActions;
            mOverflowActions = overflowActions;
        }

        @NonNull
        public List<ActionMenu.Action> getPrimaryActions() {
            return mPrimaryActions;
        }

        @NonNull
        public List<ActionMenu.Action> getSecondaryActions() {
            return mSecondaryActions;
        }

        @NonNull
        public List<ActionMenu.Action> getOverflowActions() {
            return mOverflowActions;
        }
    }

    /**
     * Maps an internal API name to the activity class that handles it. PAYMENTS is the only
     * constant.
     */
    enum InternalApiHandler {
        PAYMENTS(PaymentActivity.class);

        /**
         * A raw Class is used, so callers get no compile-time type for the activity and receive
         * whatever class the constant was created with.
         */
        private final Class mActivityClass;

        InternalApiHandler(Class activityClass) {
            mActivityClass = activityClass;
        }

        public Class getActivityClass() {
            return mActivityClass;
        }
    }

    /**
     * The three ad-management modes: no option, the option to disable ads, or the option to buy a
     * subscription.
     */
    enum AdsManagement {
        NONE,
        CAN_DISABLE,
        CAN_BUY_SUBSCRIPTION
    }
}
