package ru.pelraro.mailapp;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Configuration holders. Each setter marks its value as set; each mergeFrom copies over only the
// values that the other object has set and this one has not.
public class DTOConfigurationImpl implements DTOConfiguration {

    /**
     * Each nested Impl follows one pattern: a value with a default, plus a flag that only its
     * setter turns on. The getter returns the default while the flag is off. The isXSet method
     * lets callers tell an explicit value from the default, even when the two are equal.
     */
    private String serverUrl = null;
    private Map<String, String> extraParams = new HashMap<>();
    private String deviceId = null;
    private boolean configChanged = false;
    private String locale = null;
    private Config config = new ConfigImpl();

    public static class ConfigImpl implements Config {

        private Config.WebviewEvent webviewEvent = new WebviewEventImpl();
        private Config.MessageFromShortcutConfig messageFromShortcutConfig = new MessageFromShortcutConfigImpl();
        /**
         * accountSettings has its own set flag, tracked like the nested Impl fields.
         */
        private List<AccountSettings> accountSettings = Collections.emptyList();
        private boolean accountSettingsSet = false;
        private List<String> tags = Collections.emptyList();
        private Prebid prebid = new PrebidImpl();
        private Boolean featureEnabled = false;
        private Boolean featureVisible = false;
        private Long cacheTtl = 0L;
        private Boolean secondaryFeatureEnabled = false;
        private Boolean extraFeatureEnabled = false;

        public static class AuthFlowImpl implements AuthFlow {

            @Override
            public TwoStepAuth getTwoStepAuth() { return twoStepAuth; }
            @Override
            public boolean isTwoStepAuthSet() { return twoStepAuthSet; }
            /**
             * Setting marks the field as set even when the argument is null. A later mergeFrom
             * will then never replace it, and the getter will return null.
             */
            public void setTwoStepAuth(TwoStepAuth twoStepAuth) { this.twoStepAuthSet = true; this.twoStepAuth = twoStepAuth; }
            private TwoStepAuth twoStepAuth = new TwoStepAuthImpl();
            private boolean twoStepAuthSet = false;

            @Override
            public Boolean getPasswordlessEnabled() { return passwordlessEnabled; }
            @Override
            public boolean isPasswordlessEnabledSet() { return passwordlessEnabledSet; }
            public void setPasswordlessEnabled(Boolean passwordlessEnabled) { this.passwordlessEnabledSet = true; this.passwordlessEnabled = passwordlessEnabled; }
            private Boolean passwordlessEnabled = false;
            private boolean passwordlessEnabledSet = false;

            @Override
            public Boolean getQrAuthEnabled() { return qrAuthEnabled; }
            @Override
            public boolean isQrAuthEnabledSet() { return qrAuthEnabledSet; }
            public void setQrAuthEnabled(Boolean qrAuthEnabled) { this.qrAuthEnabledSet = true; this.qrAuthEnabled = qrAuthEnabled; }
            private Boolean qrAuthEnabled = false;
            private boolean qrAuthEnabledSet = false;

            @Override
            public String getLoginUrl() { return loginUrl; }
            @Override
            public boolean isLoginUrlSet() { return loginUrlSet; }
            public void setLoginUrl(String loginUrl) { this.loginUrlSet = true; this.loginUrl = loginUrl; }
            private String loginUrl = "https://account.portal.example/login?opener=androidapp";
            private boolean loginUrlSet = false;

            @Override
            public Boolean getSaveCredentialsEnabled() { return saveCredentialsEnabled; }
            @Override
            public boolean isSaveCredentialsEnabledSet() { return saveCredentialsEnabledSet; }
            public void setSaveCredentialsEnabled(Boolean saveCredentialsEnabled) { this.saveCredentialsEnabledSet = true; this.saveCredentialsEnabled = saveCredentialsEnabled; }
            private Boolean saveCredentialsEnabled = false;
            private boolean saveCredentialsEnabledSet = false;

            @Override
            public Boolean getRememberMeEnabled() { return rememberMeEnabled; }
            @Override
            public boolean isRememberMeEnabledSet() { return rememberMeEnabledSet; }
            public void setRememberMeEnabled(Boolean rememberMeEnabled) { this.rememberMeEnabledSet = true; this.rememberMeEnabled = rememberMeEnabled; }
            private Boolean rememberMeEnabled = true;
            private boolean rememberMeEnabledSet = false;

