package ru.pelraro.mailapp;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the top-level values together with a flag per value that records whether it was assigned
 * explicitly. mergeFrom uses these flags to fill in only the values this instance has not had
 * assigned. Each getter below returns the field that the matching setter writes, so each pair must
 * be read by the field it touches.
 */
public class DTOConfigurationImpl implements DTOConfiguration {
    private String serverUrl;
    private boolean titleSet;
    private String deviceId;
    private Map<String, String> extraParams;
    private String locale;
    private Config config;
    private boolean configChanged;
    private boolean extraParamsSet;
    private boolean regionSet;
    private boolean configSet;

    /**
     * Starts with every flag false, so a fresh instance adopts any value another instance has set
     * the first time mergeFrom runs. The map and the nested Config are created here, so their
     * getters never return null until a setter stores null.
     */
    public DTOConfigurationImpl() {
        this.serverUrl = null;
        this.titleSet = false;
        this.extraParams = new HashMap<>();
        this.extraParamsSet = false;
        this.deviceId = null;
        this.configChanged = false;
        this.locale = null;
        this.regionSet = false;
        this.config = new ConfigImpl();
        this.configSet = false;
    }

    /**
     * Returns the value stored by setTitle, or null if setTitle was never called.
     */
    @Override
    public String getAppName() {
        return this.serverUrl;
    }

    /**
     * Reports whether setTitle has been called, even if it was called with null. mergeFrom relies
     * on this flag to decide whether the value from setTitle is taken over.
     */
    @Override
    public boolean isDebugEnabled() {
        return this.titleSet;
    }

    /**
     * Returns the map passed to setProperties, or the empty HashMap created in the constructor.
     * The same instance is returned each time, so changes a caller makes through it show up in
     * this object.
     */
    @Override
    public Map<String, String> getFeatureFlags() {
        return this.extraParams;
    }

    /**
     * True once setProperties has been called, including a call with null or an empty map.
     */
    @Override
    public boolean isAnalyticsEnabled() {
        return this.extraParamsSet;
    }

    /**
     * Returns the value stored by setLabel, or null if setLabel was never called.
     */
    @Override
    public String getServerUrl() {
        return this.deviceId;
    }

    /**
     * True once setLabel has been called. mergeFrom reads it to decide whether to take the other
     * side's label value.
     */
    @Override
    public boolean isPushEnabled() {
        return this.configChanged;
    }

    /**
     * Returns the value stored by setDescription, or null if setDescription was never called.
     */
    @Override
    public String getApiKey() {
        return this.locale;
    }

    /**
     * True once setDescription has been called. mergeFrom reads it to decide whether to take the
     * other side's description value.
     */
    @Override
    public boolean isOfflineModeEnabled() {
        return this.regionSet;
    }

    /**
     * Never null unless setConfig was given null. mergeFrom calls into this object without a null
     * check, so a null here makes mergeFrom throw.
     */
    @Override
    public Config getConfig() {
        return this.config;
    }

    /**
     * True once setConfig has been called. mergeFrom does not read this flag, because the nested
     * Config is always merged field by field.
     */
    @Override
    public boolean isTestBuild() {
        return this.configSet;
    }

    /**
     * The flag is raised even when the argument is null. An explicit null therefore counts as set,
     * and a later mergeFrom will not overwrite it.
     */
    public void setTitle(String serverUrl) {
        this.titleSet = true;
        this.serverUrl = serverUrl;
    }

    /**
     * The map is stored as given, so later changes to the caller's map show through here. Passing
     * null makes getFeatureFlags return null from then on.
     */
    public void setProperties(Map<String, String> extraParams) {
        this.extraParamsSet = true;
        this.extraParams = extraParams;
    }

    /**
     * Marks the label as explicitly set, so values from other configurations are no longer taken
     * over for it.
     */
    public void setLabel(String deviceId) {
        this.configChanged = true;
        this.deviceId = deviceId;
    }

    /**
     * Marks the description as explicitly set, so a later mergeFrom keeps it.
     */
    public void setDescription(String locale) {
        this.regionSet = true;
        this.locale = locale;
    }

    /**
     * Replaces the whole nested Config object. After this call, mergeFrom merges into the new
     * object rather than the default ConfigImpl.
     */
    public void setConfig(Config config) {
        this.configSet = true;
        this.config = config;
    }

    // Takes over only the values that the other configuration has set and this one has not.
    public void mergeFrom(DTOConfiguration other) {
        // Values already set here win over the other side's values. Merging A into B and then B
        // into A can therefore leave the two instances different whenever both had set the same
        // value.
        if (!this.titleSet && other.isDebugEnabled()) {
            this.setTitle(other.getAppName());
        }
        // The other side's map reference is stored, not copied, so after the merge both instances
        // share one map.
        if (!this.extraParamsSet && other.isAnalyticsEnabled()) {
            this.setProperties(other.getFeatureFlags());
        }
        if (!this.configChanged && other.isPushEnabled()) {
            this.setLabel(other.getServerUrl());
        }
        if (!this.regionSet && other.isOfflineModeEnabled()) {
            this.setDescription(other.getApiKey());
        }
        // This step runs regardless of the configSet flags on either side. Its field-level merge
        // decides value by value instead. The call assumes getConfig() on both sides is not null.
        this.config.mergeFrom(other.getConfig());
    }

    // ──────────────────────────────────────────────────────────────────────
    // Config
    // ──────────────────────────────────────────────────────────────────────

    public static class ConfigImpl implements Config {

        /**
         * Two values, each with its own set flag. The defaults are false, and getters return them
         * until a setter or a merge replaces them.
         */
        public static class EmailToMyselfSuggestionsImpl implements EmailToMyselfSuggestions {
            private Boolean enabled = false;
            private boolean enabledSet = false;
            private Boolean showBadge = false;
            private boolean showBadgeSet = false;

            @Override
            public Boolean getEnabled() {
                return this.enabled;
            }

            @Override
            public boolean isEnabledSet() {
                return this.enabledSet;
            }

            /**
             * Raises the flag even for null. After that call, getEnabled returns null rather than
             * the default false.
             */
            public void setEnabled(Boolean enabled) {
                this.enabledSet = true;
                this.enabled = enabled;
            }

            @Override
            public Boolean getShowBadge() {
                return this.showBadge;
            }

