package ru.pelraro.mailapp;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of DTOConfiguration. The serverUrl and configSet fields below are private and
 * have no accessors here, so nothing outside this class reads or writes them directly.
 */
public class DTOConfigurationImpl implements DTOConfiguration {
    /**
     * Holds every setting of a Config. Almost each value has a field with its default and a
     * matching boolean "Set" flag. The flag starts false and is turned on by the setter, so
     * callers can tell a default from a value that was explicitly assigned, even when both are
     * equal.
     */
    public static class ConfigImpl implements Config {
        /**
         * This field has no Set flag next to it. The names prebidSet, longOSet and flagSSet do not
         * share a name with the value they follow, so they cannot be read as that value's flag.
         */
        private WebviewEvent webviewEvent = new WebviewEventImpl();
        private boolean prebidSet;
        private Boolean flagK = false;
        private boolean flagKSet;
        private Boolean flagM = false;
        private boolean longOSet;
        private Boolean flagQ = false;
        private boolean flagSSet;
        private Boolean flagU = false;
        private boolean flagUSet;
        /**
         * flagW and flagY default to true, while the other flag fields in this group default to
         * false. The defaults are not uniform, so a missing value does not always mean off.
         */
        private Boolean flagW = true;
        private boolean flagWSet;
        private Boolean flagY = true;
        private boolean flagYSet;
        private String finesDocumentsUrl = "https://inbox.example/fines/documents?openStatus=1";
        private boolean finesDocumentsUrlSet;
        private MailsListPaymentPlates mailsListPaymentPlates = new MailsListPaymentPlatesImpl();
        /**
         * flagT is a plain boolean with no value of its own beside it, so its only default is
         * false.
         */
        private boolean flagT;
        private String defaultName = "withoutname";
        private boolean defaultNameSet;
        /**
         * The category and extra maps start as new mutable HashMaps, one per instance, so
         * instances never share default map contents.
         */
        private Map<String, String> categoryMap = new HashMap<>();
        private boolean categoryMapSet;
        /**
         * Defaults to true, unlike most Boolean options here. Read isOptionDefaultOnSet, not the
         * value, to know whether it was supplied.
         */
        private Boolean optionDefaultOn = true;
        private boolean optionDefaultOnSet;
        private Map<String, String> extraMap = new HashMap<>();
        private boolean extraMapSet;
        /**
         * Collections.emptyList() is immutable and shared. Code that adds to a list still holding
         * its default will throw UnsupportedOperationException. Assign a new list through the
         * setter instead.
         */
        private List<PushCategoryMap> pushCategoryMapList = Collections.emptyList();
        private AmpConfig ampConfig = new AmpConfigImpl();
        private boolean ampConfigSet;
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
        /**
         * Arrays.asList returns a fixed-size list. Elements can be replaced, but add and remove
         * throw UnsupportedOperationException.
         */
        private List<String> trustedDomains = Arrays.asList(new String[]{"virgilio.it"});
        private boolean trustedDomainsSet;
        /**
         * Five default entries in a fixed-size list. Replace the whole list through
         * setItalianDomains to change its length.
         */
        private List<String> italianDomains = Arrays.asList(new String[]{"libero.it", "iol.it", "blu.it", "giallo.it", "inwind.it"});
        private boolean italianDomainsSet;
        private List<DistributorAnchores> distributorAnchores = Collections.emptyList();
        private boolean distributorAnchoresSet;
        private OAuthButtonConfig oauthButtonConfig = new OAuthButtonConfigImpl();
        private boolean oauthButtonConfigSet;
        private MetaThreadConfig metaThreadConfig = new MetaThreadConfigImpl();
        private boolean metaThreadConfigSet;
        private MassOperations massOperations = new MassOperationsImpl();
        private boolean massOperationsSet;
        private MassOperationsAnyFolder massOperationsAnyFolder = new MassOperationsAnyFolderImpl();
        private boolean massOperationsAnyFolderSet;
        private MassOperationsSearch massOperationsSearch = new MassOperationsSearchImpl();
        private boolean massOperationsSearchSet;
        private Boolean optionDE = false;
        private boolean optionDESet;
        private Boolean optionDG = false;
        private boolean optionDGSet;
        private Boolean optionDI = false;
        private boolean optionDISet;
        private EditModeTutorial editModeTutorial = new EditModeTutorialImpl();
        private boolean editModeTutorialSet;
        /**
         * The empty string is the default, so an empty value and an unset value look alike. Use
         * isOptionTextDMSet to tell them apart.
         */
        private String optionTextDM = "";
        private boolean optionTextDMSet;
        private Boolean optionDO = false;
        private boolean optionDOSet;
        private Boolean optionDQ = false;
        private boolean optionDQSet;
        /**
         * Defaults to the literal "nothing", not to null or an empty string.
         */
        private String fallbackText = "nothing";
        private boolean fallbackTextSet;
        private Highlights highlights = new HighlightsImpl();
        private boolean highlightsSet;
        private BarActions barActions = new BarActionsImpl();
        private boolean barActionsSet;
        private QuickActionsTutorial quickActionsTutorial = new QuickActionsTutorialImpl();
        private boolean quickActionsTutorialSet;
        private List<String> optionListEa = Collections.emptyList();
        private boolean optionListEaSet;
        private Boolean optionEc = false;
        private boolean optionEcSet;
        /**
         * These numeric defaults are Integer objects. A setter given null stores null and marks
         * the value as set, so unboxing the getter's result into an int would then throw
         * NullPointerException.
         */
        private Integer pageSize = 50;
        private boolean pageSizeSet;
        private Integer pageLimit = 100;
        private boolean pageLimitSet;
        private Integer retryCount = 2;
        private boolean retryCountSet;
        private Boolean optionEk = false;
        private boolean optionEkSet;
        /**
         * The name points to seconds, so the default of 3600 is one hour.
         */
        private Integer cacheTtlSeconds = 3600;
        private boolean cacheTtlSecondsSet;
        private NotificationFilterPromo notificationFilterPromo = new NotificationFilterPromoImpl();
        private boolean notificationFilterPromoSet;
        /**
         * Defaults to true, like optionDefaultOn, flagW and flagY.
         */
        private Boolean optionEq = true;
        private boolean optionEqSet;
        private ImportantLetterReminder importantLetterReminder = new ImportantLetterReminderImpl();
        private boolean importantLetterReminderSet;
        private MenuItemPromo menuItemPromo = new MenuItemPromoImpl();
        private boolean menuItemPromoSet;
        private List<PromoFeatureConfig> promoFeatureConfigs = Collections.emptyList();
        private boolean promoFeatureConfigsSet;
        private List<InstalledPackages> installedPackages = Collections.emptyList();
        private boolean installedPackagesSet;
        private BonusOffline bonusOffline = new BonusOfflineImpl();
        private boolean bonusOfflineSet;
        private SenderKarmaSettings senderKarmaSettings = new SenderKarmaSettingsImpl();
        private boolean senderKarmaSettingsSet;
        private AppUpdate appUpdate = new AppUpdateImpl();
        private boolean appUpdateSet;
        private Boolean optionEG = false;
        private boolean optionEGSet;
        /**
         * This flag has no value field declared alongside it. Its getter and setter follow further
         * down.
         */
        private boolean optionEKSet;