            @Override
            public String getLoginUrlPattern() { return loginUrlPattern; }
            @Override
            public boolean isLoginUrlPatternSet() { return loginUrlPatternSet; }
            public void setLoginUrlPattern(String loginUrlPattern) { this.loginUrlPatternSet = true; this.loginUrlPattern = loginUrlPattern; }
            /**
             * The lookahead (?!.*) fails at every position, because .* always matches at least the
             * empty string. So this default pattern matches no input at all, not even "". No login
             * URL is recognised until a pattern is set.
             */
            private String loginUrlPattern = "^(?!.*)$";
            private boolean loginUrlPatternSet = false;

            @Override
            public String getRedirectUrlPattern() { return redirectUrlPattern; }
            @Override
            public boolean isRedirectUrlPatternSet() { return redirectUrlPatternSet; }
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
            public boolean isSmartlockSet() { return smartlockSet; }
            public void setSmartlock(Smartlock smartlock) { this.smartlockSet = true; this.smartlock = smartlock; }
            private Smartlock smartlock = new SmartlockImpl();
            private boolean smartlockSet = false;

            @Override
            public AccountManager getAccountManager() { return accountManager; }
            @Override
            public boolean isAccountManagerSet() { return accountManagerSet; }
            public void setAccountManager(AccountManager accountManager) { this.accountManagerSet = true; this.accountManager = accountManager; }
            private AccountManager accountManager = new AccountManagerImpl();
            private boolean accountManagerSet = false;



            public static class AccountManagerImpl implements AccountManager {

                @Override
                public Boolean getAccountAutoDetect() { return accountAutoDetect; }
                @Override
                public boolean isAccountAutoDetectSet() { return accountAutoDetectSet; }
                public void setAccountAutoDetect(Boolean accountAutoDetect) { this.accountAutoDetectSet = true; this.accountAutoDetect = accountAutoDetect; }
                private Boolean accountAutoDetect = false;
                private boolean accountAutoDetectSet = false;

                @Override
                public List<String> getAccountTypes() { return accountTypes; }
                @Override
                public boolean isAccountTypesSet() { return accountTypesSet; }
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
                public List<String> getExcludedAccountTypes() { return excludedAccountTypes; }
                @Override
                public boolean isExcludedAccountTypesSet() { return excludedAccountTypesSet; }
                public void setExcludedAccountTypes(List<String> excludedAccountTypes) { this.excludedAccountTypesSet = true; this.excludedAccountTypes = excludedAccountTypes; }
                private List<String> excludedAccountTypes = Collections.emptyList();
                private boolean excludedAccountTypesSet = false;

                @Override
                public void mergeFrom(AccountManager accountManager) {
                    if (!accountAutoDetectSet && accountManager.isAccountAutoDetectSet())
                        setAccountAutoDetect(accountManager.getAccountAutoDetect());
                    if (!accountTypesSet && accountManager.isAccountTypesSet())
                        setAccountTypes(accountManager.getAccountTypes());
                    if (!excludedAccountTypesSet && accountManager.isExcludedAccountTypesSet())
                        setExcludedAccountTypes(accountManager.getExcludedAccountTypes());
                }
            }

            public static class SmartlockImpl implements Smartlock {

                @Override
                public Boolean getAutoSignInEnabled() { return autoSignInEnabled; }
                @Override
                public boolean isAutoSignInEnabledSet() { return autoSignInEnabledSet; }
                public void setAutoSignInEnabled(Boolean autoSignInEnabled) { this.autoSignInEnabledSet = true; this.autoSignInEnabled = autoSignInEnabled; }
                private Boolean autoSignInEnabled = false;
                private boolean autoSignInEnabledSet = false;

                /**
                 * The single field follows the usual rule: it is copied only if it is unset here
                 * and set on the argument.
                 */
                @Override
                public void mergeFrom(Smartlock smartlock) {
                    if (!autoSignInEnabledSet && smartlock.isAutoSignInEnabledSet())
                        setAutoSignInEnabled(smartlock.getAutoSignInEnabled());
                }
            }

            public static class TwoStepAuthImpl implements TwoStepAuth {

                @Override
                public Boolean getTwoStepEnabled() { return twoStepEnabled; }
                @Override
                public boolean isTwoStepEnabledSet() { return twoStepEnabledSet; }
                public void setTwoStepEnabled(Boolean twoStepEnabled) { this.twoStepEnabledSet = true; this.twoStepEnabled = twoStepEnabled; }
                private Boolean twoStepEnabled = false;
                private boolean twoStepEnabledSet = false;