            @Override
            public boolean isShowBadgeSet() {
                return this.showBadgeSet;
            }

            public void setShowBadge(Boolean showBadge) {
                this.showBadgeSet = true;
                this.showBadge = showBadge;
            }

            /**
             * Copies a value only when it is unset here and set on the other side. For example, if
             * this instance has enabled unset and the other has enabled set to true, enabled
             * becomes true and its flag becomes set. Calling the method again later does nothing
             * for enabled.
             */
            @Override
            public void mergeFrom(EmailToMyselfSuggestions suggestions) {
                if (!this.enabledSet && suggestions.isEnabledSet()) {
                    this.setEnabled(suggestions.getEnabled());
                }
                if (!this.showBadgeSet && suggestions.isShowBadgeSet()) {
                    this.setShowBadge(suggestions.getShowBadge());
                }
            }
        }

        /**
         * The default period is 30 days and the default minimum is 3 letters. Both stay in effect
         * until a setter or a merge supplies a value.
         */
        public static class SenderKarmaSettingsImpl implements SenderKarmaSettings {
            private Integer periodDays = 30;
            private boolean periodDaysSet = false;
            private Integer minLetters = 3;
            private boolean minLettersSet = false;

            @Override
            public Integer getPeriodDays() {
                return this.periodDays;
            }

            @Override
            public boolean isPeriodDaysSet() {
                return this.periodDaysSet;
            }

            /**
             * A null argument is accepted and counts as set, so getPeriodDays can then return null
             * despite the default of 30.
             */
            public void setPeriodDays(Integer periodDays) {
                this.periodDaysSet = true;
                this.periodDays = periodDays;
            }

            @Override
            public Integer getMinLetters() {
                return this.minLetters;
            }

            @Override
            public boolean isMinLettersSet() {
                return this.minLettersSet;
            }

            public void setMinLetters(Integer minLetters) {
                this.minLettersSet = true;
                this.minLetters = minLetters;
            }

            /**
             * Takes each of the two numbers independently. One can come from the other side while
             * the other keeps the value already set here.
             */
            @Override
            public void mergeFrom(SenderKarmaSettings settings) {
                if (!this.periodDaysSet && settings.isPeriodDaysSet()) {
                    this.setPeriodDays(settings.getPeriodDays());
                }
                if (!this.minLettersSet && settings.isMinLettersSet()) {
                    this.setMinLetters(settings.getMinLetters());
                }
            }
        }

        /**
         * The default title is the empty string and the default mode is "none". Neither default
         * counts as set, so a merge replaces them.
         */
        public static class MenuItemPromoImpl implements MenuItemPromo {
            private String title = "";
            private boolean titleSet = false;
            private String mode = "none";
            private boolean modeSet = false;

            @Override
            public String getTitle() {
                return this.title;
            }

            @Override
            public boolean isTitleSet() {
                return this.titleSet;
            }

            /**
             * Setting the empty string still marks the title as set. That blocks later merges even
             * though the value equals the default.
             */
            public void setTitle(String title) {
                this.titleSet = true;
                this.title = title;
            }

            @Override
            public String getMode() {
                return this.mode;
            }

            @Override
            public boolean isModeSet() {
                return this.modeSet;
            }

            public void setMode(String mode) {
                this.modeSet = true;
                this.mode = mode;
            }

            /**
             * Merges title and mode separately, on the same first-set-wins rule used throughout
             * this file.
             */
            @Override
            public void mergeFrom(MenuItemPromo promo) {
                if (!this.titleSet && promo.isTitleSet()) {
                    this.setTitle(promo.getTitle());
                }
                if (!this.modeSet && promo.isModeSet()) {
                    this.setMode(promo.getMode());
                }
            }
        }

        /**
         * Both values default to false, and their flags start unset.
         */
        public static class OAuthButtonConfigImpl implements OAuthButtonConfig {
            private Boolean enabled = false;
            private boolean enabledSet = false;
            private Boolean animated = false;
            private boolean animatedSet = false;

            @Override
            public Boolean getEnabled() {
                return this.enabled;
            }

            @Override
            public boolean isEnabledSet() {
                return this.enabledSet;
            }

            /**
             * A null argument still raises the flag, so getEnabled can then return null.
             */
            public void setEnabled(Boolean enabled) {
                this.enabledSet = true;
                this.enabled = enabled;
            }

            @Override
            public Boolean getAnimated() {
                return this.animated;
            }

            @Override
            public boolean isAnimatedSet() {
                return this.animatedSet;
            }

            public void setAnimated(Boolean animated) {
                this.animatedSet = true;
                this.animated = animated;
            }

            /**
             * Copies the enabled and animated values separately, and only those unset here and set
             * on the other side.
             */
            @Override
            public void mergeFrom(OAuthButtonConfig config) {
                if (!this.enabledSet && config.isEnabledSet()) {
                    this.setEnabled(config.getEnabled());
                }
                if (!this.animatedSet && config.isAnimatedSet()) {
                    this.setAnimated(config.getAnimated());
                }
            }
        }

