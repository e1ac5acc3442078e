package ru.pelraro.mailapp;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DTOConfigurationImpl implements DTOConfiguration
{
    private String serverUrl = null;
    private Map<String, String> extraParams = new HashMap<>();
    private String deviceId = null;
    private boolean configChanged = false;
    private String locale = null;
    private boolean regionSet = false;

    /**
     * Starts as a fresh ConfigImpl whose fields are all unset, so every getter returns its default
     * until something is assigned.
     */
    private Config config = new ConfigImpl();
    private boolean configSet = false;
    // Each value has a companion flag recording whether it was assigned explicitly;
    // copyFrom only takes over values that are set in the source and not yet set here.
    public static class ConfigImpl implements Config {
        private WebviewEvent webviewEvent = new WebviewEventImpl();
        private MessageFromShortcutConfig messageFromShortcutConfig = new MessageFromShortcutConfigImpl();
        /**
         * Collections.emptyList() is immutable. Adding through the getter throws
         * UnsupportedOperationException until a setter supplies a mutable list.
         */
        private List<AccountSettings> accountSettings = Collections.emptyList();
        private boolean accountSettingsSet = false;
        private List<String> tags = Collections.emptyList();
        private boolean tagsSet = false;
        private Prebid prebid = new PrebidImpl();
        private boolean prebidSet = false;
        /**
         * A boxed Boolean, so a setter may store null. Unboxing that value in a condition would
         * throw NullPointerException.
         */
        private Boolean flagK = false;
        private boolean flagKSet = false;
        private Boolean flagM = false;
        private boolean flagMSet = false;

        public static class DynamicStringsImpl implements DynamicStrings {
            /**
             * Immutable default list. Callers must replace it through setKeys rather than add to
             * what getKeys returns.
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
             * A per-instance mutable map. Changing it through getValues does not raise valuesSet,
             * so only setValues counts as an assignment.
             */
            private Map<String, String> values = new HashMap<>();
            private boolean valuesSet = false;

            @Override
            public List<String> getKeys() { return keys; }
            public void setKeys(List<String> v) { keysSet = true; this.keys = v; }

            @Override
            public String getTitle() { return title; }
            public void setTitle(String v) { titleSet = true; this.title = v; }

            @Override
            public String getSubtitle() { return subtitle; }
            public void setSubtitle(String v) { subtitleSet = true; this.subtitle = v; }

            @Override
            public String getButtonText() { return buttonText; }
            public void setButtonText(String v) { buttonTextSet = true; this.buttonText = v; }

            @Override
            public Map<String, String> getValues() { return values; }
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
             * Entries added through getParams leave paramsSet false. Only setParams marks the map
             * as assigned.
             */
            private Map<String, String> params = new HashMap<>();
            private boolean paramsSet = false;

            @Override
            public String getPrefix() { return prefix; }
            public void setPrefix(String v) { prefixSet = true; this.prefix = v; }

            @Override
            public List<String> getParamNames() { return paramNames; }
            public void setParamNames(List<String> v) { paramNamesSet = true; this.paramNames = v; }

            @Override
            public String getUrlPattern() { return urlPattern; }
            public void setUrlPattern(String v) { urlPatternSet = true; this.urlPattern = v; }

            @Override
            public String getValue() { return value; }
            public void setValue(String v) { valueSet = true; this.value = v; }

            @Override
            public Map<String, String> getParams() { return params; }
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
                public String getPattern() { return pattern; }
                public void setPattern(String v) { patternSet = true; this.pattern = v; }

                @Override
                public String getReplacement() { return replacement; }
                public void setReplacement(String v) { replacementSet = true; this.replacement = v; }

                @Override
                public String getDomain() { return domain; }
                public void setDomain(String v) { domainSet = true; this.domain = v; }

            }

            @Override
            public String getName() { return name; }
            public void setName(String v) { nameSet = true; this.name = v; }

            @Override
            public Map<String, String> getReplacements() { return replacements; }
            public void setReplacements(Map<String, String> v) { replacementsSet = true; this.replacements = v; }

            @Override
            public List<LinksReplacementRuleConditions> getConditions() { return conditions; }
            public void setConditions(List<LinksReplacementRuleConditions> v) { conditionsSet = true; this.conditions = v; }

            @Override
            public String getTarget() { return target; }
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
                public String getStickerUrl() { return stickerUrl; }
                public void setStickerUrl(String v) { stickerUrlSet = true; this.stickerUrl = v; }

            }

            @Override
            public String getPackId() { return packId; }
            public void setPackId(String v) { packIdSet = true; this.packId = v; }

            @Override
            public String getTitle() { return title; }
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
             * Default used while maxShows is unassigned. copyFrom keeps it only if the source has
             * not assigned maxShows either.
             */
            private Integer maxShows = 3;
            private boolean maxShowsSet = false;

            @Override
            public Boolean getEnabled() { return enabled; }
            @Override
            public boolean isEnabledSet() { return enabledSet; }
            public void setEnabled(Boolean v) { enabledSet = true; this.enabled = v; }

            @Override
            public Boolean getShowOnLaunch() { return showOnLaunch; }
            @Override
            public boolean isShowOnLaunchSet() { return showOnLaunchSet; }
            public void setShowOnLaunch(Boolean v) { showOnLaunchSet = true; this.showOnLaunch = v; }

            @Override
            public Integer getMaxShows() { return maxShows; }
            @Override
            public boolean isMaxShowsSet() { return maxShowsSet; }
            public void setMaxShows(Integer v) { maxShowsSet = true; this.maxShows = v; }

            /**
             * Fills only the fields that this instance has not assigned and the source has. Values
             * already assigned here always win, even if they are null or equal to a default.
             * Because each copied field becomes set, the first source wins when this is called
             * with several sources in a row. For example, copying maxShows 5 and then maxShows 7
             * leaves 5.
             */
            @Override
            public void copyFrom(NewEmailPopup other) {
                // Each field is checked on its own, so the order of these blocks does not change
                // the result.
                if (!enabledSet && other.isEnabledSet()) {
                    setEnabled(other.getEnabled());
                }
                if (!showOnLaunchSet && other.isShowOnLaunchSet()) {
                    setShowOnLaunch(other.getShowOnLaunch());
                }
                if (!maxShowsSet && other.isMaxShowsSet()) {
                    setMaxShows(other.getMaxShows());
                }
            }
        }

        public static class EmailToMyselfSuggestionsImpl implements EmailToMyselfSuggestions {
            private Boolean enabled = false;
            private boolean enabledSet = false;
            private Boolean historyEnabled = false;
            private boolean historyEnabledSet = false;

            @Override
            public Boolean getEnabled() { return enabled; }
            @Override
            public boolean isEnabledSet() { return enabledSet; }
            public void setEnabled(Boolean v) { enabledSet = true; this.enabled = v; }

            @Override
            public Boolean getHistoryEnabled() { return historyEnabled; }
            @Override
            public boolean isHistoryEnabledSet() { return historyEnabledSet; }
            public void setHistoryEnabled(Boolean v) { historyEnabledSet = true; this.historyEnabled = v; }

            /**
             * Same merge rule as above: local assignments win, and only fields that the source
             * assigned are copied.
             */
            @Override
            public void copyFrom(EmailToMyselfSuggestions other) {
                if (!enabledSet && other.isEnabledSet()) {
                    setEnabled(other.getEnabled());
                }
                if (!historyEnabledSet && other.isHistoryEnabledSet()) {
                    setHistoryEnabled(other.getHistoryEnabled());
                }
            }
        }

        public static class LeelooDesignImpl implements LeelooDesign {
            private Boolean newDesign = false;
            private boolean newDesignSet = false;
            private Boolean darkTheme = false;
            private boolean darkThemeSet = false;
            /**
             * Immutable default list. copyFrom hands over the source's list reference, so both
             * instances then share one list object.
             */
            private List<String> experiments = Collections.emptyList();
            private boolean experimentsSet = false;
            private Boolean compactMode = false;
            private boolean compactModeSet = false;
            private Boolean animations = false;
            private boolean animationsSet = false;

            @Override
            public Boolean getNewDesign() { return newDesign; }
            @Override
            public boolean isNewDesignSet() { return newDesignSet; }
            public void setNewDesign(Boolean v) { newDesignSet = true; this.newDesign = v; }

            @Override
            public Boolean getDarkTheme() { return darkTheme; }
            @Override
            public boolean isDarkThemeSet() { return darkThemeSet; }
            public void setDarkTheme(Boolean v) { darkThemeSet = true; this.darkTheme = v; }

            @Override
            public List<String> getExperiments() { return experiments; }
            @Override
            public boolean isExperimentsSet() { return experimentsSet; }
            public void setExperiments(List<String> v) { experimentsSet = true; this.experiments = v; }

            @Override
            public Boolean getCompactMode() { return compactMode; }
            @Override
            public boolean isCompactModeSet() { return compactModeSet; }
            public void setCompactMode(Boolean v) { compactModeSet = true; this.compactMode = v; }

            @Override
            public Boolean getAnimations() { return animations; }
            @Override
            public boolean isAnimationsSet() { return animationsSet; }
            public void setAnimations(Boolean v) { animationsSet = true; this.animations = v; }

            /**
             * Merges field by field. The experiments list is copied by reference, not duplicated,
             * so a later change to that list is visible through both instances.
             */
            @Override
            public void copyFrom(LeelooDesign other) {
                if (!newDesignSet && other.isNewDesignSet()) {
                    setNewDesign(other.getNewDesign());
                }
                if (!darkThemeSet && other.isDarkThemeSet()) {
                    setDarkTheme(other.getDarkTheme());
                }
                // The list is taken only when the source assigned it explicitly. A source still
                // holding its empty default contributes nothing.
                if (!experimentsSet && other.isExperimentsSet()) {
                    setExperiments(other.getExperiments());
                }
                if (!compactModeSet && other.isCompactModeSet()) {
                    setCompactMode(other.getCompactMode());
                }
                if (!animationsSet && other.isAnimationsSet()) {
                    setAnimations(other.getAnimations());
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
            public List<String> getEnabledTypes() { return enabledTypes; }
            public void setEnabledTypes(List<String> v) { enabledTypesSet = true; this.enabledTypes = v; }

            @Override
            public List<String> getDisabledTypes() { return disabledTypes; }
            public void setDisabledTypes(List<String> v) { disabledTypesSet = true; this.disabledTypes = v; }

            @Override
            public List<String> getDefaultTypes() { return defaultTypes; }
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
            public List<Integer> getPushIds() { return pushIds; }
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
                public String getRuleType() { return ruleType; }
                public void setRuleType(String v) { ruleTypeSet = true; this.ruleType = v; }

                @Override
                public String getAcceptMode() { return acceptMode; }
                public void setAcceptMode(String v) { acceptModeSet = true; this.acceptMode = v; }

                @Override
                public Integer getMinBuild() { return minBuild; }
                public void setMinBuild(Integer v) { minBuildSet = true; this.minBuild = v; }

                @Override
                public Integer getMaxBuild() { return maxBuild; }
                public void setMaxBuild(Integer v) { maxBuildSet = true; this.maxBuild = v; }

                @Override
                public Integer getRemindHours() { return remindHours; }
                public void setRemindHours(Integer v) { remindHoursSet = true; this.remindHours = v; }

                @Override
                public Integer getMaxRemind() { return maxRemind; }
                public void setMaxRemind(Integer v) { maxRemindSet = true; this.maxRemind = v; }

            }

            @Override
            public Boolean getEnabled() { return enabled; }
            @Override
            public boolean isEnabledSet() { return enabledSet; }
            public void setEnabled(Boolean v) { enabledSet = true; this.enabled = v; }

            @Override
            public List<UpdateRule> getRules() { return rules; }
            @Override
            public boolean isRulesSet() { return rulesSet; }
            public void setRules(List<UpdateRule> v) { rulesSet = true; this.rules = v; }

            /**
             * The rules list is copied by reference, so this instance and the source share the
             * same UpdateRule objects afterwards.
             */
            @Override
            public void copyFrom(AppUpdate other) {
                if (!enabledSet && other.isEnabledSet()) {
                    setEnabled(other.getEnabled());
                }
                // Only an explicitly assigned source list is taken. An assigned empty list still
                // counts and will block later sources.
                if (!rulesSet && other.isRulesSet()) {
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
            public boolean isEnabledSet() { return enabledSet; }
            public void setEnabled(Boolean v) { enabledSet = true; this.enabled = v; }

            @Override
            public Boolean getShowOnStart() { return showOnStart; }
            @Override
            public boolean isShowOnStartSet() { return showOnStartSet; }
            public void setShowOnStart(Boolean v) { showOnStartSet = true; this.showOnStart = v; }

            @Override
            public String getLayout() { return layout; }
            @Override
            public boolean isLayoutSet() { return layoutSet; }
            public void setLayout(String v) { layoutSet = true; this.layout = v; }

            /**
             * Same first-assignment-wins merge as the other copyFrom methods. The layout default
             * survives only if no source assigned a layout.
             */
            @Override
            public void copyFrom(WelcomeLoginScreen other) {
                if (!enabledSet && other.isEnabledSet()) {
                    setEnabled(other.getEnabled());
                }
                if (!showOnStartSet && other.isShowOnStartSet()) {
                    setShowOnStart(other.getShowOnStart());
                }
                if (!layoutSet && other.isLayoutSet()) {
                    setLayout(other.getLayout());
                }
            }
        }

        public static class SenderKarmaSettingsImpl implements SenderKarmaSettings {
            /**
             * Defaults of 30 and 3 are kept until setters or copyFrom assign values.
             */
            private Integer karmaWindowDays = 30;
            private boolean karmaWindowDaysSet = false;
            private Integer karmaThreshold = 3;
            private boolean karmaThresholdSet = false;

            @Override
            public Integer getKarmaWindowDays() { return karmaWindowDays; }
            @Override
            public boolean isKarmaWindowDaysSet() { return karmaWindowDaysSet; }
            public void setKarmaWindowDays(Integer v) { karmaWindowDaysSet = true; this.karmaWindowDays = v; }

            @Override
            public Integer getKarmaThreshold() { return karmaThreshold; }
            @Override
            public boolean isKarmaThresholdSet() { return karmaThresholdSet; }
            public void setKarmaThreshold(Integer v) { karmaThresholdSet = true; this.karmaThreshold = v; }

            @Override
            public void copyFrom(SenderKarmaSettings other) {
                if (!karmaWindowDaysSet && other.isKarmaWindowDaysSet()) {
                    setKarmaWindowDays(other.getKarmaWindowDays());
                }
                if (!karmaThresholdSet && other.isKarmaThresholdSet()) {
                    setKarmaThreshold(other.getKarmaThreshold());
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
             * Built-in defaults. copyFrom replaces them only with URLs that the source assigned
             * explicitly.
             */
            private String helpUrl = "https://help.postbox.example/postbox-help/bonus/offline/ua?utm_source=postbox_app&utm_medium=android";
            private boolean helpUrlSet = false;
            private String supportUrl = "https://help.postbox.example/postbox-help/bonus/offline/support?utm_source=postbox_app&utm_medium=android";
            private boolean supportUrlSet = false;

            @Override
            public Boolean getEnabled() { return enabled; }
            @Override
            public boolean isEnabledSet() { return enabledSet; }
            public void setEnabled(Boolean v) { enabledSet = true; this.enabled = v; }

            @Override
            public Boolean getShowBanner() { return showBanner; }
            @Override
            public boolean isShowBannerSet() { return showBannerSet; }
            public void setShowBanner(Boolean v) { showBannerSet = true; this.showBanner = v; }

            @Override
            public Boolean getShowInMenu() { return showInMenu; }
            @Override
            public boolean isShowInMenuSet() { return showInMenuSet; }
            public void setShowInMenu(Boolean v) { showInMenuSet = true; this.showInMenu = v; }

            @Override
            public Boolean getShowInProfile() { return showInProfile; }
            @Override
            public boolean isShowInProfileSet() { return showInProfileSet; }
            public void setShowInProfile(Boolean v) { showInProfileSet = true; this.showInProfile = v; }

            @Override
            public Integer getFrequency() { return frequency; }
            @Override
            public boolean isFrequencySet() { return frequencySet; }
            public void setFrequency(Integer v) { frequencySet = true; this.frequency = v; }

            @Override
            public String getHelpUrl() { return helpUrl; }
            @Override
            public boolean isHelpUrlSet() { return helpUrlSet; }
            public void setHelpUrl(String v) { helpUrlSet = true; this.helpUrl = v; }

            @Override
            public String getSupportUrl() { return supportUrl; }
            @Override
            public boolean isSupportUrlSet() { return supportUrlSet; }
            public void setSupportUrl(String v) { supportUrlSet = true; this.supportUrl = v; }

            /**
             * Seven independent fields follow the same rule: take the source value only if it is
             * unassigned here and assigned there.
             */
            @Override
            public void copyFrom(BonusOffline other) {
                if (!enabledSet && other.isEnabledSet()) {
                    setEnabled(other.getEnabled());
                }
                if (!showBannerSet && other.isShowBannerSet()) {
                    setShowBanner(other.getShowBanner());
                }
                if (!showInMenuSet && other.isShowInMenuSet()) {
                    setShowInMenu(other.getShowInMenu());
                }
                if (!showInProfileSet && other.isShowInProfileSet()) {
                    setShowInProfile(other.getShowInProfile());
                }
                if (!frequencySet && other.isFrequencySet()) {
                    setFrequency(other.getFrequency());
                }
                if (!helpUrlSet && other.isHelpUrlSet()) {
                    setHelpUrl(other.getHelpUrl());
                }
                if (!supportUrlSet && other.isSupportUrlSet()) {
                    setSupportUrl(other.getSupportUrl());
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
            public String getText() { return text; }
            @Override
            public boolean isTextSet() { return textSet; }
            public void setText(String v) { textSet = true; this.text = v; }

            @Override
            public String getBadge() { return badge; }
            @Override
            public boolean isBadgeSet() { return badgeSet; }
            public void setBadge(String v) { badgeSet = true; this.badge = v; }

            @Override
            public void copyFrom(MenuItemPromo other) {
                if (!textSet && other.isTextSet()) {
                    setText(other.getText());
                }
                if (!badgeSet && other.isBadgeSet()) {
                    setBadge(other.getBadge());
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
            public boolean isEnabledSet() { return enabledSet; }
            public void setEnabled(Boolean v) { enabledSet = true; this.enabled = v; }

            @Override
            public Integer getMorningHour() { return morningHour; }
            @Override
            public boolean isMorningHourSet() { return morningHourSet; }
            public void setMorningHour(Integer v) { morningHourSet = true; this.morningHour = v; }

            @Override
            public Integer getNoonHour() { return noonHour; }
            @Override
            public boolean isNoonHourSet() { return noonHourSet; }
            public void setNoonHour(Integer v) { noonHourSet = true; this.noonHour = v; }

            @Override
            public Integer getEveningHour() { return eveningHour; }
            @Override
            public boolean isEveningHourSet() { return eveningHourSet; }
            public void setEveningHour(Integer v) { eveningHourSet = true; this.eveningHour = v; }

            @Override
            public Integer getIntervalMinutes() { return intervalMinutes; }
            @Override
            public boolean isIntervalMinutesSet() { return intervalMinutesSet; }
            public void setIntervalMinutes(Integer v) { intervalMinutesSet = true; this.intervalMinutes = v; }

            @Override
            public Integer getMaxReminders() { return maxReminders; }
            @Override
            public boolean isMaxRemindersSet() { return maxRemindersSet; }
            public void setMaxReminders(Integer v) { maxRemindersSet = true; this.maxReminders = v; }

            @Override
            public Integer getSnoozeMinutes() { return snoozeMinutes; }
            @Override
            public boolean isSnoozeMinutesSet() { return snoozeMinutesSet; }
            public void setSnoozeMinutes(Integer v) { snoozeMinutesSet = true; this.snoozeMinutes = v; }

            /**
             * Merges the seven reminder fields independently. A field assigned null here is
             * treated as set, so it is never filled from the source.
             */
            @Override
            public void copyFrom(ImportantLetterReminder other) {
                if (!enabledSet && other.isEnabledSet()) {
                    setEnabled(other.getEnabled());
                }
                if (!morningHourSet && other.isMorningHourSet()) {
                    setMorningHour(other.getMorningHour());
                }
                if (!noonHourSet && other.isNoonHourSet()) {
                    setNoonHour(other.getNoonHour());
                }
                if (!eveningHourSet && other.isEveningHourSet()) {
                    setEveningHour(other.getEveningHour());
                }
                if (!intervalMinutesSet && other.isIntervalMinutesSet()) {
                    setIntervalMinutes(other.getIntervalMinutes());
                }
                if (!maxRemindersSet && other.isMaxRemindersSet()) {
                    setMaxReminders(other.getMaxReminders());
                }
                if (!snoozeMinutesSet && other.isSnoozeMinutesSet()) {
                    setSnoozeMinutes(other.getSnoozeMinutes());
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
            public String getLogin() { return login; }
            public void setLogin(String v) { loginSet = true; this.login = v; }

            @Override
            public String getName() { return name; }
            public void setName(String v) { nameSet = true; this.name = v; }

            @Override
            public String getDomainRegex() { return domainRegex; }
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
            public String getTitle() { return title; }
            public void setTitle(String v) { titleSet = true; this.title = v; }

            @Override
            public List<String> getPlatforms() { return platforms; }
            public void setPlatforms(List<String> v) { platformsSet = true; this.platforms = v; }

        }
    }
}