                @Override
                public Boolean getTwoStepSkippable() { return twoStepSkippable; }
                @Override
                public boolean isTwoStepSkippableSet() { return twoStepSkippableSet; }
                public void setTwoStepSkippable(Boolean twoStepSkippable) { this.twoStepSkippableSet = true; this.twoStepSkippable = twoStepSkippable; }
                private Boolean twoStepSkippable = false;
                private boolean twoStepSkippableSet = false;

                @Override
                public String getBannerPosition() { return bannerPosition; }
                @Override
                public boolean isBannerPositionSet() { return bannerPositionSet; }
                public void setBannerPosition(String bannerPosition) { this.bannerPositionSet = true; this.bannerPosition = bannerPosition; }
                private String bannerPosition = "top";
                private boolean bannerPositionSet = false;

                @Override
                public Boolean getBannerDismissible() { return bannerDismissible; }
                @Override
                public boolean isBannerDismissibleSet() { return bannerDismissibleSet; }
                public void setBannerDismissible(Boolean bannerDismissible) { this.bannerDismissibleSet = true; this.bannerDismissible = bannerDismissible; }
                private Boolean bannerDismissible = false;
                private boolean bannerDismissibleSet = false;

                @Override
                public Boolean getPromptOnLaunch() { return promptOnLaunch; }
                @Override
                public boolean isPromptOnLaunchSet() { return promptOnLaunchSet; }
                public void setPromptOnLaunch(Boolean promptOnLaunch) { this.promptOnLaunchSet = true; this.promptOnLaunch = promptOnLaunch; }
                private Boolean promptOnLaunch = false;
                private boolean promptOnLaunchSet = false;

                @Override
                public String getSetupUrl() { return setupUrl; }
                @Override
                public boolean isSetupUrlSet() { return setupUrlSet; }
                public void setSetupUrl(String setupUrl) { this.setupUrlSet = true; this.setupUrl = setupUrl; }
                private String setupUrl = "https://account.portal.example/login?opener=androidapp";
                private boolean setupUrlSet = false;

                @Override
                public Boolean getReminderEnabled() { return reminderEnabled; }
                @Override
                public boolean isReminderEnabledSet() { return reminderEnabledSet; }
                public void setReminderEnabled(Boolean reminderEnabled) { this.reminderEnabledSet = true; this.reminderEnabled = reminderEnabled; }
                private Boolean reminderEnabled = false;
                private boolean reminderEnabledSet = false;

                @Override
                public void mergeFrom(TwoStepAuth twoStepAuth) {
                    if (!twoStepEnabledSet && twoStepAuth.isTwoStepEnabledSet())
                        setTwoStepEnabled(twoStepAuth.getTwoStepEnabled());
                    if (!twoStepSkippableSet && twoStepAuth.isTwoStepSkippableSet())
                        setTwoStepSkippable(twoStepAuth.getTwoStepSkippable());
                    if (!bannerPositionSet && twoStepAuth.isBannerPositionSet())
                        setBannerPosition(twoStepAuth.getBannerPosition());
                    if (!bannerDismissibleSet && twoStepAuth.isBannerDismissibleSet())
                        setBannerDismissible(twoStepAuth.getBannerDismissible());
                    if (!promptOnLaunchSet && twoStepAuth.isPromptOnLaunchSet())
                        setPromptOnLaunch(twoStepAuth.getPromptOnLaunch());
                    if (!setupUrlSet && twoStepAuth.isSetupUrlSet())
                        setSetupUrl(twoStepAuth.getSetupUrl());
                    if (!reminderEnabledSet && twoStepAuth.isReminderEnabledSet())
                        setReminderEnabled(twoStepAuth.getReminderEnabled());
                }
            }