        /**
         * Every value in this class comes in pairs: a boolean that records an explicit assignment,
         * and the value itself. Any new value must follow the same pairing, and its default must
         * be given in the constructor, so that merges and getters keep working.
         */
        private boolean webviewEventSet;
        private WebviewEvent webviewEvent;
        private boolean messageFromShortcutConfigSet;
        private MessageFromShortcutConfig messageFromShortcutConfig;
        private boolean accountSettingsSet;
        private List<AccountSettings> accountSettings;
        /**
         * This flag pairs with the tags list. The setter that raises it is setLanguages, and the
         * getters that read the pair are getStringList and isStringListSet.
         */
        private boolean featureFlagsSet;
        private List<String> tags;
        private boolean prebidSet;
        private Prebid prebid;
        private boolean featureEnabledSet;
        private Boolean featureEnabled;
        private boolean featureVisibleSet;
        private Boolean featureVisible;
        private boolean cacheTtlSet;
        private Long cacheTtl;
        private boolean syncEnabledSet;
        private Boolean syncEnabled;
        private boolean threadsEnabledSet;
        private Boolean threadsEnabled;
        private boolean loggingEnabledSet;
        private Boolean loggingEnabled;
        private boolean animationsEnabledSet;
        private Boolean animationsEnabled;
        private boolean previewEnabledSet;
        private Boolean previewEnabled;
        private boolean clickerConfigSet;
        private ClickerConfig clickerConfig;
        private boolean darkThemeSet;
        private DarkTheme darkTheme;
        private boolean restoreAuthFlowConfigSet;
        private RestoreAuthFlowConfig restoreAuthFlowConfig;
        private boolean betaEnabledSet;
        private Boolean betaEnabled;
        private boolean stickerPacksSet;
        private List<String> stickerPacks;
        private boolean payFromLetterPlatesPulsarPromosSet;
        private List<PayFromLetterPlatesPulsarPromo> payFromLetterPlatesPulsarPromos;
        private boolean extraStringsSet;
        private List<String> extraStrings;
        private boolean displayModeSet;
        private String displayMode;
        private boolean finesDocumentsUrlSet;
        private String finesDocumentsUrl;
        private boolean mailsListPaymentPlatesSet;
        private MailsListPaymentPlates mailsListPaymentPlates;
        private boolean defaultNameSet;
        private String defaultName;
        /**
         * This flag pairs with categoryMap, and getProperties returns that map. No setter for the
         * pair appears in this class, so the map keeps the instance created in the constructor.
         */
        private boolean categoryMapSet;
        private Map<String, String> categoryMap;
        private boolean optionDefaultOnSet;
        private Boolean optionDefaultOn;
        private boolean extraMapSet;
        private Map<String, String> extraMap;
        private boolean pushCategoryMapListSet;
        private List<PushCategoryMap> pushCategoryMapList;
        private boolean pushTypesSet;
        private List<PushTypes> pushTypes;
        private boolean notificationSmartRepliesSet;
        private NotificationSmartReplies notificationSmartReplies;
        private boolean techStatsSet;
        private TechStats techStats;
        private boolean authFlowSet;
        private AuthFlow authFlow;
        private boolean promoSet;
        private Promo promo;
        private boolean resourcesSet;
        private Resources resources;
        private boolean dynamicStringsSet;
        private List<DynamicStrings> dynamicStrings;
        private boolean stickerPackListSet;
        private List<StickerPack> stickerPackList;
        private boolean autoloadEnabledSet;
        private Boolean autoloadEnabled;
        private boolean prefetchEnabledSet;
        private Boolean prefetchEnabled;
        private boolean badgeEnabledSet;
        private Boolean badgeEnabled;
        private boolean titleTextSet;
        private String titleText;
        private boolean subtitleTextSet;
        private String subtitleText;
        private boolean buttonTextSet;
        private String buttonText;
        private boolean linkTextSet;
        private String linkText;
        private boolean iconUrlSet;
        private String iconUrl;
        private boolean imageUrlSet;
        private String imageUrl;
        private boolean compactModeEnabledSet;
        private Boolean compactModeEnabled;
        private boolean avatarsEnabledSet;
        private Boolean avatarsEnabled;
        private boolean groupingEnabledSet;
        private Boolean groupingEnabled;
        private boolean filtersEnabledSet;
        private Boolean filtersEnabled;
        private boolean remindersEnabledSet;
        private Boolean remindersEnabled;
        private boolean excludePatternSet;
        private String excludePattern;
        private boolean includePatternSet;
        private String includePattern;
        private boolean shortcutsEnabledSet;
        private Boolean shortcutsEnabled;
        private boolean widgetsEnabledSet;
        private Boolean widgetsEnabled;
        private boolean notificationsEnabledSet;
        private Boolean notificationsEnabled;
        private boolean soundEnabledSet;
        private Boolean soundEnabled;
        private boolean linksReplacementRulesSet;
        private List<LinksReplacementRule> linksReplacementRules;
        private boolean appendingQueryParamsRulesSet;
        private List<AppendingQueryParamsRule> appendingQueryParamsRules;
        private boolean mailAppDeepLinksSet;
        private List<MailAppDeepLink> mailAppDeepLinks;
        private boolean swipeEnabledSet;
        private Boolean swipeEnabled;
        private boolean vibrationEnabledSet;
        private Boolean vibrationEnabled;
        private boolean ledEnabledSet;
        private Boolean ledEnabled;
        private boolean hiddenFoldersSet;
        private List<String> hiddenFolders;
        private boolean archiveEnabledSet;
        private Boolean archiveEnabled;
        private boolean snoozeEnabledSet;
        private Boolean snoozeEnabled;
        private boolean pinEnabledSet;
        private Boolean pinEnabled;
        private boolean minVersionSet;
        private Integer minVersion;
        private boolean categoriesSet;
        private List<String> categories;
        private boolean excludedCategoriesSet;
        private List<String> excludedCategories;
        private boolean categoriesEnabledSet;
        private Boolean categoriesEnabled;
        private boolean categoryBadgesEnabledSet;
        private Boolean categoryBadgesEnabled;
        private boolean categoryFilterEnabledSet;
        private Boolean categoryFilterEnabled;
        private boolean categoryTabsEnabledSet;
        private Boolean categoryTabsEnabled;
        private boolean changeCategoryConfigSet;
        private ChangeCategoryConfig changeCategoryConfig;
        private boolean scheduleSendConfigSet;
        private ScheduleSendConfig scheduleSendConfig;
        private boolean appSyncConfigSet;
        private AppSyncConfig appSyncConfig;
        private boolean allowedSendersSet;
        private List<String> allowedSenders;
        private boolean blockedSendersSet;
        private List<String> blockedSenders;
        private boolean smartSortEnabledSet;
        private Boolean smartSortEnabled;
        private boolean quickReplyEnabledSet;
        private Boolean quickReplyEnabled;
        private boolean undoSendEnabledSet;
        private Boolean undoSendEnabled;
        private boolean ratingThresholdSet;
        private String ratingThreshold;
        private boolean ratingEnabledSet;
        private Boolean ratingEnabled;
        private boolean feedbackEnabledSet;
        private Boolean feedbackEnabled;
        private boolean surveyEnabledSet;
        private Boolean surveyEnabled;
        private boolean trackingModeSet;
        private String trackingMode;
        private boolean trackingIdSet;
        private String trackingId;
        private boolean portalEnabledSet;
        private Boolean portalEnabled;
        private boolean appWallEnabledSet;
        private Boolean appWallEnabled;
        private boolean maxItemsSet;
        private Integer maxItems;
        private boolean timeoutSecondsSet;
        private Integer timeoutSeconds;
        private boolean appWallBadgeEnabledSet;
        private Boolean appWallBadgeEnabled;
        private boolean appWallPromoEnabledSet;
        private Boolean appWallPromoEnabled;
        private boolean appWallSearchEnabledSet;
        private Boolean appWallSearchEnabled;
        private boolean appWallSectionsSet;
        private List<AppWallSectionInfo> appWallSections;
        private boolean licenseAgreementSet;
        private LicenseAgreement licenseAgreement;
        private boolean updateIntervalMsSet;
        private Integer updateIntervalMs;
        private boolean maxAttachmentSizeKbSet;
        private Integer maxAttachmentSizeKb;
        private boolean retentionSecondsSet;
        private Long retentionSeconds;
        private boolean shortDelayMsSet;
        private Integer shortDelayMs;
        private boolean mediumDelayMsSet;
        private Integer mediumDelayMs;
        private boolean longDelayMsSet;
        private Integer longDelayMs;
        private boolean initialDelayMsSet;
        private Integer initialDelayMs;
        private boolean disableModeSet;
        private String disableMode;
        private boolean disabledFeaturesSet;
        private List<String> disabledFeatures;
        private boolean ampConfigSet;
        private AmpConfig ampConfig;
        private boolean offlineEnabledSet;
        private Boolean offlineEnabled;
        private boolean encryptionEnabledSet;
        private Boolean encryptionEnabled;
        private boolean twoStepEnabledSet;
        private Boolean twoStepEnabled;
        private boolean supportedDomainsSet;
        private List<String> supportedDomains;
        private boolean externalAuthEnabledSet;
        private Boolean externalAuthEnabled;
        private boolean trustedDomainsSet;
        private List<String> trustedDomains;
        private boolean italianDomainsSet;
        private List<String> italianDomains;
        private boolean distributorAnchoresSet;
        private List<DistributorAnchores> distributorAnchores;
        private boolean oauthButtonConfigSet;
        private OAuthButtonConfig oauthButtonConfig;
        private boolean metaThreadConfigSet;
        private MetaThreadConfig metaThreadConfig;
        private boolean massOperationsSet;
        private MassOperations massOperations;
        private boolean massOperationsAnyFolderSet;
        private MassOperationsAnyFolder massOperationsAnyFolder;
        private boolean massOperationsSearchSet;
        private MassOperationsSearch massOperationsSearch;
        private boolean selectAllEnabledSet;
        private Boolean selectAllEnabled;
        private boolean markAllReadEnabledSet;
        private Boolean markAllReadEnabled;
        private boolean deleteAllEnabledSet;
        private Boolean deleteAllEnabled;
        private boolean editModeTutorialSet;
        private EditModeTutorial editModeTutorial;
        private boolean tutorialTextSet;
        private String tutorialText;
        private boolean tutorialEnabledSet;
        private Boolean tutorialEnabled;
        private boolean hintsEnabledSet;
        private Boolean hintsEnabled;
        private boolean fallbackTextSet;
        private String fallbackText;
        private boolean highlightsSet;
        private Highlights highlights;
        private boolean barActionsSet;
        private BarActions barActions;
        private boolean quickActionsTutorialSet;
        private QuickActionsTutorial quickActionsTutorial;
        private boolean quickActionsSet;
        private List<String> quickActions;
        private boolean quickActionsEnabledSet;
        private Boolean quickActionsEnabled;
        private boolean pageSizeSet;
        private Integer pageSize;
        private boolean pageLimitSet;
        private Integer pageLimit;
        private boolean retryCountSet;
        private Integer retryCount;
        private boolean backgroundSyncEnabledSet;
        private Boolean backgroundSyncEnabled;
        private boolean cacheTtlSecondsSet;
        private Integer cacheTtlSeconds;
        private boolean notificationFilterPromoSet;
        private NotificationFilterPromo notificationFilterPromo;
        private boolean notificationFilterEnabledSet;
        private Boolean notificationFilterEnabled;
        private boolean importantLetterReminderSet;
        private ImportantLetterReminder importantLetterReminder;
        private boolean menuItemPromoSet;
        private MenuItemPromo menuItemPromo;
        private boolean promoFeatureConfigsSet;
        private List<PromoFeatureConfig> promoFeatureConfigs;
        private boolean installedPackagesSet;
        private List<InstalledPackages> installedPackages;
        private boolean bonusOfflineSet;
        private BonusOffline bonusOffline;
        private boolean senderKarmaSettingsSet;
        private SenderKarmaSettings senderKarmaSettings;
        private boolean appUpdateSet;
        private AppUpdate appUpdate;
        private boolean inAppUpdateEnabledSet;
        private Boolean inAppUpdateEnabled;
        private boolean taxiV2sSet;
        private List<TaxiV2> taxiV2s;
        private boolean taxiEnabledSet;
        private Boolean taxiEnabled;
        private boolean welcomeLoginScreenSet;
        private WelcomeLoginScreen welcomeLoginScreen;
        private boolean welcomeScreenEnabledSet;
        private Boolean welcomeScreenEnabled;
        private boolean leelooDesignSet;
        private LeelooDesign leelooDesign;
        private boolean leelooEnabledSet;
        private Boolean leelooEnabled;
        private boolean leelooAnimationsEnabledSet;
        private Boolean leelooAnimationsEnabled;
        private boolean leelooCompactEnabledSet;
        private Boolean leelooCompactEnabled;
        private boolean emailToMyselfSuggestionsSet;
        private EmailToMyselfSuggestions emailToMyselfSuggestions;
        private boolean newEmailPopupEnabledSet;
        private Boolean newEmailPopupEnabled;
        private boolean newEmailPopupSet;
        private NewEmailPopup newEmailPopup;