        @Override
        public boolean isAmpConfigSet() {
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
        public Boolean getOptionDe() {
            return optionDe;
        }

        @Override
        public boolean isOptionDeSet() {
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
        public Boolean getOptionDg() {
            return optionDg;
        }

        @Override
        public boolean isOptionDgSet() {
            return optionDgSet;
        }

        public void setOptionDg(Boolean optionDg) {
            optionDgSet = true;
            this.optionDg = optionDg;
        }

        @Override
        public Boolean getOptionDi() {
            return optionDi;
        }

        @Override
        public boolean isOptionDiSet() {
            return optionDiSet;
        }

        public void setOptionDi(Boolean optionDi) {
            optionDiSet = true;
            this.optionDi = optionDi;
        }

        @Override
        public List<String> getOptionListDk() {
            return optionListDk;
        }

        @Override
        public boolean isOptionListDkSet() {
            return optionListDkSet;
        }

        /**
         * Stores the caller's list reference. Later changes the caller makes to that list show up
         * through getOptionListDk.
         */
        public void setOptionListDk(List<String> optionListDk) {
            optionListDkSet = true;
            this.optionListDk = optionListDk;
        }

        @Override
        public Boolean getOptionDm() {
            return optionDm;
        }

        @Override
        public boolean isOptionDmSet() {
            return optionDmSet;
        }

        public void setOptionDm(Boolean optionDm) {
            optionDmSet = true;
            this.optionDm = optionDm;
        }

        @Override
        public List<String> getTrustedDomains() {
            return trustedDomains;
        }

        @Override
        public boolean isTrustedDomainsSet() {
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
        public List<String> getItalianDomains() {
            return italianDomains;
        }

        @Override
        public boolean isItalianDomainsSet() {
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
        public boolean isDistributorAnchoresSet() {
            return distributorAnchoresSet;
        }

        public void setDistributorAnchores(List<DistributorAnchores> distributorAnchores) {
            distributorAnchoresSet = true;
            this.distributorAnchores = distributorAnchores;
        }

        @Override
        public OAuthButtonConfig getOauthButtonConfig() {
            return oauthButtonConfig;
        }

        @Override
        public boolean isOauthButtonConfigSet() {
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
        public boolean isMetaThreadConfigSet() {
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
        public boolean isMassOperationsSet() {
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
        public boolean isMassOperationsAnyFolderSet() {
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
        public boolean isMassOperationsSearchSet() {
            return massOperationsSearchSet;
        }

        public void setMassOperationsSearch(MassOperationsSearch massOperationsSearch) {
            massOperationsSearchSet = true;
            this.massOperationsSearch = massOperationsSearch;
        }

        @Override
        public Boolean getOptionDE() {
            return optionDE;
        }

        @Override
        public boolean isOptionDESet() {
            return optionDESet;
        }

        public void setOptionDE(Boolean optionDE) {
            optionDESet = true;
            this.optionDE = optionDE;
        }

        @Override
        public Boolean getOptionDG() {
            return optionDG;
        }

        @Override
        public boolean isOptionDGSet() {
            return optionDGSet;
        }

        public void setOptionDG(Boolean optionDG) {
            optionDGSet = true;
            this.optionDG = optionDG;
        }

        @Override
        public Boolean getOptionDI() {
            return optionDI;
        }

        @Override
        public boolean isOptionDISet() {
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
        public boolean isEditModeTutorialSet() {
            return editModeTutorialSet;
        }

        public void setEditModeTutorial(EditModeTutorial editModeTutorial) {
            editModeTutorialSet = true;
            this.editModeTutorial = editModeTutorial;
        }

        @Override
        public String getOptionTextDM() {
            return optionTextDM;
        }

        @Override
        public boolean isOptionTextDMSet() {
            return optionTextDMSet;
        }

        /**
         * A null argument is stored as is, so getOptionTextDM can return null after this call even
         * though the default is an empty string.
         */
        public void setOptionTextDM(String optionTextDM) {
            optionTextDMSet = true;
            this.optionTextDM = optionTextDM;
        }

        @Override
        public Boolean getOptionDO() {
            return optionDO;
        }

        @Override
        public boolean isOptionDOSet() {
            return optionDOSet;
        }

        public void setOptionDO(Boolean optionDO) {
            optionDOSet = true;
            this.optionDO = optionDO;
        }

        @Override
        public Boolean getOptionDQ() {
            return optionDQ;
        }

        @Override
        public boolean isOptionDQSet() {
            return optionDQSet;
        }

        public void setOptionDQ(Boolean optionDQ) {
            optionDQSet = true;
            this.optionDQ = optionDQ;
        }

        @Override
        public String getFallbackText() {
            return fallbackText;
        }

        @Override
        public boolean isFallbackTextSet() {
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
        public boolean isHighlightsSet() {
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
        public boolean isBarActionsSet() {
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
        public boolean isQuickActionsTutorialSet() {
            return quickActionsTutorialSet;
        }

        public void setQuickActionsTutorial(QuickActionsTutorial quickActionsTutorial) {
            quickActionsTutorialSet = true;
            this.quickActionsTutorial = quickActionsTutorial;
        }

        @Override
        public List<String> getOptionListEa() {
            return optionListEa;
        }

        @Override
        public boolean isOptionListEaSet() {
            return optionListEaSet;
        }

        public void setOptionListEa(List<String> optionListEa) {
            optionListEaSet = true;
            this.optionListEa = optionListEa;
        }

        @Override
        public Boolean getOptionEc() {
            return optionEc;
        }

        @Override
        public boolean isOptionEcSet() {
            return optionEcSet;
        }

        public void setOptionEc(Boolean optionEc) {
            optionEcSet = true;
            this.optionEc = optionEc;
        }

        @Override
        public Integer getPageSize() {
            return pageSize;
        }

        @Override
        public boolean isPageSizeSet() {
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
        public Integer getPageLimit() {
            return pageLimit;
        }

        @Override
        public boolean isPageLimitSet() {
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
        public Integer getRetryCount() {
            return retryCount;
        }

        @Override
        public boolean isRetryCountSet() {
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
        public Boolean getOptionEk() {
            return optionEk;
        }

        @Override
        public boolean isOptionEkSet() {
            return optionEkSet;
        }

        public void setOptionEk(Boolean optionEk) {
            optionEkSet = true;
            this.optionEk = optionEk;
        }

        @Override
        public Integer getCacheTtlSeconds() {
            return cacheTtlSeconds;
        }

        @Override
        public boolean isCacheTtlSecondsSet() {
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
        public boolean isNotificationFilterPromoSet() {
            return notificationFilterPromoSet;
        }

        public void setNotificationFilterPromo(NotificationFilterPromo notificationFilterPromo) {
            notificationFilterPromoSet = true;
            this.notificationFilterPromo = notificationFilterPromo;
        }

        @Override
        public Boolean getOptionEq() {
            return optionEq;
        }

        @Override
        public boolean isOptionEqSet() {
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
        public boolean isImportantLetterReminderSet() {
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
        public boolean isMenuItemPromoSet() {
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
        public boolean isPromoFeatureConfigsSet() {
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
        public boolean isInstalledPackagesSet() {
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
        public boolean isBonusOfflineSet() {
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
        public boolean isSenderKarmaSettingsSet() {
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
        public boolean isAppUpdateSet() {
            return appUpdateSet;
        }

        public void setAppUpdate(AppUpdate appUpdate) {
            appUpdateSet = true;
            this.appUpdate = appUpdate;
        }

        @Override
        public Boolean getOptionEG() {
            return optionEG;
        }

        @Override
        public boolean isOptionEGSet() {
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
        public List<TaxiV2> getTaxiV2s() {
            return taxiV2s;
        }

        @Override
        public boolean isTaxiV2sSet() {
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
        public Boolean getOptionEK() {
            return optionEK;
        }

        @Override
        public boolean isOptionEKSet() {
            return optionEKSet;
        }

        /**
         * Shares isOptionEKSet with the flag declared at the end of the field block, so this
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
        public boolean isWelcomeLoginScreenSet() {
            return welcomeLoginScreenSet;
        }

        public void setWelcomeLoginScreen(WelcomeLoginScreen welcomeLoginScreen) {
            welcomeLoginScreenSet = true;
            this.welcomeLoginScreen = welcomeLoginScreen;
        }

        @Override
        public Boolean getOptionEO() {
            return optionEO;
        }

        @Override
        public boolean isOptionEOSet() {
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
        public boolean isLeelooDesignSet() {
            return leelooDesignSet;
        }

        public void setLeelooDesign(LeelooDesign leelooDesign) {
            leelooDesignSet = true;
            this.leelooDesign = leelooDesign;
        }

        @Override
        public Boolean getOptionES() {
            return optionES;
        }

        @Override
        public boolean isOptionESSet() {
            return optionESSet;
        }

        public void setOptionES(Boolean optionES) {
            optionESSet = true;
            this.optionES = optionES;
        }

        @Override
        public Boolean getOptionEU() {
            return optionEU;
        }

        @Override
        public boolean isOptionEUSet() {
            return optionEUSet;
        }

        public void setOptionEU(Boolean optionEU) {
            optionEUSet = true;
            this.optionEU = optionEU;
        }

        @Override
        public Boolean getOptionEW() {
            return optionEW;
        }

        @Override
        public boolean isOptionEWSet() {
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
        public boolean isEmailToMyselfSuggestionsSet() {
            return emailToMyselfSuggestionsSet;
        }

        public void setEmailToMyselfSuggestions(EmailToMyselfSuggestions emailToMyselfSuggestions) {
            emailToMyselfSuggestionsSet = true;
            this.emailToMyselfSuggestions = emailToMyselfSuggestions;
        }

        @Override
        public Boolean getOptionFA() {
            return optionFA;
        }

        @Override
        public boolean isOptionFASet() {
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
        public boolean isNewEmailPopupSet() {
            return newEmailPopupSet;
        }

        public void setNewEmailPopup(NewEmailPopup newEmailPopup) {
            newEmailPopupSet = true;
            this.newEmailPopup = newEmailPopup;
        }
    }

    /**
     * Declared on the outer class, not on ConfigImpl, so it belongs to each DTOConfigurationImpl
     * instance.
     */
    private String serverUrl;
    /**
     * Like the Set flags in ConfigImpl, this starts false.
     */
    private boolean configSet;
}