            @Override
            public void mergeFrom(AuthFlow authFlow) {
                // Nested objects are merged field by field rather than replaced. A source whose
                // own nested value is only partly set can fill the gaps here without touching
                // fields already set. The twoStepAuthSet flag is not consulted here, so even after
                // setTwoStepAuth the fields still merge individually. The argument's
                // getTwoStepAuth() must not return null, or the dereference inside mergeFrom
                // throws.
                twoStepAuth.mergeFrom(authFlow.getTwoStepAuth());
                if (!passwordlessEnabledSet && authFlow.isPasswordlessEnabledSet())
                    setPasswordlessEnabled(authFlow.getPasswordlessEnabled());
                if (!qrAuthEnabledSet && authFlow.isQrAuthEnabledSet())
                    setQrAuthEnabled(authFlow.getQrAuthEnabled());
                if (!loginUrlSet && authFlow.isLoginUrlSet())
                    setLoginUrl(authFlow.getLoginUrl());
                if (!saveCredentialsEnabledSet && authFlow.isSaveCredentialsEnabledSet())
                    setSaveCredentialsEnabled(authFlow.getSaveCredentialsEnabled());
                if (!rememberMeEnabledSet && authFlow.isRememberMeEnabledSet())
                    setRememberMeEnabled(authFlow.getRememberMeEnabled());
                if (!loginUrlPatternSet && authFlow.isLoginUrlPatternSet())
                    setLoginUrlPattern(authFlow.getLoginUrlPattern());
                if (!redirectUrlPatternSet && authFlow.isRedirectUrlPatternSet())
                    setRedirectUrlPattern(authFlow.getRedirectUrlPattern());
                // As with twoStepAuth, smartlock and accountManager merge recursively, and the
                // source's getters must return non-null objects.
                smartlock.mergeFrom(authFlow.getSmartlock());
                accountManager.mergeFrom(authFlow.getAccountManager());
            }
        }

        public static class TechStatsImpl implements TechStats {
            /**
             * -1 is what getMaxBreadcrumbs returns until a value is set or merged in. Consumers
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
            public Integer getMaxBreadcrumbs() { return maxBreadcrumbs; }
            @Override
            public boolean isMaxBreadcrumbsSet() { return maxBreadcrumbsSet; }
            public void setMaxBreadcrumbs(Integer maxBreadcrumbs) {
                this.maxBreadcrumbsSet = true;
                this.maxBreadcrumbs = maxBreadcrumbs;
            }

            @Override
            public Integer getMaxSessionEvents() { return maxSessionEvents; }
            @Override
            public boolean isMaxSessionEventsSet() { return maxSessionEventsSet; }
            public void setMaxSessionEvents(Integer maxSessionEvents) {
                this.maxSessionEventsSet = true;
                this.maxSessionEvents = maxSessionEvents;
            }

            @Override
            public List<String> getIgnoredEvents() { return ignoredEvents; }
            @Override
            public boolean isIgnoredEventsSet() { return ignoredEventsSet; }
            public void setIgnoredEvents(List<String> ignoredEvents) {
                this.ignoredEventsSet = true;
                this.ignoredEvents = ignoredEvents;
            }

            @Override
            public void mergeFrom(TechStats techStats) {
                if (!maxBreadcrumbsSet && techStats.isMaxBreadcrumbsSet())
                    setMaxBreadcrumbs(techStats.getMaxBreadcrumbs());
                if (!maxSessionEventsSet && techStats.isMaxSessionEventsSet())
                    setMaxSessionEvents(techStats.getMaxSessionEvents());
                if (!ignoredEventsSet && techStats.isIgnoredEventsSet())
                    setIgnoredEvents(techStats.getIgnoredEvents());
            }
        }

        public static class NotificationSmartRepliesImpl implements NotificationSmartReplies {

            @Override
            public Boolean getSmartRepliesEnabled() { return smartRepliesEnabled; }
            @Override
            public boolean isSmartRepliesEnabledSet() { return smartRepliesEnabledSet; }
            public void setSmartRepliesEnabled(Boolean smartRepliesEnabled) { this.smartRepliesEnabledSet = true; this.smartRepliesEnabled = smartRepliesEnabled; }
            private Boolean smartRepliesEnabled = false;
            private boolean smartRepliesEnabledSet = false;

            @Override
            public Boolean getQuickReplyEnabled() { return quickReplyEnabled; }
            @Override
            public boolean isQuickReplyEnabledSet() { return quickReplyEnabledSet; }
            public void setQuickReplyEnabled(Boolean quickReplyEnabled) { this.quickReplyEnabledSet = true; this.quickReplyEnabled = quickReplyEnabled; }
            private Boolean quickReplyEnabled = true;
            private boolean quickReplyEnabledSet = false;

            @Override
            public String getDefaultReplyAction() { return defaultReplyAction; }
            @Override
            public boolean isDefaultReplyActionSet() { return defaultReplyActionSet; }
            public void setDefaultReplyAction(String defaultReplyAction) { this.defaultReplyActionSet = true; this.defaultReplyAction = defaultReplyAction; }
            /**
             * Returned while unset; the flag, not the value, shows whether "edit" came from the
             * server or the default.
             */
            private String defaultReplyAction = "edit";
            private boolean defaultReplyActionSet = false;