        /**
         * Gives every value a default and leaves every flag false. Nested objects are created
         * fresh for each ConfigImpl, so two instances never share a nested default.
         */
        public ConfigImpl() {
            this.webviewEventSet = false;
            this.webviewEvent = new WebviewEventImpl();
            this.messageFromShortcutConfigSet = false;
            this.messageFromShortcutConfig = new MessageFromShortcutConfigImpl();
            this.accountSettingsSet = false;
            // Collections.emptyList() cannot be modified. Callers who want to add entries must
            // supply their own list through the setter.
            this.accountSettings = Collections.emptyList();
            this.featureFlagsSet = false;
            this.tags = Collections.emptyList();
            this.prebidSet = false;
            this.prebid = new PrebidImpl();
            this.featureEnabledSet = false;
            // Boolean defaults are boxed values, and getters return them until a setter stores a
            // value, which may be null.
            this.featureEnabled = false;
            this.featureVisibleSet = false;
            this.featureVisible = false;
            this.cacheTtlSet = false;
            // This default is stored as a Long, so the literal needs the L suffix to match the
            // field type.
            this.cacheTtl = 0L;
            this.syncEnabledSet = false;
            this.syncEnabled = false;
            this.threadsEnabledSet = false;
            this.threadsEnabled = false;
            this.loggingEnabledSet = false;
            this.loggingEnabled = false;
            this.animationsEnabledSet = false;
            // Unlike most switches here, this one defaults to true.
            this.animationsEnabled = true;
            this.previewEnabledSet = false;
            this.previewEnabled = true;
            this.clickerConfigSet = false;
            this.clickerConfig = new ClickerConfigImpl();
            this.darkThemeSet = false;
            this.darkTheme = new DarkThemeImpl();
            this.restoreAuthFlowConfigSet = false;
            this.restoreAuthFlowConfig = new RestoreAuthFlowConfigImpl();
            this.betaEnabledSet = false;
            this.betaEnabled = false;
            this.stickerPacksSet = false;
            this.stickerPacks = Collections.emptyList();
            this.payFromLetterPlatesPulsarPromosSet = false;
            this.payFromLetterPlatesPulsarPromos = Collections.emptyList();
            this.extraStringsSet = false;
            this.extraStrings = Collections.emptyList();
            this.displayModeSet = false;
            // This is a string default, returned until setDisplayMode is called.
            this.displayMode = "extended";
            this.finesDocumentsUrlSet = false;
            this.finesDocumentsUrl = "https://portal.example/fines/documents?openStatus=1";
            this.mailsListPaymentPlatesSet = false;
            this.mailsListPaymentPlates = new MailsListPaymentPlatesImpl();
            this.defaultNameSet = false;
            this.defaultName = "withoutname";
            this.categoryMapSet = false;
            // Mutable HashMap defaults, unlike the list defaults above. Entries added through a
            // getter change this instance directly.
            this.categoryMap = new HashMap<>();
            this.optionDefaultOnSet = false;
            this.optionDefaultOn = true;
            this.extraMapSet = false;
            this.extraMap = new HashMap<>();
            this.pushCategoryMapListSet = false;
            this.pushCategoryMapList = Collections.emptyList();
            this.pushTypesSet = false;
            this.pushTypes = Collections.emptyList();
            this.notificationSmartRepliesSet = false;
            this.notificationSmartReplies = new NotificationSmartRepliesImpl();
            this.techStatsSet = false;
            this.techStats = new TechStatsImpl();
            this.authFlowSet = false;
            this.authFlow = new AuthFlowImpl();
            this.promoSet = false;
            this.promo = new PromoImpl();
            this.resourcesSet = false;
            this.resources = new ResourcesImpl();
            this.dynamicStringsSet = false;
            this.dynamicStrings = Collections.emptyList();
            this.stickerPackListSet = false;
            this.stickerPackList = Collections.emptyList();
            this.autoloadEnabledSet = false;
            this.autoloadEnabled = false;
            this.prefetchEnabledSet = false;
            this.prefetchEnabled = false;
            this.badgeEnabledSet = false;
            this.badgeEnabled = true;
            this.titleTextSet = false;
            this.titleText = "";
            this.subtitleTextSet = false;
            this.subtitleText = "";
            this.buttonTextSet = false;
            this.buttonText = "";
            this.linkTextSet = false;
            this.linkText = "";
            this.iconUrlSet = false;
            this.iconUrl = "";
            this.imageUrlSet = false;
            this.imageUrl = "";
            this.compactModeEnabledSet = false;
            this.compactModeEnabled = false;
            this.avatarsEnabledSet = false;
            this.avatarsEnabled = true;
            this.groupingEnabledSet = false;
            this.groupingEnabled = false;
            this.filtersEnabledSet = false;
            this.filtersEnabled = false;
            this.remindersEnabledSet = false;
            this.remindersEnabled = false;
            this.excludePatternSet = false;
            this.excludePattern = "";
            this.includePatternSet = false;
            // This default pattern matches any input, while the exclude pattern above defaults to
            // the empty string.
            this.includePattern = ".*";
            this.shortcutsEnabledSet = false;
            this.shortcutsEnabled = false;
            this.widgetsEnabledSet = false;
            this.widgetsEnabled = false;
            this.notificationsEnabledSet = false;
            this.notificationsEnabled = true;
            this.soundEnabledSet = false;
            this.soundEnabled = true;
            this.linksReplacementRulesSet = false;
            this.linksReplacementRules = Collections.emptyList();
            this.appendingQueryParamsRulesSet = false;
            this.appendingQueryParamsRules = Collections.emptyList();
            this.mailAppDeepLinksSet = false;
            this.mailAppDeepLinks = Collections.emptyList();
            this.swipeEnabledSet = false;
            this.swipeEnabled = true;
            this.vibrationEnabledSet = false;
            this.vibrationEnabled = true;
            this.ledEnabledSet = false;
            this.ledEnabled = true;
            this.hiddenFoldersSet = false;
            this.hiddenFolders = Collections.emptyList();
            this.archiveEnabledSet = false;
            this.archiveEnabled = false;
            this.snoozeEnabledSet = false;
            this.snoozeEnabled = false;
            this.pinEnabledSet = false;
            this.pinEnabled = false;
            this.minVersionSet = false;
            this.minVersion = 0;
            this.categoriesSet = false;
            // Arrays.asList gives a fixed-size list. Elements can be replaced, but adding or
            // removing throws UnsupportedOperationException.
            this.categories = Arrays.asList("order", "finance", "registration", "travel", "event", "fees");
            this.excludedCategoriesSet = false;
            this.excludedCategories = Collections.emptyList();
            this.categoriesEnabledSet = false;
            this.categoriesEnabled = false;
            this.categoryBadgesEnabledSet = false;
            this.categoryBadgesEnabled = false;
            this.categoryFilterEnabledSet = false;
            this.categoryFilterEnabled = false;
            this.categoryTabsEnabledSet = false;
            this.categoryTabsEnabled = false;
            this.changeCategoryConfigSet = false;
            this.changeCategoryConfig = new ChangeCategoryConfigImpl();
            this.scheduleSendConfigSet = false;
            this.scheduleSendConfig = new ScheduleSendConfigImpl();
            this.appSyncConfigSet = false;
            this.appSyncConfig = new AppSyncConfigImpl();
            this.allowedSendersSet = false;
            this.allowedSenders = Collections.emptyList();
            this.blockedSendersSet = false;
            this.blockedSenders = Collections.emptyList();
            this.smartSortEnabledSet = false;
            this.smartSortEnabled = false;
            this.quickReplyEnabledSet = false;
            this.quickReplyEnabled = false;
            this.undoSendEnabledSet = false;
            this.undoSendEnabled = false;
            this.ratingThresholdSet = false;
            // The threshold is kept as a string, not a number. Code that reads it has to parse it.
            this.ratingThreshold = "5";
            this.ratingEnabledSet = false;
            this.ratingEnabled = false;
            this.feedbackEnabledSet = false;
            this.feedbackEnabled = false;
            this.surveyEnabledSet = false;
            this.surveyEnabled = false;
            this.trackingModeSet = false;
            this.trackingMode = "off";
            this.trackingIdSet = false;
            this.trackingId = "";
            this.portalEnabledSet = false;
            this.portalEnabled = false;
            this.appWallEnabledSet = false;
            this.appWallEnabled = false;
            this.maxItemsSet = false;
            // The default limit is 100 items, with 45 as the default timeout in seconds.
            this.maxItems = 100;
            this.timeoutSecondsSet = false;
            this.timeoutSeconds = 45;
            this.appWallBadgeEnabledSet = false;
            this.appWallBadgeEnabled = false;
            this.appWallPromoEnabledSet = false;
            this.appWallPromoEnabled = false;
            this.appWallSearchEnabledSet = false;
            this.appWallSearchEnabled = false;
            this.appWallSectionsSet = false;
            this.appWallSections = Collections.emptyList();
            this.licenseAgreementSet = false;
            this.licenseAgreement = new LicenseAgreementImpl();
            this.updateIntervalMsSet = false;
            // The default interval is 86400000 ms, which is 24 × 60 × 60 × 1000, or one day.
            this.updateIntervalMs = 86400000;
            this.maxAttachmentSizeKbSet = false;
            // The default is 30720 KB, which is 30 × 1024 KB, or 30 MB.
            this.maxAttachmentSizeKb = 30720;
            this.retentionSecondsSet = false;
            // The default is 864000 seconds, which is 10 × 86400, or ten days. The value is a
            // Long, so it needs the L suffix.
            this.retentionSeconds = 864000L;
            this.shortDelayMsSet = false;
            // These are three delay defaults in increasing order: 150, 550 and 2000 ms. The
            // initial delay below defaults to 0.
            this.shortDelayMs = 150;
            this.mediumDelayMsSet = false;
            this.mediumDelayMs = 550;
            this.longDelayMsSet = false;
            this.longDelayMs = 2000;
            this.initialDelayMsSet = false;
            this.initialDelayMs = 0;
            this.disableModeSet = false;
            this.disableMode = "can_disable";
            this.disabledFeaturesSet = false;
            this.disabledFeatures = Collections.emptyList();
            this.ampConfigSet = false;
            this.ampConfig = new AmpConfigImpl();
            this.offlineEnabledSet = false;
            this.offlineEnabled = false;
            this.encryptionEnabledSet = false;
            this.encryptionEnabled = false;
            this.twoStepEnabledSet = false;
            this.twoStepEnabled = false;
            this.supportedDomainsSet = false;
            this.supportedDomains = Collections.emptyList();
            this.externalAuthEnabledSet = false;
            this.externalAuthEnabled = false;
            this.trustedDomainsSet = false;
            // Both domain lists are fixed-size lists from Arrays.asList, so their sizes cannot
            // change through the getters.
            this.trustedDomains = Arrays.asList("virgilio.it");
            this.italianDomainsSet = false;
            this.italianDomains = Arrays.asList("libero.it", "iol.it", "blu.it", "giallo.it", "inwind.it");
            this.distributorAnchoresSet = false;
            this.distributorAnchores = Collections.emptyList();
            this.oauthButtonConfigSet = false;
            this.oauthButtonConfig = new OAuthButtonConfigImpl();
            this.metaThreadConfigSet = false;
            this.metaThreadConfig = new MetaThreadConfigImpl();
            this.massOperationsSet = false;
            this.massOperations = new MassOperationsImpl();
            this.massOperationsAnyFolderSet = false;
            this.massOperationsAnyFolder = new MassOperationsAnyFolderImpl();
            this.massOperationsSearchSet = false;
            this.massOperationsSearch = new MassOperationsSearchImpl();
            this.selectAllEnabledSet = false;
            this.selectAllEnabled = false;
            this.markAllReadEnabledSet = false;
            this.markAllReadEnabled = false;
            this.deleteAllEnabledSet = false;
            this.deleteAllEnabled = false;
            this.editModeTutorialSet = false;
            this.editModeTutorial = new EditModeTutorialImpl();
            this.tutorialTextSet = false;
            this.tutorialText = "";
            this.tutorialEnabledSet = false;
            this.tutorialEnabled = false;
            this.hintsEnabledSet = false;
            this.hintsEnabled = false;
            this.fallbackTextSet = false;
            this.fallbackText = "nothing";
            this.highlightsSet = false;
            this.highlights = new HighlightsImpl();
            this.barActionsSet = false;
            this.barActions = new BarActionsImpl();
            this.quickActionsTutorialSet = false;
            this.quickActionsTutorial = new QuickActionsTutorialImpl();
            this.quickActionsSet = false;
            this.quickActions = Collections.emptyList();
            this.quickActionsEnabledSet = false;
            this.quickActionsEnabled = false;
            this.pageSizeSet = false;
            // The default page size is 50, the page limit 100 and the retry count 2. The cache
            // lifetime defaults to 3600 seconds, which is one hour.
            this.pageSize = 50;
            this.pageLimitSet = false;
            this.pageLimit = 100;
            this.retryCountSet = false;
            this.retryCount = 2;
            this.backgroundSyncEnabledSet = false;
            this.backgroundSyncEnabled = false;
            this.cacheTtlSecondsSet = false;
            this.cacheTtlSeconds = 3600;
            this.notificationFilterPromoSet = false;
            this.notificationFilterPromo = new NotificationFilterPromoImpl();
            this.notificationFilterEnabledSet = false;
            this.notificationFilterEnabled = true;
            this.importantLetterReminderSet = false;
            this.importantLetterReminder = new ImportantLetterReminderImpl();
            this.menuItemPromoSet = false;
            this.menuItemPromo = new MenuItemPromoImpl();
            this.promoFeatureConfigsSet = false;
            this.promoFeatureConfigs = Collections.emptyList();
            this.installedPackagesSet = false;
            this.installedPackages = Collections.emptyList();
            this.bonusOfflineSet = false;
            this.bonusOffline = new BonusOfflineImpl();
            this.senderKarmaSettingsSet = false;
            this.senderKarmaSettings = new SenderKarmaSettingsImpl();
            this.appUpdateSet = false;
            this.appUpdate = new AppUpdateImpl();
            this.inAppUpdateEnabledSet = false;
            this.inAppUpdateEnabled = false;
            this.taxiV2sSet = false;
            this.taxiV2s = Collections.emptyList();
            this.taxiEnabledSet = false;
            this.taxiEnabled = false;
            this.welcomeLoginScreenSet = false;
            this.welcomeLoginScreen = new WelcomeLoginScreenImpl();
            this.welcomeScreenEnabledSet = false;
            this.welcomeScreenEnabled = false;
            this.leelooDesignSet = false;
            this.leelooDesign = new LeelooDesignImpl();
            this.leelooEnabledSet = false;
            this.leelooEnabled = false;
            this.leelooAnimationsEnabledSet = false;
            this.leelooAnimationsEnabled = true;
            this.leelooCompactEnabledSet = false;
            this.leelooCompactEnabled = false;
            this.emailToMyselfSuggestionsSet = false;
            this.emailToMyselfSuggestions = new EmailToMyselfSuggestionsImpl();
            this.newEmailPopupEnabledSet = false;
            this.newEmailPopupEnabled = true;
            this.newEmailPopupSet = false;
            this.newEmailPopup = new NewEmailPopupImpl();
        }

