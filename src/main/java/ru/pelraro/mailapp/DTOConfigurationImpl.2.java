package ru.pelraro.mailapp;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds top-level settings. Each value is paired with a boolean "Set" flag, so a caller can tell a
 * value that was explicitly supplied from one that only carries its field default.
 */
public class DTOConfigurationImpl implements DTOConfiguration {

    /**
     * The string fields start as null rather than empty, so readers must check for null before
     * using them.
     */
    private String serverUrl = null;
    private boolean titleSet = false;
    private boolean extraParamsSet = false;
    private String deviceId = null;
    private boolean configChanged = false;
    private String locale = null;
    private boolean regionSet = false;

    /**
     * Starts as an empty ConfigImpl, so reading the nested config never yields null before one is
     * assigned. configSet stays false until a config is explicitly supplied.
     */
    private Config config = new ConfigImpl();
    private boolean configSet = false;

    /**
     * Nested configuration using the same pattern throughout. Every field has a companion "Set"
     * flag that starts false. The setter raises the flag before storing the value, and nothing
     * shown ever lowers it again. A field therefore reports "set" even when it was given a value
     * equal to its default, or null. Consumers that must tell "absent" from "explicitly default"
     * should check the is...Set() method rather than compare the value.
     */
    public static class ConfigImpl implements Config {

        /**
         * A fresh mutable HashMap per instance, so changes to one instance's default map do not
         * affect another instance.
         */
        private Map<String, String> categoryMap = new HashMap<>();
        private boolean categoryMapSet = false;
        /**
         * Boxed Boolean rather than boolean, so a setter may store null. The getter then returns
         * null, and auto-unboxing it into a primitive throws NullPointerException. The same
         * applies to every Boolean, Integer and Long field here.
         */
        private Boolean optionDefaultOn = true;
        private boolean optionDefaultOnSet = false;
        private Map<String, String> extraMap = new HashMap<>();
        private boolean extraMapSet = false;
        /**
         * Collections.emptyList() is immutable and shared. Calling add or remove on this default
         * throws UnsupportedOperationException, so callers should replace the list through the
         * setter instead of mutating it. The same holds for every list field that defaults to
         * emptyList().
         */
        private List<PushCategoryMap> pushCategoryMapList = Collections.<PushCategoryMap>emptyList();
        private boolean pushCategoryMapListSet = false;
        private List<PushTypes> pushTypes = Collections.<PushTypes>emptyList();
        private boolean pushTypesSet = false;
        /**
         * Nested objects default to new, empty instances rather than null. Callers can read
         * through getNotificationSmartReplies() without a null check until a setter stores null.
         * The same holds for the other Impl defaults below.
         */
        private NotificationSmartReplies notificationSmartReplies = new NotificationSmartRepliesImpl();
        private boolean notificationSmartRepliesSet = false;
        private TechStats techStats = new TechStatsImpl();
        private boolean techStatsSet = false;
        private AuthFlow authFlow = new AuthFlowImpl();
        private boolean authFlowSet = false;
        private Promo promo = new PromoImpl();
        private boolean promoSet = false;
        private Resources resources = new ResourcesImpl();
        private boolean resourcesSet = false;
        private List<DynamicStrings> dynamicStrings = Collections.<DynamicStrings>emptyList();
        private boolean dynamicStringsSet = false;
        private List<StickerPack> stickerPackList = Collections.<StickerPack>emptyList();
        private boolean stickerPackListSet = false;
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
        private Boolean syncEnabled = false;
        private boolean syncEnabledSet = false;
        private Boolean cacheEnabled = true;
        private boolean cacheEnabledSet = false;
        private Boolean analyticsEnabled = true;
        private boolean analyticsEnabledSet = false;
        private List<LinksReplacementRule> linksReplacementRules = Collections.<LinksReplacementRule>emptyList();
        private boolean linksReplacementRulesSet = false;
        private List<AppendingQueryParamsRule> appendingQueryParamsRules = Collections.<AppendingQueryParamsRule>emptyList();
        private boolean appendingQueryParamsRulesSet = false;
        private List<MailAppDeepLink> mailAppDeepLinks = Collections.<MailAppDeepLink>emptyList();
        private boolean mailAppDeepLinksSet = false;
        private Boolean promoVisible = true;
        private boolean promoVisibleSet = false;
        private Boolean webviewEnabled = true;
        private boolean webviewEnabledSet = false;
        private Boolean cookiesEnabled = true;
        private boolean cookiesEnabledSet = false;
        private List<String> supportedDomains = Collections.<String>emptyList();
        private boolean supportedDomainsSet = false;
        private Boolean loggingEnabled = false;
        private boolean loggingEnabledSet = false;
        private Boolean debugMenuEnabled = false;
        private boolean debugMenuEnabledSet = false;
        private Boolean crashReportingEnabled = false;
        private boolean crashReportingEnabledSet = false;
        /**
         * Defaults to zero until explicitly set. Combine it with isRetryLimitSet() to tell "no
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
        private Boolean betaEnabled = false;
        private boolean betaEnabledSet = false;
        private Boolean rateAppEnabled = false;
        private boolean rateAppEnabledSet = false;
        private Boolean feedbackEnabled = false;
        private boolean feedbackEnabledSet = false;
        private Boolean tutorialEnabled = false;
        private boolean tutorialEnabledSet = false;
        private Boolean flagK = false;
        private boolean flagKSet = false;
        private Boolean flagM = false;
        private boolean flagMSet = false;
        /**
         * Defaults to zero until explicitly set. isCacheTtlSet-style checks on the flag below
         * separate zero from "not supplied".
         */
        private Long cacheTtl = 0L;
        private boolean cacheTtlSet = false;
        private Boolean flagQ = false;
        private boolean flagQSet = false;
        private Boolean flagS = false;
        private boolean flagSSet = false;
        private Boolean flagU = false;
        private boolean flagUSet = false;
        private Boolean flagW = true;
        private boolean flagWSet = false;
        private Boolean flagY = true;
        private boolean flagYSet = false;
        /**
         * Each nested config defaults to its own fresh instance, so mutating the default of one
         * ConfigImpl does not leak into another.
         */
        private ClickerConfig clickerConfig = new ClickerConfigImpl();
        private boolean clickerConfigSet = false;
        private DarkTheme darkTheme = new DarkThemeImpl();
        private boolean darkThemeSet = false;
        private WebviewEvent webviewEvent = new WebviewEventImpl();
        private boolean webviewEventSet = false;
        private boolean messageFromShortcutConfigSet = false;
        private List<AccountSettings> accountSettings = Collections.<AccountSettings>emptyList();
        private boolean accountSettingsSet = false;
        private List<String> tags = Collections.<String>emptyList();
        private boolean featureFlagsSet = false;
        private Prebid prebid = new PrebidImpl();
        private boolean prebidSet = false;
        private boolean changeCategoryConfigSet = false;

