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

    /**
     * Declared on the outer class, not on ConfigImpl, so it belongs to each DTOConfigurationImpl
     * instance.
     */
    private String serverUrl;
    private boolean titleSet;
    private String deviceId;
    private Map<String, String> extraParams;
    private String locale;
    private Config config;
    private boolean configChanged;
    private boolean extraParamsSet;
    private boolean regionSet;
    /**
     * Like the Set flags in ConfigImpl, this starts false.
     */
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
        this.config.merge(other.getConfig());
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
            public boolean hasEnabled() {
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
            public Boolean getAutoSuggest() {
                return this.showBadge;
            }

            @Override
            public boolean hasAutoSuggest() {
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
            public void merge(EmailToMyselfSuggestions suggestions) {
                if (!this.enabledSet && suggestions.hasEnabled()) {
                    this.setEnabled(suggestions.getEnabled());
                }
                if (!this.showBadgeSet && suggestions.hasAutoSuggest()) {
                    this.setShowBadge(suggestions.getAutoSuggest());
                }
            }
        }

        public static class SenderKarmaSettingsImpl implements SenderKarmaSettings {
            /**
             * Defaults of 30 and 3 are kept until setters or merge assign values.
             */
            private Integer karmaWindowDays = 30;
            private boolean karmaWindowDaysSet = false;
            private Integer karmaThreshold = 3;
            private boolean karmaThresholdSet = false;

            @Override
            public Integer getThreshold() { return karmaWindowDays; }
            @Override
            public boolean hasThreshold() { return karmaWindowDaysSet; }
            public void setKarmaWindowDays(Integer v) { karmaWindowDaysSet = true; this.karmaWindowDays = v; }

            @Override
            public Integer getWeight() { return karmaThreshold; }
            @Override
            public boolean hasWeight() { return karmaThresholdSet; }
            public void setKarmaThreshold(Integer v) { karmaThresholdSet = true; this.karmaThreshold = v; }

            @Override
            public void merge(SenderKarmaSettings other) {
                if (!karmaWindowDaysSet && other.hasThreshold()) {
                    setKarmaWindowDays(other.getThreshold());
                }
                if (!karmaThresholdSet && other.hasWeight()) {
                    setKarmaThreshold(other.getWeight());
                }
            }
        }

        public static class MenuItemPromoImpl implements MenuItemPromo {
            private String text = "";
            private boolean textSet = false;
            /**
             * The badge defaults to "none" rather than an empty string, while text defaults to "".
             */
            private String badge = "none";
            private boolean badgeSet = false;

            @Override
            public String getTitle() { return text; }
            @Override
            public boolean hasTitle() { return textSet; }
            public void setText(String v) { textSet = true; this.text = v; }

            @Override
            public String getUrl() { return badge; }
            @Override
            public boolean hasUrl() { return badgeSet; }
            public void setBadge(String v) { badgeSet = true; this.badge = v; }

            @Override
            public void merge(MenuItemPromo other) {
                if (!textSet && other.hasTitle()) {
                    setText(other.getTitle());
                }
                if (!badgeSet && other.hasUrl()) {
                    setBadge(other.getUrl());
                }
            }
        }

        /**
         * Both values start false. The button is neither visible nor enabled unless some merged
         * config sets the value explicitly.
         */
        public static class OAuthButtonConfigImpl implements OAuthButtonConfig {
            private Boolean visible = false;
            private boolean visibleSet;
            private Boolean enabled = false;
            private boolean enabledSet;

            @Override
            public Boolean getVisible() {
                return visible;
            }

            @Override
            public boolean hasVisible() {
                return visibleSet;
            }

            public void setVisible(Boolean value) {
                visibleSet = true;
                this.visible = value;
            }

            @Override
            public Boolean getEnabled() {
                return enabled;
            }

            @Override
            public boolean hasEnabled() {
                return enabledSet;
            }

            public void setEnabled(Boolean value) {
                enabledSet = true;
                this.enabled = value;
            }


            @Override
            public void merge(OAuthButtonConfig defaultConfig) {
                if (!visibleSet && defaultConfig.hasVisible())
                    setVisible(defaultConfig.getVisible());
                if (!enabledSet && defaultConfig.hasEnabled())
                    setEnabled(defaultConfig.getEnabled());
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
         * getters that read the pair are getGroupIds and hasGroupIds.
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
         * This flag pairs with categoryMap, and getExperiments returns that map. No setter for the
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
        public boolean hasWebviewEvent() {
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
        public MessageFromShortcutConfig getMessageFromShortcutConfig() {
            return this.messageFromShortcutConfig;
        }

        @Override
        public boolean hasMessageFromShortcutConfig() {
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
        public boolean hasAccountSettings() {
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
        public List<String> getGroupIds() {
            return this.tags;
        }

        /**
         * Reports the flag raised by setLanguages.
         */
        @Override
        public boolean hasGroupIds() {
            return this.featureFlagsSet;
        }

        /**
         * Writes the pair read by getGroupIds and hasGroupIds.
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
        public boolean hasPrebid() {
            return this.prebidSet;
        }

        public void setPrebid(Prebid prebid) {
            this.prebidSet = true;
            this.prebid = prebid;
        }

        @Override
        public Boolean getVersionGateEnabled() {
            return this.featureEnabled;
        }

        @Override
        public boolean hasVersionGateEnabled() {
            return this.featureEnabledSet;
        }

        public void setFeatureEnabled(Boolean featureEnabled) {
            this.featureEnabledSet = true;
            this.featureEnabled = featureEnabled;
        }

        @Override
        public Boolean getRemoteLogEnabled() {
            return this.featureVisible;
        }

        @Override
        public boolean hasRemoteLogEnabled() {
            return this.featureVisibleSet;
        }

        public void setFeatureVisible(Boolean featureVisible) {
            this.featureVisibleSet = true;
            this.featureVisible = featureVisible;
        }

        @Override
        public Long getSessionTimeoutMillis() {
            return this.cacheTtl;
        }

        @Override
        public boolean hasSessionTimeoutMillis() {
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
        public Boolean getKeepAliveEnabled() {
            return this.syncEnabled;
        }

        @Override
        public boolean hasKeepAliveEnabled() {
            return this.syncEnabledSet;
        }

        public void setSyncEnabled(Boolean syncEnabled) {
            this.syncEnabledSet = true;
            this.syncEnabled = syncEnabled;
        }

        @Override
        public Boolean getSyncOnWifiOnly() {
            return this.threadsEnabled;
        }

        @Override
        public boolean hasSyncOnWifiOnly() {
            return this.threadsEnabledSet;
        }

        public void setThreadsEnabled(Boolean threadsEnabled) {
            this.threadsEnabledSet = true;
            this.threadsEnabled = threadsEnabled;
        }

        @Override
        public Boolean getDebugMenuEnabled() {
            return this.loggingEnabled;
        }

        @Override
        public boolean hasDebugMenuEnabled() {
            return this.loggingEnabledSet;
        }

        public void setLoggingEnabled(Boolean loggingEnabled) {
            this.loggingEnabledSet = true;
            this.loggingEnabled = loggingEnabled;
        }

        @Override
        public Boolean getBetaOptInEnabled() {
            return this.animationsEnabled;
        }

        @Override
        public boolean hasBetaOptInEnabled() {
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
        public Boolean getTelemetryEnabled() {
            return this.previewEnabled;
        }

        @Override
        public boolean hasTelemetryEnabled() {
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
        public boolean hasClickerConfig() {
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
        public boolean hasDarkTheme() {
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
        public boolean hasRestoreAuthFlowConfig() {
            return this.restoreAuthFlowConfigSet;
        }

        public void setRestoreAuthFlowConfig(RestoreAuthFlowConfig restoreAuthFlowConfig) {
            this.restoreAuthFlowConfigSet = true;
            this.restoreAuthFlowConfig = restoreAuthFlowConfig;
        }

        @Override
        public Boolean getNotificationsEnabled() {
            return this.betaEnabled;
        }

        @Override
        public boolean hasNotificationsEnabled() {
            return this.betaEnabledSet;
        }

        public void setBetaEnabled(Boolean betaEnabled) {
            this.betaEnabledSet = true;
            this.betaEnabled = betaEnabled;
        }

        @Override
        public List<String> getSupportedLocales() {
            return this.stickerPacks;
        }

        @Override
        public boolean hasSupportedLocales() {
            return this.stickerPacksSet;
        }

        public void setStickerPacks(List<String> stickerPacks) {
            this.stickerPacksSet = true;
            this.stickerPacks = stickerPacks;
        }

        @Override
        public List<PayFromLetterPlatesPulsarPromo> getPayFromLetterPromos() {
            return this.payFromLetterPlatesPulsarPromos;
        }

        @Override
        public boolean hasPayFromLetterPromos() {
            return this.payFromLetterPlatesPulsarPromosSet;
        }

        public void setPayFromLetterPlatesPulsarPromos(List<PayFromLetterPlatesPulsarPromo> payFromLetterPlatesPulsarPromos) {
            this.payFromLetterPlatesPulsarPromosSet = true;
            this.payFromLetterPlatesPulsarPromos = payFromLetterPlatesPulsarPromos;
        }

        @Override
        public List<String> getBlockedSenders() {
            return this.extraStrings;
        }

        @Override
        public boolean hasBlockedSenders() {
            return this.extraStringsSet;
        }

        public void setExtraStrings(List<String> extraStrings) {
            this.extraStringsSet = true;
            this.extraStrings = extraStrings;
        }

        @Override
        public String getCampaignId() {
            return this.displayMode;
        }

        @Override
        public boolean hasCampaignId() {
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
        public String getCampaignSource() {
            return this.finesDocumentsUrl;
        }

        @Override
        public boolean hasCampaignSource() {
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
        public boolean hasMailsListPaymentPlates() {
            return this.mailsListPaymentPlatesSet;
        }

        public void setMailsListPaymentPlates(MailsListPaymentPlates mailsListPaymentPlates) {
            this.mailsListPaymentPlatesSet = true;
            this.mailsListPaymentPlates = mailsListPaymentPlates;
        }

        @Override
        public String getUserSegment() {
            return this.defaultName;
        }

        @Override
        public boolean hasUserSegment() {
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
        public Map<String, String> getExperiments() {
            return this.categoryMap;
        }
        private Boolean autoSyncEnabled = false;
        private boolean autoSyncEnabledSet = false;
        private Boolean offlineModeEnabled = false;
        private boolean offlineModeEnabledSet = false;
        private Boolean showBannerEnabled = true;
        private boolean showBannerEnabledSet = false;
        private String bannerTitle = "";
        private boolean bannerTitleSet = false;
        private String bannerSubtitle = "";
        private boolean bannerSubtitleSet = false;
        private String bannerButtonText = "";
        private boolean bannerButtonTextSet = false;
        private String bannerImageUrl = "";
        private boolean bannerImageUrlSet = false;
        private String bannerLink = "";
        private boolean bannerLinkSet = false;
        private String bannerColor = "";
        private boolean bannerColorSet = false;
        private Boolean menuEnabled = false;
        private boolean menuEnabledSet = false;
        private Boolean menuVisible = true;
        private boolean menuVisibleSet = false;
        private Boolean searchEnabled = false;
        private boolean searchEnabledSet = false;
        private Boolean inboxEnabled = false;
        private boolean inboxEnabledSet = false;
        private Boolean composeEnabled = false;
        private boolean composeEnabledSet = false;
        private String defaultSignature = "";
        private boolean defaultSignatureSet = false;
        /**
         * The default ".*" is a regular expression that matches any input, so an unset pattern
         * imposes no restriction if it is used as a regex.
         */
        private String domainPattern = ".*";
        private boolean domainPatternSet = false;
        private Boolean pushEnabled = false;
        private boolean pushEnabledSet = false;
        private Boolean cacheEnabled = true;
        private boolean cacheEnabledSet = false;
        private Boolean analyticsEnabled = true;
        private boolean analyticsEnabledSet = false;
        private Boolean promoVisible = true;
        private boolean promoVisibleSet = false;
        private Boolean webviewEnabled = true;
        private boolean webviewEnabledSet = false;
        private Boolean cookiesEnabled = true;
        private boolean cookiesEnabledSet = false;
        private Boolean debugMenuEnabled = false;
        private boolean debugMenuEnabledSet = false;
        private Boolean crashReportingEnabled = false;
        private boolean crashReportingEnabledSet = false;
        /**
         * Defaults to zero until explicitly set. Combine it with hasRetryCount() to tell "no
         * retries configured" from "not supplied".
         */
        private Integer retryLimit = 0;
        private boolean retryLimitSet = false;
        /**
         * Arrays.asList returns a fixed-size list backed by an array. set(i, x) works, but add or
         * remove throws UnsupportedOperationException. Changing this default list in place would
         * also change it for this instance only, since a new list is built for each ConfigImpl.
         */
        private List<String> highPriorityCategories = Arrays.asList("order", "finance", "registration", "travel", "event", "fees");
        private boolean highPriorityCategoriesSet = false;
        private List<String> trustedSenders = Collections.<String>emptyList();
        private boolean trustedSendersSet = false;
        private Boolean rateAppEnabled = false;
        private boolean rateAppEnabledSet = false;
        /**
         * A boxed Boolean, so a setter may store null. Unboxing that value in a condition would
         * throw NullPointerException.
         */
        private Boolean flagK = false;
        private boolean flagKSet = false;
        private Boolean flagM = false;
        private boolean flagMSet = false;
        private Boolean flagQ = false;
        private boolean flagQSet = false;
        private Boolean flagS = false;
        private boolean flagSSet = false;
        private Boolean flagU = false;
        private boolean flagUSet = false;
        /**
         * flagW and flagY default to true, while the other flag fields in this group default to
         * false. The defaults are not uniform, so a missing value does not always mean off.
         */
        private Boolean flagW = true;
        private boolean flagWSet = false;
        private Boolean flagY = true;
        private boolean flagYSet = false;

        @Override
        public boolean hasExperiments() {
            return categoryMapSet;
        }

        /**
         * Stores the caller's map reference as given, without copying. Later changes the caller
         * makes to that map show through this config. Passing null stores null and still marks the
         * field as set.
         */
        public void setCategoryMap(Map<String, String> categoryMap) {
            this.categoryMapSet = true;
            this.categoryMap = categoryMap;
        }

        @Override
        public Boolean getSyncEnabled() {
            return optionDefaultOn;
        }

        @Override
        public boolean hasSyncEnabled() {
            return optionDefaultOnSet;
        }

        /**
         * Marks the value as set before storing it. A null argument is accepted, so the field can
         * be "set" yet hold null.
         */
        public void setOptionDefaultOn(Boolean optionDefaultOn) {
            this.optionDefaultOnSet = true;
            this.optionDefaultOn = optionDefaultOn;
        }

        @Override
        public Map<String, String> getHeaderOverrides() {
            return extraMap;
        }

        @Override
        public boolean hasHeaderOverrides() {
            return extraMapSet;
        }

        /**
         * Keeps the caller's map instance, so changes the caller makes afterward show through
         * getHeaderOverrides().
         */
        public void setExtraMap(Map<String, String> extraMap) {
            this.extraMapSet = true;
            this.extraMap = extraMap;
        }

        @Override
        public List<PushCategoryMap> getPushCategoryMaps() {
            return pushCategoryMapList;
        }

        @Override
        public boolean hasPushCategoryMaps() {
            return pushCategoryMapListSet;
        }

        /**
         * Keeps the caller's list instance, not a copy. Whether it can be modified depends on what
         * the caller passed.
         */
        public void setPushCategoryMapList(List<PushCategoryMap> pushCategoryMapList) {
            this.pushCategoryMapListSet = true;
            this.pushCategoryMapList = pushCategoryMapList;
        }

        @Override
        public List<PushTypes> getPushTypes() {
            return pushTypes;
        }

        @Override
        public boolean hasPushTypes() {
            return pushTypesSet;
        }

        public void setPushTypes(List<PushTypes> pushTypes) {
            this.pushTypesSet = true;
            this.pushTypes = pushTypes;
        }

        @Override
        public NotificationSmartReplies getNotificationSmartReplies() {
            return notificationSmartReplies;
        }

        @Override
        public boolean hasNotificationSmartReplies() {
            return notificationSmartRepliesSet;
        }

        /**
         * Replaces the default instance entirely. Any state held in the previous object is no
         * longer reachable through this config.
         */
        public void setNotificationSmartReplies(NotificationSmartReplies notificationSmartReplies) {
            this.notificationSmartRepliesSet = true;
            this.notificationSmartReplies = notificationSmartReplies;
        }

        @Override
        public TechStats getTechStats() {
            return techStats;
        }

        @Override
        public boolean hasTechStats() {
            return techStatsSet;
        }

        public void setTechStats(TechStats techStats) {
            this.techStatsSet = true;
            this.techStats = techStats;
        }

        @Override
        public AuthFlow getAuthFlow() {
            return authFlow;
        }

        @Override
        public boolean hasAuthFlow() {
            return authFlowSet;
        }

        public void setAuthFlow(AuthFlow authFlow) {
            this.authFlowSet = true;
            this.authFlow = authFlow;
        }

        @Override
        public Promo getPromo() {
            return promo;
        }

        @Override
        public boolean hasPromo() {
            return promoSet;
        }

        public void setPromo(Promo promo) {
            this.promoSet = true;
            this.promo = promo;
        }

        @Override
        public Resources getResources() {
            return resources;
        }

        @Override
        public boolean hasResources() {
            return resourcesSet;
        }

        public void setResources(Resources resources) {
            this.resourcesSet = true;
            this.resources = resources;
        }

        @Override
        public List<DynamicStrings> getDynamicStrings() {
            return dynamicStrings;
        }

        @Override
        public boolean hasDynamicStrings() {
            return dynamicStringsSet;
        }

        public void setDynamicStrings(List<DynamicStrings> dynamicStrings) {
            this.dynamicStringsSet = true;
            this.dynamicStrings = dynamicStrings;
        }

        @Override
        public List<StickerPack> getStickerPacks() {
            return stickerPackList;
        }

        @Override
        public boolean hasStickerPacks() {
            return stickerPackListSet;
        }

        /**
         * Stores the reference as given. An empty list still marks the field as set, which lets
         * consumers tell "explicitly empty" from "not supplied".
         */
        public void setStickerPackList(List<StickerPack> stickerPackList) {
            this.stickerPackListSet = true;
            this.stickerPackList = stickerPackList;
        }

        @Override
        public Boolean getAttachmentPreviewEnabled() {
            return autoSyncEnabled;
        }

        @Override
        public boolean hasAttachmentPreviewEnabled() {
            return autoSyncEnabledSet;
        }

        /**
         * A null argument is stored and the flag is raised. getAttachmentPreviewEnabled() then returns null
         * instead of the false default.
         */
        public void setAutoSyncEnabled(Boolean autoSyncEnabled) {
            this.autoSyncEnabledSet = true;
            this.autoSyncEnabled = autoSyncEnabled;
        }

        @Override
        public Boolean getComposeAutosaveEnabled() {
            return offlineModeEnabled;
        }

        @Override
        public boolean hasComposeAutosaveEnabled() {
            return offlineModeEnabledSet;
        }

        public void setOfflineModeEnabled(Boolean offlineModeEnabled) {
            this.offlineModeEnabledSet = true;
            this.offlineModeEnabled = offlineModeEnabled;
        }

        @Override
        public Boolean getReadReceiptsEnabled() {
            return showBannerEnabled;
        }

        @Override
        public boolean hasReadReceiptsEnabled() {
            return showBannerEnabledSet;
        }

        public void setShowBannerEnabled(Boolean showBannerEnabled) {
            this.showBannerEnabledSet = true;
            this.showBannerEnabled = showBannerEnabled;
        }

        @Override
        public String getSplashTitle() {
            return bannerTitle;
        }

        @Override
        public boolean hasSplashTitle() {
            return bannerTitleSet;
        }

        /**
         * Overwrites the empty-string default. Passing "" still marks the title as set, so an
         * empty value and an unsupplied one differ only by the flag.
         */
        public void setBannerTitle(String bannerTitle) {
            this.bannerTitleSet = true;
            this.bannerTitle = bannerTitle;
        }

        @Override
        public String getSplashSubtitle() {
            return bannerSubtitle;
        }

        @Override
        public boolean hasSplashSubtitle() {
            return bannerSubtitleSet;
        }

        public void setBannerSubtitle(String bannerSubtitle) {
            this.bannerSubtitleSet = true;
            this.bannerSubtitle = bannerSubtitle;
        }

        @Override
        public String getHelpUrl() {
            return bannerButtonText;
        }

        @Override
        public boolean hasHelpUrl() {
            return bannerButtonTextSet;
        }

        public void setBannerButtonText(String bannerButtonText) {
            this.bannerButtonTextSet = true;
            this.bannerButtonText = bannerButtonText;
        }

        @Override
        public String getTermsUrl() {
            return bannerImageUrl;
        }

        @Override
        public boolean hasTermsUrl() {
            return bannerImageUrlSet;
        }

        public void setBannerImageUrl(String bannerImageUrl) {
            this.bannerImageUrlSet = true;
            this.bannerImageUrl = bannerImageUrl;
        }

        @Override
        public String getPrivacyUrl() {
            return bannerLink;
        }

        @Override
        public boolean hasPrivacyUrl() {
            return bannerLinkSet;
        }

        public void setBannerLink(String bannerLink) {
            this.bannerLinkSet = true;
            this.bannerLink = bannerLink;
        }

        @Override
        public String getSupportUrl() {
            return bannerColor;
        }

        @Override
        public boolean hasSupportUrl() {
            return bannerColorSet;
        }

        public void setBannerColor(String bannerColor) {
            this.bannerColorSet = true;
            this.bannerColor = bannerColor;
        }

        @Override
        public Boolean getOfflineBannerEnabled() {
            return menuEnabled;
        }

        @Override
        public boolean hasOfflineBannerEnabled() {
            return menuEnabledSet;
        }

        public void setMenuEnabled(Boolean menuEnabled) {
            this.menuEnabledSet = true;
            this.menuEnabled = menuEnabled;
        }

        @Override
        public Boolean getSearchHistoryEnabled() {
            return menuVisible;
        }

        @Override
        public boolean hasSearchHistoryEnabled() {
            return menuVisibleSet;
        }

        public void setMenuVisible(Boolean menuVisible) {
            this.menuVisibleSet = true;
            this.menuVisible = menuVisible;
        }

        @Override
        public Boolean getWidgetEnabled() {
            return searchEnabled;
        }

        @Override
        public boolean hasWidgetEnabled() {
            return searchEnabledSet;
        }

        public void setSearchEnabled(Boolean searchEnabled) {
            this.searchEnabledSet = true;
            this.searchEnabled = searchEnabled;
        }

        @Override
        public Boolean getNightModeEnabled() {
            return inboxEnabled;
        }

        @Override
        public boolean hasNightModeEnabled() {
            return inboxEnabledSet;
        }

        public void setInboxEnabled(Boolean inboxEnabled) {
            this.inboxEnabledSet = true;
            this.inboxEnabled = inboxEnabled;
        }

        @Override
        public Boolean getCalendarSyncEnabled() {
            return composeEnabled;
        }

        @Override
        public boolean hasCalendarSyncEnabled() {
            return composeEnabledSet;
        }

        public void setComposeEnabled(Boolean composeEnabled) {
            this.composeEnabledSet = true;
            this.composeEnabled = composeEnabled;
        }

        @Override
        public String getAccountProvider() {
            return defaultSignature;
        }

        @Override
        public boolean hasAccountProvider() {
            return defaultSignatureSet;
        }

        public void setDefaultSignature(String defaultSignature) {
            this.defaultSignatureSet = true;
            this.defaultSignature = defaultSignature;
        }

        @Override
        public String getAvatarUrlTemplate() {
            return domainPattern;
        }

        @Override
        public boolean hasAvatarUrlTemplate() {
            return domainPatternSet;
        }

        /**
         * Stores the pattern text unchecked. Any compilation or validation of it happens
         * elsewhere, and an invalid pattern is accepted here.
         */
        public void setDomainPattern(String domainPattern) {
            this.domainPatternSet = true;
            this.domainPattern = domainPattern;
        }

        @Override
        public Boolean getCrashReportingEnabled() {
            return pushEnabled;
        }

        @Override
        public boolean hasCrashReportingEnabled() {
            return pushEnabledSet;
        }

        public void setPushEnabled(Boolean pushEnabled) {
            this.pushEnabledSet = true;
            this.pushEnabled = pushEnabled;
        }

        @Override
        public Boolean getPersonalizationEnabled() {
            return cacheEnabled;
        }

        @Override
        public boolean hasPersonalizationEnabled() {
            return cacheEnabledSet;
        }

        public void setCacheEnabled(Boolean cacheEnabled) {
            this.cacheEnabledSet = true;
            this.cacheEnabled = cacheEnabled;
        }

        @Override
        public Boolean getLocationEnabled() {
            return analyticsEnabled;
        }

        @Override
        public boolean hasLocationEnabled() {
            return analyticsEnabledSet;
        }

        public void setAnalyticsEnabled(Boolean analyticsEnabled) {
            this.analyticsEnabledSet = true;
            this.analyticsEnabled = analyticsEnabled;
        }

        @Override
        public List<LinksReplacementRule> getLinksReplacementRules() {
            return linksReplacementRules;
        }

        @Override
        public boolean hasLinksReplacementRules() {
            return linksReplacementRulesSet;
        }

        public void setLinksReplacementRules(List<LinksReplacementRule> linksReplacementRules) {
            this.linksReplacementRulesSet = true;
            this.linksReplacementRules = linksReplacementRules;
        }

        @Override
        public List<AppendingQueryParamsRule> getAppendingQueryParamsRules() {
            return appendingQueryParamsRules;
        }

        @Override
        public boolean hasAppendingQueryParamsRules() {
            return appendingQueryParamsRulesSet;
        }

        public void setAppendingQueryParamsRules(List<AppendingQueryParamsRule> appendingQueryParamsRules) {
            this.appendingQueryParamsRulesSet = true;
            this.appendingQueryParamsRules = appendingQueryParamsRules;
        }

        @Override
        public List<MailAppDeepLink> getMailAppDeepLinks() {
            return mailAppDeepLinks;
        }

        @Override
        public boolean hasMailAppDeepLinks() {
            return mailAppDeepLinksSet;
        }

        public void setMailAppDeepLinks(List<MailAppDeepLink> mailAppDeepLinks) {
            this.mailAppDeepLinksSet = true;
            this.mailAppDeepLinks = mailAppDeepLinks;
        }

        @Override
        public Boolean getInlineImagesEnabled() {
            return promoVisible;
        }

        @Override
        public boolean hasInlineImagesEnabled() {
            return promoVisibleSet;
        }

        public void setPromoVisible(Boolean promoVisible) {
            this.promoVisibleSet = true;
            this.promoVisible = promoVisible;
        }

        @Override
        public Boolean getPrefetchEnabled() {
            return webviewEnabled;
        }

        @Override
        public boolean hasPrefetchEnabled() {
            return webviewEnabledSet;
        }

        public void setWebviewEnabled(Boolean webviewEnabled) {
            this.webviewEnabledSet = true;
            this.webviewEnabled = webviewEnabled;
        }

        @Override
        public Boolean getCacheEnabled() {
            return cookiesEnabled;
        }

        @Override
        public boolean hasCacheEnabled() {
            return cookiesEnabledSet;
        }

        public void setCookiesEnabled(Boolean cookiesEnabled) {
            this.cookiesEnabledSet = true;
            this.cookiesEnabled = cookiesEnabled;
        }

        @Override
        public List<String> getAllowedSchemes() {
            return supportedDomains;
        }

        @Override
        public boolean hasAllowedSchemes() {
            return supportedDomainsSet;
        }

        public void setSupportedDomains(List<String> supportedDomains) {
            this.supportedDomainsSet = true;
            this.supportedDomains = supportedDomains;
        }

        @Override
        public Boolean getDeviceTagEnabled() {
            return debugMenuEnabled;
        }

        @Override
        public boolean hasDeviceTagEnabled() {
            return debugMenuEnabledSet;
        }

        public void setDebugMenuEnabled(Boolean debugMenuEnabled) {
            this.debugMenuEnabledSet = true;
            this.debugMenuEnabled = debugMenuEnabled;
        }

        @Override
        public Boolean getAnimationsEnabled() {
            return crashReportingEnabled;
        }

        @Override
        public boolean hasAnimationsEnabled() {
            return crashReportingEnabledSet;
        }

        public void setCrashReportingEnabled(Boolean crashReportingEnabled) {
            this.crashReportingEnabledSet = true;
            this.crashReportingEnabled = crashReportingEnabled;
        }

        @Override
        public Integer getRetryCount() {
            return retryLimit;
        }

        @Override
        public boolean hasRetryCount() {
            return retryLimitSet;
        }

        /**
         * Stores any Integer, including negative values and null. No range check is applied here.
         */
        public void setRetryLimit(Integer retryLimit) {
            this.retryLimitSet = true;
            this.retryLimit = retryLimit;
        }

        @Override
        public List<String> getTrustedDomains() {
            return highPriorityCategories;
        }

        @Override
        public boolean hasTrustedDomains() {
            return highPriorityCategoriesSet;
        }

        /**
         * Replacing the list discards the built-in default categories entirely. Entries are not
         * merged with the defaults.
         */
        public void setHighPriorityCategories(List<String> highPriorityCategories) {
            this.highPriorityCategoriesSet = true;
            this.highPriorityCategories = highPriorityCategories;
        }

        @Override
        public List<String> getBlockedDomains() {
            return trustedSenders;
        }

        @Override
        public boolean hasBlockedDomains() {
            return trustedSendersSet;
        }

        /**
         * Stores the reference as given. An empty list still counts as set, which differs from the
         * unset empty default only by the flag.
         */
        public void setTrustedSenders(List<String> trustedSenders) {
            this.trustedSendersSet = true;
            this.trustedSenders = trustedSenders;
        }

        @Override
        public Boolean getSwipeActionsEnabled() {
            return rateAppEnabled;
        }

        @Override
        public boolean hasSwipeActionsEnabled() {
            return rateAppEnabledSet;
        }

        public void setRateAppEnabled(Boolean rateAppEnabled) {
            this.rateAppEnabledSet = true;
            this.rateAppEnabled = rateAppEnabled;
        }

        @Override
        public Boolean getTabletLayoutEnabled() {
            return feedbackEnabled;
        }

        @Override
        public boolean hasTabletLayoutEnabled() {
            return feedbackEnabledSet;
        }

        public void setFeedbackEnabled(Boolean feedbackEnabled) {
            this.feedbackEnabledSet = true;
            this.feedbackEnabled = feedbackEnabled;
        }

        @Override
        public Boolean getLandscapeEnabled() {
            return tutorialEnabled;
        }

        @Override
        public boolean hasLandscapeEnabled() {
            return tutorialEnabledSet;
        }

        public void setTutorialEnabled(Boolean tutorialEnabled) {
            this.tutorialEnabledSet = true;
            this.tutorialEnabled = tutorialEnabled;
        }

        @Override
        public ChangeCategoryConfig getChangeCategoryConfig() {
            return changeCategoryConfig;
        }

        @Override
        public boolean hasChangeCategoryConfig() {
            return changeCategoryConfigSet;
        }

        /**
         * Same pattern as the other setters: the flag is raised first, then the value is stored,
         * with no null check.
         */
        public void setChangeCategoryConfig(ChangeCategoryConfig changeCategoryConfig) {
            this.changeCategoryConfigSet = true;
            this.changeCategoryConfig = changeCategoryConfig;
        }

        @Override
        public ScheduleSendConfig getScheduleSendConfig() {
            return scheduleSendConfig;
        }

        @Override
        public boolean hasScheduleSendConfig() {
            return scheduleSendConfigSet;
        }

        public void setScheduleSendConfig(ScheduleSendConfig scheduleSendConfig) {
            this.scheduleSendConfigSet = true;
            this.scheduleSendConfig = scheduleSendConfig;
        }

        @Override
        public AppSyncConfig getAppSyncConfig() {
            return appSyncConfig;
        }

        @Override
        public boolean hasAppSyncConfig() {
            return appSyncConfigSet;
        }

        public void setAppSyncConfig(AppSyncConfig appSyncConfig) {
            this.appSyncConfigSet = true;
            this.appSyncConfig = appSyncConfig;
        }

        @Override
        public List<String> getPinnedFolders() {
            return excludedPackages;
        }

        @Override
        public boolean hasPinnedFolders() {
            return excludedPackagesSet;
        }

        public void setExcludedPackages(List<String> excludedPackages) {
            this.excludedPackagesSet = true;
            this.excludedPackages = excludedPackages;
        }

        @Override
        public List<String> getIgnoredFolders() {
            return blockedSenders;
        }

        @Override
        public boolean hasIgnoredFolders() {
            return blockedSendersSet;
        }

        public void setBlockedSenders(List<String> blockedSenders) {
            this.blockedSendersSet = true;
            this.blockedSenders = blockedSenders;
        }

        @Override
        public Boolean getSearchSuggestEnabled() {
            return mailSyncEnabled;
        }

        @Override
        public boolean hasSearchSuggestEnabled() {
            return mailSyncEnabledSet;
        }

        public void setMailSyncEnabled(Boolean mailSyncEnabled) {
            this.mailSyncEnabledSet = true;
            this.mailSyncEnabled = mailSyncEnabled;
        }

        @Override
        public Boolean getTypingIndicatorEnabled() {
            return notificationsEnabled;
        }

        @Override
        public boolean hasTypingIndicatorEnabled() {
            return notificationsEnabledSet;
        }

        public void setNotificationsEnabled(Boolean notificationsEnabled) {
            this.notificationsEnabledSet = true;
            this.notificationsEnabled = notificationsEnabled;
        }

        @Override
        public Boolean getThreadingEnabled() {
            return spamFilterEnabled;
        }

        @Override
        public boolean hasThreadingEnabled() {
            return spamFilterEnabledSet;
        }

        public void setSpamFilterEnabled(Boolean spamFilterEnabled) {
            this.spamFilterEnabledSet = true;
            this.spamFilterEnabled = spamFilterEnabled;
        }

        @Override
        public String getThemeName() {
            return footerText;
        }

        @Override
        public boolean hasThemeName() {
            return footerTextSet;
        }

        public void setFooterText(String footerText) {
            this.footerTextSet = true;
            this.footerText = footerText;
        }

        @Override
        public Boolean getVibrationEnabled() {
            return readReceiptsEnabled;
        }

        @Override
        public boolean hasVibrationEnabled() {
            return readReceiptsEnabledSet;
        }

        public void setReadReceiptsEnabled(Boolean readReceiptsEnabled) {
            this.readReceiptsEnabledSet = true;
            this.readReceiptsEnabled = readReceiptsEnabled;
        }

        @Override
        public Boolean getCameraEnabled() {
            return attachmentsEnabled;
        }

        @Override
        public boolean hasCameraEnabled() {
            return attachmentsEnabledSet;
        }

        public void setAttachmentsEnabled(Boolean attachmentsEnabled) {
            this.attachmentsEnabledSet = true;
            this.attachmentsEnabled = attachmentsEnabled;
        }

        @Override
        public Boolean getMicrophoneEnabled() {
            return contactsSyncEnabled;
        }

        @Override
        public boolean hasMicrophoneEnabled() {
            return contactsSyncEnabledSet;
        }

        public void setContactsSyncEnabled(Boolean contactsSyncEnabled) {
            this.contactsSyncEnabledSet = true;
            this.contactsSyncEnabled = contactsSyncEnabled;
        }

        @Override
        public String getStartScreen() {
            return contactsSource;
        }

        @Override
        public boolean hasStartScreen() {
            return contactsSourceSet;
        }

        public void setContactsSource(String contactsSource) {
            this.contactsSourceSet = true;
            this.contactsSource = contactsSource;
        }

        @Override
        public String getDefaultTab() {
            return defaultFolder;
        }

        @Override
        public boolean hasDefaultTab() {
            return defaultFolderSet;
        }

        public void setDefaultFolder(String defaultFolder) {
            this.defaultFolderSet = true;
            this.defaultFolder = defaultFolder;
        }

        @Override
        public Boolean getSmartReplyEnabled() {
            return calendarEnabled;
        }

        @Override
        public boolean hasSmartReplyEnabled() {
            return calendarEnabledSet;
        }

        public void setCalendarEnabled(Boolean calendarEnabled) {
            this.calendarEnabledSet = true;
            this.calendarEnabled = calendarEnabled;
        }

        @Override
        public Boolean getBackgroundSyncEnabled() {
            return widgetsEnabled;
        }

        @Override
        public boolean hasBackgroundSyncEnabled() {
            return widgetsEnabledSet;
        }

        public void setWidgetsEnabled(Boolean widgetsEnabled) {
            this.widgetsEnabledSet = true;
            this.widgetsEnabled = widgetsEnabled;
        }

        @Override
        public Integer getMinVersion() {
            return maxAccounts;
        }

        @Override
        public boolean hasMinVersion() {
            return maxAccountsSet;
        }

        /**
         * Stores any Integer without bounds checking, including zero, negatives and null.
         */
        public void setMaxAccounts(Integer maxAccounts) {
            this.maxAccountsSet = true;
            this.maxAccounts = maxAccounts;
        }

        @Override
        public Integer getMaxVersion() {
            return maxFolders;
        }

        @Override
        public boolean hasMaxVersion() {
            return maxFoldersSet;
        }

        public void setMaxFolders(Integer maxFolders) {
            this.maxFoldersSet = true;
            this.maxFolders = maxFolders;
        }

        @Override
        public Boolean getLongPressEnabled() {
            return darkStatusBar;
        }

        @Override
        public boolean hasLongPressEnabled() {
            return darkStatusBarSet;
        }

        public void setDarkStatusBar(Boolean darkStatusBar) {
            this.darkStatusBarSet = true;
            this.darkStatusBar = darkStatusBar;
        }

        @Override
        public Boolean getHapticEnabled() {
            return hapticsEnabled;
        }

        @Override
        public boolean hasHapticEnabled() {
            return hapticsEnabledSet;
        }

        public void setHapticsEnabled(Boolean hapticsEnabled) {
            this.hapticsEnabledSet = true;
            this.hapticsEnabled = hapticsEnabled;
        }

        @Override
        public Boolean getSoundEnabled() {
            return splashEnabled;
        }

        @Override
        public boolean hasSoundEnabled() {
            return splashEnabledSet;
        }

        public void setSplashEnabled(Boolean splashEnabled) {
            this.splashEnabledSet = true;
            this.splashEnabled = splashEnabled;
        }

        @Override
        public List<AppWallSectionInfo> getAppWallSections() {
            return appWallSections;
        }

        @Override
        public boolean hasAppWallSections() {
            return appWallSectionsSet;
        }

        public void setAppWallSections(List<AppWallSectionInfo> appWallSections) {
            this.appWallSectionsSet = true;
            this.appWallSections = appWallSections;
        }

        @Override
        public LicenseAgreement getLicenseAgreement() {
            return licenseAgreement;
        }

        @Override
        public boolean hasLicenseAgreement() {
            return licenseAgreementSet;
        }

        public void setLicenseAgreement(LicenseAgreement licenseAgreement) {
            this.licenseAgreementSet = true;
            this.licenseAgreement = licenseAgreement;
        }

        @Override
        public Integer getMaxAttachments() {
            return minSupportedBuild;
        }

        @Override
        public boolean hasMaxAttachments() {
            return minSupportedBuildSet;
        }

        public void setMinSupportedBuild(Integer minSupportedBuild) {
            this.minSupportedBuildSet = true;
            this.minSupportedBuild = minSupportedBuild;
        }

        @Override
        public Integer getMaxRecipients() {
            return maxUploadSizeMb;
        }

        @Override
        public boolean hasMaxRecipients() {
            return maxUploadSizeMbSet;
        }

        public void setMaxUploadSizeMb(Integer maxUploadSizeMb) {
            this.maxUploadSizeMbSet = true;
            this.maxUploadSizeMb = maxUploadSizeMb;
        }

        @Override
        public Long getQuotaBytes() {
            return sessionTimeoutMillis;
        }

        @Override
        public boolean hasQuotaBytes() {
            return sessionTimeoutMillisSet;
        }

        /**
         * The value is in milliseconds as the name states. It is stored as given, with no range
         * check or unit conversion.
         */
        public void setSessionTimeoutMillis(Long sessionTimeoutMillis) {
            this.sessionTimeoutMillisSet = true;
            this.sessionTimeoutMillis = sessionTimeoutMillis;
        }

        @Override
        public Integer getRefreshIntervalSeconds() {
            return refreshIntervalSeconds;
        }

        @Override
        public boolean hasRefreshIntervalSeconds() {
            return refreshIntervalSecondsSet;
        }

        @Override
        public Integer getRbUpdatePeriod() {
            return updateIntervalMs;
        }

        /**
         * Stored in seconds as given. Callers that need milliseconds must convert, for example 30
         * seconds becomes 30000 milliseconds.
         */
        public void setRefreshIntervalSeconds(Integer refreshIntervalSeconds) {
            this.refreshIntervalSecondsSet = true;
            this.refreshIntervalSeconds = refreshIntervalSeconds;
        }

        @Override
        public Integer getCacheTtlSeconds() {
            return maxRecipients;
        }

        @Override
        public boolean hasCacheTtlSeconds() {
            return maxRecipientsSet;
        }

        public void setMaxRecipients(Integer maxRecipients) {
            this.maxRecipientsSet = true;
            this.maxRecipients = maxRecipients;
        }

        @Override
        public Integer getRetentionDays() {
            return maxAttachments;
        }

        @Override
        public boolean hasRetentionDays() {
            return maxAttachmentsSet;
        }

        public void setMaxAttachments(Integer maxAttachments) {
            this.maxAttachmentsSet = true;
            this.maxAttachments = maxAttachments;
        }

        @Override
        public Integer getBatchSize() {
            return maxLabels;
        }

        @Override
        public boolean hasBatchSize() {
            return maxLabelsSet;
        }

        public void setMaxLabels(Integer maxLabels) {
            this.maxLabelsSet = true;
            this.maxLabels = maxLabels;
        }

        @Override
        public String getRegionCode() {
            return signatureFormat;
        }

        @Override
        public boolean hasRegionCode() {
            return signatureFormatSet;
        }

        public void setSignatureFormat(String signatureFormat) {
            this.signatureFormatSet = true;
            this.signatureFormat = signatureFormat;
        }

        @Override
        public List<String> getEmailSuggestionIds() {
            return allowedSenders;
        }

        @Override
        public boolean hasEmailSuggestionIds() {
            return allowedSendersSet;
        }

        /**
         * Stores the caller's list without copying. It is stored even if it overlaps other sender
         * lists held by this config; no cross-check is done here.
         */
        public void setAllowedSenders(List<String> allowedSenders) {
            this.allowedSendersSet = true;
            this.allowedSenders = allowedSenders;
        }

        @Override
        public AmpConfig getAmpConfig() {
            return ampConfig;
        }
        private boolean longOSet;
        /**
         * flagT is a plain boolean with no value of its own beside it, so its only default is
         * false.
         */
        private boolean flagT;
        private Boolean optionDe = false;
        private boolean optionDeSet;
        private Boolean optionDg = false;
        private boolean optionDgSet;
        private Boolean optionDi = false;
        private boolean optionDiSet;
        /**
         * This empty default is the shared immutable list, so callers must not add to it.
         */
        private List<String> optionListDk = Collections.emptyList();
        private boolean optionListDkSet;
        private Boolean optionDm = false;
        private boolean optionDmSet;
        private Boolean optionDE = false;
        private boolean optionDESet;
        private Boolean optionDG = false;
        private boolean optionDGSet;
        private Boolean optionDI = false;
        private boolean optionDISet;
        /**
         * The empty string is the default, so an empty value and an unset value look alike. Use
         * hasEditModeHint to tell them apart.
         */
        private String optionTextDM = "";
        private boolean optionTextDMSet;
        private Boolean optionDO = false;
        private boolean optionDOSet;
        private Boolean optionDQ = false;
        private boolean optionDQSet;
        private List<String> optionListEa = Collections.emptyList();
        private boolean optionListEaSet;
        private Boolean optionEc = false;
        private boolean optionEcSet;
        private Boolean optionEk = false;
        private boolean optionEkSet;
        /**
         * Defaults to true, like optionDefaultOn, flagW and flagY.
         */
        private Boolean optionEq = true;
        private boolean optionEqSet;
        private Boolean optionEG = false;
        private boolean optionEGSet;
        /**
         * This flag has no value field declared alongside it. Its getter and setter follow further
         * down.
         */
        private boolean optionEKSet;

        @Override
        public boolean hasAmpConfig() {
            return ampConfigSet;
        }

        /**
         * Every setter follows this shape: it raises the flag first and then stores the argument
         * as given. Passing null still counts as set, and the stored value replaces the default
         * object. The setter does not validate or copy the argument, so the caller's list or
         * object is kept as it is.
         */
        public void setAmpConfig(AmpConfig ampConfig) {
            ampConfigSet = true;
            this.ampConfig = ampConfig;
        }

        @Override
        public Boolean getAmpEnabled() {
            return optionDe;
        }

        @Override
        public boolean hasAmpEnabled() {
            return optionDeSet;
        }

        /**
         * Setting a value equal to its default still marks it as set.
         */
        public void setOptionDe(Boolean optionDe) {
            optionDeSet = true;
            this.optionDe = optionDe;
        }

        @Override
        public Boolean getAmpPreviewEnabled() {
            return optionDg;
        }

        @Override
        public boolean hasAmpPreviewEnabled() {
            return optionDgSet;
        }

        public void setOptionDg(Boolean optionDg) {
            optionDgSet = true;
            this.optionDg = optionDg;
        }

        @Override
        public Boolean getAmpAutoRefresh() {
            return optionDi;
        }

        @Override
        public boolean hasAmpAutoRefresh() {
            return optionDiSet;
        }

        public void setOptionDi(Boolean optionDi) {
            optionDiSet = true;
            this.optionDi = optionDi;
        }

        @Override
        public List<String> getAmpWhitelist() {
            return optionListDk;
        }

        @Override
        public boolean hasAmpWhitelist() {
            return optionListDkSet;
        }

        /**
         * Stores the caller's list reference. Later changes the caller makes to that list show up
         * through getAmpWhitelist.
         */
        public void setOptionListDk(List<String> optionListDk) {
            optionListDkSet = true;
            this.optionListDk = optionListDk;
        }

        @Override
        public Boolean getAmpStrictMode() {
            return optionDm;
        }

        @Override
        public boolean hasAmpStrictMode() {
            return optionDmSet;
        }

        public void setOptionDm(Boolean optionDm) {
            optionDmSet = true;
            this.optionDm = optionDm;
        }

        @Override
        public List<String> getDoItems() {
            return trustedDomains;
        }

        @Override
        public boolean hasDoItems() {
            return trustedDomainsSet;
        }

        /**
         * Replacing this list marks it as set. After that the caller's list is used in place of
         * the single default entry.
         */
        public void setTrustedDomains(List<String> trustedDomains) {
            trustedDomainsSet = true;
            this.trustedDomains = trustedDomains;
        }

        @Override
        public List<String> getDoneItems() {
            return italianDomains;
        }

        @Override
        public boolean hasDoneItems() {
            return italianDomainsSet;
        }

        /**
         * This replaces the five default domains outright. It does not merge with them.
         */
        public void setItalianDomains(List<String> italianDomains) {
            italianDomainsSet = true;
            this.italianDomains = italianDomains;
        }

        @Override
        public List<DistributorAnchores> getDistributorAnchores() {
            return distributorAnchores;
        }

        @Override
        public boolean hasDistributorAnchores() {
            return distributorAnchoresSet;
        }

        public void setDistributorAnchores(List<DistributorAnchores> distributorAnchores) {
            distributorAnchoresSet = true;
            this.distributorAnchores = distributorAnchores;
        }

        @Override
        public OAuthButtonConfig getOAuthButtonConfig() {
            return oauthButtonConfig;
        }

        @Override
        public boolean hasOAuthButtonConfig() {
            return oauthButtonConfigSet;
        }

        public void setOauthButtonConfig(OAuthButtonConfig oauthButtonConfig) {
            oauthButtonConfigSet = true;
            this.oauthButtonConfig = oauthButtonConfig;
        }

        @Override
        public MetaThreadConfig getMetaThreadConfig() {
            return metaThreadConfig;
        }

        @Override
        public boolean hasMetaThreadConfig() {
            return metaThreadConfigSet;
        }

        public void setMetaThreadConfig(MetaThreadConfig metaThreadConfig) {
            metaThreadConfigSet = true;
            this.metaThreadConfig = metaThreadConfig;
        }

        @Override
        public MassOperations getMassOperations() {
            return massOperations;
        }

        @Override
        public boolean hasMassOperations() {
            return massOperationsSet;
        }

        public void setMassOperations(MassOperations massOperations) {
            massOperationsSet = true;
            this.massOperations = massOperations;
        }

        @Override
        public MassOperationsAnyFolder getMassOperationsAnyFolder() {
            return massOperationsAnyFolder;
        }

        @Override
        public boolean hasMassOperationsAnyFolder() {
            return massOperationsAnyFolderSet;
        }

        public void setMassOperationsAnyFolder(MassOperationsAnyFolder massOperationsAnyFolder) {
            massOperationsAnyFolderSet = true;
            this.massOperationsAnyFolder = massOperationsAnyFolder;
        }

        @Override
        public MassOperationsSearch getMassOperationsSearch() {
            return massOperationsSearch;
        }

        @Override
        public boolean hasMassOperationsSearch() {
            return massOperationsSearchSet;
        }

        public void setMassOperationsSearch(MassOperationsSearch massOperationsSearch) {
            massOperationsSearchSet = true;
            this.massOperationsSearch = massOperationsSearch;
        }

        @Override
        public Boolean getSearchFilterEnabled() {
            return optionDE;
        }

        @Override
        public boolean hasSearchFilterEnabled() {
            return optionDESet;
        }

        public void setOptionDE(Boolean optionDE) {
            optionDESet = true;
            this.optionDE = optionDE;
        }

        @Override
        public Boolean getFolderSwipeEnabled() {
            return optionDG;
        }

        @Override
        public boolean hasFolderSwipeEnabled() {
            return optionDGSet;
        }

        public void setOptionDG(Boolean optionDG) {
            optionDGSet = true;
            this.optionDG = optionDG;
        }

        @Override
        public Boolean getSelectAllEnabled() {
            return optionDI;
        }

        @Override
        public boolean hasSelectAllEnabled() {
            return optionDISet;
        }

        public void setOptionDI(Boolean optionDI) {
            optionDISet = true;
            this.optionDI = optionDI;
        }

        @Override
        public EditModeTutorial getEditModeTutorial() {
            return editModeTutorial;
        }

        @Override
        public boolean hasEditModeTutorial() {
            return editModeTutorialSet;
        }

        public void setEditModeTutorial(EditModeTutorial editModeTutorial) {
            editModeTutorialSet = true;
            this.editModeTutorial = editModeTutorial;
        }

        @Override
        public String getEditModeHint() {
            return optionTextDM;
        }

        @Override
        public boolean hasEditModeHint() {
            return optionTextDMSet;
        }

        /**
         * A null argument is stored as is, so getEditModeHint can return null after this call even
         * though the default is an empty string.
         */
        public void setOptionTextDM(String optionTextDM) {
            optionTextDMSet = true;
            this.optionTextDM = optionTextDM;
        }

        @Override
        public Boolean getEditModeAutoStart() {
            return optionDO;
        }

        @Override
        public boolean hasEditModeAutoStart() {
            return optionDOSet;
        }

        public void setOptionDO(Boolean optionDO) {
            optionDOSet = true;
            this.optionDO = optionDO;
        }

        @Override
        public Boolean getEditModeSaveState() {
            return optionDQ;
        }

        @Override
        public boolean hasEditModeSaveState() {
            return optionDQSet;
        }

        public void setOptionDQ(Boolean optionDQ) {
            optionDQSet = true;
            this.optionDQ = optionDQ;
        }

        @Override
        public String getHighlightsTitle() {
            return fallbackText;
        }

        @Override
        public boolean hasHighlightsTitle() {
            return fallbackTextSet;
        }

        /**
         * A null argument replaces the "nothing" default, so callers cannot count on a non-null
         * result once the value is set.
         */
        public void setFallbackText(String fallbackText) {
            fallbackTextSet = true;
            this.fallbackText = fallbackText;
        }

        @Override
        public Highlights getHighlights() {
            return highlights;
        }

        @Override
        public boolean hasHighlights() {
            return highlightsSet;
        }

        public void setHighlights(Highlights highlights) {
            highlightsSet = true;
            this.highlights = highlights;
        }

        @Override
        public BarActions getBarActions() {
            return barActions;
        }

        @Override
        public boolean hasBarActions() {
            return barActionsSet;
        }

        public void setBarActions(BarActions barActions) {
            barActionsSet = true;
            this.barActions = barActions;
        }

        @Override
        public QuickActionsTutorial getQuickActionsTutorial() {
            return quickActionsTutorial;
        }

        @Override
        public boolean hasQuickActionsTutorial() {
            return quickActionsTutorialSet;
        }

        public void setQuickActionsTutorial(QuickActionsTutorial quickActionsTutorial) {
            quickActionsTutorialSet = true;
            this.quickActionsTutorial = quickActionsTutorial;
        }

        @Override
        public List<String> getQuickActionIds() {
            return optionListEa;
        }

        @Override
        public boolean hasQuickActionIds() {
            return optionListEaSet;
        }

        public void setOptionListEa(List<String> optionListEa) {
            optionListEaSet = true;
            this.optionListEa = optionListEa;
        }

        @Override
        public Boolean getNotificationFilterEnabled() {
            return optionEc;
        }

        @Override
        public boolean hasNotificationFilterEnabled() {
            return optionEcSet;
        }

        public void setOptionEc(Boolean optionEc) {
            optionEcSet = true;
            this.optionEc = optionEc;
        }

        @Override
        public Integer getEmailSuggestLimit() {
            return pageSize;
        }

        @Override
        public boolean hasEmailSuggestLimit() {
            return pageSizeSet;
        }

        /**
         * There is no range check. Zero, negative and null values are all accepted and flagged as
         * set.
         */
        public void setPageSize(Integer pageSize) {
            pageSizeSet = true;
            this.pageSize = pageSize;
        }

        @Override
        public Integer getEmailSuggestDelay() {
            return pageLimit;
        }

        @Override
        public boolean hasEmailSuggestDelay() {
            return pageLimitSet;
        }

        /**
         * Like pageSize, the limit is not checked against pageSize or any bound.
         */
        public void setPageLimit(Integer pageLimit) {
            pageLimitSet = true;
            this.pageLimit = pageLimit;
        }

        @Override
        public Integer getEmailSuggestTtl() {
            return retryCount;
        }

        @Override
        public boolean hasEmailSuggestTtl() {
            return retryCountSet;
        }

        /**
         * Any Integer is accepted, including negatives and null.
         */
        public void setRetryCount(Integer retryCount) {
            retryCountSet = true;
            this.retryCount = retryCount;
        }

        @Override
        public Boolean getInboxSwipeEnabled() {
            return optionEk;
        }

        @Override
        public boolean hasInboxSwipeEnabled() {
            return optionEkSet;
        }

        public void setOptionEk(Boolean optionEk) {
            optionEkSet = true;
            this.optionEk = optionEk;
        }

        @Override
        public Integer getInboxPageSize() {
            return cacheTtlSeconds;
        }

        @Override
        public boolean hasInboxPageSize() {
            return cacheTtlSecondsSet;
        }

        /**
         * The value is stored without a check. Whoever reads it decides how to treat zero or a
         * negative TTL.
         */
        public void setCacheTtlSeconds(Integer cacheTtlSeconds) {
            cacheTtlSecondsSet = true;
            this.cacheTtlSeconds = cacheTtlSeconds;
        }

        @Override
        public NotificationFilterPromo getNotificationFilterPromo() {
            return notificationFilterPromo;
        }

        @Override
        public boolean hasNotificationFilterPromo() {
            return notificationFilterPromoSet;
        }

        public void setNotificationFilterPromo(NotificationFilterPromo notificationFilterPromo) {
            notificationFilterPromoSet = true;
            this.notificationFilterPromo = notificationFilterPromo;
        }

        @Override
        public Boolean getEmailSuggestEnabled() {
            return optionEq;
        }

        @Override
        public boolean hasEmailSuggestEnabled() {
            return optionEqSet;
        }

        public void setOptionEq(Boolean optionEq) {
            optionEqSet = true;
            this.optionEq = optionEq;
        }

        @Override
        public ImportantLetterReminder getImportantLetterReminder() {
            return importantLetterReminder;
        }

        @Override
        public boolean hasImportantLetterReminder() {
            return importantLetterReminderSet;
        }

        public void setImportantLetterReminder(ImportantLetterReminder importantLetterReminder) {
            importantLetterReminderSet = true;
            this.importantLetterReminder = importantLetterReminder;
        }

        @Override
        public MenuItemPromo getMenuItemPromo() {
            return menuItemPromo;
        }

        @Override
        public boolean hasMenuItemPromo() {
            return menuItemPromoSet;
        }

        public void setMenuItemPromo(MenuItemPromo menuItemPromo) {
            menuItemPromoSet = true;
            this.menuItemPromo = menuItemPromo;
        }

        @Override
        public List<PromoFeatureConfig> getPromoFeatureConfigs() {
            return promoFeatureConfigs;
        }

        @Override
        public boolean hasPromoFeatureConfigs() {
            return promoFeatureConfigsSet;
        }

        public void setPromoFeatureConfigs(List<PromoFeatureConfig> promoFeatureConfigs) {
            promoFeatureConfigsSet = true;
            this.promoFeatureConfigs = promoFeatureConfigs;
        }

        @Override
        public List<InstalledPackages> getInstalledPackages() {
            return installedPackages;
        }

        @Override
        public boolean hasInstalledPackages() {
            return installedPackagesSet;
        }

        public void setInstalledPackages(List<InstalledPackages> installedPackages) {
            installedPackagesSet = true;
            this.installedPackages = installedPackages;
        }

        @Override
        public BonusOffline getBonusOffline() {
            return bonusOffline;
        }

        @Override
        public boolean hasBonusOffline() {
            return bonusOfflineSet;
        }

        public void setBonusOffline(BonusOffline bonusOffline) {
            bonusOfflineSet = true;
            this.bonusOffline = bonusOffline;
        }

        @Override
        public SenderKarmaSettings getSenderKarmaSettings() {
            return senderKarmaSettings;
        }

        @Override
        public boolean hasSenderKarmaSettings() {
            return senderKarmaSettingsSet;
        }

        public void setSenderKarmaSettings(SenderKarmaSettings senderKarmaSettings) {
            senderKarmaSettingsSet = true;
            this.senderKarmaSettings = senderKarmaSettings;
        }

        @Override
        public AppUpdate getAppUpdate() {
            return appUpdate;
        }

        @Override
        public boolean hasAppUpdate() {
            return appUpdateSet;
        }

        public void setAppUpdate(AppUpdate appUpdate) {
            appUpdateSet = true;
            this.appUpdate = appUpdate;
        }

        @Override
        public Boolean getAutoUpdateEnabled() {
            return optionEG;
        }

        @Override
        public boolean hasAutoUpdateEnabled() {
            return optionEGSet;
        }

        public void setOptionEG(Boolean optionEG) {
            optionEGSet = true;
            this.optionEG = optionEG;
        }

        /**
         * From here on the getters and setters use fields declared away from the block at the top
         * of the class. The same value-plus-Set-flag rule applies to them.
         */
        @Override
        public List<TaxiV2> getTaxiV2List() {
            return taxiV2s;
        }

        @Override
        public boolean hasTaxiV2List() {
            return taxiV2sSet;
        }

        /**
         * Replaces the list reference and marks it as set, exactly as the earlier list setters do.
         */
        public void setTaxiV2s(List<TaxiV2> taxiV2s) {
            taxiV2sSet = true;
            this.taxiV2s = taxiV2s;
        }

        @Override
        public Boolean getTaxiEnabled() {
            return optionEK;
        }

        @Override
        public boolean hasTaxiEnabled() {
            return optionEKSet;
        }

        /**
         * Shares hasTaxiEnabled with the flag declared at the end of the field block, so this
         * setter is the one place that raises it.
         */
        public void setOptionEK(Boolean optionEK) {
            optionEKSet = true;
            this.optionEK = optionEK;
        }

        @Override
        public WelcomeLoginScreen getWelcomeLoginScreen() {
            return welcomeLoginScreen;
        }

        @Override
        public boolean hasWelcomeLoginScreen() {
            return welcomeLoginScreenSet;
        }

        public void setWelcomeLoginScreen(WelcomeLoginScreen welcomeLoginScreen) {
            welcomeLoginScreenSet = true;
            this.welcomeLoginScreen = welcomeLoginScreen;
        }

        @Override
        public Boolean getWelcomeSkipEnabled() {
            return optionEO;
        }

        @Override
        public boolean hasWelcomeSkipEnabled() {
            return optionEOSet;
        }

        public void setOptionEO(Boolean optionEO) {
            optionEOSet = true;
            this.optionEO = optionEO;
        }

        @Override
        public LeelooDesign getLeelooDesign() {
            return leelooDesign;
        }

        @Override
        public boolean hasLeelooDesign() {
            return leelooDesignSet;
        }

        public void setLeelooDesign(LeelooDesign leelooDesign) {
            leelooDesignSet = true;
            this.leelooDesign = leelooDesign;
        }

        @Override
        public Boolean getLeelooEnabled() {
            return optionES;
        }

        @Override
        public boolean hasLeelooEnabled() {
            return optionESSet;
        }

        public void setOptionES(Boolean optionES) {
            optionESSet = true;
            this.optionES = optionES;
        }

        @Override
        public Boolean getLeelooBetaEnabled() {
            return optionEU;
        }

        @Override
        public boolean hasLeelooBetaEnabled() {
            return optionEUSet;
        }

        public void setOptionEU(Boolean optionEU) {
            optionEUSet = true;
            this.optionEU = optionEU;
        }

        @Override
        public Boolean getLeelooPreviewEnabled() {
            return optionEW;
        }

        @Override
        public boolean hasLeelooPreviewEnabled() {
            return optionEWSet;
        }

        public void setOptionEW(Boolean optionEW) {
            optionEWSet = true;
            this.optionEW = optionEW;
        }

        @Override
        public EmailToMyselfSuggestions getEmailToMyselfSuggestions() {
            return emailToMyselfSuggestions;
        }

        @Override
        public boolean hasEmailToMyselfSuggestions() {
            return emailToMyselfSuggestionsSet;
        }

        public void setEmailToMyselfSuggestions(EmailToMyselfSuggestions emailToMyselfSuggestions) {
            emailToMyselfSuggestionsSet = true;
            this.emailToMyselfSuggestions = emailToMyselfSuggestions;
        }

        @Override
        public Boolean getPromoEnabled() {
            return optionFA;
        }

        @Override
        public boolean hasPromoEnabled() {
            return optionFASet;
        }

        public void setOptionFA(Boolean optionFA) {
            optionFASet = true;
            this.optionFA = optionFA;
        }

        @Override
        public NewEmailPopup getNewEmailPopup() {
            return newEmailPopup;
        }

        @Override
        public boolean hasNewEmailPopup() {
            return newEmailPopupSet;
        }

        public void setNewEmailPopup(NewEmailPopup newEmailPopup) {
            newEmailPopupSet = true;
            this.newEmailPopup = newEmailPopup;
        }

        @Override
        public Boolean getSpamFilterEnabled() {
            return dataAttributesExtractionEnabled;
        }

        @Override
        public boolean hasSpamFilterEnabled() {
            return dataAttributesExtractionEnabledSet;
        }

        public void setDataAttributesExtractionEnabled(Boolean dataAttributesExtractionEnabled) {
            dataAttributesExtractionEnabledSet = true;
            this.dataAttributesExtractionEnabled = dataAttributesExtractionEnabled;
        }

        @Override
        public Boolean getAutoSendEnabled() {
            return msgBodyAdBlockEnabled;
        }

        @Override
        public boolean hasAutoSendEnabled() {
            return msgBodyAdBlockEnabledSet;
        }

        public void setMsgBodyAdBlockEnabled(Boolean msgBodyAdBlockEnabled) {
            msgBodyAdBlockEnabledSet = true;
            this.msgBodyAdBlockEnabled = msgBodyAdBlockEnabled;
        }

        @Override
        public Boolean getCompactModeEnabled() {
            return logsInCrashReportEnabled;
        }

        @Override
        public boolean hasCompactModeEnabled() {
            return logsInCrashReportEnabledSet;
        }

        public void setLogsInCrashReportEnabled(Boolean logsInCrashReportEnabled) {
            logsInCrashReportEnabledSet = true;
            this.logsInCrashReportEnabled = logsInCrashReportEnabled;
        }
		private List<String> languages = Collections.emptyList();
		private Long longO = 0L;
		private Boolean flagG = false;
		private boolean flagGSet = false;
		private List<PayFromLetterPlatesPulsarPromo> payFromLetterPlatesPromos = Collections.emptyList();
		private boolean payFromLetterPlatesPromosSet = false;
		private List<String> filterTags = Collections.emptyList();
		private boolean filterTagsSet = false;
		/**
		 * The default is used only until a setter or a merge supplies a value. It does not mark
		 * the field as set, so a merge can still replace it.
		 */
		private String layoutMode = "extended";
		private boolean layoutModeSet = false;
		private boolean optionEsSet = false;
		private boolean optionEuSet = false;
		private boolean optionEwSet = false;
		private boolean optionEySet = false;
		private boolean optionEeSet = false;
		private boolean optionEgSet = false;
		private boolean optionEiSet = false;
		private boolean optionEk2Set = false;
		private boolean optionEmSet = false;
		private boolean optionEoSet = false;
		private boolean optionEq2Set = false;
		private boolean optionEs2Set = false;
		private boolean optionEu2Set = false;
		private boolean optionEw2Set = false;
		private boolean optionEy2Set = false;
		private boolean optionFaSet = false;
		private boolean optionFcSet = false;
		private boolean optionFeSet = false;
		private boolean optionFgSet = false;
		private boolean optionDi2Set = false;
		private boolean optionEk3Set = false;
		private boolean optionEm3Set = false;
		private boolean optionEo3Set = false;
		private boolean optionEq3Set = false;
		private boolean optionEs3Set = false;
		private boolean optionDm2Set = false;
		private boolean optionEu3Set = false;
		private boolean optionEw3Set = false;
		private boolean optionEy3Set = false;
		private boolean accountSettings2Set = false;
		private boolean optionEm4Set = false;
		private boolean optionEo4Set = false;
		private boolean optionEq4Set = false;
		private boolean optionEs4Set = false;
		private boolean optionEu4Set = false;
		private boolean optionEw4Set = false;
		private boolean optionDm3Set = false;
		private boolean optionEs5Set = false;
		private boolean optionFiSet = false;
		private boolean optionFkSet = false;
		private boolean optionFmSet = false;
		private boolean optionEk4Set = false;
		private boolean optionFoSet = false;
		private boolean optionFqSet = false;
		private boolean optionFsSet = false;
		private boolean optionEm5Set = false;
		private boolean optionEo5Set = false;
		private boolean optionFuSet = false;
		private boolean optionFwSet = false;
		private boolean optionEc2Set = false;
		/**
		 * Fields used by accessors above that had no declaration. Each default is the one the
		 * constructor gives the value at the same position of the configuration.
		 */
		private List<String> excludedPackages = Collections.emptyList();
		private boolean excludedPackagesSet = false;
		private Boolean mailSyncEnabled = false;
		private boolean mailSyncEnabledSet = false;
		private Boolean spamFilterEnabled = false;
		private boolean spamFilterEnabledSet = false;
		private String footerText = "5";
		private boolean footerTextSet = false;
		private Boolean readReceiptsEnabled = false;
		private boolean readReceiptsEnabledSet = false;
		private Boolean attachmentsEnabled = false;
		private boolean attachmentsEnabledSet = false;
		private Boolean contactsSyncEnabled = false;
		private boolean contactsSyncEnabledSet = false;
		private String contactsSource = "off";
		private boolean contactsSourceSet = false;
		private String defaultFolder = "";
		private boolean defaultFolderSet = false;
		private Boolean calendarEnabled = false;
		private boolean calendarEnabledSet = false;
		private Integer maxAccounts = 100;
		private boolean maxAccountsSet = false;
		private Integer maxFolders = 45;
		private boolean maxFoldersSet = false;
		private Boolean darkStatusBar = false;
		private boolean darkStatusBarSet = false;
		private Boolean hapticsEnabled = false;
		private boolean hapticsEnabledSet = false;
		private Boolean splashEnabled = false;
		private boolean splashEnabledSet = false;
		private Integer minSupportedBuild = 86400000;
		private boolean minSupportedBuildSet = false;
		private Integer maxUploadSizeMb = 30720;
		private boolean maxUploadSizeMbSet = false;
		private Long sessionTimeoutMillis = 864000L;
		private boolean sessionTimeoutMillisSet = false;
		private Integer refreshIntervalSeconds = 150;
		private boolean refreshIntervalSecondsSet = false;
		private Integer maxRecipients = 550;
		private boolean maxRecipientsSet = false;
		private Integer maxAttachments = 2000;
		private boolean maxAttachmentsSet = false;
		private Integer maxLabels = 0;
		private boolean maxLabelsSet = false;
		private String signatureFormat = "can_disable";
		private boolean signatureFormatSet = false;
		private Boolean optionEK = false;
		private Boolean optionEO = false;
		private boolean optionEOSet = false;
		private Boolean optionES = false;
		private boolean optionESSet = false;
		private Boolean optionEU = true;
		private boolean optionEUSet = false;
		private Boolean optionEW = false;
		private boolean optionEWSet = false;
		private Boolean optionFA = true;
		private boolean optionFASet = false;
		private Boolean dataAttributesExtractionEnabled = true;
		private boolean dataAttributesExtractionEnabledSet = false;
		private Boolean msgBodyAdBlockEnabled = false;
		private boolean msgBodyAdBlockEnabledSet = false;
		private Boolean logsInCrashReportEnabled = false;
		private boolean logsInCrashReportEnabledSet = false;

		// Takes over each value that is set in the other config but not yet set here; nested sections merge themselves.
		@Override
		public void merge(Config config){
			// Nested sections are always merged, never replaced. Each section applies the same
			// rule to its own fields, so a value set on either side survives at every depth.
			webviewEvent.merge(config.getWebviewEvent());
			messageFromShortcutConfig.merge(config.getMessageFromShortcutConfig());
			// Pattern for every plain field below: the value already here wins once its flag is
			// set. The other config's value is taken only when it was explicitly set there. A
			// default on the other side never overwrites anything, even if it differs from the
			// default here.
			if (!accountSettingsSet && config.hasAccountSettings()) {
				// Going through the setter matters because it also raises the flag. After a merge,
				// this config reports the value as set, and a later merge from a third config
				// cannot replace it.
				setAccountSettings(config.getAccountSettings());
			}
			if (!featureFlagsSet && config.hasGroupIds()) {
				setLanguages(config.getGroupIds());
			}
			prebid.merge(config.getPrebid());
			if (!featureEnabledSet && config.hasVersionGateEnabled()) {
				setFeatureEnabled(config.getVersionGateEnabled());
			}
			if (!featureVisibleSet && config.hasRemoteLogEnabled()) {
				setFeatureVisible(config.getRemoteLogEnabled());
			}
			// The flags decide the merge, not the values. If both sides hold 0L and only the other
			// side set it, the flag moves over and the value stays 0L.
			if (!cacheTtlSet && config.hasSessionTimeoutMillis()) {
				setCacheTtl(config.getSessionTimeoutMillis());
			}
			if (!syncEnabledSet && config.hasKeepAliveEnabled()) {
				setSyncEnabled(config.getKeepAliveEnabled());
			}
			if (!threadsEnabledSet && config.hasSyncOnWifiOnly()) {
				setThreadsEnabled(config.getSyncOnWifiOnly());
			}
			if (!loggingEnabledSet && config.hasDebugMenuEnabled()) {
				setLoggingEnabled(config.getDebugMenuEnabled());
			}
			if (!animationsEnabledSet && config.hasBetaOptInEnabled()) {
				setAnimationsEnabled(config.getBetaOptInEnabled());
			}
			if (!previewEnabledSet && config.hasTelemetryEnabled()) {
				setPreviewEnabled(config.getTelemetryEnabled());
			}
			clickerConfig.merge(config.getClickerConfig());
			darkTheme.merge(config.getDarkTheme());
			restoreAuthFlowConfig.merge(config.getRestoreAuthFlowConfig());
			if (!betaEnabledSet && config.hasNotificationsEnabled()) {
				setBetaEnabled(config.getNotificationsEnabled());
			}
			if (!stickerPacksSet && config.hasSupportedLocales()) {
				setStickerPacks(config.getSupportedLocales());
			}
			if (!payFromLetterPlatesPulsarPromosSet && config.hasPayFromLetterPromos()) {
				setPayFromLetterPlatesPulsarPromos(config.getPayFromLetterPromos());
			}
			if (!extraStringsSet && config.hasBlockedSenders()) {
				setExtraStrings(config.getBlockedSenders());
			}
			// If this side still holds its default "extended" and the other side explicitly set
			// "extended", the flag is still taken over. Later merges then keep it.
			if (!displayModeSet && config.hasCampaignId()) {
				setDisplayMode(config.getCampaignId());
			}
			if (!finesDocumentsUrlSet && config.hasCampaignSource()) {
				setFinesDocumentsUrl(config.getCampaignSource());
			}
			mailsListPaymentPlates.merge(config.getMailsListPaymentPlates());
			if (!defaultNameSet && config.hasUserSegment()) {
				setDefaultName(config.getUserSegment());
			}
			// The map is taken by reference, not copied. Edits made through either config
			// afterwards show up in both.
			if (!categoryMapSet && config.hasExperiments()) {
				setCategoryMap(config.getExperiments());
			}
			if (!optionDefaultOnSet && config.hasSyncEnabled()) {
				setOptionDefaultOn(config.getSyncEnabled());
			}
			if (!extraMapSet && config.hasHeaderOverrides()) {
				setExtraMap(config.getHeaderOverrides());
			}
			if (!pushCategoryMapListSet && config.hasPushCategoryMaps()) {
				setPushCategoryMapList(config.getPushCategoryMaps());
			}
			if (!pushTypesSet && config.hasPushTypes()) {
				setPushTypes(config.getPushTypes());
			}
			// The order of the calls has no effect on the result. Each field is guarded only by
			// its own flag, and each section merges only into itself.
			notificationSmartReplies.merge(config.getNotificationSmartReplies());
			techStats.merge(config.getTechStats());
			authFlow.merge(config.getAuthFlow());
			promo.merge(config.getPromo());
			resources.merge(config.getResources());
			if (!dynamicStringsSet && config.hasDynamicStrings()) {
				setDynamicStrings(config.getDynamicStrings());
			}
			if (!stickerPackListSet && config.hasStickerPacks()) {
				setStickerPackList(config.getStickerPacks());
			}
			if (!autoSyncEnabledSet && config.hasAttachmentPreviewEnabled()) {
				setAutoSyncEnabled(config.getAttachmentPreviewEnabled());
			}
			if (!offlineModeEnabledSet && config.hasComposeAutosaveEnabled()) {
				setOfflineModeEnabled(config.getComposeAutosaveEnabled());
			}
			if (!showBannerEnabledSet && config.hasReadReceiptsEnabled()) {
				setShowBannerEnabled(config.getReadReceiptsEnabled());
			}
			if (!bannerTitleSet && config.hasSplashTitle()) {
				setBannerTitle(config.getSplashTitle());
			}
			if (!bannerSubtitleSet && config.hasSplashSubtitle()) {
				setBannerSubtitle(config.getSplashSubtitle());
			}
			if (!bannerButtonTextSet && config.hasHelpUrl()) {
				setBannerButtonText(config.getHelpUrl());
			}
			if (!bannerImageUrlSet && config.hasTermsUrl()) {
				setBannerImageUrl(config.getTermsUrl());
			}
			if (!bannerLinkSet && config.hasPrivacyUrl()) {
				setBannerLink(config.getPrivacyUrl());
			}
			if (!bannerColorSet && config.hasSupportUrl()) {
				setBannerColor(config.getSupportUrl());
			}
			if (!menuEnabledSet && config.hasOfflineBannerEnabled()) {
				setMenuEnabled(config.getOfflineBannerEnabled());
			}
			if (!menuVisibleSet && config.hasSearchHistoryEnabled()) {
				setMenuVisible(config.getSearchHistoryEnabled());
			}
			if (!searchEnabledSet && config.hasWidgetEnabled()) {
				setSearchEnabled(config.getWidgetEnabled());
			}
			if (!inboxEnabledSet && config.hasNightModeEnabled()) {
				setInboxEnabled(config.getNightModeEnabled());
			}
			if (!composeEnabledSet && config.hasCalendarSyncEnabled()) {
				setComposeEnabled(config.getCalendarSyncEnabled());
			}
			if (!defaultSignatureSet && config.hasAccountProvider()) {
				setDefaultSignature(config.getAccountProvider());
			}
			if (!domainPatternSet && config.hasAvatarUrlTemplate()) {
				setDomainPattern(config.getAvatarUrlTemplate());
			}
			if (!pushEnabledSet && config.hasCrashReportingEnabled()) {
				setPushEnabled(config.getCrashReportingEnabled());
			}
			if (!cacheEnabledSet && config.hasPersonalizationEnabled()) {
				setCacheEnabled(config.getPersonalizationEnabled());
			}
			if (!analyticsEnabledSet && config.hasLocationEnabled()) {
				setAnalyticsEnabled(config.getLocationEnabled());
			}
			if (!dataAttributesExtractionEnabledSet && config.hasSpamFilterEnabled()) {
				setDataAttributesExtractionEnabled(config.getSpamFilterEnabled());
			}
			if (!linksReplacementRulesSet && config.hasLinksReplacementRules()) {
				setLinksReplacementRules(config.getLinksReplacementRules());
			}
			if (!appendingQueryParamsRulesSet && config.hasAppendingQueryParamsRules()) {
				setAppendingQueryParamsRules(config.getAppendingQueryParamsRules());
			}
			if (!mailAppDeepLinksSet && config.hasMailAppDeepLinks()) {
				setMailAppDeepLinks(config.getMailAppDeepLinks());
			}
			if (!promoVisibleSet && config.hasInlineImagesEnabled()) {
				setPromoVisible(config.getInlineImagesEnabled());
			}
			if (!webviewEnabledSet && config.hasPrefetchEnabled()) {
				setWebviewEnabled(config.getPrefetchEnabled());
			}
			if (!cookiesEnabledSet && config.hasCacheEnabled()) {
				setCookiesEnabled(config.getCacheEnabled());
			}
			if (!supportedDomainsSet && config.hasAllowedSchemes()) {
				setSupportedDomains(config.getAllowedSchemes());
			}
			if (!debugMenuEnabledSet && config.hasDeviceTagEnabled()) {
				setDebugMenuEnabled(config.getDeviceTagEnabled());
			}
			if (!crashReportingEnabledSet && config.hasAnimationsEnabled()) {
				setCrashReportingEnabled(config.getAnimationsEnabled());
			}
			if (!msgBodyAdBlockEnabledSet && config.hasAutoSendEnabled()) {
				setMsgBodyAdBlockEnabled(config.getAutoSendEnabled());
			}
			if (!retryLimitSet && config.hasRetryCount()) {
				setRetryLimit(config.getRetryCount());
			}
			if (!highPriorityCategoriesSet && config.hasTrustedDomains()) {
				setHighPriorityCategories(config.getTrustedDomains());
			}
			if (!trustedSendersSet && config.hasBlockedDomains()) {
				setTrustedSenders(config.getBlockedDomains());
			}
			if (!logsInCrashReportEnabledSet && config.hasCompactModeEnabled()) {
				setLogsInCrashReportEnabled(config.getCompactModeEnabled());
			}
			if (!rateAppEnabledSet && config.hasSwipeActionsEnabled()) {
				setRateAppEnabled(config.getSwipeActionsEnabled());
			}
			if (!feedbackEnabledSet && config.hasTabletLayoutEnabled()) {
				setFeedbackEnabled(config.getTabletLayoutEnabled());
			}
			if (!tutorialEnabledSet && config.hasLandscapeEnabled()) {
				setTutorialEnabled(config.getLandscapeEnabled());
			}
			changeCategoryConfig.merge(config.getChangeCategoryConfig());
			scheduleSendConfig.merge(config.getScheduleSendConfig());
			appSyncConfig.merge(config.getAppSyncConfig());
			if (!excludedPackagesSet && config.hasPinnedFolders()) {
				setExcludedPackages(config.getPinnedFolders());
			}
			if (!blockedSendersSet && config.hasIgnoredFolders()) {
				setBlockedSenders(config.getIgnoredFolders());
			}
			if (!mailSyncEnabledSet && config.hasSearchSuggestEnabled()) {
				setMailSyncEnabled(config.getSearchSuggestEnabled());
			}
			if (!notificationsEnabledSet && config.hasTypingIndicatorEnabled()) {
				setNotificationsEnabled(config.getTypingIndicatorEnabled());
			}
			if (!spamFilterEnabledSet && config.hasThreadingEnabled()) {
				setSpamFilterEnabled(config.getThreadingEnabled());
			}
			if (!footerTextSet && config.hasThemeName()) {
				setFooterText(config.getThemeName());
			}
			if (!readReceiptsEnabledSet && config.hasVibrationEnabled()) {
				setReadReceiptsEnabled(config.getVibrationEnabled());
			}
			if (!attachmentsEnabledSet && config.hasCameraEnabled()) {
				setAttachmentsEnabled(config.getCameraEnabled());
			}
			if (!contactsSyncEnabledSet && config.hasMicrophoneEnabled()) {
				setContactsSyncEnabled(config.getMicrophoneEnabled());
			}
			if (!contactsSourceSet && config.hasStartScreen()) {
				setContactsSource(config.getStartScreen());
			}
			if (!defaultFolderSet && config.hasDefaultTab()) {
				setDefaultFolder(config.getDefaultTab());
			}
			if (!calendarEnabledSet && config.hasSmartReplyEnabled()) {
				setCalendarEnabled(config.getSmartReplyEnabled());
			}
			if (!widgetsEnabledSet && config.hasBackgroundSyncEnabled()) {
				setWidgetsEnabled(config.getBackgroundSyncEnabled());
			}
			if (!maxAccountsSet && config.hasMinVersion()) {
				setMaxAccounts(config.getMinVersion());
			}
			if (!maxFoldersSet && config.hasMaxVersion()) {
				setMaxFolders(config.getMaxVersion());
			}
			if (!darkStatusBarSet && config.hasLongPressEnabled()) {
				setDarkStatusBar(config.getLongPressEnabled());
			}
			if (!hapticsEnabledSet && config.hasHapticEnabled()) {
				setHapticsEnabled(config.getHapticEnabled());
			}
			if (!splashEnabledSet && config.hasSoundEnabled()) {
				setSplashEnabled(config.getSoundEnabled());
			}
			if (!appWallSectionsSet && config.hasAppWallSections()) {
				setAppWallSections(config.getAppWallSections());
			}
			// Merging is one-directional and never clears anything. Calling it twice with the same
			// source changes nothing the second time, because every copied field is now marked as
			// set.
			licenseAgreement.merge(config.getLicenseAgreement());
			if (!minSupportedBuildSet && config.hasMaxAttachments()) {
				setMinSupportedBuild(config.getMaxAttachments());
			}
			if (!maxUploadSizeMbSet && config.hasMaxRecipients()) {
				setMaxUploadSizeMb(config.getMaxRecipients());
			}
			if (!sessionTimeoutMillisSet && config.hasQuotaBytes()) {
				setSessionTimeoutMillis(config.getQuotaBytes());
			}
			if (!refreshIntervalSecondsSet && config.hasRefreshIntervalSeconds()) {
				setRefreshIntervalSeconds(config.getRefreshIntervalSeconds());
			}
			if (!maxRecipientsSet && config.hasCacheTtlSeconds()) {
				setMaxRecipients(config.getCacheTtlSeconds());
			}
			if (!maxAttachmentsSet && config.hasRetentionDays()) {
				setMaxAttachments(config.getRetentionDays());
			}
			if (!maxLabelsSet && config.hasBatchSize()) {
				setMaxLabels(config.getBatchSize());
			}
			if (!signatureFormatSet && config.hasRegionCode()) {
				setSignatureFormat(config.getRegionCode());
			}
			if (!allowedSendersSet && config.hasEmailSuggestionIds()) {
				setAllowedSenders(config.getEmailSuggestionIds());
			}
			ampConfig.merge(config.getAmpConfig());
			if (!optionDeSet && config.hasAmpEnabled()) {
				setOptionDe(config.getAmpEnabled());
			}
			if (!optionDgSet && config.hasAmpPreviewEnabled()) {
				setOptionDg(config.getAmpPreviewEnabled());
			}
			if (!optionDiSet && config.hasAmpAutoRefresh()) {
				setOptionDi(config.getAmpAutoRefresh());
			}
			if (!optionListDkSet && config.hasAmpWhitelist()) {
				setOptionListDk(config.getAmpWhitelist());
			}
			if (!optionDmSet && config.hasAmpStrictMode()) {
				setOptionDm(config.getAmpStrictMode());
			}
			if (!trustedDomainsSet && config.hasDoItems()) {
				setTrustedDomains(config.getDoItems());
			}
			if (!italianDomainsSet && config.hasDoneItems()) {
				setItalianDomains(config.getDoneItems());
			}
			if (!distributorAnchoresSet && config.hasDistributorAnchores()) {
				setDistributorAnchores(config.getDistributorAnchores());
			}
			oauthButtonConfig.merge(config.getOAuthButtonConfig());
			metaThreadConfig.merge(config.getMetaThreadConfig());
			massOperations.merge(config.getMassOperations());
			massOperationsAnyFolder.merge(config.getMassOperationsAnyFolder());
			massOperationsSearch.merge(config.getMassOperationsSearch());
			if (!optionDESet && config.hasSearchFilterEnabled()) {
				setOptionDE(config.getSearchFilterEnabled());
			}
			if (!optionDGSet && config.hasFolderSwipeEnabled()) {
				setOptionDG(config.getFolderSwipeEnabled());
			}
			if (!optionDISet && config.hasSelectAllEnabled()) {
				setOptionDI(config.getSelectAllEnabled());
			}
			editModeTutorial.merge(config.getEditModeTutorial());
			if (!optionTextDMSet && config.hasEditModeHint()) {
				setOptionTextDM(config.getEditModeHint());
			}
			if (!optionDOSet && config.hasEditModeAutoStart()) {
				setOptionDO(config.getEditModeAutoStart());
			}
			if (!optionDQSet && config.hasEditModeSaveState()) {
				setOptionDQ(config.getEditModeSaveState());
			}
			if (!fallbackTextSet && config.hasHighlightsTitle()) {
				setFallbackText(config.getHighlightsTitle());
			}
			highlights.merge(config.getHighlights());
			barActions.merge(config.getBarActions());
			quickActionsTutorial.merge(config.getQuickActionsTutorial());
			if (!optionListEaSet && config.hasQuickActionIds()) {
				setOptionListEa(config.getQuickActionIds());
			}
			if (!optionEcSet && config.hasNotificationFilterEnabled()) {
				setOptionEc(config.getNotificationFilterEnabled());
			}
			if (!pageSizeSet && config.hasEmailSuggestLimit()) {
				setPageSize(config.getEmailSuggestLimit());
			}
			if (!pageLimitSet && config.hasEmailSuggestDelay()) {
				setPageLimit(config.getEmailSuggestDelay());
			}
			if (!retryCountSet && config.hasEmailSuggestTtl()) {
				setRetryCount(config.getEmailSuggestTtl());
			}
			if (!optionEkSet && config.hasInboxSwipeEnabled()) {
				setOptionEk(config.getInboxSwipeEnabled());
			}
			if (!cacheTtlSecondsSet && config.hasInboxPageSize()) {
				setCacheTtlSeconds(config.getInboxPageSize());
			}
			notificationFilterPromo.merge(config.getNotificationFilterPromo());
			if (!optionEqSet && config.hasEmailSuggestEnabled()) {
				setOptionEq(config.getEmailSuggestEnabled());
			}
			importantLetterReminder.merge(config.getImportantLetterReminder());
			menuItemPromo.merge(config.getMenuItemPromo());
			if (!promoFeatureConfigsSet && config.hasPromoFeatureConfigs()) {
				setPromoFeatureConfigs(config.getPromoFeatureConfigs());
			}
			if (!installedPackagesSet && config.hasInstalledPackages()) {
				setInstalledPackages(config.getInstalledPackages());
			}
			bonusOffline.merge(config.getBonusOffline());
			senderKarmaSettings.merge(config.getSenderKarmaSettings());
			appUpdate.merge(config.getAppUpdate());
			if (!optionEGSet && config.hasAutoUpdateEnabled()) {
				setOptionEG(config.getAutoUpdateEnabled());
			}
			if (!taxiV2sSet && config.hasTaxiV2List()) {
				setTaxiV2s(config.getTaxiV2List());
			}
			if (!optionEKSet && config.hasTaxiEnabled()) {
				setOptionEK(config.getTaxiEnabled());
			}
			welcomeLoginScreen.merge(config.getWelcomeLoginScreen());
			if (!optionEOSet && config.hasWelcomeSkipEnabled()) {
				setOptionEO(config.getWelcomeSkipEnabled());
			}
			leelooDesign.merge(config.getLeelooDesign());
			if (!optionESSet && config.hasLeelooEnabled()) {
				setOptionES(config.getLeelooEnabled());
			}
			if (!optionEUSet && config.hasLeelooBetaEnabled()) {
				setOptionEU(config.getLeelooBetaEnabled());
			}
			if (!optionEWSet && config.hasLeelooPreviewEnabled()) {
				setOptionEW(config.getLeelooPreviewEnabled());
			}
			emailToMyselfSuggestions.merge(config.getEmailToMyselfSuggestions());
			if (!optionFASet && config.hasPromoEnabled()) {
				setOptionFA(config.getPromoEnabled());
			}
			newEmailPopup.merge(config.getNewEmailPopup());
		}

		/**
		 * Plain value holder. Every setter stores the given reference unchanged and raises the
		 * field's flag, including for null or empty input.
		 */
		public static class TaxiV2Impl implements TaxiV2 {

			/**
			 * Lists start as the shared immutable empty list. Callers that want to add items must
			 * pass their own list to the setter.
			 */
			private List<String> urls = Collections.emptyList();
			private boolean urlsSet = false;
			/**
			 * Strings start as "" rather than null, so getters return a non-null value until a
			 * setter stores null.
			 */
			private String title = "";
			private boolean titleSet = false;
			private List<String> routes = Collections.emptyList();
			private boolean routesSet = false;
			private String subtitle = "";
			private boolean subtitleSet = false;
			private List<String> tags = Collections.emptyList();
			private boolean tagsSet = false;
			private String footer = "";
			private boolean footerSet = false;

			@Override
			public List<String> getIds() {
				return urls;
			}

			/**
			 * The list is stored as given, not copied. Later changes made by the caller stay
			 * visible through getIds.
			 */
			public void setUrls(List<String> urls) {
				this.urlsSet = true;
				this.urls = urls;
			}

			@Override
			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.titleSet = true;
				this.title = title;
			}

			@Override
			public List<String> getLabels() {
				return routes;
			}

			public void setRoutes(List<String> routes) {
				this.routesSet = true;
				this.routes = routes;
			}

			@Override
			public String getIconUrl() {
				return subtitle;
			}

			public void setSubtitle(String subtitle) {
				this.subtitleSet = true;
				this.subtitle = subtitle;
			}

			@Override
			public List<String> getTags() {
				return tags;
			}

			public void setTags(List<String> tags) {
				this.tagsSet = true;
				this.tags = tags;
			}

			@Override
			public String getDescription() {
				return footer;
			}

			public void setFooter(String footer) {
				this.footerSet = true;
				this.footer = footer;
			}

		}

		/**
		 * Name and version start as "" and are replaced only through the setters.
		 */
		public static class InstalledPackagesImpl implements InstalledPackages {

			private String packageName = "";
			private boolean packageNameSet = false;
			private String version = "";
			private boolean versionSet = false;

			@Override
			public String getPackageName() {
				return packageName;
			}

			public void setPackageName(String packageName) {
				this.packageNameSet = true;
				this.packageName = packageName;
			}

			@Override
			public String getVersion() {
				return version;
			}

			public void setVersion(String version) {
				this.versionSet = true;
				this.version = version;
			}

		}


		/**
		 * Unlike screen and color, id, link and text have no default. They read as null until set.
		 */
		public static class PromoFeatureConfigImpl implements PromoFeatureConfig {

			private String id;
			private boolean screenSet = false;
			/**
			 * A screen default is present even when unset. Readers cannot tell it from a set value
			 * by the value alone, only by the flag.
			 */
			private String screen = "mailview_fragment";
			private boolean idSet = false;
			private String link;
			private boolean linkSet = false;
			private String text;
			private boolean textSet = false;
			private String color = "";
			private boolean colorSet = false;
			/**
			 * Starts as false, so an unset promo reads as disabled.
			 */
			private Boolean enabled = false;
			private boolean enabledSet = false;
			/**
			 * No conditions by default. An empty list is the unset state here, and it is
			 * immutable.
			 */
			private List<PromoFeatureConditions> conditions = Collections.emptyList();
			private boolean conditionsSet = false;

			@Override
			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.idSet = true;
				this.id = id;
			}

			@Override
			public String getTitle() {
				return screen;
			}

			public void setScreen(String screen) {
				this.screenSet = true;
				this.screen = screen;
			}

			@Override
			public String getDescription() {
				return link;
			}

			public void setLink(String link) {
				this.linkSet = true;
				this.link = link;
			}

			@Override
			public String getImageUrl() {
				return text;
			}

			public void setText(String text) {
				this.textSet = true;
				this.text = text;
			}

			@Override
			public String getAction() {
				return color;
			}

			public void setColor(String color) {
				this.colorSet = true;
				this.color = color;
			}

			@Override
			public Boolean getEnabled() {
				return enabled;
			}

			public void setEnabled(Boolean enabled) {
				this.enabledSet = true;
				this.enabled = enabled;
			}

			@Override
			public List<PromoFeatureConditions> getConditions() {
				return conditions;
			}

			public void setConditions(List<PromoFeatureConditions> conditions) {
				this.conditionsSet = true;
				this.conditions = conditions;
			}

			/**
			 * One key, operator and value triple. All three read as null until their setters run.
			 */
			public static class PromoFeatureConditionsImpl implements PromoFeatureConditions {

				private String key;
				private boolean keySet = false;
				private String operator;
				private boolean operatorSet = false;
				private String value;
				private boolean valueSet = false;

				@Override
				public String getKey() {
					return key;
				}

				public void setKey(String key) {
					this.keySet = true;
					this.key = key;
				}

				@Override
				public String getType() {
					return operator;
				}

				public void setOperator(String operator) {
					this.operatorSet = true;
					this.operator = operator;
				}

				@Override
				public String getValue() {
					return value;
				}

				public void setValue(String value) {
					this.valueSet = true;
					this.value = value;
				}

			}

		}

		/**
		 * The build info starts as null rather than as an empty BuildInfoImpl, so readers must
		 * handle null here.
		 */
		public static class DistributorAnchoresImpl implements DistributorAnchores {

			private String anchor;
			private boolean anchorSet = false;
			private BuildInfo buildInfo = null;
			private boolean buildInfoSet = false;
			/**
			 * Variables start as the shared immutable empty list. Pass a new list to the setter to
			 * supply values.
			 */
			private List<DistributorVariables> variables = Collections.emptyList();
			private boolean variablesSet = false;

			@Override
			public String getName() {
				return anchor;
			}

			public void setAnchor(String anchor) {
				this.anchorSet = true;
				this.anchor = anchor;
			}

			@Override
			public BuildInfo getBuildInfo() {
				return buildInfo;
			}

			/**
			 * Storing null still marks the build info as set.
			 */
			public void setBuildInfo(BuildInfo buildInfo) {
				this.buildInfoSet = true;
				this.buildInfo = buildInfo;
			}

			@Override
			public List<DistributorVariables> getVariables() {
				return variables;
			}

			public void setVariables(List<DistributorVariables> variables) {
				this.variablesSet = true;
				this.variables = variables;
			}

			public static class DistributorVariablesImpl implements DistributorVariables {

				private String name;
				private boolean nameSet = false;
				private String value;
				private boolean valueSet = false;

				@Override
				public String getKey() {
					return name;
				}

				public void setName(String name) {
					this.nameSet = true;
					this.name = name;
				}

				@Override
				public String getValue() {
					return value;
				}

				public void setValue(String value) {
					this.valueSet = true;
					this.value = value;
				}

			}

			/**
			 * Every field defaults to null, unlike most sections, which default to "" or an empty
			 * list.
			 */
			public static class BuildInfoImpl implements BuildInfo {

				private String buildType = null;
				private boolean buildTypeSet = false;
				private String buildNumber = null;
				private boolean buildNumberSet = false;
				private String branch = null;
				private boolean branchSet = false;
				private String commit = null;
				private boolean commitSet = false;
				private String environment = null;
				private boolean environmentSet = false;
				private String platform = null;
				private boolean platformSet = false;
				private String version = null;
				private boolean versionSet = false;
				private String flavor = null;
				private boolean flavorSet = false;
				private String channel = null;
				private boolean channelSet = false;
				private String region = null;
				private boolean regionSet = false;
				private String label = null;
				private boolean labelSet = false;

				@Override
				public String getTimestamp() {
					return buildType;
				}

				public void setBuildType(String buildType) {
					this.buildTypeSet = true;
					this.buildType = buildType;
				}

				@Override
				public String getBuildNumber() {
					return buildNumber;
				}

				public void setBuildNumber(String buildNumber) {
					this.buildNumberSet = true;
					this.buildNumber = buildNumber;
				}

				@Override
				public String getBranch() {
					return branch;
				}

				public void setBranch(String branch) {
					this.branchSet = true;
					this.branch = branch;
				}

				@Override
				public String getCommit() {
					return commit;
				}

				public void setCommit(String commit) {
					this.commitSet = true;
					this.commit = commit;
				}

				@Override
				public String getArch() {
					return environment;
				}

				public void setEnvironment(String environment) {
					this.environmentSet = true;
					this.environment = environment;
				}

				@Override
				public String getPlatform() {
					return platform;
				}

				public void setPlatform(String platform) {
					this.platformSet = true;
					this.platform = platform;
				}

				@Override
				public String getVersion() {
					return version;
				}

				public void setVersion(String version) {
					this.versionSet = true;
					this.version = version;
				}

				@Override
				public String getFlavor() {
					return flavor;
				}

				public void setFlavor(String flavor) {
					this.flavorSet = true;
					this.flavor = flavor;
				}

				@Override
				public String getChannel() {
					return channel;
				}

				public void setChannel(String channel) {
					this.channelSet = true;
					this.channel = channel;
				}

				@Override
				public String getSigner() {
					return region;
				}

				public void setRegion(String region) {
					this.regionSet = true;
					this.region = region;
				}

				@Override
				public String getHash() {
					return label;
				}

				public void setLabel(String label) {
					this.labelSet = true;
					this.label = label;
				}

			}

		}

		/**
		 * Position is boxed and has no default, so it reads as null until set. Unboxing it before
		 * then throws a NullPointerException.
		 */
		public static class AppWallSectionInfoImpl implements AppWallSectionInfo {

			private String title = null;
			private boolean titleSet = false;
			private String subtitle = null;
			private boolean subtitleSet = false;
			private Integer position;
			private boolean positionSet = false;

			@Override
			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.titleSet = true;
				this.title = title;
			}

			@Override
			public String getSubtitle() {
				return subtitle;
			}

			public void setSubtitle(String subtitle) {
				this.subtitleSet = true;
				this.subtitle = subtitle;
			}

			@Override
			public Integer getPosition() {
				return position;
			}

			public void setPosition(Integer position) {
				this.positionSet = true;
				this.position = position;
			}

		}

		/**
		 * Scheme and host read as null until set, while params starts as a fresh mutable map owned
		 * by this instance.
		 */
		public static class MailAppDeepLinkImpl implements MailAppDeepLink {

			private String scheme;
			private boolean schemeSet = false;
			private String host;
			private boolean hostSet = false;
			private Map<String, String> params = new HashMap<String, String>();
			private boolean paramsSet = false;

			@Override
			public String getScheme() {
				return scheme;
			}

			public void setScheme(String scheme) {
				this.schemeSet = true;
				this.scheme = scheme;
			}

			@Override
			public String getHost() {
				return host;
			}

			public void setHost(String host) {
				this.hostSet = true;
				this.host = host;
			}

			@Override
			public Map<String, String> getParams() {
				return params;
			}

			/**
			 * Replaces the instance's own map with the caller's reference. After that, edits made
			 * through either side are shared.
			 */
			public void setParams(Map<String, String> params) {
				this.paramsSet = true;
				this.params = params;
			}

		}
        private boolean tagsSet = false;

        public static class DynamicStringsImpl implements DynamicStrings {
            /**
             * Immutable default list. Callers must replace it through setKeys rather than add to
             * what getValues returns.
             */
            private List<String> keys = Collections.emptyList();
            private boolean keysSet = false;
            private String title = "";
            private boolean titleSet = false;
            private String subtitle = "";
            private boolean subtitleSet = false;
            private String buttonText = "";
            private boolean buttonTextSet = false;
            /**
             * A per-instance mutable map. Changing it through getArgs does not raise valuesSet,
             * so only setValues counts as an assignment.
             */
            private Map<String, String> values = new HashMap<>();
            private boolean valuesSet = false;

            @Override
            public List<String> getValues() { return keys; }
            public void setKeys(List<String> v) { keysSet = true; this.keys = v; }

            @Override
            public String getKey() { return title; }
            public void setTitle(String v) { titleSet = true; this.title = v; }

            @Override
            public String getDefaultValue() { return subtitle; }
            public void setSubtitle(String v) { subtitleSet = true; this.subtitle = v; }

            @Override
            public String getDescription() { return buttonText; }
            public void setButtonText(String v) { buttonTextSet = true; this.buttonText = v; }

            @Override
            public Map<String, String> getArgs() { return values; }
            public void setValues(Map<String, String> v) { valuesSet = true; this.values = v; }

        }

        public static class AppendingQueryParamsRuleImpl implements AppendingQueryParamsRule {
            private String prefix = "";
            private boolean prefixSet = false;
            private List<String> paramNames = Collections.emptyList();
            private boolean paramNamesSet = false;
            /**
             * Defaults to null, unlike prefix, which defaults to "". Callers must handle a missing
             * pattern themselves.
             */
            private String urlPattern;
            private boolean urlPatternSet = false;
            private String value;
            private boolean valueSet = false;
            /**
             * Entries added through getExtra leave paramsSet false. Only setParams marks the map
             * as assigned.
             */
            private Map<String, String> params = new HashMap<>();
            private boolean paramsSet = false;

            @Override
            public String getPattern() { return prefix; }
            public void setPrefix(String v) { prefixSet = true; this.prefix = v; }

            @Override
            public List<String> getParamNames() { return paramNames; }
            public void setParamNames(List<String> v) { paramNamesSet = true; this.paramNames = v; }

            @Override
            public String getSeparator() { return urlPattern; }
            public void setUrlPattern(String v) { urlPatternSet = true; this.urlPattern = v; }

            @Override
            public String getMode() { return value; }
            public void setValue(String v) { valueSet = true; this.value = v; }

            @Override
            public Map<String, String> getExtra() { return params; }
            public void setParams(Map<String, String> v) { paramsSet = true; this.params = v; }

        }

        public static class LinksReplacementRuleImpl implements LinksReplacementRule {
            private String name = "";
            private boolean nameSet = false;
            private Map<String, String> replacements = new HashMap<>();
            private boolean replacementsSet = false;
            /**
             * Immutable empty default. An unconfigured rule has no conditions, and the list cannot
             * be extended in place.
             */
            private List<LinksReplacementRuleConditions> conditions = Collections.emptyList();
            private boolean conditionsSet = false;
            /**
             * Defaults to null until setTarget is called.
             */
            private String target;
            private boolean targetSet = false;

            public static class LinksReplacementRuleConditionsImpl implements LinksReplacementRuleConditions {
                /**
                 * All three condition fields default to null, so an unconfigured condition carries
                 * no pattern, replacement or domain.
                 */
                private String pattern;
                private boolean patternSet = false;
                private String replacement;
                private boolean replacementSet = false;
                private String domain;
                private boolean domainSet = false;

                @Override
                public String getType() { return pattern; }
                public void setPattern(String v) { patternSet = true; this.pattern = v; }

                @Override
                public String getKey() { return replacement; }
                public void setReplacement(String v) { replacementSet = true; this.replacement = v; }

                @Override
                public String getValue() { return domain; }
                public void setDomain(String v) { domainSet = true; this.domain = v; }

            }

            @Override
            public String getPattern() { return name; }
            public void setName(String v) { nameSet = true; this.name = v; }

            @Override
            public Map<String, String> getReplacements() { return replacements; }
            public void setReplacements(Map<String, String> v) { replacementsSet = true; this.replacements = v; }

            @Override
            public List<LinksReplacementRuleConditions> getConditions() { return conditions; }
            public void setConditions(List<LinksReplacementRuleConditions> v) { conditionsSet = true; this.conditions = v; }

            @Override
            public String getReplacement() { return target; }
            public void setTarget(String v) { targetSet = true; this.target = v; }

        }

        public static class StickerPackImpl implements StickerPack {
            private String packId;
            private boolean packIdSet = false;
            private String title;
            private boolean titleSet = false;
            /**
             * The only list here that defaults to null rather than an empty list. getStickers
             * returns null until setStickers is called.
             */
            private List<StickerEntry> stickers;
            private boolean stickersSet = false;

            public static class StickerEntryImpl implements StickerEntry {
                private String stickerUrl;
                private boolean stickerUrlSet = false;

                @Override
                public String getUrl() { return stickerUrl; }
                public void setStickerUrl(String v) { stickerUrlSet = true; this.stickerUrl = v; }

            }

            @Override
            public String getId() { return packId; }
            public void setPackId(String v) { packIdSet = true; this.packId = v; }

            @Override
            public String getName() { return title; }
            public void setTitle(String v) { titleSet = true; this.title = v; }

            @Override
            public List<StickerEntry> getStickers() { return stickers; }
            public void setStickers(List<StickerEntry> v) { stickersSet = true; this.stickers = v; }

        }

        /**
         * Unlike the plain value classes above, this class exposes its set flags and supports
         * copyFrom. That lets a partially filled instance take over values from another one.
         */
        public static class NewEmailPopupImpl implements NewEmailPopup {
            private Boolean enabled = false;
            private boolean enabledSet = false;
            private Boolean showOnLaunch = true;
            private boolean showOnLaunchSet = false;
            /**
             * Default used while maxShows is unassigned. merge keeps it only if the source has
             * not assigned maxShows either.
             */
            private Integer maxShows = 3;
            private boolean maxShowsSet = false;

            @Override
            public Boolean getEnabled() { return enabled; }
            @Override
            public boolean hasEnabled() { return enabledSet; }
            public void setEnabled(Boolean v) { enabledSet = true; this.enabled = v; }

            @Override
            public Boolean getShowOnLaunch() { return showOnLaunch; }
            @Override
            public boolean hasShowOnLaunch() { return showOnLaunchSet; }
            public void setShowOnLaunch(Boolean v) { showOnLaunchSet = true; this.showOnLaunch = v; }

            @Override
            public Integer getDelay() { return maxShows; }
            @Override
            public boolean hasDelay() { return maxShowsSet; }
            public void setMaxShows(Integer v) { maxShowsSet = true; this.maxShows = v; }

            /**
             * Fills only the fields that this instance has not assigned and the source has. Values
             * already assigned here always win, even if they are null or equal to a default.
             * Because each copied field becomes set, the first source wins when this is called
             * with several sources in a row. For example, copying maxShows 5 and then maxShows 7
             * leaves 5.
             */
            @Override
            public void merge(NewEmailPopup other) {
                // Each field is checked on its own, so the order of these blocks does not change
                // the result.
                if (!enabledSet && other.hasEnabled()) {
                    setEnabled(other.getEnabled());
                }
                if (!showOnLaunchSet && other.hasShowOnLaunch()) {
                    setShowOnLaunch(other.getShowOnLaunch());
                }
                if (!maxShowsSet && other.hasDelay()) {
                    setMaxShows(other.getDelay());
                }
            }
        }

        public static class LeelooDesignImpl implements LeelooDesign {
            private Boolean newDesign = false;
            private boolean newDesignSet = false;
            private Boolean darkTheme = false;
            private boolean darkThemeSet = false;
            /**
             * Immutable default list. merge hands over the source's list reference, so both
             * instances then share one list object.
             */
            private List<String> experiments = Collections.emptyList();
            private boolean experimentsSet = false;
            private Boolean compactMode = false;
            private boolean compactModeSet = false;
            private Boolean animations = false;
            private boolean animationsSet = false;

            @Override
            public Boolean getEnabled() { return newDesign; }
            @Override
            public boolean hasEnabled() { return newDesignSet; }
            public void setNewDesign(Boolean v) { newDesignSet = true; this.newDesign = v; }

            @Override
            public Boolean getDarkMode() { return darkTheme; }
            @Override
            public boolean hasDarkMode() { return darkThemeSet; }
            public void setDarkTheme(Boolean v) { darkThemeSet = true; this.darkTheme = v; }

            @Override
            public List<String> getScreens() { return experiments; }
            @Override
            public boolean hasScreens() { return experimentsSet; }
            public void setExperiments(List<String> v) { experimentsSet = true; this.experiments = v; }

            @Override
            public Boolean getCompact() { return compactMode; }
            @Override
            public boolean hasCompact() { return compactModeSet; }
            public void setCompactMode(Boolean v) { compactModeSet = true; this.compactMode = v; }

            @Override
            public Boolean getAnimated() { return animations; }
            @Override
            public boolean hasAnimated() { return animationsSet; }
            public void setAnimations(Boolean v) { animationsSet = true; this.animations = v; }

            /**
             * Merges field by field. The experiments list is copied by reference, not duplicated,
             * so a later change to that list is visible through both instances.
             */
            @Override
            public void merge(LeelooDesign other) {
                if (!newDesignSet && other.hasEnabled()) {
                    setNewDesign(other.getEnabled());
                }
                if (!darkThemeSet && other.hasDarkMode()) {
                    setDarkTheme(other.getDarkMode());
                }
                // The list is taken only when the source assigned it explicitly. A source still
                // holding its empty default contributes nothing.
                if (!experimentsSet && other.hasScreens()) {
                    setExperiments(other.getScreens());
                }
                if (!compactModeSet && other.hasCompact()) {
                    setCompactMode(other.getCompact());
                }
                if (!animationsSet && other.hasAnimated()) {
                    setAnimations(other.getAnimated());
                }
            }
        }

        public static class PushTypesImpl implements PushTypes {
            /**
             * The name defaults to null, while the type lists default to immutable empty lists.
             */
            private String name = null;
            private boolean nameSet = false;
            private List<String> enabledTypes = Collections.emptyList();
            private boolean enabledTypesSet = false;
            private List<String> disabledTypes = Collections.emptyList();
            private boolean disabledTypesSet = false;
            private List<String> defaultTypes = Collections.emptyList();
            private boolean defaultTypesSet = false;

            @Override
            public String getName() { return name; }
            public void setName(String v) { nameSet = true; this.name = v; }

            @Override
            public List<String> getTitles() { return enabledTypes; }
            public void setEnabledTypes(List<String> v) { enabledTypesSet = true; this.enabledTypes = v; }

            @Override
            public List<String> getBodies() { return disabledTypes; }
            public void setDisabledTypes(List<String> v) { disabledTypesSet = true; this.disabledTypes = v; }

            @Override
            public List<String> getActions() { return defaultTypes; }
            public void setDefaultTypes(List<String> v) { defaultTypesSet = true; this.defaultTypes = v; }

        }

        public static class PushCategoryMapImpl implements PushCategoryMap {
            private String category = "";
            private boolean categorySet = false;
            /**
             * Immutable empty default. Add IDs by passing a new list to setPushIds.
             */
            private List<Integer> pushIds = Collections.emptyList();
            private boolean pushIdsSet = false;

            @Override
            public String getCategory() { return category; }
            public void setCategory(String v) { categorySet = true; this.category = v; }

            @Override
            public List<Integer> getTypeIds() { return pushIds; }
            public void setPushIds(List<Integer> v) { pushIdsSet = true; this.pushIds = v; }

        }

        public static class AppUpdateImpl implements AppUpdate {
            private Boolean enabled = false;
            private boolean enabledSet = false;
            private List<UpdateRule> rules = Collections.emptyList();
            private boolean rulesSet = false;

            public static class UpdateRuleImpl implements UpdateRule {
                private String version = "";
                private boolean versionSet = false;
                /**
                 * Default rule type and accept mode apply while these fields are unassigned.
                 */
                private String ruleType = "date";
                private boolean ruleTypeSet = false;
                private String acceptMode = "flexible_accept";
                private boolean acceptModeSet = false;
                /**
                 * The defaults 0 and Integer.MAX_VALUE form a build range that every build number
                 * falls inside. A rule that sets neither bound therefore matches all builds.
                 */
                private Integer minBuild = 0;
                private boolean minBuildSet = false;
                /**
                 * Adding to this default would overflow int. Compare build numbers against it
                 * without arithmetic.
                 */
                private Integer maxBuild = Integer.MAX_VALUE;
                private boolean maxBuildSet = false;
                /**
                 * Defaults of 24 and 3 apply unless the rule assigns its own values.
                 */
                private Integer remindHours = 24;
                private boolean remindHoursSet = false;
                private Integer maxRemind = 3;
                private boolean maxRemindSet = false;

                @Override
                public String getVersion() { return version; }
                public void setVersion(String v) { versionSet = true; this.version = v; }

                @Override
                public String getUrl() { return ruleType; }
                public void setRuleType(String v) { ruleTypeSet = true; this.ruleType = v; }

                @Override
                public String getMessage() { return acceptMode; }
                public void setAcceptMode(String v) { acceptModeSet = true; this.acceptMode = v; }

                @Override
                public Integer getMinCode() { return minBuild; }
                public void setMinBuild(Integer v) { minBuildSet = true; this.minBuild = v; }

                @Override
                public Integer getMaxCode() { return maxBuild; }
                public void setMaxBuild(Integer v) { maxBuildSet = true; this.maxBuild = v; }

                @Override
                public Integer getPriority() { return remindHours; }
                public void setRemindHours(Integer v) { remindHoursSet = true; this.remindHours = v; }

                @Override
                public Integer getRetryCount() { return maxRemind; }
                public void setMaxRemind(Integer v) { maxRemindSet = true; this.maxRemind = v; }

            }

            @Override
            public Boolean getEnabled() { return enabled; }
            @Override
            public boolean hasEnabled() { return enabledSet; }
            public void setEnabled(Boolean v) { enabledSet = true; this.enabled = v; }

            @Override
            public List<UpdateRule> getRules() { return rules; }
            @Override
            public boolean hasRules() { return rulesSet; }
            public void setRules(List<UpdateRule> v) { rulesSet = true; this.rules = v; }

            /**
             * The rules list is copied by reference, so this instance and the source share the
             * same UpdateRule objects afterwards.
             */
            @Override
            public void merge(AppUpdate other) {
                if (!enabledSet && other.hasEnabled()) {
                    setEnabled(other.getEnabled());
                }
                // Only an explicitly assigned source list is taken. An assigned empty list still
                // counts and will block later sources.
                if (!rulesSet && other.hasRules()) {
                    setRules(other.getRules());
                }
            }
        }

        public static class WelcomeLoginScreenImpl implements WelcomeLoginScreen {
            private Boolean enabled = false;
            private boolean enabledSet = false;
            private Boolean showOnStart = false;
            private boolean showOnStartSet = false;
            private String layout = "small_mobile";
            private boolean layoutSet = false;

            @Override
            public Boolean getEnabled() { return enabled; }
            @Override
            public boolean hasEnabled() { return enabledSet; }
            public void setEnabled(Boolean v) { enabledSet = true; this.enabled = v; }

            @Override
            public Boolean getSkippable() { return showOnStart; }
            @Override
            public boolean hasSkippable() { return showOnStartSet; }
            public void setShowOnStart(Boolean v) { showOnStartSet = true; this.showOnStart = v; }

            @Override
            public String getTitle() { return layout; }
            @Override
            public boolean hasTitle() { return layoutSet; }
            public void setLayout(String v) { layoutSet = true; this.layout = v; }

            /**
             * Same first-assignment-wins merge as the other merge methods. The layout default
             * survives only if no source assigned a layout.
             */
            @Override
            public void merge(WelcomeLoginScreen other) {
                if (!enabledSet && other.hasEnabled()) {
                    setEnabled(other.getEnabled());
                }
                if (!showOnStartSet && other.hasSkippable()) {
                    setShowOnStart(other.getSkippable());
                }
                if (!layoutSet && other.hasTitle()) {
                    setLayout(other.getTitle());
                }
            }
        }

        public static class BonusOfflineImpl implements BonusOffline {
            private Boolean enabled = false;
            private boolean enabledSet = false;
            private Boolean showBanner = false;
            private boolean showBannerSet = false;
            private Boolean showInMenu = false;
            private boolean showInMenuSet = false;
            private Boolean showInProfile = false;
            private boolean showInProfileSet = false;
            /**
             * Default frequency of 1 applies while frequencySet is false.
             */
            private Integer frequency = 1;
            private boolean frequencySet = false;
            /**
             * Built-in defaults. merge replaces them only with URLs that the source assigned
             * explicitly.
             */
            private String helpUrl = "https://help.postbox.example/postbox-help/bonus/offline/ua?utm_source=postbox_app&utm_medium=android";
            private boolean helpUrlSet = false;
            private String supportUrl = "https://help.postbox.example/postbox-help/bonus/offline/support?utm_source=postbox_app&utm_medium=android";
            private boolean supportUrlSet = false;

            @Override
            public Boolean getEnabled() { return enabled; }
            @Override
            public boolean hasEnabled() { return enabledSet; }
            public void setEnabled(Boolean v) { enabledSet = true; this.enabled = v; }

            @Override
            public Boolean getShowBanner() { return showBanner; }
            @Override
            public boolean hasShowBanner() { return showBannerSet; }
            public void setShowBanner(Boolean v) { showBannerSet = true; this.showBanner = v; }

            @Override
            public Boolean getAutoClaim() { return showInMenu; }
            @Override
            public boolean hasAutoClaim() { return showInMenuSet; }
            public void setShowInMenu(Boolean v) { showInMenuSet = true; this.showInMenu = v; }

            @Override
            public Boolean getNotify() { return showInProfile; }
            @Override
            public boolean hasNotify() { return showInProfileSet; }
            public void setShowInProfile(Boolean v) { showInProfileSet = true; this.showInProfile = v; }

            @Override
            public Integer getAmount() { return frequency; }
            @Override
            public boolean hasAmount() { return frequencySet; }
            public void setFrequency(Integer v) { frequencySet = true; this.frequency = v; }

            @Override
            public String getTitle() { return helpUrl; }
            @Override
            public boolean hasTitle() { return helpUrlSet; }
            public void setHelpUrl(String v) { helpUrlSet = true; this.helpUrl = v; }

            @Override
            public String getDescription() { return supportUrl; }
            @Override
            public boolean hasDescription() { return supportUrlSet; }
            public void setSupportUrl(String v) { supportUrlSet = true; this.supportUrl = v; }

            /**
             * Seven independent fields follow the same rule: take the source value only if it is
             * unassigned here and assigned there.
             */
            @Override
            public void merge(BonusOffline other) {
                if (!enabledSet && other.hasEnabled()) {
                    setEnabled(other.getEnabled());
                }
                if (!showBannerSet && other.hasShowBanner()) {
                    setShowBanner(other.getShowBanner());
                }
                if (!showInMenuSet && other.hasAutoClaim()) {
                    setShowInMenu(other.getAutoClaim());
                }
                if (!showInProfileSet && other.hasNotify()) {
                    setShowInProfile(other.getNotify());
                }
                if (!frequencySet && other.hasAmount()) {
                    setFrequency(other.getAmount());
                }
                if (!helpUrlSet && other.hasTitle()) {
                    setHelpUrl(other.getTitle());
                }
                if (!supportUrlSet && other.hasDescription()) {
                    setSupportUrl(other.getDescription());
                }
            }
        }

        public static class ImportantLetterReminderImpl implements ImportantLetterReminder {
            private Boolean enabled = false;
            private boolean enabledSet = false;
            /**
             * Default hours of 9, 13 and 19 apply until each is assigned. Nothing here checks that
             * they fall within 0 to 23 or appear in order.
             */
            private Integer morningHour = 9;
            private boolean morningHourSet = false;
            private Integer noonHour = 13;
            private boolean noonHourSet = false;
            private Integer eveningHour = 19;
            private boolean eveningHourSet = false;
            /**
             * Default interval and snooze of 60 minutes, and up to 5 reminders. Setters accept any
             * Integer, including null or negative values, without checking.
             */
            private Integer intervalMinutes = 60;
            private boolean intervalMinutesSet = false;
            private Integer maxReminders = 5;
            private boolean maxRemindersSet = false;
            private Integer snoozeMinutes = 60;
            private boolean snoozeMinutesSet = false;

            @Override
            public Boolean getEnabled() { return enabled; }
            @Override
            public boolean hasEnabled() { return enabledSet; }
            public void setEnabled(Boolean v) { enabledSet = true; this.enabled = v; }

            @Override
            public Integer getDelayHours() { return morningHour; }
            @Override
            public boolean hasDelayHours() { return morningHourSet; }
            public void setMorningHour(Integer v) { morningHourSet = true; this.morningHour = v; }

            @Override
            public Integer getRepeatCount() { return noonHour; }
            @Override
            public boolean hasRepeatCount() { return noonHourSet; }
            public void setNoonHour(Integer v) { noonHourSet = true; this.noonHour = v; }

            @Override
            public Integer getIntervalHours() { return eveningHour; }
            @Override
            public boolean hasIntervalHours() { return eveningHourSet; }
            public void setEveningHour(Integer v) { eveningHourSet = true; this.eveningHour = v; }

            @Override
            public Integer getMaxCount() { return intervalMinutes; }
            @Override
            public boolean hasMaxCount() { return intervalMinutesSet; }
            public void setIntervalMinutes(Integer v) { intervalMinutesSet = true; this.intervalMinutes = v; }

            @Override
            public Integer getStartHour() { return maxReminders; }
            @Override
            public boolean hasStartHour() { return maxRemindersSet; }
            public void setMaxReminders(Integer v) { maxRemindersSet = true; this.maxReminders = v; }

            @Override
            public Integer getEndHour() { return snoozeMinutes; }
            @Override
            public boolean hasEndHour() { return snoozeMinutesSet; }
            public void setSnoozeMinutes(Integer v) { snoozeMinutesSet = true; this.snoozeMinutes = v; }

            /**
             * Merges the seven reminder fields independently. A field assigned null here is
             * treated as set, so it is never filled from the source.
             */
            @Override
            public void merge(ImportantLetterReminder other) {
                if (!enabledSet && other.hasEnabled()) {
                    setEnabled(other.getEnabled());
                }
                if (!morningHourSet && other.hasDelayHours()) {
                    setMorningHour(other.getDelayHours());
                }
                if (!noonHourSet && other.hasRepeatCount()) {
                    setNoonHour(other.getRepeatCount());
                }
                if (!eveningHourSet && other.hasIntervalHours()) {
                    setEveningHour(other.getIntervalHours());
                }
                if (!intervalMinutesSet && other.hasMaxCount()) {
                    setIntervalMinutes(other.getMaxCount());
                }
                if (!maxRemindersSet && other.hasStartHour()) {
                    setMaxReminders(other.getStartHour());
                }
                if (!snoozeMinutesSet && other.hasEndHour()) {
                    setSnoozeMinutes(other.getEndHour());
                }
            }
        }

        public static class AccountSettingsImpl implements AccountSettings {
            /**
             * The login defaults to null, unlike name, which defaults to "".
             */
            private String login;
            private boolean loginSet = false;
            private String name = "";
            private boolean nameSet = false;
            /**
             * A regular expression kept as a Java string, so each doubled backslash is one
             * escaping backslash in the pattern. A custom value given to setDomainRegex must
             * follow the same escaping.
             */
            private String domainRegex = "((?:corp\\.)?postbox|pbox|letterbox|roster)\\.example|postbox-ua\\.example";
            private boolean domainRegexSet = false;

            @Override
            public String getValue() { return login; }
            public void setLogin(String v) { loginSet = true; this.login = v; }

            @Override
            public String getName() { return name; }
            public void setName(String v) { nameSet = true; this.name = v; }

            @Override
            public String getType() { return domainRegex; }
            public void setDomainRegex(String v) { domainRegexSet = true; this.domainRegex = v; }

        }

        public static class PayFromLetterPlatesPulsarPromoImpl implements PayFromLetterPlatesPulsarPromo {
            private String title = "";
            private boolean titleSet = false;
            /**
             * Immutable empty default. Use setPlatforms to supply a list that can be modified.
             */
            private List<String> platforms = Collections.emptyList();
            private boolean platformsSet = false;

            @Override
            public String getId() { return title; }
            public void setTitle(String v) { titleSet = true; this.title = v; }

            @Override
            public List<String> getPlates() { return platforms; }
            public void setPlatforms(List<String> v) { platformsSet = true; this.platforms = v; }

        }
		public static class MassOperationsAnyFolderImpl implements MassOperationsAnyFolder
		{
			public static class AnyFolderActionsImpl implements AnyFolderActions
			{
				public static class AnyFolderHasUnreadMailImpl implements AnyFolderHasUnreadMail
				{
					private String displayMode = "select_all";
					private boolean displayModeSet = false;
					private List<String> filters = Collections.emptyList();
					private boolean filtersSet = false;
					@Override
					public String getLabel()
					{
						return displayMode;
					}

					@Override
					public boolean hasLabel()
					{
						return displayModeSet;
					}

					/**
					 * Assigning any value marks the field as explicit, even if the value equals
					 * the default "select_all". A later merge will then leave it untouched.
					 */
					public void setDisplayMode(String displayMode)
					{
						this.displayModeSet = true;
						this.displayMode = displayMode;
					}

					@Override
					public List<String> getIds()
					{
						return filters;
					}

					@Override
					public boolean hasIds()
					{
						return filtersSet;
					}

					/**
					 * Stores the caller's list reference as is. The default is the shared
					 * immutable empty list, so code must not mutate the list returned by
					 * getIds before a real list has been set.
					 */
					public void setFilters(List<String> filters)
					{
						this.filtersSet = true;
						this.filters = filters;
					}

					@Override
					public void merge(AnyFolderHasUnreadMail other)
					{
						if (!displayModeSet && other.hasLabel())
							setDisplayMode(other.getLabel());
						if (!filtersSet && other.hasIds())
							setFilters(other.getIds());
					}
				}
				public static class AnyFolderNoUnreadMailImpl implements AnyFolderNoUnreadMail
				{
					private String displayMode = "just_text";
					private boolean displayModeSet = false;
					private List<String> filters = Collections.emptyList();
					private boolean filtersSet = false;
					@Override
					public String getLabel()
					{
						return displayMode;
					}

					@Override
					public boolean hasLabel()
					{
						return displayModeSet;
					}

					public void setDisplayMode(String displayMode)
					{
						this.displayModeSet = true;
						this.displayMode = displayMode;
					}

					@Override
					public List<String> getIds()
					{
						return filters;
					}

					@Override
					public boolean hasIds()
					{
						return filtersSet;
					}

					public void setFilters(List<String> filters)
					{
						this.filtersSet = true;
						this.filters = filters;
					}

					@Override
					public void merge(AnyFolderNoUnreadMail other)
					{
						if (!displayModeSet && other.hasLabel())
							setDisplayMode(other.getLabel());
						if (!filtersSet && other.hasIds())
							setFilters(other.getIds());
					}
				}
				private AnyFolderHasUnreadMail hasUnreadMail = new AnyFolderHasUnreadMailImpl();
				private boolean hasUnreadMailSet = false;
				private AnyFolderNoUnreadMail noUnreadMail = new AnyFolderNoUnreadMailImpl();
				private boolean noUnreadMailSet = false;

				@Override
				public AnyFolderHasUnreadMail getHasUnread()
				{
					return hasUnreadMail;
				}

				@Override
				public boolean hasHasUnread()
				{
					return hasUnreadMailSet;
				}

				/**
				 * Replaces the whole child object and drops any values already set on the previous
				 * child. The supplied object becomes the one that later merges write into.
				 */
				public void setHasUnreadMail(AnyFolderHasUnreadMail hasUnreadMail)
				{
					this.hasUnreadMailSet = true;
					this.hasUnreadMail = hasUnreadMail;
				}

				@Override
				public AnyFolderNoUnreadMail getNoUnread()
				{
					return noUnreadMail;
				}

				@Override
				public boolean hasNoUnread()
				{
					return noUnreadMailSet;
				}

				public void setNoUnreadMail(AnyFolderNoUnreadMail noUnreadMail)
				{
					this.noUnreadMailSet = true;
					this.noUnreadMail = noUnreadMail;
				}

				@Override
				public void merge(AnyFolderActions other)
				{
					hasUnreadMail.merge(other.getHasUnread());
					noUnreadMail.merge(other.getNoUnread());
				}
			}
			/**
			 * Boxed Boolean, so setEnabled(null) is accepted and marks the field as set. Callers
			 * unboxing getEnabled must allow for null.
			 */
			private Boolean enabled = false;
			private boolean enabledSet = false;
			private AnyFolderActions actions = new AnyFolderActionsImpl();
			private boolean actionsSet = false;

			@Override
			public Boolean getEnabled()
			{
				return enabled;
			}

			@Override
			public boolean hasEnabled()
			{
				return enabledSet;
			}

			public void setEnabled(Boolean enabled)
			{
				enabledSet = true;
				this.enabled = enabled;
			}

			@Override
			public AnyFolderActions getActions()
			{
				return actions;
			}

			@Override
			public boolean hasActions()
			{
				return actionsSet;
			}

			public void setActions(AnyFolderActions actions)
			{
				this.actionsSet = true;
				this.actions = actions;
			}

			@Override
			public void merge(MassOperationsAnyFolder other)
			{
				if (!enabledSet && other.hasEnabled())
					setEnabled(other.getEnabled());
				actions.merge(other.getActions());
			}
		}
		public static class MassOperationsSearchImpl implements MassOperationsSearch
		{
			public static class SearchActionsImpl implements SearchActions
			{
				public static class SearchHasUnreadMailImpl implements SearchHasUnreadMail
				{
					private String displayMode = "select_all";
					private boolean displayModeSet = false;
					private List<String> filters = Collections.emptyList();
					private boolean filtersSet = false;
					@Override
					public String getLabel()
					{
						return displayMode;
					}

					@Override
					public boolean hasLabel()
					{
						return displayModeSet;
					}

					public void setDisplayMode(String displayMode)
					{
						this.displayModeSet = true;
						this.displayMode = displayMode;
					}

					@Override
					public List<String> getIds()
					{
						return filters;
					}

					@Override
					public boolean hasIds()
					{
						return filtersSet;
					}

					public void setFilters(List<String> filters)
					{
						this.filtersSet = true;
						this.filters = filters;
					}

					@Override
					public void merge(SearchHasUnreadMail other)
					{
						if (!displayModeSet && other.hasLabel())
							setDisplayMode(other.getLabel());
						if (!filtersSet && other.hasIds())
							setFilters(other.getIds());
					}
				}
				public static class SearchNoUnreadMailImpl implements SearchNoUnreadMail
				{
					private String displayMode = "just_text";
					private boolean displayModeSet = false;
					private List<String> filters = Collections.emptyList();
					private boolean filtersSet = false;
					@Override
					public String getLabel()
					{
						return displayMode;
					}

					@Override
					public boolean hasLabel()
					{
						return displayModeSet;
					}

					public void setDisplayMode(String displayMode)
					{
						this.displayModeSet = true;
						this.displayMode = displayMode;
					}

					@Override
					public List<String> getIds()
					{
						return filters;
					}

					@Override
					public boolean hasIds()
					{
						return filtersSet;
					}

					public void setFilters(List<String> filters)
					{
						this.filtersSet = true;
						this.filters = filters;
					}

					@Override
					public void merge(SearchNoUnreadMail other)
					{
						if (!displayModeSet && other.hasLabel())
							setDisplayMode(other.getLabel());
						if (!filtersSet && other.hasIds())
							setFilters(other.getIds());
					}
				}
				private SearchHasUnreadMail hasUnreadMail = new SearchHasUnreadMailImpl();
				private boolean hasUnreadMailSet = false;
				private SearchNoUnreadMail noUnreadMail = new SearchNoUnreadMailImpl();
				private boolean noUnreadMailSet = false;

				@Override
				public SearchHasUnreadMail getHasUnread()
				{
					return hasUnreadMail;
				}

				@Override
				public boolean hasHasUnread()
				{
					return hasUnreadMailSet;
				}

				public void setHasUnreadMail(SearchHasUnreadMail hasUnreadMail)
				{
					this.hasUnreadMailSet = true;
					this.hasUnreadMail = hasUnreadMail;
				}

				@Override
				public SearchNoUnreadMail getNoUnread()
				{
					return noUnreadMail;
				}

				@Override
				public boolean hasNoUnread()
				{
					return noUnreadMailSet;
				}

				public void setNoUnreadMail(SearchNoUnreadMail noUnreadMail)
				{
					this.noUnreadMailSet = true;
					this.noUnreadMail = noUnreadMail;
				}

				/**
				 * Both children are merged unconditionally, in the same way as
				 * AnyFolderActionsImpl.
				 */
				@Override
				public void merge(SearchActions other)
				{
					hasUnreadMail.merge(other.getHasUnread());
					noUnreadMail.merge(other.getNoUnread());
				}
			}
			private Boolean enabled = false;
			private boolean enabledSet = false;
			private SearchActions actions = new SearchActionsImpl();
			private boolean actionsSet = false;

			@Override
			public Boolean getEnabled()
			{
				return enabled;
			}

			@Override
			public boolean hasEnabled()
			{
				return enabledSet;
			}

			public void setEnabled(Boolean enabled)
			{
				enabledSet = true;
				this.enabled = enabled;
			}

			@Override
			public SearchActions getActions()
			{
				return actions;
			}

			@Override
			public boolean hasActions()
			{
				return actionsSet;
			}

			public void setActions(SearchActions actions)
			{
				this.actionsSet = true;
				this.actions = actions;
			}

			@Override
			public void merge(MassOperationsSearch other)
			{
				if (!enabledSet && other.hasEnabled())
					setEnabled(other.getEnabled());
				actions.merge(other.getActions());
			}
		}
		public static class QuickActionsTutorialImpl implements QuickActionsTutorial
		{
			private Boolean enabled = false;
			private boolean enabledSet = false;
			/**
			 * Defaults to a single show. setMaxCount accepts any Integer, including null or
			 * negative values, without checking it.
			 */
			private Integer maxCount = 1;
			private boolean maxCountSet = false;
			private String style = "small_swipe_with_background";
			private boolean styleSet = false;

			@Override
			public Boolean getEnabled()
			{
				return enabled;
			}

			@Override
			public boolean hasEnabled()
			{
				return enabledSet;
			}

			public void setEnabled(Boolean enabled)
			{
				this.enabledSet = true;
				this.enabled = enabled;
			}

			@Override
			public Integer getStep()
			{
				return maxCount;
			}

			@Override
			public boolean hasStep()
			{
				return maxCountSet;
			}

			public void setMaxCount(Integer maxCount)
			{
				this.maxCountSet = true;
				this.maxCount = maxCount;
			}

			@Override
			public String getText()
			{
				return style;
			}

			@Override
			public boolean hasText()
			{
				return styleSet;
			}

			public void setStyle(String style)
			{
				this.styleSet = true;
				this.style = style;
			}

			@Override
			public void merge(QuickActionsTutorial other)
			{
				if (!enabledSet && other.hasEnabled())
					setEnabled(other.getEnabled());
				if (!maxCountSet && other.hasStep())
					setMaxCount(other.getStep());
				if (!styleSet && other.hasText())
					setStyle(other.getText());
			}
		}
		public static class NotificationFilterPromoImpl implements NotificationFilterPromo
		{
			private Boolean enabled = false;
			private boolean enabledSet = false;
			private Integer maxShows = 3;
			private boolean maxShowsSet = false;
			/**
			 * Defaults are 3 shows at 30-day intervals. Both values are stored unvalidated,
			 * exactly as given.
			 */
			private Integer intervalDays = 30;
			private boolean intervalDaysSet = false;

			@Override
			public Boolean getEnabled()
			{
				return enabled;
			}

			@Override
			public boolean hasEnabled()
			{
				return enabledSet;
			}

			public void setEnabled(Boolean enabled)
			{
				this.enabledSet = true;
				this.enabled = enabled;
			}

			@Override
			public Integer getLimit()
			{
				return maxShows;
			}

			@Override
			public boolean hasLimit()
			{
				return maxShowsSet;
			}

			public void setMaxShows(Integer maxShows)
			{
				this.maxShowsSet = true;
				this.maxShows = maxShows;
			}

			@Override
			public Integer getCooldown()
			{
				return intervalDays;
			}

			@Override
			public boolean hasCooldown()
			{
				return intervalDaysSet;
			}

			public void setIntervalDays(Integer intervalDays)
			{
				this.intervalDaysSet = true;
				this.intervalDays = intervalDays;
			}

			@Override
			public void merge(NotificationFilterPromo other)
			{
				if (!enabledSet && other.hasEnabled())
					setEnabled(other.getEnabled());
				if (!maxShowsSet && other.hasLimit())
					setMaxShows(other.getLimit());
				if (!intervalDaysSet && other.hasCooldown())
					setIntervalDays(other.getCooldown());
			}
		}
		public static class EditModeTutorialImpl implements EditModeTutorial
		{
			public static class EditModeTutorialSlideImpl implements EditModeTutorialSlide
			{
				private Boolean showTitle = false;
				private boolean showTitleSet = false;
				private Boolean showSubtitle = true;
				private boolean showSubtitleSet = false;
				private Boolean showImage = true;
				private boolean showImageSet = false;

				@Override
				public Boolean getEnabled()
				{
					return showTitle;
				}

				@Override
				public boolean hasEnabled()
				{
					return showTitleSet;
				}

				public void setShowTitle(Boolean showTitle)
				{
					this.showTitleSet = true;
					this.showTitle = showTitle;
				}

				@Override
				public Boolean getShowHints()
				{
					return showSubtitle;
				}

				@Override
				public boolean hasShowHints()
				{
					return showSubtitleSet;
				}

				public void setShowSubtitle(Boolean showSubtitle)
				{
					this.showSubtitleSet = true;
					this.showSubtitle = showSubtitle;
				}

				@Override
				public Boolean getAutoAdvance()
				{
					return showImage;
				}

				@Override
				public boolean hasAutoAdvance()
				{
					return showImageSet;
				}

				public void setShowImage(Boolean showImage)
				{
					this.showImageSet = true;
					this.showImage = showImage;
				}

				@Override
				public void merge(EditModeTutorialSlide other)
				{
					if (!showTitleSet && other.hasEnabled())
						setShowTitle(other.getEnabled());
					if (!showSubtitleSet && other.hasShowHints())
						setShowSubtitle(other.getShowHints());
					if (!showImageSet && other.hasAutoAdvance())
						setShowImage(other.getAutoAdvance());
				}
			}
			public static class EditModeTutorialListImpl implements EditModeTutorialList
			{
				private String listType = "pulsar";
				private boolean listTypeSet = false;

				@Override
				public String getId()
				{
					return listType;
				}

				@Override
				public boolean hasId()
				{
					return listTypeSet;
				}

				public void setListType(String listType)
				{
					this.listTypeSet = true;
					this.listType = listType;
				}

				@Override
				public void merge(EditModeTutorialList other)
				{
					if (!listTypeSet && other.hasId())
						setListType(other.getId());
				}
			}
			private Boolean enabled = true;
			private boolean enabledSet = false;
			private Integer startDelay = 0;
			private boolean startDelaySet = false;
			/**
			 * Integer.MAX_VALUE as the default means the show count is effectively unlimited until
			 * it is set. Arithmetic on it, such as maxShows + 1, overflows to a negative number.
			 */
			private Integer maxShows = Integer.MAX_VALUE;
			private boolean maxShowsSet = false;
			private Integer skipCount = 0;
			private boolean skipCountSet = false;
			private Integer dismissCount = 0;
			private boolean dismissCountSet = false;
			private String type = "slide";
			private boolean typeSet = false;
			private EditModeTutorialSlide slide = new EditModeTutorialSlideImpl();
			private boolean slideSet = false;
			private EditModeTutorialList list = new EditModeTutorialListImpl();
			private boolean listSet = false;

			@Override
			public Boolean getEnabled()
			{
				return enabled;
			}

			@Override
			public boolean hasEnabled()
			{
				return enabledSet;
			}

			public void setEnabled(Boolean enabled)
			{
				this.enabledSet = true;
				this.enabled = enabled;
			}

			@Override
			public Integer getStepCount()
			{
				return startDelay;
			}

			@Override
			public boolean hasStepCount()
			{
				return startDelaySet;
			}

			public void setStartDelay(Integer startDelay)
			{
				this.startDelaySet = true;
				this.startDelay = startDelay;
			}

			@Override
			public Integer getDelay()
			{
				return maxShows;
			}

			@Override
			public boolean hasDelay()
			{
				return maxShowsSet;
			}

			public void setMaxShows(Integer maxShows)
			{
				this.maxShowsSet = true;
				this.maxShows = maxShows;
			}

			@Override
			public Integer getRepeat()
			{
				return skipCount;
			}

			@Override
			public boolean hasRepeat()
			{
				return skipCountSet;
			}

			public void setSkipCount(Integer skipCount)
			{
				this.skipCountSet = true;
				this.skipCount = skipCount;
			}

			@Override
			public Integer getDuration()
			{
				return dismissCount;
			}

			@Override
			public boolean hasDuration()
			{
				return dismissCountSet;
			}

			public void setDismissCount(Integer dismissCount)
			{
				this.dismissCountSet = true;
				this.dismissCount = dismissCount;
			}

			@Override
			public String getTitle()
			{
				return type;
			}

			@Override
			public boolean hasTitle()
			{
				return typeSet;
			}

			public void setType(String type)
			{
				this.typeSet = true;
				this.type = type;
			}

			@Override
			public EditModeTutorialSlide getSlide()
			{
				return slide;
			}

			@Override
			public boolean hasSlide()
			{
				return slideSet;
			}

			public void setSlide(EditModeTutorialSlide slide)
			{
				this.slideSet = true;
				this.slide = slide;
			}

			@Override
			public EditModeTutorialList getList()
			{
				return list;
			}

			@Override
			public boolean hasList()
			{
				return listSet;
			}

			public void setList(EditModeTutorialList list)
			{
				this.listSet = true;
				this.list = list;
			}

			@Override
			public void merge(EditModeTutorial other)
			{
				if (!enabledSet && other.hasEnabled())
					setEnabled(other.getEnabled());
				if (!startDelaySet && other.hasStepCount())
					setStartDelay(other.getStepCount());
				if (!maxShowsSet && other.hasDelay())
					setMaxShows(other.getDelay());
				if (!skipCountSet && other.hasRepeat())
					setSkipCount(other.getRepeat());
				if (!dismissCountSet && other.hasDuration())
					setDismissCount(other.getDuration());
				if (!typeSet && other.hasTitle())
					setType(other.getTitle());
				// Relies on other.getSlide() and other.getList() being non-null. Those getters
				// return whatever was last passed to setSlide or setList.
				slide.merge(other.getSlide());
				list.merge(other.getList());
			}
		}
		public static class HighlightsImpl implements Highlights
		{
			/**
			 * Empty strings are the defaults for label and color. hasTitle and hasSubtitle, not
			 * emptiness, tell whether a value was supplied.
			 */
			private String label = "";
			private boolean labelSet = false;
			private Boolean highlighted = false;
			private boolean highlightedSet = false;
			private Boolean pinned = false;
			private boolean pinnedSet = false;
			private String color = "";
			private boolean colorSet = false;
			private Boolean visible = false;
			private boolean visibleSet = false;

			@Override
			public String getTitle()
			{
				return label;
			}

			@Override
			public boolean hasTitle()
			{
				return labelSet;
			}

			public void setLabel(String label)
			{
				this.labelSet = true;
				this.label = label;
			}

			@Override
			public Boolean getEnabled()
			{
				return highlighted;
			}

			@Override
			public boolean hasEnabled()
			{
				return highlightedSet;
			}

			public void setHighlighted(Boolean highlighted)
			{
				this.highlightedSet = true;
				this.highlighted = highlighted;
			}

			@Override
			public Boolean getShowOnce()
			{
				return pinned;
			}

			@Override
			public boolean hasShowOnce()
			{
				return pinnedSet;
			}

			public void setPinned(Boolean pinned)
			{
				this.pinnedSet = true;
				this.pinned = pinned;
			}

			@Override
			public String getSubtitle()
			{
				return color;
			}

			@Override
			public boolean hasSubtitle()
			{
				return colorSet;
			}

			public void setColor(String color)
			{
				this.colorSet = true;
				this.color = color;
			}

			@Override
			public Boolean getDismissable()
			{
				return visible;
			}

			@Override
			public boolean hasDismissable()
			{
				return visibleSet;
			}

			public void setVisible(Boolean visible)
			{
				this.visibleSet = true;
				this.visible = visible;
			}

			@Override
			public void merge(Highlights other)
			{
				if (!labelSet && other.hasTitle())
					setLabel(other.getTitle());
				if (!highlightedSet && other.hasEnabled())
					setHighlighted(other.getEnabled());
				if (!pinnedSet && other.hasShowOnce())
					setPinned(other.getShowOnce());
				if (!colorSet && other.hasSubtitle())
					setColor(other.getSubtitle());
				if (!visibleSet && other.hasDismissable())
					setVisible(other.getDismissable());
			}
		}
		public static class BarActionsImpl implements BarActions
		{
			public static class MessagesInThreadImpl implements MessagesInThread
			{
				/**
				 * The three tag lists default to the same shared immutable empty list and are
				 * stored by reference when set.
				 */
				private List<String> primaryTags = Collections.emptyList();
				private boolean primaryTagsSet = false;
				private List<String> secondaryTags = Collections.emptyList();
				private boolean secondaryTagsSet = false;
				private List<String> tertiaryTags = Collections.emptyList();
				private boolean tertiaryTagsSet = false;

				@Override
				public List<String> getActions()
				{
					return primaryTags;
				}

				@Override
				public boolean hasActions()
				{
					return primaryTagsSet;
				}

				public void setPrimaryTags(List<String> primaryTags)
				{
					this.primaryTagsSet = true;
					this.primaryTags = primaryTags;
				}

				@Override
				public List<String> getExtras()
				{
					return secondaryTags;
				}

				@Override
				public boolean hasExtras()
				{
					return secondaryTagsSet;
				}

				public void setSecondaryTags(List<String> secondaryTags)
				{
					this.secondaryTagsSet = true;
					this.secondaryTags = secondaryTags;
				}

				@Override
				public List<String> getButtons()
				{
					return tertiaryTags;
				}

				@Override
				public boolean hasButtons()
				{
					return tertiaryTagsSet;
				}

				public void setTertiaryTags(List<String> tertiaryTags)
				{
					this.tertiaryTagsSet = true;
					this.tertiaryTags = tertiaryTags;
				}

				@Override
				public void merge(MessagesInThread other)
				{
					if (!primaryTagsSet && other.hasActions())
						setPrimaryTags(other.getActions());
					if (!secondaryTagsSet && other.hasExtras())
						setSecondaryTags(other.getExtras());
					if (!tertiaryTagsSet && other.hasButtons())
						setTertiaryTags(other.getButtons());
				}
			}
			private MessagesInThread messagesInThread = new MessagesInThreadImpl();
			private boolean messagesInThreadSet = false;

			@Override
			public MessagesInThread getMessagesInThread()
			{
				return messagesInThread;
			}

			@Override
			public boolean hasMessagesInThread()
			{
				return messagesInThreadSet;
			}

			public void setMessagesInThread(MessagesInThread messagesInThread)
			{
				this.messagesInThreadSet = true;
				this.messagesInThread = messagesInThread;
			}

			@Override
			public void merge(BarActions other)
			{
				messagesInThread.merge(other.getMessagesInThread());
			}
		}
		private Boolean featureShown = false;

        public static class MassOperationsImpl implements MassOperations {
            private Boolean enabled = true;
            private boolean enabledSet;
            /**
             * Arrays.asList gives a fixed-size list, so add or remove on the default throws
             * UnsupportedOperationException. Callers that need to change it must copy it first.
             */
            private List<Long> folderIds = Arrays.asList(500011L, 500012L, 500013L);
            private boolean folderIdsSet;
            private Actions actions = new ActionsImpl();
            private boolean actionsSet;

            /**
             * The getter returns the current value whether or not it was set. Use hasEnabled to
             * tell an explicit value from the built-in default.
             */
            @Override
            public Boolean getEnabled() {
                return enabled;
            }

            @Override
            public boolean hasEnabled() {
                return enabledSet;
            }

            /**
             * Passing null still marks the field as set. The null then beats the other config's
             * value in merge and comes back from the getter.
             */
            public void setEnabled(Boolean value) {
                enabledSet = true;
                this.enabled = value;
            }

            @Override
            public List<Long> getIds() {
                return folderIds;
            }

            @Override
            public boolean hasIds() {
                return folderIdsSet;
            }

            /**
             * The list is stored by reference and not copied. After a merge, both configs hold the
             * same list object, so changing it through one changes it for the other.
             */
            public void setFolderIds(List<Long> value) {
                folderIdsSet = true;
                this.folderIds = value;
            }

            @Override
            public Actions getActions() {
                return actions;
            }

            @Override
            public boolean hasActions() {
                return actionsSet;
            }

            public void setActions(Actions value) {
                actionsSet = true;
                this.actions = value;
            }


            @Override
            public void merge(MassOperations defaultConfig) {
                // An explicit local value always beats the other config, even when the two are
                // equal. Calling setEnabled(true) still blocks a later default of false.
                if (!enabledSet && defaultConfig.hasEnabled())
                    setEnabled(defaultConfig.getEnabled());
                if (!folderIdsSet && defaultConfig.hasIds())
                    setFolderIds(defaultConfig.getIds());
                // Nested objects are merged field by field, whatever actionsSet says. If
                // setActions replaced the object, the merge writes into the replacement. The other
                // config must return a non-null Actions, or this call throws a
                // NullPointerException.
                this.actions.merge(defaultConfig.getActions());
            }

            /**
             * Groups the per-state settings. Whether there is unread mail picks which nested
             * object applies, and each object carries its own display mode and filter list.
             */
            public static class ActionsImpl implements Actions {
                private HasUnreadMail hasUnreadMail = new HasUnreadMailImpl();
                private boolean hasUnreadMailSet;
                private NoUnreadMail noUnreadMail = new NoUnreadMailImpl();
                private boolean noUnreadMailSet;

                @Override
                public HasUnreadMail getHasUnread() {
                    return hasUnreadMail;
                }

                @Override
                public boolean hasHasUnread() {
                    return hasUnreadMailSet;
                }

                public void setHasUnreadMail(HasUnreadMail value) {
                    hasUnreadMailSet = true;
                    this.hasUnreadMail = value;
                }

                @Override
                public NoUnreadMail getNoUnread() {
                    return noUnreadMail;
                }

                @Override
                public boolean hasNoUnread() {
                    return noUnreadMailSet;
                }

                public void setNoUnreadMail(NoUnreadMail value) {
                    noUnreadMailSet = true;
                    this.noUnreadMail = value;
                }


                @Override
                public void merge(Actions defaultConfig) {
                    // The other config's children must not be null, or this call throws a
                    // NullPointerException.
                    this.hasUnreadMail.merge(defaultConfig.getHasUnread());
                    this.noUnreadMail.merge(defaultConfig.getNoUnread());
                }

                /**
                 * The defaults differ from NoUnreadMailImpl only in the display mode. The filter
                 * lists start out equal but are separate Arrays.asList instances.
                 */
                public static class HasUnreadMailImpl implements HasUnreadMail {
                    private String displayMode = "edit";
                    private boolean displayModeSet;
                    private List<String> filters = Arrays.asList("mark_all_read", "select_all", "delete_all", "mute_unmute_notifications");
                    private boolean filtersSet;

                    @Override
                    public String getLabel() {
                        return displayMode;
                    }

                    @Override
                    public boolean hasLabel() {
                        return displayModeSet;
                    }

                    public void setDisplayMode(String value) {
                        displayModeSet = true;
                        this.displayMode = value;
                    }

                    @Override
                    public List<String> getIds() {
                        return filters;
                    }

                    @Override
                    public boolean hasIds() {
                        return filtersSet;
                    }

                    /**
                     * The list is stored by reference. Merging can therefore share one list
                     * between two configs.
                     */
                    public void setFilters(List<String> value) {
                        filtersSet = true;
                        this.filters = value;
                    }


                    /**
                     * Each field is filled only from an explicitly set field of the other config.
                     * An untouched default there never overrides the local initializer.
                     */
                    @Override
                    public void merge(HasUnreadMail defaultConfig) {
                        if (!displayModeSet && defaultConfig.hasLabel())
                            setDisplayMode(defaultConfig.getLabel());
                        if (!filtersSet && defaultConfig.hasIds())
                            setFilters(defaultConfig.getIds());
                    }
                }

                public static class NoUnreadMailImpl implements NoUnreadMail {
                    private String displayMode = "just_text";
                    private boolean displayModeSet;
                    private List<String> filters = Arrays.asList("mark_all_read", "select_all", "delete_all", "mute_unmute_notifications");
                    private boolean filtersSet;

                    @Override
                    public String getLabel() {
                        return displayMode;
                    }

                    @Override
                    public boolean hasLabel() {
                        return displayModeSet;
                    }

                    public void setDisplayMode(String value) {
                        displayModeSet = true;
                        this.displayMode = value;
                    }

                    @Override
                    public List<String> getIds() {
                        return filters;
                    }

                    @Override
                    public boolean hasIds() {
                        return filtersSet;
                    }

                    public void setFilters(List<String> value) {
                        filtersSet = true;
                        this.filters = value;
                    }


                    /**
                     * This applies the same fill-if-unset rule as HasUnreadMailImpl.merge.
                     */
                    @Override
                    public void merge(NoUnreadMail defaultConfig) {
                        if (!displayModeSet && defaultConfig.hasLabel())
                            setDisplayMode(defaultConfig.getLabel());
                        if (!filtersSet && defaultConfig.hasIds())
                            setFilters(defaultConfig.getIds());
                    }
                }
            }
        }

        /**
         * All flags start false and unset. enabled is false unless it is set here or merged in
         * from a config that sets it.
         */
        public static class MetaThreadConfigImpl implements MetaThreadConfig {
            private Boolean enabled = false;
            private boolean enabledSet;
            /**
             * Collections.emptyList is immutable. To add IDs, call setThreadIds with a new list
             * instead of changing this one.
             */
            private List<Long> threadIds = Collections.emptyList();
            private boolean threadIdsSet;
            private Status status = new StatusImpl();
            private boolean statusSet;
            private Boolean flagG = false;
            private boolean flagGSet;
            private Boolean flagI = false;
            private boolean flagISet;
            private Boolean flagK = false;
            private boolean flagKSet;

            @Override
            public Boolean getEnabled() {
                return enabled;
            }

            @Override
            public boolean hasEnabled() {
                return enabledSet;
            }

            public void setEnabled(Boolean value) {
                enabledSet = true;
                this.enabled = value;
            }

            @Override
            public List<Long> getIds() {
                return threadIds;
            }

            @Override
            public boolean hasIds() {
                return threadIdsSet;
            }

            public void setThreadIds(List<Long> value) {
                threadIdsSet = true;
                this.threadIds = value;
            }

            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public boolean hasStatus() {
                return statusSet;
            }

            public void setStatus(Status value) {
                statusSet = true;
                this.status = value;
            }

            @Override
            public Boolean getShowAvatars() {
                return flagG;
            }

            @Override
            public boolean hasShowAvatars() {
                return flagGSet;
            }

            public void setFlagG(Boolean value) {
                flagGSet = true;
                this.flagG = value;
            }

            @Override
            public Boolean getCollapse() {
                return flagI;
            }

            @Override
            public boolean hasCollapse() {
                return flagISet;
            }

            public void setFlagI(Boolean value) {
                flagISet = true;
                this.flagI = value;
            }

            @Override
            public Boolean getExpandAll() {
                return flagK;
            }

            @Override
            public boolean hasExpandAll() {
                return flagKSet;
            }

            public void setFlagK(Boolean value) {
                flagKSet = true;
                this.flagK = value;
            }


            @Override
            public void merge(MetaThreadConfig defaultConfig) {
                if (!enabledSet && defaultConfig.hasEnabled())
                    setEnabled(defaultConfig.getEnabled());
                if (!threadIdsSet && defaultConfig.hasIds())
                    setThreadIds(defaultConfig.getIds());
                // Status is merged field by field in all cases, whatever statusSet says. This step
                // sits between the scalar checks, but field order does not matter, because each
                // check reads only its own pair of flags.
                this.status.merge(defaultConfig.getStatus());
                if (!flagGSet && defaultConfig.hasShowAvatars())
                    setFlagG(defaultConfig.getShowAvatars());
                if (!flagISet && defaultConfig.hasCollapse())
                    setFlagI(defaultConfig.getCollapse());
                if (!flagKSet && defaultConfig.hasExpandAll())
                    setFlagK(defaultConfig.getExpandAll());
            }

            /**
             * code, message and detail default to empty strings, while reason defaults to
             * "force_disabled". An unmerged Status therefore reports a reason with no code.
             */
            public static class StatusImpl implements Status {
                private String code = "";
                private boolean codeSet;
                private String message = "";
                private boolean messageSet;
                private String detail = "";
                private boolean detailSet;
                private String reason = "force_disabled";
                private boolean reasonSet;

                @Override
                public String getLabel() {
                    return code;
                }

                @Override
                public boolean hasLabel() {
                    return codeSet;
                }

                public void setCode(String value) {
                    codeSet = true;
                    this.code = value;
                }

                @Override
                public String getColor() {
                    return message;
                }

                @Override
                public boolean hasColor() {
                    return messageSet;
                }

                public void setMessage(String value) {
                    messageSet = true;
                    this.message = value;
                }

                @Override
                public String getIcon() {
                    return detail;
                }

                @Override
                public boolean hasIcon() {
                    return detailSet;
                }

                public void setDetail(String value) {
                    detailSet = true;
                    this.detail = value;
                }

                @Override
                public String getText() {
                    return reason;
                }

                @Override
                public boolean hasText() {
                    return reasonSet;
                }

                public void setReason(String value) {
                    reasonSet = true;
                    this.reason = value;
                }


                /**
                 * Each of the four strings is filled on its own. A partly set local Status keeps
                 * its set fields and takes the rest from the other config.
                 */
                @Override
                public void merge(Status defaultConfig) {
                    if (!codeSet && defaultConfig.hasLabel())
                        setCode(defaultConfig.getLabel());
                    if (!messageSet && defaultConfig.hasColor())
                        setMessage(defaultConfig.getColor());
                    if (!detailSet && defaultConfig.hasIcon())
                        setDetail(defaultConfig.getIcon());
                    if (!reasonSet && defaultConfig.hasText())
                        setReason(defaultConfig.getText());
                }
            }
        }

        /**
         * The defaults hold a viewer page, a relative library path, a proxy base and a 5000 ms
         * timeout. These apply only while no merged config sets the matching field.
         */
        public static class AmpConfigImpl implements AmpConfig {
            private Boolean enabled = false;
            private boolean enabledSet;
            private String iframeUrl = "https://iframe.static.example/pkgs/amp.viewer/1.0.1/iframe.html";
            private boolean iframeUrlSet;
            private String libPath = "amp-lib/";
            private boolean libPathSet;
            private String proxyUrl = "https://amproxy.static.example/";
            private boolean proxyUrlSet;
            private Boolean flagI = false;
            private boolean flagISet;
            /**
             * This is a boxed Integer, so setTimeoutMillis(null) is allowed and is stored and
             * merged as a null.
             */
            private Integer timeoutMillis = 5000;
            private boolean timeoutMillisSet;
            private String viewerName = "AmpViewer";
            private boolean viewerNameSet;

            @Override
            public Boolean getEnabled() {
                return enabled;
            }

            @Override
            public boolean hasEnabled() {
                return enabledSet;
            }

            public void setEnabled(Boolean value) {
                enabledSet = true;
                this.enabled = value;
            }

            @Override
            public String getUrl() {
                return iframeUrl;
            }

            @Override
            public boolean hasUrl() {
                return iframeUrlSet;
            }

            public void setIframeUrl(String value) {
                iframeUrlSet = true;
                this.iframeUrl = value;
            }

            @Override
            public String getTemplate() {
                return libPath;
            }

            @Override
            public boolean hasTemplate() {
                return libPathSet;
            }

            public void setLibPath(String value) {
                libPathSet = true;
                this.libPath = value;
            }

            @Override
            public String getVersion() {
                return proxyUrl;
            }

            @Override
            public boolean hasVersion() {
                return proxyUrlSet;
            }

            public void setProxyUrl(String value) {
                proxyUrlSet = true;
                this.proxyUrl = value;
            }

            @Override
            public Boolean getCache() {
                return flagI;
            }

            @Override
            public boolean hasCache() {
                return flagISet;
            }

            public void setFlagI(Boolean value) {
                flagISet = true;
                this.flagI = value;
            }

            @Override
            public Integer getTtl() {
                return timeoutMillis;
            }

            @Override
            public boolean hasTtl() {
                return timeoutMillisSet;
            }

            public void setTimeoutMillis(Integer value) {
                timeoutMillisSet = true;
                this.timeoutMillis = value;
            }

            @Override
            public String getEndpoint() {
                return viewerName;
            }

            @Override
            public boolean hasEndpoint() {
                return viewerNameSet;
            }

            public void setViewerName(String value) {
                viewerNameSet = true;
                this.viewerName = value;
            }


            /**
             * Seven independent fill-if-unset checks run here. Leaving one out would keep the
             * built-in default even when the other config sets that field.
             */
            @Override
            public void merge(AmpConfig defaultConfig) {
                if (!enabledSet && defaultConfig.hasEnabled())
                    setEnabled(defaultConfig.getEnabled());
                if (!iframeUrlSet && defaultConfig.hasUrl())
                    setIframeUrl(defaultConfig.getUrl());
                if (!libPathSet && defaultConfig.hasTemplate())
                    setLibPath(defaultConfig.getTemplate());
                if (!proxyUrlSet && defaultConfig.hasVersion())
                    setProxyUrl(defaultConfig.getVersion());
                if (!flagISet && defaultConfig.hasCache())
                    setFlagI(defaultConfig.getCache());
                if (!timeoutMillisSet && defaultConfig.hasTtl())
                    setTimeoutMillis(defaultConfig.getTtl());
                if (!viewerNameSet && defaultConfig.hasEndpoint())
                    setViewerName(defaultConfig.getEndpoint());
            }
        }

        /**
         * summary and footer default to empty strings, and the two URLs have built-in defaults.
         * Each field can be overridden on its own.
         */
        public static class LicenseAgreementImpl implements LicenseAgreement {
            private String summary = "";
            private boolean summarySet;
            private String privacyUrl = "https://legal.provider.example/us/app/privacy/";
            private boolean privacyUrlSet;
            private String touUrl = "https://legal.provider.example/us/app/tou/";
            private boolean touUrlSet;
            private String footer = "";
            private boolean footerSet;

            @Override
            public String getTitle() {
                return summary;
            }

            @Override
            public boolean hasTitle() {
                return summarySet;
            }

            public void setSummary(String value) {
                summarySet = true;
                this.summary = value;
            }

            @Override
            public String getText() {
                return privacyUrl;
            }

            @Override
            public boolean hasText() {
                return privacyUrlSet;
            }

            public void setPrivacyUrl(String value) {
                privacyUrlSet = true;
                this.privacyUrl = value;
            }

            @Override
            public String getUrl() {
                return touUrl;
            }

            @Override
            public boolean hasUrl() {
                return touUrlSet;
            }

            public void setTouUrl(String value) {
                touUrlSet = true;
                this.touUrl = value;
            }

            @Override
            public String getVersion() {
                return footer;
            }

            @Override
            public boolean hasVersion() {
                return footerSet;
            }

            public void setFooter(String value) {
                footerSet = true;
                this.footer = value;
            }


            /**
             * This uses the same fill-if-unset rule. A set empty string still counts as set and
             * blocks the other config's value.
             */
            @Override
            public void merge(LicenseAgreement defaultConfig) {
                if (!summarySet && defaultConfig.hasTitle())
                    setSummary(defaultConfig.getTitle());
                if (!privacyUrlSet && defaultConfig.hasText())
                    setPrivacyUrl(defaultConfig.getText());
                if (!touUrlSet && defaultConfig.hasUrl())
                    setTouUrl(defaultConfig.getUrl());
                if (!footerSet && defaultConfig.hasVersion())
                    setFooter(defaultConfig.getVersion());
            }
        }

        /**
         * Five values default to 1 and concurrency defaults to 10. None of them is range-checked
         * here, so zero, negative or null values are stored as given.
         */
        public static class AppSyncConfigImpl implements AppSyncConfig {
            private Integer pollInterval = 1;
            private boolean pollIntervalSet;
            private Integer batchSize = 1;
            private boolean batchSizeSet;
            private Integer maxRetries = 1;
            private boolean maxRetriesSet;
            private Integer timeoutSeconds = 1;
            private boolean timeoutSecondsSet;
            private Integer concurrency = 10;
            private boolean concurrencySet;
            private Integer priority = 1;
            private boolean prioritySet;

            @Override
            public Integer getInterval() {
                return pollInterval;
            }

            @Override
            public boolean hasInterval() {
                return pollIntervalSet;
            }

            public void setPollInterval(Integer value) {
                pollIntervalSet = true;
                this.pollInterval = value;
            }

            @Override
            public Integer getBatchSize() {
                return batchSize;
            }

            @Override
            public boolean hasBatchSize() {
                return batchSizeSet;
            }

            public void setBatchSize(Integer value) {
                batchSizeSet = true;
                this.batchSize = value;
            }

            @Override
            public Integer getRetries() {
                return maxRetries;
            }

            @Override
            public boolean hasRetries() {
                return maxRetriesSet;
            }

            public void setMaxRetries(Integer value) {
                maxRetriesSet = true;
                this.maxRetries = value;
            }

            @Override
            public Integer getTimeout() {
                return timeoutSeconds;
            }

            @Override
            public boolean hasTimeout() {
                return timeoutSecondsSet;
            }

            public void setTimeoutSeconds(Integer value) {
                timeoutSecondsSet = true;
                this.timeoutSeconds = value;
            }

            @Override
            public Integer getPageSize() {
                return concurrency;
            }

            @Override
            public boolean hasPageSize() {
                return concurrencySet;
            }

            public void setConcurrency(Integer value) {
                concurrencySet = true;
                this.concurrency = value;
            }

            @Override
            public Integer getMaxItems() {
                return priority;
            }

            @Override
            public boolean hasMaxItems() {
                return prioritySet;
            }

            public void setPriority(Integer value) {
                prioritySet = true;
                this.priority = value;
            }


            /**
             * The six fields are merged independently, so a config may override only some of them.
             */
            @Override
            public void merge(AppSyncConfig defaultConfig) {
                if (!pollIntervalSet && defaultConfig.hasInterval())
                    setPollInterval(defaultConfig.getInterval());
                if (!batchSizeSet && defaultConfig.hasBatchSize())
                    setBatchSize(defaultConfig.getBatchSize());
                if (!maxRetriesSet && defaultConfig.hasRetries())
                    setMaxRetries(defaultConfig.getRetries());
                if (!timeoutSecondsSet && defaultConfig.hasTimeout())
                    setTimeoutSeconds(defaultConfig.getTimeout());
                if (!concurrencySet && defaultConfig.hasPageSize())
                    setConcurrency(defaultConfig.getPageSize());
                if (!prioritySet && defaultConfig.hasMaxItems())
                    setPriority(defaultConfig.getMaxItems());
            }
        }

        /**
         * Scheduled send starts disabled, with mode "time" and a 10-minute delay. The delay
         * applies only where it is used, and nothing here checks it.
         */
        public static class ScheduleSendConfigImpl implements ScheduleSendConfig {
            private Boolean enabled = false;
            private boolean enabledSet;
            private String defaultMode = "time";
            private boolean defaultModeSet;
            private Integer delayMinutes = 10;
            private boolean delayMinutesSet;

            @Override
            public Boolean getEnabled() {
                return enabled;
            }

            @Override
            public boolean hasEnabled() {
                return enabledSet;
            }

            public void setEnabled(Boolean value) {
                enabledSet = true;
                this.enabled = value;
            }

            @Override
            public String getDefaultTime() {
                return defaultMode;
            }

            @Override
            public boolean hasDefaultTime() {
                return defaultModeSet;
            }

            public void setDefaultMode(String value) {
                defaultModeSet = true;
                this.defaultMode = value;
            }

            @Override
            public Integer getMaxDelay() {
                return delayMinutes;
            }

            @Override
            public boolean hasMaxDelay() {
                return delayMinutesSet;
            }

            public void setDelayMinutes(Integer value) {
                delayMinutesSet = true;
                this.delayMinutes = value;
            }


            /**
             * This uses the same fill-if-unset rule for all three fields.
             */
            @Override
            public void merge(ScheduleSendConfig defaultConfig) {
                if (!enabledSet && defaultConfig.hasEnabled())
                    setEnabled(defaultConfig.getEnabled());
                if (!defaultModeSet && defaultConfig.hasDefaultTime())
                    setDefaultMode(defaultConfig.getDefaultTime());
                if (!delayMinutesSet && defaultConfig.hasMaxDelay())
                    setDelayMinutes(defaultConfig.getMaxDelay());
            }
        }

        /**
         * Starts enabled, with empty category lists and a six-entry default category list. The
         * default list is fixed-size, and the empty lists are immutable.
         */
        public static class ChangeCategoryConfigImpl implements ChangeCategoryConfig {
            private List<String> categories = Collections.emptyList();
            private boolean categoriesSet;
            private List<String> ignoredCategories = Collections.emptyList();
            private boolean ignoredCategoriesSet;
            private Boolean enabled = true;
            private boolean enabledSet;
            private List<String> defaultCategories = Arrays.asList("order", "finance", "registration", "travel", "event", "fees");
            private boolean defaultCategoriesSet;

            @Override
            public List<String> getCategories() {
                return categories;
            }

            @Override
            public boolean hasCategories() {
                return categoriesSet;
            }

            public void setCategories(List<String> value) {
                categoriesSet = true;
                this.categories = value;
            }

            @Override
            public List<String> getDefaults() {
                return ignoredCategories;
            }

            @Override
            public boolean hasDefaults() {
                return ignoredCategoriesSet;
            }

            public void setIgnoredCategories(List<String> value) {
                ignoredCategoriesSet = true;
                this.ignoredCategories = value;
            }

            @Override
            public Boolean getAllowCustom() {
                return enabled;
            }

            @Override
            public boolean hasAllowCustom() {
                return enabledSet;
            }

            public void setEnabled(Boolean value) {
                enabledSet = true;
                this.enabled = value;
            }

            @Override
            public List<String> getHidden() {
                return defaultCategories;
            }

            @Override
            public boolean hasHidden() {
                return defaultCategoriesSet;
            }

            public void setDefaultCategories(List<String> value) {
                defaultCategoriesSet = true;
                this.defaultCategories = value;
            }


            /**
             * The four fields merge independently. An explicitly set empty list here still blocks
             * a non-empty list from the other config.
             */
            @Override
            public void merge(ChangeCategoryConfig defaultConfig) {
                if (!categoriesSet && defaultConfig.hasCategories())
                    setCategories(defaultConfig.getCategories());
                if (!ignoredCategoriesSet && defaultConfig.hasDefaults())
                    setIgnoredCategories(defaultConfig.getDefaults());
                if (!enabledSet && defaultConfig.hasAllowCustom())
                    setEnabled(defaultConfig.getAllowCustom());
                if (!defaultCategoriesSet && defaultConfig.hasHidden())
                    setDefaultCategories(defaultConfig.getHidden());
            }
        }

        /**
         * Drawables and strings are taken from the other config as whole lists when they are unset
         * here. Entries are never merged one by one.
         */
        public static class ResourcesImpl implements Resources {
            private Boolean enabled = false;
            private boolean enabledSet;
            private List<Drawable> drawables = Collections.emptyList();
            private boolean drawablesSet;
            private List<Strings> strings = Collections.emptyList();
            private boolean stringsSet;

            @Override
            public Boolean getEnabled() {
                return enabled;
            }

            @Override
            public boolean hasEnabled() {
                return enabledSet;
            }

            public void setEnabled(Boolean value) {
                enabledSet = true;
                this.enabled = value;
            }

            @Override
            public List<Drawable> getDrawables() {
                return drawables;
            }

            @Override
            public boolean hasDrawables() {
                return drawablesSet;
            }

            public void setDrawables(List<Drawable> value) {
                drawablesSet = true;
                this.drawables = value;
            }

            @Override
            public List<Strings> getStrings() {
                return strings;
            }

            @Override
            public boolean hasStrings() {
                return stringsSet;
            }

            public void setStrings(List<Strings> value) {
                stringsSet = true;
                this.strings = value;
            }


            /**
             * The other config's lists are shared by reference after the merge, not copied.
             */
            @Override
            public void merge(Resources defaultConfig) {
                if (!enabledSet && defaultConfig.hasEnabled())
                    setEnabled(defaultConfig.getEnabled());
                if (!drawablesSet && defaultConfig.hasDrawables())
                    setDrawables(defaultConfig.getDrawables());
                if (!stringsSet && defaultConfig.hasStrings())
                    setStrings(defaultConfig.getStrings());
            }

            /**
             * Nothing here merges a drawable. A drawable is kept or replaced only as part of the
             * whole list in ResourcesImpl.
             */
            public static class DrawableImpl implements Drawable {
                private List<DrawableValue> values = Collections.emptyList();
                private boolean valuesSet;
                /**
                 * This starts as null, with no default, unlike the other string fields in this
                 * file.
                 */
                private String name;
                private boolean nameSet;

                @Override
                public List<DrawableValue> getValues() {
                    return values;
                }

                public void setValues(List<DrawableValue> value) {
                    valuesSet = true;
                    this.values = value;
                }

                @Override
                public String getName() {
                    return name;
                }

                public void setName(String value) {
                    nameSet = true;
                    this.name = value;
                }


                public static class DrawableValueImpl implements DrawableValue {
                    /**
                     * Both key and value start as null until their setters are called.
                     */
                    private String key;
                    private boolean keySet;
                    private String value;
                    private boolean valueSet;

                    @Override
                    public String getDensity() {
                        return key;
                    }

                    public void setKey(String value) {
                        keySet = true;
                        this.key = value;
                    }

                    @Override
                    public String getPath() {
                        return value;
                    }

                    public void setValue(String value) {
                        valueSet = true;
                        this.value = value;
                    }
                }
            }

            /**
             * Unlike the immutable empty lists elsewhere, values starts as a mutable HashMap. Each
             * instance gets its own map until setValues replaces it.
             */
            public static class StringsImpl implements Strings {
                private List<String> keys = Collections.emptyList();
                private boolean keysSet;
                private String title = "";
                private boolean titleSet;
                private String subtitle = "";
                private boolean subtitleSet;
                private String buttonText = "";
                private boolean buttonTextSet;
                /**
                 * setValues stores the given map by reference. Later changes to that map show up
                 * through getArgs.
                 */
                private Map<String, String> values = new HashMap<>();
                private boolean valuesSet;

                @Override
                public List<String> getValues() {
                    return keys;
                }

                public void setKeys(List<String> value) {
                    keysSet = true;
                    this.keys = value;
                }

                @Override
                public String getKey() {
                    return title;
                }

                public void setTitle(String value) {
                    titleSet = true;
                    this.title = value;
                }

                @Override
                public String getDefaultValue() {
                    return subtitle;
                }

                public void setSubtitle(String value) {
                    subtitleSet = true;
                    this.subtitle = value;
                }

                @Override
                public String getDescription() {
                    return buttonText;
                }

                public void setButtonText(String value) {
                    buttonTextSet = true;
                    this.buttonText = value;
                }

                @Override
                public Map<String, String> getArgs() {
                    return values;
                }

                public void setValues(Map<String, String> value) {
                    valuesSet = true;
                    this.values = value;
                }
            }
        }

        /**
         * Both lists start as immutable empty lists. Replace them through the setters instead of
         * adding to them.
         */
        public static class PromoImpl implements Promo {
            private List<CommonRulesBase> commonRules = Collections.emptyList();
            private boolean commonRulesSet = false;
            private List<PromoPlate> promoPlates = Collections.emptyList();
            private boolean promoPlatesSet = false;

            @Override
            public List<CommonRulesBase> getRules() {
                return commonRules;
            }

            @Override
            public boolean hasRules() {
                return commonRulesSet;
            }

            /**
             * Marks the field as set even for an empty list. hasRules then reports true.
             */
            public void setCommonRules(List<CommonRulesBase> value) {
                commonRulesSet = true;
                this.commonRules = value;
            }

            @Override
            public List<PromoPlate> getPlates() {
                return promoPlates;
            }

            @Override
            public boolean hasPlates() {
                return promoPlatesSet;
            }

            /**
             * The list is stored by reference. It is not copied.
             */
            public void setPromoPlates(List<PromoPlate> value) {
                promoPlatesSet = true;
                this.promoPlates = value;
            }

            // Takes over the values that are set in the other promo but not in this one.
            @Override
            public void merge(Promo partnerResponse) {
                // A set flag wins even when its value is null or an empty list, so an explicit
                // empty value here is never replaced by the partner's; only a field this promo
                // never touched is filled.
                if (!commonRulesSet && partnerResponse.hasRules()) {
                    setCommonRules(partnerResponse.getRules());
                }
                // Each field is merged on its own, so the result can mix commonRules from this
                // promo with promoPlates from the partner.
                if (!promoPlatesSet && partnerResponse.hasPlates()) {
                    setPromoPlates(partnerResponse.getPlates());
                }
            }

            public static class CommonRulesHelperImpl implements CommonRulesHelper {

                /**
                 * The start day, end day and priority are boxed, so each stays null until it is
                 * set.
                 */
                private Integer startDay;
                private Integer endDay;
                private Integer priority;
                private boolean startDaySet = false;
                private boolean endDaySet = false;
                private boolean prioritySet = false;

                @Override
                public Integer getMin() {
                    return startDay;
                }

                /**
                 * Every setter marks its field as set before storing the value, so passing null
                 * still counts as set. That keeps an explicit null apart from a value that was
                 * never assigned.
                 */
                public void setStartDay(Integer startDay) {
                    startDaySet = true;
                    this.startDay = startDay;
                }

                @Override
                public Integer getMax() {
                    return endDay;
                }

                public void setEndDay(Integer endDay) {
                    this.endDaySet = true;
                    this.endDay = endDay;
                }

                @Override
                public Integer getStep() {
                    return priority;
                }

                public void setPriority(Integer priority) {
                    this.prioritySet = true;
                    this.priority = priority;
                }

                @Override
                public <T> T accept(CommonRulesBase.Visitor<T> visitor) {
                    return visitor.visit(this);
                }
            }

            public static class CommonRulesConditionImpl implements CommonRulesCondition {

                private List<CommonRulesConditions> conditions = Collections.emptyList();
                private boolean conditionsSet = false;

                @Override
                public List<CommonRulesConditions> getConditions() {
                    return conditions;
                }

                public void setConditions(List<CommonRulesConditions> conditions) {
                    this.conditionsSet = true;
                    this.conditions = conditions;
                }

                @Override
                public <T> T accept(CommonRulesBase.Visitor<T> visitor) {
                    return visitor.visit(this);
                }

                /**
                 * One entry of a condition rule. Its from, to and value are stored as strings as
                 * given, with no parsing or checks here.
                 */
                public static class CommonRulesConditionsImpl implements CommonRulesConditions {

                    private String conditionFrom;
                    private String conditionTo;
                    private String conditionValue;
                    private boolean conditionFromSet = false;
                    private boolean conditionToSet = false;
                    private boolean conditionValueSet = false;

                    @Override
                    public String getType() {
                        return conditionFrom;
                    }

                    public void setConditionFrom(String conditionFrom) {
                        this.conditionFromSet = true;
                        this.conditionFrom = conditionFrom;
                    }

                    @Override
                    public String getKey() {
                        return conditionTo;
                    }

                    public void setConditionTo(String conditionTo) {
                        this.conditionToSet = true;
                        this.conditionTo = conditionTo;
                    }

                    @Override
                    public String getValue() {
                        return conditionValue;
                    }

                    public void setConditionValue(String conditionValue) {
                        this.conditionValueSet = true;
                        this.conditionValue = conditionValue;
                    }
                }
            }

            public static class CommonRulesExpressionImpl implements CommonRulesExpression {

                private String expression;
                private boolean expressionSet = false;

                @Override
                public String getExpression() {
                    return expression;
                }

                public void setExpression(String expression) {
                    this.expressionSet = true;
                    this.expression = expression;
                }

                @Override
                public <T> T accept(CommonRulesBase.Visitor<T> visitor) {
                    return visitor.visit(this);
                }
            }

            public static class CommonRulesDaySequenceImpl implements CommonRulesDaySequence {

                /**
                 * Unlike the other list fields, days starts as null, so getDays() can return null
                 * until setDays is called.
                 */
                private List<Integer> days;
                private Integer dayStart;
                private Integer dayEnd;
                private boolean daysSet = false;
                private boolean dayStartSet = false;
                private boolean dayEndSet = false;

                @Override
                public List<Integer> getDays() {
                    return days;
                }

                public void setDays(List<Integer> days) {
                    this.daysSet = true;
                    this.days = days;
                }

                @Override
                public Integer getStart() {
                    return dayStart;
                }

                public void setDayStart(Integer dayStart) {
                    this.dayStartSet = true;
                    this.dayStart = dayStart;
                }

                @Override
                public Integer getEnd() {
                    return dayEnd;
                }

                public void setDayEnd(Integer dayEnd) {
                    this.dayEndSet = true;
                    this.dayEnd = dayEnd;
                }

                @Override
                public <T> T accept(CommonRulesBase.Visitor<T> visitor) {
                    return visitor.visit(this);
                }
            }

            public static class CommonRulesCalendarRangeImpl implements CommonRulesCalendarRange {

                /**
                 * The range bounds are kept as strings, and nothing here checks their format or
                 * that the start comes before the end.
                 */
                private String rangeStart;
                private String rangeEnd;
                private boolean rangeStartSet = false;
                private boolean rangeEndSet = false;

                @Override
                public String getFrom() {
                    return rangeStart;
                }

                public void setRangeStart(String rangeStart) {
                    this.rangeStartSet = true;
                    this.rangeStart = rangeStart;
                }

                @Override
                public String getTo() {
                    return rangeEnd;
                }

                public void setRangeEnd(String rangeEnd) {
                    this.rangeEndSet = true;
                    this.rangeEnd = rangeEnd;
                }

                @Override
                public <T> T accept(CommonRulesBase.Visitor<T> visitor) {
                    return visitor.visit(this);
                }
            }

            public static class CommonRulesCounterImpl implements CommonRulesCounter {

                private String counterName;
                private String counterKey;
                private boolean counterNameSet = false;
                private boolean counterKeySet = false;
                /**
                 * When no minimum is set, the range starts at 0 and is open at the top, so a
                 * counter with only a name and key spans 0 to Integer.MAX_VALUE. For example,
                 * setting only counterMax to 5 gives 0 to 5.
                 */
                private Integer counterMin = 0;
                /**
                 * The getters return the defaults whether or not these flags are set, so the
                 * flags, not the values, tell an explicit 0 or Integer.MAX_VALUE apart from the
                 * default.
                 */
                private boolean counterMinSet = false;
                private Integer counterMax = Integer.MAX_VALUE;
                private boolean counterMaxSet = false;

                @Override
                public String getName() {
                    return counterName;
                }

                public void setCounterName(String counterName) {
                    this.counterNameSet = true;
                    this.counterName = counterName;
                }

                @Override
                public String getKey() {
                    return counterKey;
                }

                public void setCounterKey(String counterKey) {
                    this.counterKeySet = true;
                    this.counterKey = counterKey;
                }

                @Override
                public Integer getLimit() {
                    return counterMin;
                }

                public void setCounterMin(Integer counterMin) {
                    this.counterMinSet = true;
                    this.counterMin = counterMin;
                }

                @Override
                public Integer getCount() {
                    return counterMax;
                }

                public void setCounterMax(Integer counterMax) {
                    this.counterMaxSet = true;
                    this.counterMax = counterMax;
                }

                @Override
                public <T> T accept(CommonRulesBase.Visitor<T> visitor) {
                    return visitor.visit(this);
                }
            }

            // Every setter also records in the matching ...2Set flag that its value was given explicitly.
            public static class PromoPlateImpl implements PromoPlate {

                @Override
                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    title2Set = true;
                    this.title = title;
                }

                /**
                 * Has no initializer, so it stays null until set, unlike text and text2, which
                 * default to "".
                 */
                private String title;

                /**
                 * False until setTitle runs, even if it is called with null. A caller can use this
                 * to tell "given as null" from "never given".
                 */
                private boolean title2Set = false;

                @Override
                public String getId() {
                    return text;
                }

                public void setText(String text) {
                    text2Set = true;
                    this.text = text;
                }

                /**
                 * The "" default means an unset text reads the same as an empty one; only text2Set
                 * tells them apart.
                 */
                private String text = "";

                private boolean text2Set = false;

                @Override
                public List<RulesBase> getRules() {
                    return rules;
                }

                /**
                 * The list is kept by reference, so later changes the caller makes to it show here
                 * too.
                 */
                public void setRules(List<RulesBase> rules) {
                    rules2Set = true;
                    this.rules = rules;
                }

                private List<RulesBase> rules = Collections.emptyList();

                private boolean rules2Set = false;

                @Override
                public Boolean getEnabled() {
                    return closeButtonShown;
                }

                public void setCloseButtonShown(Boolean closeButtonShown) {
                    closeButtonShown2Set = true;
                    this.closeButtonShown = closeButtonShown;
                }

                /**
                 * Defaults to hidden (false). A null can still be set and will throw if unboxed.
                 */
                private Boolean closeButtonShown = false;

                private boolean closeButtonShown2Set = false;

                @Override
                public List<String> getTags() {
                    return tags;
                }

                public void setTags(List<String> tags) {
                    tags2Set = true;
                    this.tags = tags;
                }

                private List<String> tags = Collections.emptyList();

                private boolean tags2Set = false;

                @Override
                public String getType() {
                    return text2;
                }

                public void setText2(String text2) {
                    // The flag is named text22Set, that is text2 + "2Set". It is not a second flag
                    // for text.
                    text22Set = true;
                    this.text2 = text2;
                }

                private String text2 = "";

                private boolean text22Set = false;

                @Override
                public Boolean getDismissable() {
                    return hiddenAlertsDisabled;
                }

                public void setHiddenAlertsDisabled(Boolean hiddenAlertsDisabled) {
                    hiddenAlertsDisabled2Set = true;
                    this.hiddenAlertsDisabled = hiddenAlertsDisabled;
                }

                private Boolean hiddenAlertsDisabled = false;

                private boolean hiddenAlertsDisabled2Set = false;

                @Override
                public String getColor() {
                    return listHeader;
                }

                public void setListHeader(String listHeader) {
                    listHeader2Set = true;
                    this.listHeader = listHeader;
                }

                /**
                 * The non-empty default "message_list_header" is used whenever input gives no list
                 * header.
                 */
                private String listHeader = "message_list_header";

                private boolean listHeader2Set = false;

                @Override
                public List<CustomPlateText> getTexts() {
                    return customTexts;
                }

                public void setCustomTexts(List<CustomPlateText> customTexts) {
                    customTexts2Set = true;
                    this.customTexts = customTexts;
                }

                private List<CustomPlateText> customTexts = Collections.emptyList();

                private boolean customTexts2Set = false;

                @Override
                public List<CustomPlateButton> getButtons() {
                    return customButtons;
                }

                public void setCustomButtons(List<CustomPlateButton> customButtons) {
                    customButtons2Set = true;
                    this.customButtons = customButtons;
                }

                private List<CustomPlateButton> customButtons = Collections.emptyList();

                private boolean customButtons2Set = false;

                @Override
                public CloseButton getCloseButton() {
                    return closeButton;
                }

                public void setCloseButton(CloseButton closeButton) {
                    closeButton2Set = true;
                    this.closeButton = closeButton;
                }

                /**
                 * Starts with its own CloseButtonImpl, so getCloseButton() is not null unless null
                 * is set explicitly.
                 */
                private CloseButton closeButton = new CloseButtonImpl();

                private boolean closeButton2Set = false;

                @Override
                public String getLink() {
                    return subtitle;
                }

                public void setSubtitle(String subtitle) {
                    subtitle2Set = true;
                    this.subtitle = subtitle;
                }

                /**
                 * These string fields default to null, not "", so callers must null-check them
                 * before use.
                 */
                private String subtitle = null;

                private boolean subtitle2Set = false;

                @Override
                public String getImageUrl() {
                    return imageUrl;
                }

                public void setImageUrl(String imageUrl) {
                    imageUrl2Set = true;
                    this.imageUrl = imageUrl;
                }

                private String imageUrl = null;

                private boolean imageUrl2Set = false;

                @Override
                public String getBackground() {
                    return actionUrl;
                }

                public void setActionUrl(String actionUrl) {
                    actionUrl2Set = true;
                    this.actionUrl = actionUrl;
                }

                private String actionUrl = null;

                private boolean actionUrl2Set = false;

                @Override
                public String getFooter() {
                    return buttonText;
                }

                public void setButtonText(String buttonText) {
                    buttonText2Set = true;
                    this.buttonText = buttonText;
                }

                private String buttonText = null;

                private boolean buttonText2Set = false;

                @Override
                public String getHeader() {
                    return analyticsId;
                }

                public void setAnalyticsId(String analyticsId) {
                    analyticsId2Set = true;
                    this.analyticsId = analyticsId;
                }

                private String analyticsId = null;

                private boolean analyticsId2Set = false;

                @Override
                public String getCaption() {
                    return deepLink;
                }

                public void setDeepLink(String deepLink) {
                    deepLink2Set = true;
                    this.deepLink = deepLink;
                }

                private String deepLink = null;

                private boolean deepLink2Set = false;

                @Override
                public List<Statistics> getStatistics() {
                    return statistics;
                }

                public void setStatistics(List<Statistics> statistics) {
                    statistics2Set = true;
                    this.statistics = statistics;
                }

                /**
                 * An immutable empty list by default. A caller that needs to add entries must
                 * first set a mutable list.
                 */
                private List<Statistics> statistics = Collections.emptyList();

                private boolean statistics2Set = false;

                /**
                 * A rule given as a day span plus a priority. All three Integers stay null until
                 * set, so callers must check before unboxing.
                 */
                public static class RulesHelperImpl implements RulesHelper {

                    @Override
                    public Integer getMin() {
                        return startDay;
                    }

                    public void setStartDay(Integer startDay) {
                        startDay2Set = true;
                        this.startDay = startDay;
                    }

                    private Integer startDay;

                    private boolean startDay2Set = false;

                    @Override
                    public Integer getMax() {
                        return endDay;
                    }

                    public void setEndDay(Integer endDay) {
                        endDay2Set = true;
                        this.endDay = endDay;
                    }

                    private Integer endDay;

                    private boolean endDay2Set = false;

                    @Override
                    public Integer getStep() {
                        return priority;
                    }

                    public void setPriority(Integer priority) {
                        priority2Set = true;
                        this.priority = priority;
                    }

                    private Integer priority;

                    private boolean priority2Set = false;

                    /**
                     * Double dispatch: the visitor's overload for RulesHelper is chosen by the
                     * static type of this. Each rule class needs its own accept, or the wrong
                     * overload is picked.
                     */
                    @Override
                    public <T> T accept(Visitor<T> visitor) {
                        return visitor.visit(this);
                    }
                }

                /**
                 * Groups a list of from/to/value conditions. An empty list is the default.
                 */
                public static class RulesConditionImpl implements RulesCondition {

                    @Override
                    public List<RulesConditions> getConditions() {
                        return conditions;
                    }

                    public void setConditions(List<RulesConditions> conditions) {
                        conditions2Set = true;
                        this.conditions = conditions;
                    }

                    private List<RulesConditions> conditions = Collections.emptyList();

                    private boolean conditions2Set = false;

                    @Override
                    public <T> T accept(Visitor<T> visitor) {
                        return visitor.visit(this);
                    }

                    /**
                     * All three strings stay null until set; no default range is given.
                     */
                    public static class RulesConditionsImpl implements RulesConditions {

                        @Override
                        public String getType() {
                            return conditionFrom;
                        }

                        public void setConditionFrom(String conditionFrom) {
                            conditionFrom2Set = true;
                            this.conditionFrom = conditionFrom;
                        }

                        private String conditionFrom;

                        private boolean conditionFrom2Set = false;

                        @Override
                        public String getKey() {
                            return conditionTo;
                        }

                        public void setConditionTo(String conditionTo) {
                            conditionTo2Set = true;
                            this.conditionTo = conditionTo;
                        }

                        private String conditionTo;

                        private boolean conditionTo2Set = false;

                        @Override
                        public String getValue() {
                            return conditionValue;
                        }

                        public void setConditionValue(String conditionValue) {
                            conditionValue2Set = true;
                            this.conditionValue = conditionValue;
                        }

                        private String conditionValue;

                        private boolean conditionValue2Set = false;

                    }

                }

                /**
                 * Holds one rule expression as a raw string, null until set.
                 */
                public static class RulesExpressionImpl implements RulesExpression {

                    @Override
                    public String getExpression() {
                        return expression;
                    }

                    public void setExpression(String expression) {
                        expression2Set = true;
                        this.expression = expression;
                    }

                    private String expression;

                    private boolean expression2Set = false;

                    @Override
                    public <T> T accept(Visitor<T> visitor) {
                        return visitor.visit(this);
                    }
                }

                /**
                 * Holds days as a list plus a start/end pair. The days list has no initializer, so
                 * getDays() returns null, not an empty list, until set.
                 */
                public static class RulesDaySequenceImpl implements RulesDaySequence {

                    @Override
                    public List<Integer> getDays() {
                        return days;
                    }

                    public void setDays(List<Integer> days) {
                        days2Set = true;
                        this.days = days;
                    }

                    private List<Integer> days;

                    private boolean days2Set = false;

                    @Override
                    public Integer getStart() {
                        return dayStart;
                    }

                    public void setDayStart(Integer dayStart) {
                        dayStart2Set = true;
                        this.dayStart = dayStart;
                    }

                    private Integer dayStart;

                    private boolean dayStart2Set = false;

                    @Override
                    public Integer getEnd() {
                        return dayEnd;
                    }

                    public void setDayEnd(Integer dayEnd) {
                        dayEnd2Set = true;
                        this.dayEnd = dayEnd;
                    }

                    private Integer dayEnd;

                    private boolean dayEnd2Set = false;

                    @Override
                    public <T> T accept(Visitor<T> visitor) {
                        return visitor.visit(this);
                    }
                }

                /**
                 * Range bounds are kept as unparsed strings and stay null until set.
                 */
                public static class RulesCalendarRangeImpl implements RulesCalendarRange {

                    @Override
                    public String getFrom() {
                        return rangeStart;
                    }

                    public void setRangeStart(String rangeStart) {
                        rangeStart2Set = true;
                        this.rangeStart = rangeStart;
                    }

                    private String rangeStart;

                    private boolean rangeStart2Set = false;

                    @Override
                    public String getTo() {
                        return rangeEnd;
                    }

                    public void setRangeEnd(String rangeEnd) {
                        rangeEnd2Set = true;
                        this.rangeEnd = rangeEnd;
                    }

                    private String rangeEnd;

                    private boolean rangeEnd2Set = false;

                    @Override
                    public <T> T accept(Visitor<T> visitor) {
                        return visitor.visit(this);
                    }
                }

                /**
                 * The counter bounds default to the widest non-negative span, 0 through
                 * Integer.MAX_VALUE. With only counterMin = 3 given, any count of 3 or more is
                 * inside it.
                 */
                public static class RulesCounterImpl implements RulesCounter {

                    @Override
                    public String getName() {
                        return counterName;
                    }

                    public void setCounterName(String counterName) {
                        counterName2Set = true;
                        this.counterName = counterName;
                    }

                    private String counterName;

                    private boolean counterName2Set = false;

                    @Override
                    public String getKey() {
                        return counterKey;
                    }

                    public void setCounterKey(String counterKey) {
                        counterKey2Set = true;
                        this.counterKey = counterKey;
                    }

                    private String counterKey;

                    private boolean counterKey2Set = false;

                    @Override
                    public Integer getLimit() {
                        return counterMin;
                    }

                    public void setCounterMin(Integer counterMin) {
                        counterMin2Set = true;
                        this.counterMin = counterMin;
                    }

                    /**
                     * The lower bound defaults to 0, so an unset minimum admits any non-negative
                     * count.
                     */
                    private Integer counterMin = 0;

                    private boolean counterMin2Set = false;

                    @Override
                    public Integer getCount() {
                        return counterMax;
                    }

                    public void setCounterMax(Integer counterMax) {
                        counterMax2Set = true;
                        this.counterMax = counterMax;
                    }

                    /**
                     * Integer.MAX_VALUE works as "no upper limit". Adding to it in int arithmetic
                     * would overflow to a negative.
                     */
                    private Integer counterMax = Integer.MAX_VALUE;

                    private boolean counterMax2Set = false;

                    @Override
                    public <T> T accept(Visitor<T> visitor) {
                        return visitor.visit(this);
                    }
                }

                /**
                 * A name/value pair, both null until set.
                 */
                public static class StatisticsImpl implements Statistics {

                    @Override
                    public String getName() {
                        return statisticsName;
                    }

                    public void setStatisticsName(String statisticsName) {
                        statisticsName2Set = true;
                        this.statisticsName = statisticsName;
                    }

                    private String statisticsName;

                    private boolean statisticsName2Set = false;

                    @Override
                    public String getValue() {
                        return statisticsValue;
                    }

                    public void setStatisticsValue(String statisticsValue) {
                        statisticsValue2Set = true;
                        this.statisticsValue = statisticsValue;
                    }

                    private String statisticsValue;

                    private boolean statisticsValue2Set = false;

                }

                /**
                 * A button on a plate. label, style and icon default to null, while target, color,
                 * badge, tooltip and extraText default to "".
                 */
                public static class CustomPlateButtonImpl implements CustomPlateButton {

                    @Override
                    public String getLabel() {
                        return label;
                    }

                    public void setLabel(String label) {
                        label2Set = true;
                        this.label = label;
                    }

                    private String label;

                    private boolean label2Set = false;

                    @Override
                    public Payload getPayload() {
                        return payload;
                    }

                    public void setPayload(Payload payload) {
                        payload2Set = true;
                        this.payload = payload;
                    }

                    /**
                     * A null payload by default, so a button that has no payload must be
                     * null-checked before getPayload() is used.
                     */
                    private Payload payload = null;

                    private boolean payload2Set = false;

                    @Override
                    public String getId() {
                        return target;
                    }

                    public void setTarget(String target) {
                        target2Set = true;
                        this.target = target;
                    }

                    private String target = "";

                    private boolean target2Set = false;

                    @Override
                    public String getStyle() {
                        return style;
                    }

                    public void setStyle(String style) {
                        style2Set = true;
                        this.style = style;
                    }

                    private String style;

                    private boolean style2Set = false;

                    @Override
                    public String getColor() {
                        return color;
                    }

                    public void setColor(String color) {
                        color2Set = true;
                        this.color = color;
                    }

                    private String color = "";

                    private boolean color2Set = false;

                    @Override
                    public String getIcon() {
                        return icon;
                    }

                    public void setIcon(String icon) {
                        icon2Set = true;
                        this.icon = icon;
                    }

                    private String icon;

                    private boolean icon2Set = false;

                    @Override
                    public String getUrl() {
                        return badge;
                    }

                    public void setBadge(String badge) {
                        badge2Set = true;
                        this.badge = badge;
                    }

                    private String badge = "";

                    private boolean badge2Set = false;

                    @Override
                    public String getTooltip() {
                        return tooltip;
                    }

                    public void setTooltip(String tooltip) {
                        tooltip2Set = true;
                        this.tooltip = tooltip;
                    }

                    private String tooltip = "";

                    private boolean tooltip2Set = false;

                    @Override
                    public String getAction() {
                        return extraText;
                    }

                    public void setExtraText(String extraText) {
                        extraText2Set = true;
                        this.extraText = extraText;
                    }

                    private String extraText = "";

                    private boolean extraText2Set = false;

                    /**
                     * type, value and intent all default to null. Only the nested intent's string
                     * fields default to "".
                     */
                    public static class PayloadImpl implements Payload {

                        @Override
                        public String getType() {
                            return type;
                        }

                        public void setType(String type) {
                            type2Set = true;
                            this.type = type;
                        }

                        private String type = null;

                        private boolean type2Set = false;

                        @Override
                        public String getValue() {
                            return value;
                        }

                        public void setValue(String value) {
                            value2Set = true;
                            this.value = value;
                        }

                        private String value = null;

                        private boolean value2Set = false;

                        @Override
                        public PlateButtonIntent getIntent() {
                            return intent;
                        }

                        public void setIntent(PlateButtonIntent intent) {
                            intent2Set = true;
                            this.intent = intent;
                        }

                        private PlateButtonIntent intent = null;

                        private boolean intent2Set = false;

                        /**
                         * intentName stays null until set, while the other string fields default
                         * to "" and intentExtras to an immutable empty list.
                         */
                        public static class PlateButtonIntentImpl implements PlateButtonIntent {

                            @Override
                            public String getAction() {
                                return intentName;
                            }

                            public void setIntentName(String intentName) {
                                intentName2Set = true;
                                this.intentName = intentName;
                            }

                            private String intentName;

                            private boolean intentName2Set = false;

                            @Override
                            public String getPackageName() {
                                return intentUrl;
                            }

                            public void setIntentUrl(String intentUrl) {
                                intentUrl2Set = true;
                                this.intentUrl = intentUrl;
                            }

                            private String intentUrl = "";

                            private boolean intentUrl2Set = false;

                            @Override
                            public String getComponent() {
                                return intentPackage;
                            }

                            public void setIntentPackage(String intentPackage) {
                                intentPackage2Set = true;
                                this.intentPackage = intentPackage;
                            }

                            private String intentPackage = "";

                            private boolean intentPackage2Set = false;

                            @Override
                            public String getData() {
                                return intentAction;
                            }

                            public void setIntentAction(String intentAction) {
                                intentAction2Set = true;
                                this.intentAction = intentAction;
                            }

                            private String intentAction = "";

                            private boolean intentAction2Set = false;

                            @Override
                            public String getMimeType() {
                                return intentData;
                            }

                            public void setIntentData(String intentData) {
                                intentData2Set = true;
                                this.intentData = intentData;
                            }

                            private String intentData = "";

                            private boolean intentData2Set = false;

                            @Override
                            public String getCategory() {
                                return intentCategory;
                            }

                            public void setIntentCategory(String intentCategory) {
                                intentCategory2Set = true;
                                this.intentCategory = intentCategory;
                            }

                            private String intentCategory = "";

                            private boolean intentCategory2Set = false;

                            @Override
                            public List<Map<String, String>> getExtras() {
                                return intentExtras;
                            }

                            public void setIntentExtras(List<Map<String, String>> intentExtras) {
                                intentExtras2Set = true;
                                this.intentExtras = intentExtras;
                            }

                            /**
                             * Each entry is a separate string map. The default list is immutable,
                             * so extras have to be supplied through setIntentExtras.
                             */
                            private List<Map<String, String>> intentExtras = Collections.emptyList();

                            private boolean intentExtras2Set = false;

                        }

                    }

                }

                /**
                 * A text item on a plate. textId has no default and stays null, while text and
                 * textColor default to "".
                 */
                public static class CustomPlateTextImpl implements CustomPlateText {

                    @Override
                    public String getText() {
                        return text;
                    }

                    public void setText(String text) {
                        text2Set = true;
                        this.text = text;
                    }

                    private String text = "";

                    private boolean text2Set = false;

                    @Override
                    public String getId() {
                        return textId;
                    }

                    public void setTextId(String textId) {
                        textId2Set = true;
                        this.textId = textId;
                    }

                    private String textId;

                    private boolean textId2Set = false;

                    @Override
                    public String getStyle() {
                        return textColor;
                    }

                    public void setTextColor(String textColor) {
                        textColor2Set = true;
                        this.textColor = textColor;
                    }

                    private String textColor = "";

                    private boolean textColor2Set = false;

                    @Override
                    public Integer getMaxLines() {
                        return maxLines;
                    }

                    public void setMaxLines(Integer maxLines) {
                        maxLines2Set = true;
                        this.maxLines = maxLines;
                    }

                    /**
                     * -1 is the value used when no maximum line count is given. It must not be
                     * passed as a real count without checking it.
                     */
                    private Integer maxLines = -1;

                    private boolean maxLines2Set = false;

                    @Override
                    public Integer getSize() {
                        return minLines;
                    }

                    public void setMinLines(Integer minLines) {
                        minLines2Set = true;
                        this.minLines = minLines;
                    }

                    /**
                     * 0 is the value used when no minimum line count is given.
                     */
                    private Integer minLines = 0;

                    private boolean minLines2Set = false;

                    @Override
                    public String getAlign() {
                        return contentType;
                    }

                    public void setContentType(String contentType) {
                        contentType2Set = true;
                        this.contentType = contentType;
                    }

                    /**
                     * The content type defaults to "content" when input gives none.
                     */
                    private String contentType = "content";

                    private boolean contentType2Set = false;

                }

                /**
                 * The close button of a plate. Both label and payload stay null until set.
                 */
                public static class CloseButtonImpl implements CloseButton {

                    @Override
                    public String getLabel() {
                        return label;
                    }

                    public void setLabel(String label) {
                        label2Set = true;
                        this.label = label;
                    }

                    private String label;

                    private boolean label2Set = false;

                    @Override
                    public ClosePayload getPayload() {
                        return payload;
                    }

                    public void setPayload(ClosePayload payload) {
                        payload2Set = true;
                        this.payload = payload;
                    }

                    private ClosePayload payload = null;

                    private boolean payload2Set = false;

                    /**
                     * Laid out like PayloadImpl, but with a separate intent type, so close and
                     * plate-button intents cannot be mixed up.
                     */
                    public static class ClosePayloadImpl implements ClosePayload {

                        @Override
                        public String getType() {
                            return type;
                        }

                        public void setType(String type) {
                            type2Set = true;
                            this.type = type;
                        }

                        private String type = null;

                        private boolean type2Set = false;

                        @Override
                        public String getValue() {
                            return value;
                        }

                        public void setValue(String value) {
                            value2Set = true;
                            this.value = value;
                        }

                        private String value = null;

                        private boolean value2Set = false;

                        @Override
                        public ClosePlateButtonIntent getIntent() {
                            return intent;
                        }

                        public void setIntent(ClosePlateButtonIntent intent) {
                            intent2Set = true;
                            this.intent = intent;
                        }

                        private ClosePlateButtonIntent intent = null;

                        private boolean intent2Set = false;

                        /**
                         * Mirrors PlateButtonIntentImpl field for field and default for default. A
                         * change in one will usually need the same change in the other.
                         */
                        public static class ClosePlateButtonIntentImpl
                                implements ClosePlateButtonIntent {

                            @Override
                            public String getAction() {
                                return intentName;
                            }

                            public void setIntentName(String intentName) {
                                intentName2Set = true;
                                this.intentName = intentName;
                            }

                            private String intentName;

                            private boolean intentName2Set = false;

                            @Override
                            public String getPackageName() {
                                return intentUrl;
                            }

                            public void setIntentUrl(String intentUrl) {
                                intentUrl2Set = true;
                                this.intentUrl = intentUrl;
                            }

                            private String intentUrl = "";

                            private boolean intentUrl2Set = false;

                            @Override
                            public String getComponent() {
                                return intentPackage;
                            }

                            public void setIntentPackage(String intentPackage) {
                                intentPackage2Set = true;
                                this.intentPackage = intentPackage;
                            }

                            private String intentPackage = "";

                            private boolean intentPackage2Set = false;

                            @Override
                            public String getData() {
                                return intentAction;
                            }

                            public void setIntentAction(String intentAction) {
                                intentAction2Set = true;
                                this.intentAction = intentAction;
                            }

                            private String intentAction = "";

                            private boolean intentAction2Set = false;

                            @Override
                            public String getMimeType() {
                                return intentData;
                            }

                            public void setIntentData(String intentData) {
                                intentData2Set = true;
                                this.intentData = intentData;
                            }

                            private String intentData = "";

                            private boolean intentData2Set = false;

                            @Override
                            public String getCategory() {
                                return intentCategory;
                            }

                            public void setIntentCategory(String intentCategory) {
                                intentCategory2Set = true;
                                this.intentCategory = intentCategory;
                            }

                            private String intentCategory = "";

                            private boolean intentCategory2Set = false;

                            @Override
                            public List<Map<String, String>> getExtras() {
                                return intentExtras;
                            }

                            public void setIntentExtras(List<Map<String, String>> intentExtras) {
                                intentExtras2Set = true;
                                this.intentExtras = intentExtras;
                            }

                            /**
                             * Shared immutable empty list by default. Replace it before adding
                             * entries.
                             */
                            private List<Map<String, String>> intentExtras = Collections.emptyList();

                            private boolean intentExtras2Set = false;

                        }

                    }

                }

            }


        }

        /**
         * Boxed Boolean, unlike webDialogEnabled, so it can still be set to null. Unboxing a null
         * here throws NullPointerException.
         */
        private Boolean powerMenuShown = false;

        private Boolean profileV2Enabled = false;

        private Boolean creditListEventEnabled = false;

        private Boolean composeInWebView = false;

        private Boolean supportInWebView = false;

        /**
         * Unlike most flags here, these two default to true, so leaving them out of input turns
         * them on.
         */
        private Boolean gmsVersionSupported = true;

        private Boolean powerMenuHidden = true;

        /**
         * Primitive boolean: it can never be null and always reads false unless set.
         */
        private boolean webDialogEnabled = false;
        private Boolean secondaryFeatureEnabled = false;
        private Boolean extraFeatureEnabled = false;

        public static class AuthFlowImpl implements AuthFlow {

            @Override
            public TwoStepAuth getTwoStepAuth() { return twoStepAuth; }
            @Override
            public boolean hasTwoStepAuth() { return twoStepAuthSet; }
            /**
             * Setting marks the field as set even when the argument is null. A later merge
             * will then never replace it, and the getter will return null.
             */
            public void setTwoStepAuth(TwoStepAuth twoStepAuth) { this.twoStepAuthSet = true; this.twoStepAuth = twoStepAuth; }
            private TwoStepAuth twoStepAuth = new TwoStepAuthImpl();
            private boolean twoStepAuthSet = false;

            @Override
            public Boolean getEnabled() { return passwordlessEnabled; }
            @Override
            public boolean hasEnabled() { return passwordlessEnabledSet; }
            public void setPasswordlessEnabled(Boolean passwordlessEnabled) { this.passwordlessEnabledSet = true; this.passwordlessEnabled = passwordlessEnabled; }
            private Boolean passwordlessEnabled = false;
            private boolean passwordlessEnabledSet = false;

            @Override
            public Boolean getSkipAllowed() { return qrAuthEnabled; }
            @Override
            public boolean hasSkipAllowed() { return qrAuthEnabledSet; }
            public void setQrAuthEnabled(Boolean qrAuthEnabled) { this.qrAuthEnabledSet = true; this.qrAuthEnabled = qrAuthEnabled; }
            private Boolean qrAuthEnabled = false;
            private boolean qrAuthEnabledSet = false;

            @Override
            public String getLoginUrl() { return loginUrl; }
            @Override
            public boolean hasLoginUrl() { return loginUrlSet; }
            public void setLoginUrl(String loginUrl) { this.loginUrlSet = true; this.loginUrl = loginUrl; }
            private String loginUrl = "https://account.portal.example/login?opener=androidapp";
            private boolean loginUrlSet = false;

            @Override
            public Boolean getRememberDevice() { return saveCredentialsEnabled; }
            @Override
            public boolean hasRememberDevice() { return saveCredentialsEnabledSet; }
            public void setSaveCredentialsEnabled(Boolean saveCredentialsEnabled) { this.saveCredentialsEnabledSet = true; this.saveCredentialsEnabled = saveCredentialsEnabled; }
            private Boolean saveCredentialsEnabled = false;
            private boolean saveCredentialsEnabledSet = false;

            @Override
            public Boolean getAutoLogin() { return rememberMeEnabled; }
            @Override
            public boolean hasAutoLogin() { return rememberMeEnabledSet; }
            public void setRememberMeEnabled(Boolean rememberMeEnabled) { this.rememberMeEnabledSet = true; this.rememberMeEnabled = rememberMeEnabled; }
            private Boolean rememberMeEnabled = true;
            private boolean rememberMeEnabledSet = false;

            @Override
            public String getProvider() { return loginUrlPattern; }
            @Override
            public boolean hasProvider() { return loginUrlPatternSet; }
            public void setLoginUrlPattern(String loginUrlPattern) { this.loginUrlPatternSet = true; this.loginUrlPattern = loginUrlPattern; }
            /**
             * The lookahead (?!.*) fails at every position, because .* always matches at least the
             * empty string. So this default pattern matches no input at all, not even "". No login
             * URL is recognised until a pattern is set.
             */
            private String loginUrlPattern = "^(?!.*)$";
            private boolean loginUrlPatternSet = false;

            @Override
            public String getLogoutUrl() { return redirectUrlPattern; }
            @Override
            public boolean hasLogoutUrl() { return redirectUrlPatternSet; }
            public void setRedirectUrlPattern(String redirectUrlPattern) { this.redirectUrlPatternSet = true; this.redirectUrlPattern = redirectUrlPattern; }
            /**
             * Same never-matching default as loginUrlPattern. "", "a" and any other string all
             * fail to match.
             */
            private String redirectUrlPattern = "^(?!.*)$";
            private boolean redirectUrlPatternSet = false;

            @Override
            public Smartlock getSmartlock() { return smartlock; }
            @Override
            public boolean hasSmartlock() { return smartlockSet; }
            public void setSmartlock(Smartlock smartlock) { this.smartlockSet = true; this.smartlock = smartlock; }
            private Smartlock smartlock = new SmartlockImpl();
            private boolean smartlockSet = false;

            @Override
            public AccountManager getAccountManager() { return accountManager; }
            @Override
            public boolean hasAccountManager() { return accountManagerSet; }
            public void setAccountManager(AccountManager accountManager) { this.accountManagerSet = true; this.accountManager = accountManager; }
            private AccountManager accountManager = new AccountManagerImpl();
            private boolean accountManagerSet = false;



            public static class AccountManagerImpl implements AccountManager {

                @Override
                public Boolean getEnabled() { return accountAutoDetect; }
                @Override
                public boolean hasEnabled() { return accountAutoDetectSet; }
                public void setAccountAutoDetect(Boolean accountAutoDetect) { this.accountAutoDetectSet = true; this.accountAutoDetect = accountAutoDetect; }
                private Boolean accountAutoDetect = false;
                private boolean accountAutoDetectSet = false;

                @Override
                public List<String> getAccountTypes() { return accountTypes; }
                @Override
                public boolean hasAccountTypes() { return accountTypesSet; }
                /**
                 * The list is stored by reference, not copied. After a merge, both objects hold
                 * the same list instance, so mutating it through one changes the other.
                 */
                public void setAccountTypes(List<String> accountTypes) { this.accountTypesSet = true; this.accountTypes = accountTypes; }
                /**
                 * Collections.emptyList() is immutable, so callers must not add to the default
                 * list. They must replace it through the setter.
                 */
                private List<String> accountTypes = Collections.emptyList();
                private boolean accountTypesSet = false;

                @Override
                public List<String> getTypes() { return excludedAccountTypes; }
                @Override
                public boolean hasTypes() { return excludedAccountTypesSet; }
                public void setExcludedAccountTypes(List<String> excludedAccountTypes) { this.excludedAccountTypesSet = true; this.excludedAccountTypes = excludedAccountTypes; }
                private List<String> excludedAccountTypes = Collections.emptyList();
                private boolean excludedAccountTypesSet = false;

                @Override
                public void merge(AccountManager accountManager) {
                    if (!accountAutoDetectSet && accountManager.hasEnabled())
                        setAccountAutoDetect(accountManager.getEnabled());
                    if (!accountTypesSet && accountManager.hasAccountTypes())
                        setAccountTypes(accountManager.getAccountTypes());
                    if (!excludedAccountTypesSet && accountManager.hasTypes())
                        setExcludedAccountTypes(accountManager.getTypes());
                }
            }

            public static class SmartlockImpl implements Smartlock {

                @Override
                public Boolean getEnabled() { return autoSignInEnabled; }
                @Override
                public boolean hasEnabled() { return autoSignInEnabledSet; }
                public void setAutoSignInEnabled(Boolean autoSignInEnabled) { this.autoSignInEnabledSet = true; this.autoSignInEnabled = autoSignInEnabled; }
                private Boolean autoSignInEnabled = false;
                private boolean autoSignInEnabledSet = false;

                /**
                 * The single field follows the usual rule: it is copied only if it is unset here
                 * and set on the argument.
                 */
                @Override
                public void merge(Smartlock smartlock) {
                    if (!autoSignInEnabledSet && smartlock.hasEnabled())
                        setAutoSignInEnabled(smartlock.getEnabled());
                }
            }

            public static class TwoStepAuthImpl implements TwoStepAuth {

                @Override
                public Boolean getEnabled() { return twoStepEnabled; }
                @Override
                public boolean hasEnabled() { return twoStepEnabledSet; }
                public void setTwoStepEnabled(Boolean twoStepEnabled) { this.twoStepEnabledSet = true; this.twoStepEnabled = twoStepEnabled; }
                private Boolean twoStepEnabled = false;
                private boolean twoStepEnabledSet = false;

                @Override
                public Boolean getRequired() { return twoStepSkippable; }
                @Override
                public boolean hasRequired() { return twoStepSkippableSet; }
                public void setTwoStepSkippable(Boolean twoStepSkippable) { this.twoStepSkippableSet = true; this.twoStepSkippable = twoStepSkippable; }
                private Boolean twoStepSkippable = false;
                private boolean twoStepSkippableSet = false;

                @Override
                public String getMethod() { return bannerPosition; }
                @Override
                public boolean hasMethod() { return bannerPositionSet; }
                public void setBannerPosition(String bannerPosition) { this.bannerPositionSet = true; this.bannerPosition = bannerPosition; }
                private String bannerPosition = "top";
                private boolean bannerPositionSet = false;

                @Override
                public Boolean getBackupCodes() { return bannerDismissible; }
                @Override
                public boolean hasBackupCodes() { return bannerDismissibleSet; }
                public void setBannerDismissible(Boolean bannerDismissible) { this.bannerDismissibleSet = true; this.bannerDismissible = bannerDismissible; }
                private Boolean bannerDismissible = false;
                private boolean bannerDismissibleSet = false;

                @Override
                public Boolean getRemember() { return promptOnLaunch; }
                @Override
                public boolean hasRemember() { return promptOnLaunchSet; }
                public void setPromptOnLaunch(Boolean promptOnLaunch) { this.promptOnLaunchSet = true; this.promptOnLaunch = promptOnLaunch; }
                private Boolean promptOnLaunch = false;
                private boolean promptOnLaunchSet = false;

                @Override
                public String getPrompt() { return setupUrl; }
                @Override
                public boolean hasPrompt() { return setupUrlSet; }
                public void setSetupUrl(String setupUrl) { this.setupUrlSet = true; this.setupUrl = setupUrl; }
                private String setupUrl = "https://account.portal.example/login?opener=androidapp";
                private boolean setupUrlSet = false;

                @Override
                public Boolean getResend() { return reminderEnabled; }
                @Override
                public boolean hasResend() { return reminderEnabledSet; }
                public void setReminderEnabled(Boolean reminderEnabled) { this.reminderEnabledSet = true; this.reminderEnabled = reminderEnabled; }
                private Boolean reminderEnabled = false;
                private boolean reminderEnabledSet = false;

                @Override
                public void merge(TwoStepAuth twoStepAuth) {
                    if (!twoStepEnabledSet && twoStepAuth.hasEnabled())
                        setTwoStepEnabled(twoStepAuth.getEnabled());
                    if (!twoStepSkippableSet && twoStepAuth.hasRequired())
                        setTwoStepSkippable(twoStepAuth.getRequired());
                    if (!bannerPositionSet && twoStepAuth.hasMethod())
                        setBannerPosition(twoStepAuth.getMethod());
                    if (!bannerDismissibleSet && twoStepAuth.hasBackupCodes())
                        setBannerDismissible(twoStepAuth.getBackupCodes());
                    if (!promptOnLaunchSet && twoStepAuth.hasRemember())
                        setPromptOnLaunch(twoStepAuth.getRemember());
                    if (!setupUrlSet && twoStepAuth.hasPrompt())
                        setSetupUrl(twoStepAuth.getPrompt());
                    if (!reminderEnabledSet && twoStepAuth.hasResend())
                        setReminderEnabled(twoStepAuth.getResend());
                }
            }

            @Override
            public void merge(AuthFlow authFlow) {
                // Nested objects are merged field by field rather than replaced. A source whose
                // own nested value is only partly set can fill the gaps here without touching
                // fields already set. The twoStepAuthSet flag is not consulted here, so even after
                // setTwoStepAuth the fields still merge individually. The argument's
                // getTwoStepAuth() must not return null, or the dereference inside merge
                // throws.
                twoStepAuth.merge(authFlow.getTwoStepAuth());
                if (!passwordlessEnabledSet && authFlow.hasEnabled())
                    setPasswordlessEnabled(authFlow.getEnabled());
                if (!qrAuthEnabledSet && authFlow.hasSkipAllowed())
                    setQrAuthEnabled(authFlow.getSkipAllowed());
                if (!loginUrlSet && authFlow.hasLoginUrl())
                    setLoginUrl(authFlow.getLoginUrl());
                if (!saveCredentialsEnabledSet && authFlow.hasRememberDevice())
                    setSaveCredentialsEnabled(authFlow.getRememberDevice());
                if (!rememberMeEnabledSet && authFlow.hasAutoLogin())
                    setRememberMeEnabled(authFlow.getAutoLogin());
                if (!loginUrlPatternSet && authFlow.hasProvider())
                    setLoginUrlPattern(authFlow.getProvider());
                if (!redirectUrlPatternSet && authFlow.hasLogoutUrl())
                    setRedirectUrlPattern(authFlow.getLogoutUrl());
                // As with twoStepAuth, smartlock and accountManager merge recursively, and the
                // source's getters must return non-null objects.
                smartlock.merge(authFlow.getSmartlock());
                accountManager.merge(authFlow.getAccountManager());
            }
        }

        public static class TechStatsImpl implements TechStats {
            /**
             * -1 is what getSampleRate returns until a value is set or merged in. Consumers
             * that read it must handle that value.
             */
            private Integer maxBreadcrumbs = -1;
            private boolean maxBreadcrumbsSet = false;

            /**
             * Same -1 default as maxBreadcrumbs, returned until set or merged.
             */
            private Integer maxSessionEvents = -1;
            private boolean maxSessionEventsSet = false;

            /**
             * These entries are kept as pattern-like strings, with ".*" suffixes, alongside one
             * plain name. Arrays.asList gives a fixed-size list, so add or remove on the default
             * throws and callers must use the setter.
             */
            private List<String> ignoredEvents = Arrays.asList("access_callback_.*","serialization_detector_.*","android:support:fragments");
            private boolean ignoredEventsSet = false;

            @Override
            public Integer getSampleRate() { return maxBreadcrumbs; }
            @Override
            public boolean hasSampleRate() { return maxBreadcrumbsSet; }
            public void setMaxBreadcrumbs(Integer maxBreadcrumbs) {
                this.maxBreadcrumbsSet = true;
                this.maxBreadcrumbs = maxBreadcrumbs;
            }

            @Override
            public Integer getBatchSize() { return maxSessionEvents; }
            @Override
            public boolean hasBatchSize() { return maxSessionEventsSet; }
            public void setMaxSessionEvents(Integer maxSessionEvents) {
                this.maxSessionEventsSet = true;
                this.maxSessionEvents = maxSessionEvents;
            }

            @Override
            public List<String> getEvents() { return ignoredEvents; }
            @Override
            public boolean hasEvents() { return ignoredEventsSet; }
            public void setIgnoredEvents(List<String> ignoredEvents) {
                this.ignoredEventsSet = true;
                this.ignoredEvents = ignoredEvents;
            }

            @Override
            public void merge(TechStats techStats) {
                if (!maxBreadcrumbsSet && techStats.hasSampleRate())
                    setMaxBreadcrumbs(techStats.getSampleRate());
                if (!maxSessionEventsSet && techStats.hasBatchSize())
                    setMaxSessionEvents(techStats.getBatchSize());
                if (!ignoredEventsSet && techStats.hasEvents())
                    setIgnoredEvents(techStats.getEvents());
            }
        }

        public static class NotificationSmartRepliesImpl implements NotificationSmartReplies {

            @Override
            public Boolean getEnabled() { return smartRepliesEnabled; }
            @Override
            public boolean hasEnabled() { return smartRepliesEnabledSet; }
            public void setSmartRepliesEnabled(Boolean smartRepliesEnabled) { this.smartRepliesEnabledSet = true; this.smartRepliesEnabled = smartRepliesEnabled; }
            private Boolean smartRepliesEnabled = false;
            private boolean smartRepliesEnabledSet = false;

            @Override
            public Boolean getShowInline() { return quickReplyEnabled; }
            @Override
            public boolean hasShowInline() { return quickReplyEnabledSet; }
            public void setQuickReplyEnabled(Boolean quickReplyEnabled) { this.quickReplyEnabledSet = true; this.quickReplyEnabled = quickReplyEnabled; }
            private Boolean quickReplyEnabled = true;
            private boolean quickReplyEnabledSet = false;

            @Override
            public String getTemplate() { return defaultReplyAction; }
            @Override
            public boolean hasTemplate() { return defaultReplyActionSet; }
            public void setDefaultReplyAction(String defaultReplyAction) { this.defaultReplyActionSet = true; this.defaultReplyAction = defaultReplyAction; }
            /**
             * Returned while unset; the flag, not the value, shows whether "edit" came from the
             * server or the default.
             */
            private String defaultReplyAction = "edit";
            private boolean defaultReplyActionSet = false;

            @Override
            public Integer getMaxReplies() { return maxSuggestions; }
            @Override
            public boolean hasMaxReplies() { return maxSuggestionsSet; }
            public void setMaxSuggestions(Integer maxSuggestions) { this.maxSuggestionsSet = true; this.maxSuggestions = maxSuggestions; }
            private Integer maxSuggestions = 3;
            private boolean maxSuggestionsSet = false;

            @Override
            public Integer getTimeout() { return maxHistorySize; }
            @Override
            public boolean hasTimeout() { return maxHistorySizeSet; }
            public void setMaxHistorySize(Integer maxHistorySize) { this.maxHistorySizeSet = true; this.maxHistorySize = maxHistorySize; }
            private Integer maxHistorySize = 10;
            private boolean maxHistorySizeSet = false;

            @Override
            public Long getTtl() { return replyTimeoutMillis; }
            @Override
            public boolean hasTtl() { return replyTimeoutMillisSet; }
            public void setReplyTimeoutMillis(Long replyTimeoutMillis) { this.replyTimeoutMillisSet = true; this.replyTimeoutMillis = replyTimeoutMillis; }
            /**
             * The value is in milliseconds, per the name: 5000L is 5 seconds.
             */
            private Long replyTimeoutMillis = 5000L;
            private boolean replyTimeoutMillisSet = false;

            @Override
            public void merge(NotificationSmartReplies smartReplies) {
                if (!smartRepliesEnabledSet && smartReplies.hasEnabled())
                    setSmartRepliesEnabled(smartReplies.getEnabled());
                if (!quickReplyEnabledSet && smartReplies.hasShowInline())
                    setQuickReplyEnabled(smartReplies.getShowInline());
                if (!defaultReplyActionSet && smartReplies.hasTemplate())
                    setDefaultReplyAction(smartReplies.getTemplate());
                if (!maxSuggestionsSet && smartReplies.hasMaxReplies())
                    setMaxSuggestions(smartReplies.getMaxReplies());
                if (!maxHistorySizeSet && smartReplies.hasTimeout())
                    setMaxHistorySize(smartReplies.getTimeout());
                if (!replyTimeoutMillisSet && smartReplies.hasTtl())
                    setReplyTimeoutMillis(smartReplies.getTtl());
            }
        }

        public static class MailsListPaymentPlatesImpl implements MailsListPaymentPlates {

            @Override
            public List<String> getPlates() { return plates; }
            @Override
            public boolean hasPlates() { return platesSet; }
            public void setPlates(List<String> plates) { this.platesSet = true; this.plates = plates; }
            private List<String> plates = Collections.emptyList();
            private boolean platesSet = false;

            @Override
            public Boolean getEnabled() { return paymentsEnabled; }
            @Override
            public boolean hasEnabled() { return paymentsEnabledSet; }
            public void setPaymentsEnabled(Boolean paymentsEnabled) { this.paymentsEnabledSet = true; this.paymentsEnabled = paymentsEnabled; }
            /**
             * Boxed Boolean: setting null is allowed and marks the field as set. Code that unboxes
             * the getter result into a boolean then throws a NullPointerException.
             */
            private Boolean paymentsEnabled = true;
            private boolean paymentsEnabledSet = false;

            @Override
            public Boolean getShowBadge() { return finesEnabled; }
            @Override
            public boolean hasShowBadge() { return finesEnabledSet; }
            public void setFinesEnabled(Boolean finesEnabled) { this.finesEnabledSet = true; this.finesEnabled = finesEnabled; }
            private Boolean finesEnabled = true;
            private boolean finesEnabledSet = false;

            @Override
            public Integer getLimit() { return remindDays; }
            @Override
            public boolean hasLimit() { return remindDaysSet; }
            public void setRemindDays(Integer remindDays) { this.remindDaysSet = true; this.remindDays = remindDays; }
            /**
             * Default of 14 days used while unset.
             */
            private Integer remindDays = 14;
            private boolean remindDaysSet = false;

            @Override
            public String getTitle() { return gibddUrl; }
            @Override
            public boolean hasTitle() { return gibddUrlSet; }
            public void setGibddUrl(String gibddUrl) { this.gibddUrlSet = true; this.gibddUrl = gibddUrl; }
            private String gibddUrl = "https://aj-https.portal.example/api/v1/gibdd/gmap";
            private boolean gibddUrlSet = false;

            @Override
            public List<String> getIds() { return ignoredPlates; }
            @Override
            public boolean hasIds() { return ignoredPlatesSet; }
            public void setIgnoredPlates(List<String> ignoredPlates) { this.ignoredPlatesSet = true; this.ignoredPlates = ignoredPlates; }
            private List<String> ignoredPlates = Collections.emptyList();
            private boolean ignoredPlatesSet = false;

            @Override
            public List<String> getTags() { return pinnedPlates; }
            @Override
            public boolean hasTags() { return pinnedPlatesSet; }
            public void setPinnedPlates(List<String> pinnedPlates) { this.pinnedPlatesSet = true; this.pinnedPlates = pinnedPlates; }
            private List<String> pinnedPlates = Collections.emptyList();
            private boolean pinnedPlatesSet = false;

            @Override
            public void merge(MailsListPaymentPlates plates) {
                if (!platesSet && plates.hasPlates())
                    setPlates(plates.getPlates());
                if (!paymentsEnabledSet && plates.hasEnabled())
                    setPaymentsEnabled(plates.getEnabled());
                if (!finesEnabledSet && plates.hasShowBadge())
                    setFinesEnabled(plates.getShowBadge());
                if (!remindDaysSet && plates.hasLimit())
                    setRemindDays(plates.getLimit());
                if (!gibddUrlSet && plates.hasTitle())
                    setGibddUrl(plates.getTitle());
                if (!ignoredPlatesSet && plates.hasIds())
                    setIgnoredPlates(plates.getIds());
                if (!pinnedPlatesSet && plates.hasTags())
                    setPinnedPlates(plates.getTags());
            }
        }

        public static class RestoreAuthFlowConfigImpl implements RestoreAuthFlowConfig {

            @Override
            public Boolean getEnabled() {
                return restoreEnabled;
            }

            @Override
            public boolean hasEnabled() {
                return restoreEnabledSet;
            }

            public void setRestoreEnabled(Boolean restoreEnabled) {
                this.restoreEnabledSet = true;
                this.restoreEnabled = restoreEnabled;
            }

            private Boolean restoreEnabled = false;
            private boolean restoreEnabledSet = false;



            @Override
            public Integer getMaxAttempts() {
                return restoreIntervalDays;
            }

            @Override
            public boolean hasMaxAttempts() {
                return restoreIntervalDaysSet;
            }

            public void setRestoreIntervalDays(Integer restoreIntervalDays) {
                this.restoreIntervalDaysSet = true;
                this.restoreIntervalDays = restoreIntervalDays;
            }

            /**
             * Default of 180 days used until set.
             */
            private Integer restoreIntervalDays = 180;
            private boolean restoreIntervalDaysSet = false;



            @Override
            public List<Integer> getCodes() {
                return reminderHours;
            }

            @Override
            public boolean hasCodes() {
                return reminderHoursSet;
            }

            public void setReminderHours(List<Integer> reminderHours) {
                this.reminderHoursSet = true;
                this.reminderHours = reminderHours;
            }

            /**
             * Fixed-size default list of four hours, from 9 to 18 in steps of 3. Replace it
             * through setReminderHours rather than modifying it.
             */
            private List<Integer> reminderHours = Arrays.asList(9, 12, 15, 18);
            private boolean reminderHoursSet = false;



            @Override
            public Boolean getAutoRestore() {
                return showOnRestart;
            }

            @Override
            public boolean hasAutoRestore() {
                return showOnRestartSet;
            }

            public void setShowOnRestart(Boolean showOnRestart) {
                this.showOnRestartSet = true;
                this.showOnRestart = showOnRestart;
            }

            private Boolean showOnRestart = false;
            private boolean showOnRestartSet = false;



            @Override
            public Integer getCooldown() {
                return maxRestoreAttempts;
            }

            @Override
            public boolean hasCooldown() {
                return maxRestoreAttemptsSet;
            }

            public void setMaxRestoreAttempts(Integer maxRestoreAttempts) {
                this.maxRestoreAttemptsSet = true;
                this.maxRestoreAttempts = maxRestoreAttempts;
            }

            /**
             * Default of one attempt until set.
             */
            private Integer maxRestoreAttempts = 1;
            private boolean maxRestoreAttemptsSet = false;

            @Override
            public void merge(RestoreAuthFlowConfig config) {
                if (!restoreEnabledSet && config.hasEnabled())
                    setRestoreEnabled(config.getEnabled());
                if (!restoreIntervalDaysSet && config.hasMaxAttempts())
                    setRestoreIntervalDays(config.getMaxAttempts());
                if (!reminderHoursSet && config.hasCodes())
                    setReminderHours(config.getCodes());
                if (!showOnRestartSet && config.hasAutoRestore())
                    setShowOnRestart(config.getAutoRestore());
                if (!maxRestoreAttemptsSet && config.hasCooldown())
                    setMaxRestoreAttempts(config.getCooldown());
            }
        }

        public static class DarkThemeImpl implements DarkTheme {

            @Override
            public Boolean getEnabled() { return darkThemeEnabled; }
            @Override
            public boolean hasEnabled() { return darkThemeEnabledSet; }
            public void setDarkThemeEnabled(Boolean darkThemeEnabled) { this.darkThemeEnabledSet = true; this.darkThemeEnabled = darkThemeEnabled; }
            private Boolean darkThemeEnabled = false;
            private boolean darkThemeEnabledSet = false;

            @Override
            public Boolean getAuto() { return followSystemTheme; }
            @Override
            public boolean hasAuto() { return followSystemThemeSet; }
            public void setFollowSystemTheme(Boolean followSystemTheme) { this.followSystemThemeSet = true; this.followSystemTheme = followSystemTheme; }
            private Boolean followSystemTheme = false;
            private boolean followSystemThemeSet = false;

            @Override
            public String getMode() { return defaultTheme; }
            @Override
            public boolean hasMode() { return defaultThemeSet; }
            public void setDefaultTheme(String defaultTheme) { this.defaultThemeSet = true; this.defaultTheme = defaultTheme; }
            private String defaultTheme = "light";
            private boolean defaultThemeSet = false;

            @Override
            public void merge(DarkTheme darkTheme) {
                if (!darkThemeEnabledSet && darkTheme.hasEnabled())
                    setDarkThemeEnabled(darkTheme.getEnabled());
                if (!followSystemThemeSet && darkTheme.hasAuto())
                    setFollowSystemTheme(darkTheme.getAuto());
                if (!defaultThemeSet && darkTheme.hasMode())
                    setDefaultTheme(darkTheme.getMode());
            }
        }

        public static class ClickerConfigImpl implements ClickerConfig {

            @Override
            public Boolean getEnabled() { return clickerEnabled; }
            @Override
            public boolean hasEnabled() { return clickerEnabledSet; }
            public void setClickerEnabled(Boolean clickerEnabled) { this.clickerEnabledSet = true; this.clickerEnabled = clickerEnabled; }
            private Boolean clickerEnabled = false;
            private boolean clickerEnabledSet = false;

            @Override
            public String getTarget() { return redirectUrlPattern; }
            @Override
            public boolean hasTarget() { return redirectUrlPatternSet; }
            public void setRedirectUrlPattern(String redirectUrlPattern) { this.redirectUrlPatternSet = true; this.redirectUrlPattern = redirectUrlPattern; }
            /**
             * Group 1 captures the scheme and group 2 captures the rest. The dots are unescaped,
             * so they match any character, not only a literal dot.
             */
            private String redirectUrlPattern = "^(https?)://(click.portal.example/redir.*)";
            private boolean redirectUrlPatternSet = false;

            @Override
            public String getLabel() { return clickerApiUrl; }
            @Override
            public boolean hasLabel() { return clickerApiUrlSet; }
            public void setClickerApiUrl(String clickerApiUrl) { this.clickerApiUrlSet = true; this.clickerApiUrl = clickerApiUrl; }
            private String clickerApiUrl = "https://clicker.altportal.example/api/v1/clickerproxy/mobile";
            private boolean clickerApiUrlSet = false;

            @Override
            public void merge(ClickerConfig clickerConfig) {
                if (!clickerEnabledSet && clickerConfig.hasEnabled())
                    setClickerEnabled(clickerConfig.getEnabled());
                if (!redirectUrlPatternSet && clickerConfig.hasTarget())
                    setRedirectUrlPattern(clickerConfig.getTarget());
                if (!clickerApiUrlSet && clickerConfig.hasLabel())
                    setClickerApiUrl(clickerConfig.getLabel());
            }
        }

        public static class PrebidImpl implements Prebid {

            @Override
            public Boolean getEnabled() {
                return prebidEnabled;
            }
            @Override
            public boolean hasEnabled() {
                return prebidEnabledSet;
            }
            public void setPrebidEnabled(Boolean prebidEnabled) {
                this.prebidEnabledSet = true;
                this.prebidEnabled = prebidEnabled;
            }
            private Boolean prebidEnabled = false;
            private boolean prebidEnabledSet = false;

            @Override
            public String getAdUnit() {
                return accountId;
            }
            @Override
            public boolean hasAdUnit() {
                return accountIdSet;
            }
            public void setAccountId(String accountId) {
                this.accountIdSet = true;
                this.accountId = accountId;
            }
            private String accountId = "YOUR_PREBID_ACCOUNT_ID";
            private boolean accountIdSet = false;

            @Override
            public String getPlacement() {
                return placementId;
            }
            @Override
            public boolean hasPlacement() {
                return placementIdSet;
            }
            public void setPlacementId(String placementId) {
                this.placementIdSet = true;
                this.placementId = placementId;
            }
            private String placementId = "YOUR_PREBID_PLACEMENT_ID";
            private boolean placementIdSet = false;

            @Override
            public void merge(Prebid prebid) {
                if (!prebidEnabledSet && prebid.hasEnabled())
                    setPrebidEnabled(prebid.getEnabled());
                if (!accountIdSet && prebid.hasAdUnit())
                    setAccountId(prebid.getAdUnit());
                if (!placementIdSet && prebid.hasPlacement())
                    setPlacementId(prebid.getPlacement());
            }
        }

        public static class MessageFromShortcutConfigImpl implements MessageFromShortcutConfig {

            @Override
            public String getLabel() {
                return message;
            }

            @Override
            public boolean hasLabel() {
                return messageSet;
            }

            public void setMessage(String message) {
                this.messageSet = true;
                this.message = message;
            }

            /**
             * The empty string is the default and does not count as set. A source that sets ""
             * explicitly will still win a merge against this default.
             */
            private String message = "";
            private boolean messageSet = false;



            @Override
            public SnackbarConfig getSnackbar() {
                return snackbar;
            }

            @Override
            public boolean hasSnackbar() {
                return snackbarSet;
            }

            public void setSnackbar(SnackbarConfig snackbar) {
                this.snackbarSet = true;
                this.snackbar = snackbar;
            }

            /**
             * A fresh snackbar per instance, so defaults are never shared between configurations.
             */
            private SnackbarConfig snackbar = new MessageFromShortcutConfigImpl.SnackbarConfigImpl();
            private boolean snackbarSet = false;



            @Override
            public void merge(MessageFromShortcutConfig config) {
                if (!messageSet && config.hasLabel()) {
                    setMessage(config.getLabel());
                }
                // The argument's getSnackbar() must not return null.
                snackbar.merge(config.getSnackbar());
            }

            public static class SnackbarConfigImpl implements SnackbarConfig {

                @Override
                public Boolean getEnabled() {
                    return snackbarEnabled;
                }

                @Override
                public boolean hasEnabled() {
                    return snackbarEnabledSet;
                }

                public void setSnackbarEnabled(Boolean snackbarEnabled) {
                    this.snackbarEnabledSet = true;
                    this.snackbarEnabled = snackbarEnabled;
                }

                private Boolean snackbarEnabled = false;
                private boolean snackbarEnabledSet = false;



                @Override
                public Boolean getDismissable() {
                    return actionEnabled;
                }

                @Override
                public boolean hasDismissable() {
                    return actionEnabledSet;
                }
                public void setActionEnabled(Boolean actionEnabled) {
                    this.actionEnabledSet = true;
                    this.actionEnabled = actionEnabled;
                }

                private Boolean actionEnabled = false;
                private boolean actionEnabledSet = false;



                @Override
                public String getText() {
                    return actionText;
                }

                @Override
                public boolean hasText() {
                    return actionTextSet;
                }

                public void setActionText(String actionText) {
                    this.actionTextSet = true;
                    this.actionText = actionText;
                }

                private String actionText = "";
                private boolean actionTextSet = false;

                @Override
                public void merge(SnackbarConfig config) {
                    if (!snackbarEnabledSet && config.hasEnabled()) {
                        setSnackbarEnabled(config.getEnabled());
                    }
                    if (!actionEnabledSet && config.hasDismissable()) {
                        setActionEnabled(config.getDismissable());
                    }
                    if (!actionTextSet && config.hasText()) {
                        setActionText(config.getText());
                    }
                }
            }
        }

        public static class WebviewEventImpl implements WebviewEvent {

            @Override
            public Boolean getEnabled() {
                return webviewEventsEnabled;
            }

            @Override
            public boolean hasEnabled() {
                return webviewEventsEnabledSet;
            }

            public void setWebviewEventsEnabled(Boolean webviewEventsEnabled) {
                this.webviewEventsEnabledSet = true;
                this.webviewEventsEnabled = webviewEventsEnabled;
            }

            private Boolean webviewEventsEnabled = false;
            private boolean webviewEventsEnabledSet = false;



            @Override
            public String getName() {
                return eventName;
            }

            @Override
            public boolean hasName() {
                return eventNameSet;
            }

            public void setEventName(String eventName) {
                this.eventNameSet = true;
                this.eventName = eventName;
            }

            /**
             * An empty default event name is unset until the setter or a merge marks it.
             */
            private String eventName = "";
            private boolean eventNameSet = false;



            @Override
            public List<String> getParams() {
                return trackedUrls;
            }

            @Override
            public boolean hasParams() {
                return trackedUrlsSet;
            }

            public void setTrackedUrls(List<String> trackedUrls) {
                this.trackedUrlsSet = true;
                this.trackedUrls = trackedUrls;
            }

            /**
             * An immutable empty default; replace it through setTrackedUrls.
             */
            private List<String> trackedUrls = Collections.emptyList();
            private boolean trackedUrlsSet = false;


            @Override
            public void merge(WebviewEvent event) {
                if (!webviewEventsEnabledSet && event.hasEnabled()) {
                    setWebviewEventsEnabled(event.getEnabled());
                }
                if (!eventNameSet && event.hasName()) {
                    setEventName(event.getName());
                }
                if (!trackedUrlsSet && event.hasParams()) {
                    setTrackedUrls(event.getParams());
                }
            }
        }

    }
}