        /**
         * Returns the default WebviewEventImpl until setWebviewEvent replaces it.
         */
        @Override
        public WebviewEvent getWebviewEvent() {
            return this.webviewEvent;
        }

        @Override
        public boolean isWebviewEventSet() {
            return this.webviewEventSet;
        }

        /**
         * As with every setter in this class, the flag is raised before the value is stored, and a
         * null value still counts as set.
         */
        public void setWebviewEvent(WebviewEvent webviewEvent) {
            this.webviewEventSet = true;
            this.webviewEvent = webviewEvent;
        }

        @Override
        public MessageFromShortcutConfig getMessageFromShortcut() {
            return this.messageFromShortcutConfig;
        }

        @Override
        public boolean isMessageFromShortcutSet() {
            return this.messageFromShortcutConfigSet;
        }

        public void setMessageFromShortcut(MessageFromShortcutConfig messageFromShortcut) {
            this.messageFromShortcutConfigSet = true;
            this.messageFromShortcutConfig = messageFromShortcut;
        }

        @Override
        public List<AccountSettings> getAccountSettings() {
            return this.accountSettings;
        }

        @Override
        public boolean isAccountSettingsSet() {
            return this.accountSettingsSet;
        }

        /**
         * The list is stored as given. Later changes to the caller's list show up here, and null
         * is kept as null.
         */
        public void setAccountSettings(List<AccountSettings> accountSettings) {
            this.accountSettingsSet = true;
            this.accountSettings = accountSettings;
        }