        @Override
        public boolean isCategoryMapSet() {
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
        public Boolean getOptionDefaultOn() {
            return optionDefaultOn;
        }

        @Override
        public boolean isOptionDefaultOnSet() {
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
        public Map<String, String> getExtraMap() {
            return extraMap;
        }

        @Override
        public boolean isExtraMapSet() {
            return extraMapSet;
        }

        /**
         * Keeps the caller's map instance, so changes the caller makes afterward show through
         * getExtraMap().
         */
        public void setExtraMap(Map<String, String> extraMap) {
            this.extraMapSet = true;
            this.extraMap = extraMap;
        }

        @Override
        public List<PushCategoryMap> getPushCategoryMapList() {
            return pushCategoryMapList;
        }

        @Override
        public boolean isPushCategoryMapListSet() {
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
        public boolean isPushTypesSet() {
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
        public boolean isNotificationSmartRepliesSet() {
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
        public boolean isTechStatsSet() {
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
        public boolean isAuthFlowSet() {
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
        public boolean isPromoSet() {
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
        public boolean isResourcesSet() {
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
        public boolean isDynamicStringsSet() {
            return dynamicStringsSet;
        }

        public void setDynamicStrings(List<DynamicStrings> dynamicStrings) {
            this.dynamicStringsSet = true;
            this.dynamicStrings = dynamicStrings;
        }

        @Override
        public List<StickerPack> getStickerPackList() {
            return stickerPackList;
        }

        @Override
        public boolean isStickerPackListSet() {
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
        public Boolean getAutoSyncEnabled() {
            return autoSyncEnabled;
        }

        @Override
        public boolean isAutoSyncEnabledSet() {
            return autoSyncEnabledSet;
        }

        /**
         * A null argument is stored and the flag is raised. getAutoSyncEnabled() then returns null
         * instead of the false default.
         */
        public void setAutoSyncEnabled(Boolean autoSyncEnabled) {
            this.autoSyncEnabledSet = true;
            this.autoSyncEnabled = autoSyncEnabled;
        }

        @Override
        public Boolean getOfflineModeEnabled() {
            return offlineModeEnabled;
        }

        @Override
        public boolean isOfflineModeEnabledSet() {
            return offlineModeEnabledSet;
        }

        public void setOfflineModeEnabled(Boolean offlineModeEnabled) {
            this.offlineModeEnabledSet = true;
            this.offlineModeEnabled = offlineModeEnabled;
        }

        @Override
        public Boolean getShowBannerEnabled() {
            return showBannerEnabled;
        }

        @Override
        public boolean isShowBannerEnabledSet() {
            return showBannerEnabledSet;
        }

        public void setShowBannerEnabled(Boolean showBannerEnabled) {
            this.showBannerEnabledSet = true;
            this.showBannerEnabled = showBannerEnabled;
        }

        @Override
        public String getBannerTitle() {
            return bannerTitle;
        }

        @Override
        public boolean isBannerTitleSet() {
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
        public String getBannerSubtitle() {
            return bannerSubtitle;
        }

        @Override
        public boolean isBannerSubtitleSet() {
            return bannerSubtitleSet;
        }

        public void setBannerSubtitle(String bannerSubtitle) {
            this.bannerSubtitleSet = true;
            this.bannerSubtitle = bannerSubtitle;
        }

        @Override
        public String getBannerButtonText() {
            return bannerButtonText;
        }

        @Override
        public boolean isBannerButtonTextSet() {
            return bannerButtonTextSet;
        }

        public void setBannerButtonText(String bannerButtonText) {
            this.bannerButtonTextSet = true;
            this.bannerButtonText = bannerButtonText;
        }

        @Override
        public String getBannerImageUrl() {
            return bannerImageUrl;
        }

        @Override
        public boolean isBannerImageUrlSet() {
            return bannerImageUrlSet;
        }

        public void setBannerImageUrl(String bannerImageUrl) {
            this.bannerImageUrlSet = true;
            this.bannerImageUrl = bannerImageUrl;
        }

        @Override
        public String getBannerLink() {
            return bannerLink;
        }

        @Override
        public boolean isBannerLinkSet() {
            return bannerLinkSet;
        }

        public void setBannerLink(String bannerLink) {
            this.bannerLinkSet = true;
            this.bannerLink = bannerLink;
        }

        @Override
        public String getBannerColor() {
            return bannerColor;
        }

        @Override
        public boolean isBannerColorSet() {
            return bannerColorSet;
        }

        public void setBannerColor(String bannerColor) {
            this.bannerColorSet = true;
            this.bannerColor = bannerColor;
        }

        @Override
        public Boolean getMenuEnabled() {
            return menuEnabled;
        }

        @Override
        public boolean isMenuEnabledSet() {
            return menuEnabledSet;
        }

        public void setMenuEnabled(Boolean menuEnabled) {
            this.menuEnabledSet = true;
            this.menuEnabled = menuEnabled;
        }

        @Override
        public Boolean getMenuVisible() {
            return menuVisible;
        }

        @Override
        public boolean isMenuVisibleSet() {
            return menuVisibleSet;
        }

        public void setMenuVisible(Boolean menuVisible) {
            this.menuVisibleSet = true;
            this.menuVisible = menuVisible;
        }

        @Override
        public Boolean getSearchEnabled() {
            return searchEnabled;
        }

        @Override
        public boolean isSearchEnabledSet() {
            return searchEnabledSet;
        }

        public void setSearchEnabled(Boolean searchEnabled) {
            this.searchEnabledSet = true;
            this.searchEnabled = searchEnabled;
        }

        @Override
        public Boolean getInboxEnabled() {
            return inboxEnabled;
        }

        @Override
        public boolean isInboxEnabledSet() {
            return inboxEnabledSet;
        }

        public void setInboxEnabled(Boolean inboxEnabled) {
            this.inboxEnabledSet = true;
            this.inboxEnabled = inboxEnabled;
        }

        @Override
        public Boolean getComposeEnabled() {
            return composeEnabled;
        }

        @Override
        public boolean isComposeEnabledSet() {
            return composeEnabledSet;
        }

        public void setComposeEnabled(Boolean composeEnabled) {
            this.composeEnabledSet = true;
            this.composeEnabled = composeEnabled;
        }

        @Override
        public String getDefaultSignature() {
            return defaultSignature;
        }

        @Override
        public boolean isDefaultSignatureSet() {
            return defaultSignatureSet;
        }

        public void setDefaultSignature(String defaultSignature) {
            this.defaultSignatureSet = true;
            this.defaultSignature = defaultSignature;
        }

        @Override
        public String getDomainPattern() {
            return domainPattern;
        }

        @Override
        public boolean isDomainPatternSet() {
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
        public Boolean getPushEnabled() {
            return pushEnabled;
        }

        @Override
        public boolean isPushEnabledSet() {
            return pushEnabledSet;
        }

        public void setPushEnabled(Boolean pushEnabled) {
            this.pushEnabledSet = true;
            this.pushEnabled = pushEnabled;
        }

        @Override
        public Boolean getSyncEnabled() {
            return syncEnabled;
        }

        @Override
        public boolean isSyncEnabledSet() {
            return syncEnabledSet;
        }

        public void setSyncEnabled(Boolean syncEnabled) {
            this.syncEnabledSet = true;
            this.syncEnabled = syncEnabled;
        }

        @Override
        public Boolean getCacheEnabled() {
            return cacheEnabled;
        }

        @Override
        public boolean isCacheEnabledSet() {
            return cacheEnabledSet;
        }

        public void setCacheEnabled(Boolean cacheEnabled) {
            this.cacheEnabledSet = true;
            this.cacheEnabled = cacheEnabled;
        }

        @Override
        public Boolean getAnalyticsEnabled() {
            return analyticsEnabled;
        }

        @Override
        public boolean isAnalyticsEnabledSet() {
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
        public boolean isLinksReplacementRulesSet() {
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
        public boolean isAppendingQueryParamsRulesSet() {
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
        public boolean isMailAppDeepLinksSet() {
            return mailAppDeepLinksSet;
        }

        public void setMailAppDeepLinks(List<MailAppDeepLink> mailAppDeepLinks) {
            this.mailAppDeepLinksSet = true;
            this.mailAppDeepLinks = mailAppDeepLinks;
        }

        @Override
        public Boolean getPromoVisible() {
            return promoVisible;
        }

        @Override
        public boolean isPromoVisibleSet() {
            return promoVisibleSet;
        }

        public void setPromoVisible(Boolean promoVisible) {
            this.promoVisibleSet = true;
            this.promoVisible = promoVisible;
        }

        @Override
        public Boolean getWebviewEnabled() {
            return webviewEnabled;
        }

        @Override
        public boolean isWebviewEnabledSet() {
            return webviewEnabledSet;
        }

        public void setWebviewEnabled(Boolean webviewEnabled) {
            this.webviewEnabledSet = true;
            this.webviewEnabled = webviewEnabled;
        }

        @Override
        public Boolean getCookiesEnabled() {
            return cookiesEnabled;
        }

        @Override
        public boolean isCookiesEnabledSet() {
            return cookiesEnabledSet;
        }

        public void setCookiesEnabled(Boolean cookiesEnabled) {
            this.cookiesEnabledSet = true;
            this.cookiesEnabled = cookiesEnabled;
        }

        @Override
        public List<String> getSupportedDomains() {
            return supportedDomains;
        }

        @Override
        public boolean isSupportedDomainsSet() {
            return supportedDomainsSet;
        }

        public void setSupportedDomains(List<String> supportedDomains) {
            this.supportedDomainsSet = true;
            this.supportedDomains = supportedDomains;
        }

        @Override
        public Boolean getLoggingEnabled() {
            return loggingEnabled;
        }

        @Override
        public boolean isLoggingEnabledSet() {
            return loggingEnabledSet;
        }

        public void setLoggingEnabled(Boolean loggingEnabled) {
            this.loggingEnabledSet = true;
            this.loggingEnabled = loggingEnabled;
        }

        @Override
        public Boolean getDebugMenuEnabled() {
            return debugMenuEnabled;
        }

        @Override
        public boolean isDebugMenuEnabledSet() {
            return debugMenuEnabledSet;
        }

        public void setDebugMenuEnabled(Boolean debugMenuEnabled) {
            this.debugMenuEnabledSet = true;
            this.debugMenuEnabled = debugMenuEnabled;
        }

        @Override
        public Boolean getCrashReportingEnabled() {
            return crashReportingEnabled;
        }

        @Override
        public boolean isCrashReportingEnabledSet() {
            return crashReportingEnabledSet;
        }

        public void setCrashReportingEnabled(Boolean crashReportingEnabled) {
            this.crashReportingEnabledSet = true;
            this.crashReportingEnabled = crashReportingEnabled;
        }

        @Override
        public Integer getRetryLimit() {
            return retryLimit;
        }

        @Override
        public boolean isRetryLimitSet() {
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
        public List<String> getHighPriorityCategories() {
            return highPriorityCategories;
        }

        @Override
        public boolean isHighPriorityCategoriesSet() {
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
        public List<String> getTrustedSenders() {
            return trustedSenders;
        }

        @Override
        public boolean isTrustedSendersSet() {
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
        public Boolean getBetaEnabled() {
            return betaEnabled;
        }

        @Override
        public boolean isBetaEnabledSet() {
            return betaEnabledSet;
        }

        public void setBetaEnabled(Boolean betaEnabled) {
            this.betaEnabledSet = true;
            this.betaEnabled = betaEnabled;
        }

        @Override
        public Boolean getRateAppEnabled() {
            return rateAppEnabled;
        }

        @Override
        public boolean isRateAppEnabledSet() {
            return rateAppEnabledSet;
        }

        public void setRateAppEnabled(Boolean rateAppEnabled) {
            this.rateAppEnabledSet = true;
            this.rateAppEnabled = rateAppEnabled;
        }

        @Override
        public Boolean getFeedbackEnabled() {
            return feedbackEnabled;
        }

        @Override
        public boolean isFeedbackEnabledSet() {
            return feedbackEnabledSet;
        }

        public void setFeedbackEnabled(Boolean feedbackEnabled) {
            this.feedbackEnabledSet = true;
            this.feedbackEnabled = feedbackEnabled;
        }

        @Override
        public Boolean getTutorialEnabled() {
            return tutorialEnabled;
        }

        @Override
        public boolean isTutorialEnabledSet() {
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
        public boolean isChangeCategoryConfigSet() {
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
        public boolean isScheduleSendConfigSet() {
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
        public boolean isAppSyncConfigSet() {
            return appSyncConfigSet;
        }

        public void setAppSyncConfig(AppSyncConfig appSyncConfig) {
            this.appSyncConfigSet = true;
            this.appSyncConfig = appSyncConfig;
        }

        @Override
        public List<String> getExcludedPackages() {
            return excludedPackages;
        }

        @Override
        public boolean isExcludedPackagesSet() {
            return excludedPackagesSet;
        }

        public void setExcludedPackages(List<String> excludedPackages) {
            this.excludedPackagesSet = true;
            this.excludedPackages = excludedPackages;
        }

        @Override
        public List<String> getBlockedSenders() {
            return blockedSenders;
        }

        @Override
        public boolean isBlockedSendersSet() {
            return blockedSendersSet;
        }

        public void setBlockedSenders(List<String> blockedSenders) {
            this.blockedSendersSet = true;
            this.blockedSenders = blockedSenders;
        }

        @Override
        public Boolean getMailSyncEnabled() {
            return mailSyncEnabled;
        }

        @Override
        public boolean isMailSyncEnabledSet() {
            return mailSyncEnabledSet;
        }

        public void setMailSyncEnabled(Boolean mailSyncEnabled) {
            this.mailSyncEnabledSet = true;
            this.mailSyncEnabled = mailSyncEnabled;
        }

        @Override
        public Boolean getNotificationsEnabled() {
            return notificationsEnabled;
        }

        @Override
        public boolean isNotificationsEnabledSet() {
            return notificationsEnabledSet;
        }

        public void setNotificationsEnabled(Boolean notificationsEnabled) {
            this.notificationsEnabledSet = true;
            this.notificationsEnabled = notificationsEnabled;
        }

        @Override
        public Boolean getSpamFilterEnabled() {
            return spamFilterEnabled;
        }

        @Override
        public boolean isSpamFilterEnabledSet() {
            return spamFilterEnabledSet;
        }

        public void setSpamFilterEnabled(Boolean spamFilterEnabled) {
            this.spamFilterEnabledSet = true;
            this.spamFilterEnabled = spamFilterEnabled;
        }

        @Override
        public String getFooterText() {
            return footerText;
        }

        @Override
        public boolean isFooterTextSet() {
            return footerTextSet;
        }

        public void setFooterText(String footerText) {
            this.footerTextSet = true;
            this.footerText = footerText;
        }

        @Override
        public Boolean getReadReceiptsEnabled() {
            return readReceiptsEnabled;
        }

        @Override
        public boolean isReadReceiptsEnabledSet() {
            return readReceiptsEnabledSet;
        }

        public void setReadReceiptsEnabled(Boolean readReceiptsEnabled) {
            this.readReceiptsEnabledSet = true;
            this.readReceiptsEnabled = readReceiptsEnabled;
        }

        @Override
        public Boolean getAttachmentsEnabled() {
            return attachmentsEnabled;
        }

        @Override
        public boolean isAttachmentsEnabledSet() {
            return attachmentsEnabledSet;
        }

        public void setAttachmentsEnabled(Boolean attachmentsEnabled) {
            this.attachmentsEnabledSet = true;
            this.attachmentsEnabled = attachmentsEnabled;
        }

        @Override
        public Boolean getContactsSyncEnabled() {
            return contactsSyncEnabled;
        }

        @Override
        public boolean isContactsSyncEnabledSet() {
            return contactsSyncEnabledSet;
        }

        public void setContactsSyncEnabled(Boolean contactsSyncEnabled) {
            this.contactsSyncEnabledSet = true;
            this.contactsSyncEnabled = contactsSyncEnabled;
        }

        @Override
        public String getContactsSource() {
            return contactsSource;
        }

        @Override
        public boolean isContactsSourceSet() {
            return contactsSourceSet;
        }

        public void setContactsSource(String contactsSource) {
            this.contactsSourceSet = true;
            this.contactsSource = contactsSource;
        }

        @Override
        public String getDefaultFolder() {
            return defaultFolder;
        }

        @Override
        public boolean isDefaultFolderSet() {
            return defaultFolderSet;
        }

        public void setDefaultFolder(String defaultFolder) {
            this.defaultFolderSet = true;
            this.defaultFolder = defaultFolder;
        }

        @Override
        public Boolean getCalendarEnabled() {
            return calendarEnabled;
        }

        @Override
        public boolean isCalendarEnabledSet() {
            return calendarEnabledSet;
        }

        public void setCalendarEnabled(Boolean calendarEnabled) {
            this.calendarEnabledSet = true;
            this.calendarEnabled = calendarEnabled;
        }

        @Override
        public Boolean getWidgetsEnabled() {
            return widgetsEnabled;
        }

        @Override
        public boolean isWidgetsEnabledSet() {
            return widgetsEnabledSet;
        }

        public void setWidgetsEnabled(Boolean widgetsEnabled) {
            this.widgetsEnabledSet = true;
            this.widgetsEnabled = widgetsEnabled;
        }

        @Override
        public Integer getMaxAccounts() {
            return maxAccounts;
        }

        @Override
        public boolean isMaxAccountsSet() {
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
        public Integer getMaxFolders() {
            return maxFolders;
        }

        @Override
        public boolean isMaxFoldersSet() {
            return maxFoldersSet;
        }

        public void setMaxFolders(Integer maxFolders) {
            this.maxFoldersSet = true;
            this.maxFolders = maxFolders;
        }

        @Override
        public Boolean getDarkStatusBar() {
            return darkStatusBar;
        }

        @Override
        public boolean isDarkStatusBarSet() {
            return darkStatusBarSet;
        }

        public void setDarkStatusBar(Boolean darkStatusBar) {
            this.darkStatusBarSet = true;
            this.darkStatusBar = darkStatusBar;
        }

        @Override
        public Boolean getHapticsEnabled() {
            return hapticsEnabled;
        }

        @Override
        public boolean isHapticsEnabledSet() {
            return hapticsEnabledSet;
        }

        public void setHapticsEnabled(Boolean hapticsEnabled) {
            this.hapticsEnabledSet = true;
            this.hapticsEnabled = hapticsEnabled;
        }

        @Override
        public Boolean getSplashEnabled() {
            return splashEnabled;
        }

        @Override
        public boolean isSplashEnabledSet() {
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
        public boolean isAppWallSectionsSet() {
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
        public boolean isLicenseAgreementSet() {
            return licenseAgreementSet;
        }

        public void setLicenseAgreement(LicenseAgreement licenseAgreement) {
            this.licenseAgreementSet = true;
            this.licenseAgreement = licenseAgreement;
        }

        @Override
        public Integer getMinSupportedBuild() {
            return minSupportedBuild;
        }

        @Override
        public boolean isMinSupportedBuildSet() {
            return minSupportedBuildSet;
        }

        public void setMinSupportedBuild(Integer minSupportedBuild) {
            this.minSupportedBuildSet = true;
            this.minSupportedBuild = minSupportedBuild;
        }

        @Override
        public Integer getMaxUploadSizeMb() {
            return maxUploadSizeMb;
        }

        @Override
        public boolean isMaxUploadSizeMbSet() {
            return maxUploadSizeMbSet;
        }

        public void setMaxUploadSizeMb(Integer maxUploadSizeMb) {
            this.maxUploadSizeMbSet = true;
            this.maxUploadSizeMb = maxUploadSizeMb;
        }

        @Override
        public Long getSessionTimeoutMillis() {
            return sessionTimeoutMillis;
        }

        @Override
        public boolean isSessionTimeoutMillisSet() {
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
        public boolean isRefreshIntervalSecondsSet() {
            return refreshIntervalSecondsSet;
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
        public Integer getMaxRecipients() {
            return maxRecipients;
        }

        @Override
        public boolean isMaxRecipientsSet() {
            return maxRecipientsSet;
        }

        public void setMaxRecipients(Integer maxRecipients) {
            this.maxRecipientsSet = true;
            this.maxRecipients = maxRecipients;
        }

        @Override
        public Integer getMaxAttachments() {
            return maxAttachments;
        }

        @Override
        public boolean isMaxAttachmentsSet() {
            return maxAttachmentsSet;
        }

        public void setMaxAttachments(Integer maxAttachments) {
            this.maxAttachmentsSet = true;
            this.maxAttachments = maxAttachments;
        }

        @Override
        public Integer getMaxLabels() {
            return maxLabels;
        }

        @Override
        public boolean isMaxLabelsSet() {
            return maxLabelsSet;
        }

        public void setMaxLabels(Integer maxLabels) {
            this.maxLabelsSet = true;
            this.maxLabels = maxLabels;
        }

        @Override
        public String getSignatureFormat() {
            return signatureFormat;
        }

        @Override
        public boolean isSignatureFormatSet() {
            return signatureFormatSet;
        }

        public void setSignatureFormat(String signatureFormat) {
            this.signatureFormatSet = true;
            this.signatureFormat = signatureFormat;
        }

        @Override
        public List<String> getAllowedSenders() {
            return allowedSenders;
        }

        @Override
        public boolean isAllowedSendersSet() {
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

    }

}