            @Override
            public Integer getMaxSuggestions() { return maxSuggestions; }
            @Override
            public boolean isMaxSuggestionsSet() { return maxSuggestionsSet; }
            public void setMaxSuggestions(Integer maxSuggestions) { this.maxSuggestionsSet = true; this.maxSuggestions = maxSuggestions; }
            private Integer maxSuggestions = 3;
            private boolean maxSuggestionsSet = false;

            @Override
            public Integer getMaxHistorySize() { return maxHistorySize; }
            @Override
            public boolean isMaxHistorySizeSet() { return maxHistorySizeSet; }
            public void setMaxHistorySize(Integer maxHistorySize) { this.maxHistorySizeSet = true; this.maxHistorySize = maxHistorySize; }
            private Integer maxHistorySize = 10;
            private boolean maxHistorySizeSet = false;

            @Override
            public Long getReplyTimeoutMillis() { return replyTimeoutMillis; }
            @Override
            public boolean isReplyTimeoutMillisSet() { return replyTimeoutMillisSet; }
            public void setReplyTimeoutMillis(Long replyTimeoutMillis) { this.replyTimeoutMillisSet = true; this.replyTimeoutMillis = replyTimeoutMillis; }
            /**
             * The value is in milliseconds, per the name: 5000L is 5 seconds.
             */
            private Long replyTimeoutMillis = 5000L;
            private boolean replyTimeoutMillisSet = false;

            @Override
            public void mergeFrom(NotificationSmartReplies smartReplies) {
                if (!smartRepliesEnabledSet && smartReplies.isSmartRepliesEnabledSet())
                    setSmartRepliesEnabled(smartReplies.getSmartRepliesEnabled());
                if (!quickReplyEnabledSet && smartReplies.isQuickReplyEnabledSet())
                    setQuickReplyEnabled(smartReplies.getQuickReplyEnabled());
                if (!defaultReplyActionSet && smartReplies.isDefaultReplyActionSet())
                    setDefaultReplyAction(smartReplies.getDefaultReplyAction());
                if (!maxSuggestionsSet && smartReplies.isMaxSuggestionsSet())
                    setMaxSuggestions(smartReplies.getMaxSuggestions());
                if (!maxHistorySizeSet && smartReplies.isMaxHistorySizeSet())
                    setMaxHistorySize(smartReplies.getMaxHistorySize());
                if (!replyTimeoutMillisSet && smartReplies.isReplyTimeoutMillisSet())
                    setReplyTimeoutMillis(smartReplies.getReplyTimeoutMillis());
            }
        }

        public static class MailsListPaymentPlatesImpl implements MailsListPaymentPlates {

            @Override
            public List<String> getPlates() { return plates; }
            @Override
            public boolean isPlatesSet() { return platesSet; }
            public void setPlates(List<String> plates) { this.platesSet = true; this.plates = plates; }
            private List<String> plates = Collections.emptyList();
            private boolean platesSet = false;

            @Override
            public Boolean getPaymentsEnabled() { return paymentsEnabled; }
            @Override
            public boolean isPaymentsEnabledSet() { return paymentsEnabledSet; }
            public void setPaymentsEnabled(Boolean paymentsEnabled) { this.paymentsEnabledSet = true; this.paymentsEnabled = paymentsEnabled; }
            /**
             * Boxed Boolean: setting null is allowed and marks the field as set. Code that unboxes
             * the getter result into a boolean then throws a NullPointerException.
             */
            private Boolean paymentsEnabled = true;
            private boolean paymentsEnabledSet = false;

            @Override
            public Boolean getFinesEnabled() { return finesEnabled; }
            @Override
            public boolean isFinesEnabledSet() { return finesEnabledSet; }
            public void setFinesEnabled(Boolean finesEnabled) { this.finesEnabledSet = true; this.finesEnabled = finesEnabled; }
            private Boolean finesEnabled = true;
            private boolean finesEnabledSet = false;

            @Override
            public Integer getRemindDays() { return remindDays; }
            @Override
            public boolean isRemindDaysSet() { return remindDaysSet; }
            public void setRemindDays(Integer remindDays) { this.remindDaysSet = true; this.remindDays = remindDays; }
            /**
             * Default of 14 days used while unset.
             */
            private Integer remindDays = 14;
            private boolean remindDaysSet = false;

            @Override
            public String getGibddUrl() { return gibddUrl; }
            @Override
            public boolean isGibddUrlSet() { return gibddUrlSet; }
            public void setGibddUrl(String gibddUrl) { this.gibddUrlSet = true; this.gibddUrl = gibddUrl; }
            private String gibddUrl = "https://aj-https.portal.example/api/v1/gibdd/gmap";
            private boolean gibddUrlSet = false;