        /**
         * Reads the list that setLanguages writes.
         */
        @Override
        public List<String> getStringList() {
            return this.tags;
        }

        /**
         * Reports the flag raised by setLanguages.
         */
        @Override
        public boolean isStringListSet() {
            return this.featureFlagsSet;
        }

        /**
         * Writes the pair read by getStringList and isStringListSet.
         */
        public void setLanguages(List<String> languages) {
            this.featureFlagsSet = true;
            this.tags = languages;
        }

        @Override
        public Prebid getPrebid() {
            return this.prebid;
        }

        @Override
        public boolean isPrebidSet() {
            return this.prebidSet;
        }

        public void setPrebid(Prebid prebid) {
            this.prebidSet = true;
            this.prebid = prebid;
        }

        @Override
        public Boolean getFeatureEnabled() {
            return this.featureEnabled;
        }

        @Override
        public boolean isFeatureEnabledSet() {
            return this.featureEnabledSet;
        }

        public void setFeatureEnabled(Boolean featureEnabled) {
            this.featureEnabledSet = true;
            this.featureEnabled = featureEnabled;
        }

        @Override
        public Boolean getFeatureVisible() {
            return this.featureVisible;
        }

        @Override
        public boolean isFeatureVisibleSet() {
            return this.featureVisibleSet;
        }

        public void setFeatureVisible(Boolean featureVisible) {
            this.featureVisibleSet = true;
            this.featureVisible = featureVisible;
        }

        @Override
        public Long getCacheTtl() {
            return this.cacheTtl;
        }

        @Override
        public boolean isCacheTtlSet() {
            return this.cacheTtlSet;
        }

        /**
         * A boxed Long is stored, so a null argument replaces the 0L default with null.
         */
        public void setCacheTtl(Long cacheTtl) {
            this.cacheTtlSet = true;
            this.cacheTtl = cacheTtl;
        }

        @Override
        public Boolean getSyncEnabled() {
            return this.syncEnabled;
        }

        @Override
        public boolean isSyncEnabledSet() {
            return this.syncEnabledSet;
        }

        public void setSyncEnabled(Boolean syncEnabled) {
            this.syncEnabledSet = true;
            this.syncEnabled = syncEnabled;
        }

        @Override
        public Boolean getThreadsEnabled() {
            return this.threadsEnabled;
        }

        @Override
        public boolean isThreadsEnabledSet() {
            return this.threadsEnabledSet;
        }

        public void setThreadsEnabled(Boolean threadsEnabled) {
            this.threadsEnabledSet = true;
            this.threadsEnabled = threadsEnabled;
        }

        @Override
        public Boolean getLoggingEnabled() {
            return this.loggingEnabled;
        }