            @Override
            public List<String> getIgnoredPlates() { return ignoredPlates; }
            @Override
            public boolean isIgnoredPlatesSet() { return ignoredPlatesSet; }
            public void setIgnoredPlates(List<String> ignoredPlates) { this.ignoredPlatesSet = true; this.ignoredPlates = ignoredPlates; }
            private List<String> ignoredPlates = Collections.emptyList();
            private boolean ignoredPlatesSet = false;

            @Override
            public List<String> getPinnedPlates() { return pinnedPlates; }
            @Override
            public boolean isPinnedPlatesSet() { return pinnedPlatesSet; }
            public void setPinnedPlates(List<String> pinnedPlates) { this.pinnedPlatesSet = true; this.pinnedPlates = pinnedPlates; }
            private List<String> pinnedPlates = Collections.emptyList();
            private boolean pinnedPlatesSet = false;

            @Override
            public void mergeFrom(MailsListPaymentPlates plates) {
                if (!platesSet && plates.isPlatesSet())
                    setPlates(plates.getPlates());
                if (!paymentsEnabledSet && plates.isPaymentsEnabledSet())
                    setPaymentsEnabled(plates.getPaymentsEnabled());
                if (!finesEnabledSet && plates.isFinesEnabledSet())
                    setFinesEnabled(plates.getFinesEnabled());
                if (!remindDaysSet && plates.isRemindDaysSet())
                    setRemindDays(plates.getRemindDays());
                if (!gibddUrlSet && plates.isGibddUrlSet())
                    setGibddUrl(plates.getGibddUrl());
                if (!ignoredPlatesSet && plates.isIgnoredPlatesSet())
                    setIgnoredPlates(plates.getIgnoredPlates());
                if (!pinnedPlatesSet && plates.isPinnedPlatesSet())
                    setPinnedPlates(plates.getPinnedPlates());
            }
        }

        public static class RestoreAuthFlowConfigImpl implements RestoreAuthFlowConfig {

            @Override
            public Boolean getRestoreEnabled() {
                return restoreEnabled;
            }

            @Override
            public boolean isRestoreEnabledSet() {
                return restoreEnabledSet;
            }

            public void setRestoreEnabled(Boolean restoreEnabled) {
                this.restoreEnabledSet = true;
                this.restoreEnabled = restoreEnabled;
            }

            private Boolean restoreEnabled = false;
            private boolean restoreEnabledSet = false;



            @Override
            public Integer getRestoreIntervalDays() {
                return restoreIntervalDays;
            }