        @Override
        public boolean isLoggingEnabledSet() {
            return this.loggingEnabledSet;
        }

        public void setLoggingEnabled(Boolean loggingEnabled) {
            this.loggingEnabledSet = true;
            this.loggingEnabled = loggingEnabled;
        }

        @Override
        public Boolean getAnimationsEnabled() {
            return this.animationsEnabled;
        }

        @Override
        public boolean isAnimationsEnabledSet() {
            return this.animationsEnabledSet;
        }

        /**
         * After this call, a later merge cannot bring back the default of true or supply another
         * value.
         */
        public void setAnimationsEnabled(Boolean animationsEnabled) {
            this.animationsEnabledSet = true;
            this.animationsEnabled = animationsEnabled;
        }

        @Override
        public Boolean getPreviewEnabled() {
            return this.previewEnabled;
        }

        @Override
        public boolean isPreviewEnabledSet() {
            return this.previewEnabledSet;
        }

        public void setPreviewEnabled(Boolean previewEnabled) {
            this.previewEnabledSet = true;
            this.previewEnabled = previewEnabled;
        }

        @Override
        public ClickerConfig getClickerConfig() {
            return this.clickerConfig;
        }

        @Override
        public boolean isClickerConfigSet() {
            return this.clickerConfigSet;
        }

        public void setClickerConfig(ClickerConfig clickerConfig) {
            this.clickerConfigSet = true;
            this.clickerConfig = clickerConfig;
        }

        @Override
        public DarkTheme getDarkTheme() {
            return this.darkTheme;
        }

        @Override
        public boolean isDarkThemeSet() {
            return this.darkThemeSet;
        }

        public void setDarkTheme(DarkTheme darkTheme) {
            this.darkThemeSet = true;
            this.darkTheme = darkTheme;
        }

        @Override
        public RestoreAuthFlowConfig getRestoreAuthFlowConfig() {
            return this.restoreAuthFlowConfig;
        }

        @Override
        public boolean isRestoreAuthFlowConfigSet() {
            return this.restoreAuthFlowConfigSet;
        }

        public void setRestoreAuthFlowConfig(RestoreAuthFlowConfig restoreAuthFlowConfig) {
            this.restoreAuthFlowConfigSet = true;
            this.restoreAuthFlowConfig = restoreAuthFlowConfig;
        }

        @Override
        public Boolean getBetaEnabled() {
            return this.betaEnabled;
        }

        @Override
        public boolean isBetaEnabledSet() {
            return this.betaEnabledSet;
        }

        public void setBetaEnabled(Boolean betaEnabled) {
            this.betaEnabledSet = true;
            this.betaEnabled = betaEnabled;
        }

        @Override
        public List<String> getStickerPacks() {
            return this.stickerPacks;
        }

        @Override
        public boolean isStickerPacksSet() {
            return this.stickerPacksSet;
        }

        public void setStickerPacks(List<String> stickerPacks) {
            this.stickerPacksSet = true;
            this.stickerPacks = stickerPacks;
        }

        @Override
        public List<PayFromLetterPlatesPulsarPromo> getPayFromLetterPlatesPulsarPromos() {
            return this.payFromLetterPlatesPulsarPromos;
        }

        @Override
        public boolean isPayFromLetterPlatesPulsarPromosSet() {
            return this.payFromLetterPlatesPulsarPromosSet;
        }

        public void setPayFromLetterPlatesPulsarPromos(List<PayFromLetterPlatesPulsarPromo> payFromLetterPlatesPulsarPromos) {
            this.payFromLetterPlatesPulsarPromosSet = true;
            this.payFromLetterPlatesPulsarPromos = payFromLetterPlatesPulsarPromos;
        }

        @Override
        public List<String> getExtraStrings() {
            return this.extraStrings;
        }

        @Override
        public boolean isExtraStringsSet() {
            return this.extraStringsSet;
        }

        public void setExtraStrings(List<String> extraStrings) {
            this.extraStringsSet = true;
            this.extraStrings = extraStrings;
        }

        @Override
        public String getDisplayMode() {
            return this.displayMode;
        }

        @Override
        public boolean isDisplayModeSet() {
            return this.displayModeSet;
        }

        /**
         * The string is stored unchecked, so any text, including null, replaces the "extended"
         * default.
         */
        public void setDisplayMode(String displayMode) {
            this.displayModeSet = true;
            this.displayMode = displayMode;
        }

        @Override
        public String getFinesDocumentsUrl() {
            return this.finesDocumentsUrl;
        }

        @Override
        public boolean isFinesDocumentsUrlSet() {
            return this.finesDocumentsUrlSet;
        }

        /**
         * The URL is stored as given, without any check on its form.
         */
        public void setFinesDocumentsUrl(String finesDocumentsUrl) {
            this.finesDocumentsUrlSet = true;
            this.finesDocumentsUrl = finesDocumentsUrl;
        }

        @Override
        public MailsListPaymentPlates getMailsListPaymentPlates() {
            return this.mailsListPaymentPlates;
        }

        @Override
        public boolean isMailsListPaymentPlatesSet() {
            return this.mailsListPaymentPlatesSet;
        }

        public void setMailsListPaymentPlates(MailsListPaymentPlates mailsListPaymentPlates) {
            this.mailsListPaymentPlatesSet = true;
            this.mailsListPaymentPlates = mailsListPaymentPlates;
        }

        @Override
        public String getDefaultName() {
            return this.defaultName;
        }

        @Override
        public boolean isDefaultNameSet() {
            return this.defaultNameSet;
        }

        /**
         * Replaces the "withoutname" default. The empty string is also accepted as a set value.
         */
        public void setDefaultName(String defaultName) {
            this.defaultNameSet = true;
            this.defaultName = defaultName;
        }

        /**
         * Returns categoryMap, the same HashMap instance each time. Changes made through it are
         * visible to every holder of this ConfigImpl, while the set flag stays false.
         */
        @Override
        public Map<String, String> getProperties() {
            return this.categoryMap;
        }

    }
}