            @Override
            public boolean isRestoreIntervalDaysSet() {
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
            public List<Integer> getReminderHours() {
                return reminderHours;
            }

            @Override
            public boolean isReminderHoursSet() {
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
            public Boolean getShowOnRestart() {
                return showOnRestart;
            }

            @Override
            public boolean isShowOnRestartSet() {
                return showOnRestartSet;
            }

            public void setShowOnRestart(Boolean showOnRestart) {
                this.showOnRestartSet = true;
                this.showOnRestart = showOnRestart;
            }

            private Boolean showOnRestart = false;
            private boolean showOnRestartSet = false;



            @Override
            public Integer getMaxRestoreAttempts() {
                return maxRestoreAttempts;
            }

            @Override
            public boolean isMaxRestoreAttemptsSet() {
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
            public void mergeFrom(RestoreAuthFlowConfig config) {
                if (!restoreEnabledSet && config.isRestoreEnabledSet())
                    setRestoreEnabled(config.getRestoreEnabled());
                if (!restoreIntervalDaysSet && config.isRestoreIntervalDaysSet())
                    setRestoreIntervalDays(config.getRestoreIntervalDays());
                if (!reminderHoursSet && config.isReminderHoursSet())
                    setReminderHours(config.getReminderHours());
                if (!showOnRestartSet && config.isShowOnRestartSet())
                    setShowOnRestart(config.getShowOnRestart());
                if (!maxRestoreAttemptsSet && config.isMaxRestoreAttemptsSet())
                    setMaxRestoreAttempts(config.getMaxRestoreAttempts());
            }
        }

        public static class DarkThemeImpl implements DarkTheme {

            @Override
            public Boolean getDarkThemeEnabled() { return darkThemeEnabled; }
            @Override
            public boolean isDarkThemeEnabledSet() { return darkThemeEnabledSet; }
            public void setDarkThemeEnabled(Boolean darkThemeEnabled) { this.darkThemeEnabledSet = true; this.darkThemeEnabled = darkThemeEnabled; }
            private Boolean darkThemeEnabled = false;
            private boolean darkThemeEnabledSet = false;

            @Override
            public Boolean getFollowSystemTheme() { return followSystemTheme; }
            @Override
            public boolean isFollowSystemThemeSet() { return followSystemThemeSet; }
            public void setFollowSystemTheme(Boolean followSystemTheme) { this.followSystemThemeSet = true; this.followSystemTheme = followSystemTheme; }
            private Boolean followSystemTheme = false;
            private boolean followSystemThemeSet = false;

            @Override
            public String getDefaultTheme() { return defaultTheme; }
            @Override
            public boolean isDefaultThemeSet() { return defaultThemeSet; }
            public void setDefaultTheme(String defaultTheme) { this.defaultThemeSet = true; this.defaultTheme = defaultTheme; }
            private String defaultTheme = "light";
            private boolean defaultThemeSet = false;

            @Override
            public void mergeFrom(DarkTheme darkTheme) {
                if (!darkThemeEnabledSet && darkTheme.isDarkThemeEnabledSet())
                    setDarkThemeEnabled(darkTheme.getDarkThemeEnabled());
                if (!followSystemThemeSet && darkTheme.isFollowSystemThemeSet())
                    setFollowSystemTheme(darkTheme.getFollowSystemTheme());
                if (!defaultThemeSet && darkTheme.isDefaultThemeSet())
                    setDefaultTheme(darkTheme.getDefaultTheme());
            }
        }

        public static class ClickerConfigImpl implements ClickerConfig {

            @Override
            public Boolean getClickerEnabled() { return clickerEnabled; }
            @Override
            public boolean isClickerEnabledSet() { return clickerEnabledSet; }
            public void setClickerEnabled(Boolean clickerEnabled) { this.clickerEnabledSet = true; this.clickerEnabled = clickerEnabled; }
            private Boolean clickerEnabled = false;
            private boolean clickerEnabledSet = false;

            @Override
            public String getRedirectUrlPattern() { return redirectUrlPattern; }
            @Override
            public boolean isRedirectUrlPatternSet() { return redirectUrlPatternSet; }
            public void setRedirectUrlPattern(String redirectUrlPattern) { this.redirectUrlPatternSet = true; this.redirectUrlPattern = redirectUrlPattern; }
            /**
             * Group 1 captures the scheme and group 2 captures the rest. The dots are unescaped,
             * so they match any character, not only a literal dot.
             */
            private String redirectUrlPattern = "^(https?)://(click.portal.example/redir.*)";
            private boolean redirectUrlPatternSet = false;

            @Override
            public String getClickerApiUrl() { return clickerApiUrl; }
            @Override
            public boolean isClickerApiUrlSet() { return clickerApiUrlSet; }
            public void setClickerApiUrl(String clickerApiUrl) { this.clickerApiUrlSet = true; this.clickerApiUrl = clickerApiUrl; }
            private String clickerApiUrl = "https://clicker.altportal.example/api/v1/clickerproxy/mobile";
            private boolean clickerApiUrlSet = false;

            @Override
            public void mergeFrom(ClickerConfig clickerConfig) {
                if (!clickerEnabledSet && clickerConfig.isClickerEnabledSet())
                    setClickerEnabled(clickerConfig.getClickerEnabled());
                if (!redirectUrlPatternSet && clickerConfig.isRedirectUrlPatternSet())
                    setRedirectUrlPattern(clickerConfig.getRedirectUrlPattern());
                if (!clickerApiUrlSet && clickerConfig.isClickerApiUrlSet())
                    setClickerApiUrl(clickerConfig.getClickerApiUrl());
            }
        }

        public static class PrebidImpl implements Prebid {

            @Override
            public Boolean getPrebidEnabled() {
                return prebidEnabled;
            }
            @Override
            public boolean isPrebidEnabledSet() {
                return prebidEnabledSet;
            }
            public void setPrebidEnabled(Boolean prebidEnabled) {
                this.prebidEnabledSet = true;
                this.prebidEnabled = prebidEnabled;
            }
            private Boolean prebidEnabled = false;
            private boolean prebidEnabledSet = false;

            @Override
            public String getAccountId() {
                return accountId;
            }
            @Override
            public boolean isAccountIdSet() {
                return accountIdSet;
            }
            public void setAccountId(String accountId) {
                this.accountIdSet = true;
                this.accountId = accountId;
            }
            private String accountId = "YOUR_PREBID_ACCOUNT_ID";
            private boolean accountIdSet = false;

            @Override
            public String getPlacementId() {
                return placementId;
            }
            @Override
            public boolean isPlacementIdSet() {
                return placementIdSet;
            }
            public void setPlacementId(String placementId) {
                this.placementIdSet = true;
                this.placementId = placementId;
            }
            private String placementId = "YOUR_PREBID_PLACEMENT_ID";
            private boolean placementIdSet = false;

            @Override
            public void mergeFrom(Prebid prebid) {
                if (!prebidEnabledSet && prebid.isPrebidEnabledSet())
                    setPrebidEnabled(prebid.getPrebidEnabled());
                if (!accountIdSet && prebid.isAccountIdSet())
                    setAccountId(prebid.getAccountId());
                if (!placementIdSet && prebid.isPlacementIdSet())
                    setPlacementId(prebid.getPlacementId());
            }
        }

        public static class MessageFromShortcutConfigImpl implements MessageFromShortcutConfig {

            @Override
            public String getMessage() {
                return message;
            }

            @Override
            public boolean isMessageSet() {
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
            public boolean isSnackbarSet() {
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
            public void mergeFrom(MessageFromShortcutConfig config) {
                if (!messageSet && config.isMessageSet()) {
                    setMessage(config.getMessage());
                }
                // The argument's getSnackbar() must not return null.
                snackbar.mergeFrom(config.getSnackbar());
            }

            public static class SnackbarConfigImpl implements SnackbarConfig {

                @Override
                public Boolean getSnackbarEnabled() {
                    return snackbarEnabled;
                }

                @Override
                public boolean isSnackbarEnabledSet() {
                    return snackbarEnabledSet;
                }

                public void setSnackbarEnabled(Boolean snackbarEnabled) {
                    this.snackbarEnabledSet = true;
                    this.snackbarEnabled = snackbarEnabled;
                }

                private Boolean snackbarEnabled = false;
                private boolean snackbarEnabledSet = false;



                @Override
                public Boolean getActionEnabled() {
                    return actionEnabled;
                }

                @Override
                public boolean isActionEnabledSet() {
                    return actionEnabledSet;
                }
                public void setActionEnabled(Boolean actionEnabled) {
                    this.actionEnabledSet = true;
                    this.actionEnabled = actionEnabled;
                }

                private Boolean actionEnabled = false;
                private boolean actionEnabledSet = false;



                @Override
                public String getActionText() {
                    return actionText;
                }

                @Override
                public boolean isActionTextSet() {
                    return actionTextSet;
                }

                public void setActionText(String actionText) {
                    this.actionTextSet = true;
                    this.actionText = actionText;
                }

                private String actionText = "";
                private boolean actionTextSet = false;

                @Override
                public void mergeFrom(SnackbarConfig config) {
                    if (!snackbarEnabledSet && config.isSnackbarEnabledSet()) {
                        setSnackbarEnabled(config.getSnackbarEnabled());
                    }
                    if (!actionEnabledSet && config.isActionEnabledSet()) {
                        setActionEnabled(config.getActionEnabled());
                    }
                    if (!actionTextSet && config.isActionTextSet()) {
                        setActionText(config.getActionText());
                    }
                }
            }
        }

        public static class WebviewEventImpl implements WebviewEvent {

            @Override
            public Boolean getWebviewEventsEnabled() {
                return webviewEventsEnabled;
            }

            @Override
            public boolean isWebviewEventsEnabledSet() {
                return webviewEventsEnabledSet;
            }

            public void setWebviewEventsEnabled(Boolean webviewEventsEnabled) {
                this.webviewEventsEnabledSet = true;
                this.webviewEventsEnabled = webviewEventsEnabled;
            }

            private Boolean webviewEventsEnabled = false;
            private boolean webviewEventsEnabledSet = false;



            @Override
            public String getEventName() {
                return eventName;
            }

            @Override
            public boolean isEventNameSet() {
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
            public List<String> getTrackedUrls() {
                return trackedUrls;
            }

            @Override
            public boolean isTrackedUrlsSet() {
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
            public void mergeFrom(WebviewEvent event) {
                if (!webviewEventsEnabledSet && event.isWebviewEventsEnabledSet()) {
                    setWebviewEventsEnabled(event.getWebviewEventsEnabled());
                }
                if (!eventNameSet && event.isEventNameSet()) {
                    setEventName(event.getEventName());
                }
                if (!trackedUrlsSet && event.isTrackedUrlsSet()) {
                    setTrackedUrls(event.getTrackedUrls());
                }
            }
        }
    }
}
