package ru.pelraro.mailapp;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DTOConfigurationImpl implements DTOConfiguration {
    private String serverUrl = null;
    private boolean titleSet = false;
    private Map<String, String> extraParams = new HashMap<>();
    private boolean extraParamsSet = false;
    private String deviceId = null;
    private String locale = null;
    private boolean regionSet = false;
    private Config config = new ConfigImpl();
    private boolean configSet = false;

    // Each value has a flag telling whether it was set explicitly; mergeFrom fills in
    // only the values that are unset here but set in the other config.
    public static class ConfigImpl implements Config {
        private WebviewEvent webviewEvent = new WebviewEventImpl();
        private boolean webviewEventSet = false;
        private MessageFromShortcutConfig messageFromShortcutConfig = new MessageFromShortcutConfigImpl();
        private boolean messageFromShortcutConfigSet = false;
        private List<AccountSettings> accountSettings = Collections.emptyList();
        private List<String> tags = Collections.emptyList();
        private boolean tagsSet = false;
        private Prebid prebid = new PrebidImpl();
        private boolean prebidSet = false;
        private Boolean flagK = false;
        private Boolean flagM = false;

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
             * The getter returns the current value whether or not it was set. Use isEnabledSet to
             * tell an explicit value from the built-in default.
             */
            @Override
            public Boolean getEnabled() {
                return enabled;
            }

            @Override
            public boolean isEnabledSet() {
                return enabledSet;
            }

            /**
             * Passing null still marks the field as set. The null then beats the other config's
             * value in mergeFrom and comes back from the getter.
             */
            public void setEnabled(Boolean value) {
                enabledSet = true;
                this.enabled = value;
            }

            @Override
            public List<Long> getFolderIds() {
                return folderIds;
            }

            @Override
            public boolean isFolderIdsSet() {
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
            public boolean isActionsSet() {
                return actionsSet;
            }

            public void setActions(Actions value) {
                actionsSet = true;
                this.actions = value;
            }


            @Override
            public void mergeFrom(MassOperations defaultConfig) {
                // An explicit local value always beats the other config, even when the two are
                // equal. Calling setEnabled(true) still blocks a later default of false.
                if (!enabledSet && defaultConfig.isEnabledSet())
                    setEnabled(defaultConfig.getEnabled());
                if (!folderIdsSet && defaultConfig.isFolderIdsSet())
                    setFolderIds(defaultConfig.getFolderIds());
                // Nested objects are merged field by field, whatever actionsSet says. If
                // setActions replaced the object, the merge writes into the replacement. The other
                // config must return a non-null Actions, or this call throws a
                // NullPointerException.
                this.actions.mergeFrom(defaultConfig.getActions());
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
                public HasUnreadMail getHasUnreadMail() {
                    return hasUnreadMail;
                }

                @Override
                public boolean isHasUnreadMailSet() {
                    return hasUnreadMailSet;
                }

                public void setHasUnreadMail(HasUnreadMail value) {
                    hasUnreadMailSet = true;
                    this.hasUnreadMail = value;
                }

                @Override
                public NoUnreadMail getNoUnreadMail() {
                    return noUnreadMail;
                }

                @Override
                public boolean isNoUnreadMailSet() {
                    return noUnreadMailSet;
                }

                public void setNoUnreadMail(NoUnreadMail value) {
                    noUnreadMailSet = true;
                    this.noUnreadMail = value;
                }


                @Override
                public void mergeFrom(Actions defaultConfig) {
                    // The other config's children must not be null, or this call throws a
                    // NullPointerException.
                    this.hasUnreadMail.mergeFrom(defaultConfig.getHasUnreadMail());
                    this.noUnreadMail.mergeFrom(defaultConfig.getNoUnreadMail());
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
                    public String getDisplayMode() {
                        return displayMode;
                    }

                    @Override
                    public boolean isDisplayModeSet() {
                        return displayModeSet;
                    }

                    public void setDisplayMode(String value) {
                        displayModeSet = true;
                        this.displayMode = value;
                    }

                    @Override
                    public List<String> getFilters() {
                        return filters;
                    }

                    @Override
                    public boolean isFiltersSet() {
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
                    public void mergeFrom(HasUnreadMail defaultConfig) {
                        if (!displayModeSet && defaultConfig.isDisplayModeSet())
                            setDisplayMode(defaultConfig.getDisplayMode());
                        if (!filtersSet && defaultConfig.isFiltersSet())
                            setFilters(defaultConfig.getFilters());
                    }
                }

                public static class NoUnreadMailImpl implements NoUnreadMail {
                    private String displayMode = "just_text";
                    private boolean displayModeSet;
                    private List<String> filters = Arrays.asList("mark_all_read", "select_all", "delete_all", "mute_unmute_notifications");
                    private boolean filtersSet;

                    @Override
                    public String getDisplayMode() {
                        return displayMode;
                    }

                    @Override
                    public boolean isDisplayModeSet() {
                        return displayModeSet;
                    }

                    public void setDisplayMode(String value) {
                        displayModeSet = true;
                        this.displayMode = value;
                    }

                    @Override
                    public List<String> getFilters() {
                        return filters;
                    }

                    @Override
                    public boolean isFiltersSet() {
                        return filtersSet;
                    }

                    public void setFilters(List<String> value) {
                        filtersSet = true;
                        this.filters = value;
                    }


                    /**
                     * This applies the same fill-if-unset rule as HasUnreadMailImpl.mergeFrom.
                     */
                    @Override
                    public void mergeFrom(NoUnreadMail defaultConfig) {
                        if (!displayModeSet && defaultConfig.isDisplayModeSet())
                            setDisplayMode(defaultConfig.getDisplayMode());
                        if (!filtersSet && defaultConfig.isFiltersSet())
                            setFilters(defaultConfig.getFilters());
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
            public boolean isEnabledSet() {
                return enabledSet;
            }

            public void setEnabled(Boolean value) {
                enabledSet = true;
                this.enabled = value;
            }

            @Override
            public List<Long> getThreadIds() {
                return threadIds;
            }

            @Override
            public boolean isThreadIdsSet() {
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
            public boolean isStatusSet() {
                return statusSet;
            }

            public void setStatus(Status value) {
                statusSet = true;
                this.status = value;
            }

            @Override
            public Boolean getFlagG() {
                return flagG;
            }

            @Override
            public boolean isFlagGSet() {
                return flagGSet;
            }

            public void setFlagG(Boolean value) {
                flagGSet = true;
                this.flagG = value;
            }

            @Override
            public Boolean getFlagI() {
                return flagI;
            }

            @Override
            public boolean isFlagISet() {
                return flagISet;
            }

            public void setFlagI(Boolean value) {
                flagISet = true;
                this.flagI = value;
            }

            @Override
            public Boolean getFlagK() {
                return flagK;
            }

            @Override
            public boolean isFlagKSet() {
                return flagKSet;
            }

            public void setFlagK(Boolean value) {
                flagKSet = true;
                this.flagK = value;
            }


            @Override
            public void mergeFrom(MetaThreadConfig defaultConfig) {
                if (!enabledSet && defaultConfig.isEnabledSet())
                    setEnabled(defaultConfig.getEnabled());
                if (!threadIdsSet && defaultConfig.isThreadIdsSet())
                    setThreadIds(defaultConfig.getThreadIds());
                // Status is merged field by field in all cases, whatever statusSet says. This step
                // sits between the scalar checks, but field order does not matter, because each
                // check reads only its own pair of flags.
                this.status.mergeFrom(defaultConfig.getStatus());
                if (!flagGSet && defaultConfig.isFlagGSet())
                    setFlagG(defaultConfig.getFlagG());
                if (!flagISet && defaultConfig.isFlagISet())
                    setFlagI(defaultConfig.getFlagI());
                if (!flagKSet && defaultConfig.isFlagKSet())
                    setFlagK(defaultConfig.getFlagK());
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
                public String getCode() {
                    return code;
                }

                @Override
                public boolean isCodeSet() {
                    return codeSet;
                }

                public void setCode(String value) {
                    codeSet = true;
                    this.code = value;
                }

                @Override
                public String getMessage() {
                    return message;
                }

                @Override
                public boolean isMessageSet() {
                    return messageSet;
                }

                public void setMessage(String value) {
                    messageSet = true;
                    this.message = value;
                }

                @Override
                public String getDetail() {
                    return detail;
                }

                @Override
                public boolean isDetailSet() {
                    return detailSet;
                }

                public void setDetail(String value) {
                    detailSet = true;
                    this.detail = value;
                }

                @Override
                public String getReason() {
                    return reason;
                }

                @Override
                public boolean isReasonSet() {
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
                public void mergeFrom(Status defaultConfig) {
                    if (!codeSet && defaultConfig.isCodeSet())
                        setCode(defaultConfig.getCode());
                    if (!messageSet && defaultConfig.isMessageSet())
                        setMessage(defaultConfig.getMessage());
                    if (!detailSet && defaultConfig.isDetailSet())
                        setDetail(defaultConfig.getDetail());
                    if (!reasonSet && defaultConfig.isReasonSet())
                        setReason(defaultConfig.getReason());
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
            public boolean isVisibleSet() {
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
            public boolean isEnabledSet() {
                return enabledSet;
            }

            public void setEnabled(Boolean value) {
                enabledSet = true;
                this.enabled = value;
            }


            @Override
            public void mergeFrom(OAuthButtonConfig defaultConfig) {
                if (!visibleSet && defaultConfig.isVisibleSet())
                    setVisible(defaultConfig.getVisible());
                if (!enabledSet && defaultConfig.isEnabledSet())
                    setEnabled(defaultConfig.getEnabled());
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
            public boolean isEnabledSet() {
                return enabledSet;
            }

            public void setEnabled(Boolean value) {
                enabledSet = true;
                this.enabled = value;
            }

            @Override
            public String getIframeUrl() {
                return iframeUrl;
            }

            @Override
            public boolean isIframeUrlSet() {
                return iframeUrlSet;
            }

            public void setIframeUrl(String value) {
                iframeUrlSet = true;
                this.iframeUrl = value;
            }

            @Override
            public String getLibPath() {
                return libPath;
            }

            @Override
            public boolean isLibPathSet() {
                return libPathSet;
            }

            public void setLibPath(String value) {
                libPathSet = true;
                this.libPath = value;
            }

            @Override
            public String getProxyUrl() {
                return proxyUrl;
            }

            @Override
            public boolean isProxyUrlSet() {
                return proxyUrlSet;
            }

            public void setProxyUrl(String value) {
                proxyUrlSet = true;
                this.proxyUrl = value;
            }

            @Override
            public Boolean getFlagI() {
                return flagI;
            }

            @Override
            public boolean isFlagISet() {
                return flagISet;
            }

            public void setFlagI(Boolean value) {
                flagISet = true;
                this.flagI = value;
            }

            @Override
            public Integer getTimeoutMillis() {
                return timeoutMillis;
            }

            @Override
            public boolean isTimeoutMillisSet() {
                return timeoutMillisSet;
            }

            public void setTimeoutMillis(Integer value) {
                timeoutMillisSet = true;
                this.timeoutMillis = value;
            }

            @Override
            public String getViewerName() {
                return viewerName;
            }

            @Override
            public boolean isViewerNameSet() {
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
            public void mergeFrom(AmpConfig defaultConfig) {
                if (!enabledSet && defaultConfig.isEnabledSet())
                    setEnabled(defaultConfig.getEnabled());
                if (!iframeUrlSet && defaultConfig.isIframeUrlSet())
                    setIframeUrl(defaultConfig.getIframeUrl());
                if (!libPathSet && defaultConfig.isLibPathSet())
                    setLibPath(defaultConfig.getLibPath());
                if (!proxyUrlSet && defaultConfig.isProxyUrlSet())
                    setProxyUrl(defaultConfig.getProxyUrl());
                if (!flagISet && defaultConfig.isFlagISet())
                    setFlagI(defaultConfig.getFlagI());
                if (!timeoutMillisSet && defaultConfig.isTimeoutMillisSet())
                    setTimeoutMillis(defaultConfig.getTimeoutMillis());
                if (!viewerNameSet && defaultConfig.isViewerNameSet())
                    setViewerName(defaultConfig.getViewerName());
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
            public String getSummary() {
                return summary;
            }

            @Override
            public boolean isSummarySet() {
                return summarySet;
            }

            public void setSummary(String value) {
                summarySet = true;
                this.summary = value;
            }

            @Override
            public String getPrivacyUrl() {
                return privacyUrl;
            }

            @Override
            public boolean isPrivacyUrlSet() {
                return privacyUrlSet;
            }

            public void setPrivacyUrl(String value) {
                privacyUrlSet = true;
                this.privacyUrl = value;
            }

            @Override
            public String getTouUrl() {
                return touUrl;
            }

            @Override
            public boolean isTouUrlSet() {
                return touUrlSet;
            }

            public void setTouUrl(String value) {
                touUrlSet = true;
                this.touUrl = value;
            }

            @Override
            public String getFooter() {
                return footer;
            }

            @Override
            public boolean isFooterSet() {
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
            public void mergeFrom(LicenseAgreement defaultConfig) {
                if (!summarySet && defaultConfig.isSummarySet())
                    setSummary(defaultConfig.getSummary());
                if (!privacyUrlSet && defaultConfig.isPrivacyUrlSet())
                    setPrivacyUrl(defaultConfig.getPrivacyUrl());
                if (!touUrlSet && defaultConfig.isTouUrlSet())
                    setTouUrl(defaultConfig.getTouUrl());
                if (!footerSet && defaultConfig.isFooterSet())
                    setFooter(defaultConfig.getFooter());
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
            public Integer getPollInterval() {
                return pollInterval;
            }

            @Override
            public boolean isPollIntervalSet() {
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
            public boolean isBatchSizeSet() {
                return batchSizeSet;
            }

            public void setBatchSize(Integer value) {
                batchSizeSet = true;
                this.batchSize = value;
            }

            @Override
            public Integer getMaxRetries() {
                return maxRetries;
            }

            @Override
            public boolean isMaxRetriesSet() {
                return maxRetriesSet;
            }

            public void setMaxRetries(Integer value) {
                maxRetriesSet = true;
                this.maxRetries = value;
            }

            @Override
            public Integer getTimeoutSeconds() {
                return timeoutSeconds;
            }

            @Override
            public boolean isTimeoutSecondsSet() {
                return timeoutSecondsSet;
            }

            public void setTimeoutSeconds(Integer value) {
                timeoutSecondsSet = true;
                this.timeoutSeconds = value;
            }

            @Override
            public Integer getConcurrency() {
                return concurrency;
            }

            @Override
            public boolean isConcurrencySet() {
                return concurrencySet;
            }

            public void setConcurrency(Integer value) {
                concurrencySet = true;
                this.concurrency = value;
            }

            @Override
            public Integer getPriority() {
                return priority;
            }

            @Override
            public boolean isPrioritySet() {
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
            public void mergeFrom(AppSyncConfig defaultConfig) {
                if (!pollIntervalSet && defaultConfig.isPollIntervalSet())
                    setPollInterval(defaultConfig.getPollInterval());
                if (!batchSizeSet && defaultConfig.isBatchSizeSet())
                    setBatchSize(defaultConfig.getBatchSize());
                if (!maxRetriesSet && defaultConfig.isMaxRetriesSet())
                    setMaxRetries(defaultConfig.getMaxRetries());
                if (!timeoutSecondsSet && defaultConfig.isTimeoutSecondsSet())
                    setTimeoutSeconds(defaultConfig.getTimeoutSeconds());
                if (!concurrencySet && defaultConfig.isConcurrencySet())
                    setConcurrency(defaultConfig.getConcurrency());
                if (!prioritySet && defaultConfig.isPrioritySet())
                    setPriority(defaultConfig.getPriority());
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
            public boolean isEnabledSet() {
                return enabledSet;
            }

            public void setEnabled(Boolean value) {
                enabledSet = true;
                this.enabled = value;
            }

            @Override
            public String getDefaultMode() {
                return defaultMode;
            }

            @Override
            public boolean isDefaultModeSet() {
                return defaultModeSet;
            }

            public void setDefaultMode(String value) {
                defaultModeSet = true;
                this.defaultMode = value;
            }

            @Override
            public Integer getDelayMinutes() {
                return delayMinutes;
            }

            @Override
            public boolean isDelayMinutesSet() {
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
            public void mergeFrom(ScheduleSendConfig defaultConfig) {
                if (!enabledSet && defaultConfig.isEnabledSet())
                    setEnabled(defaultConfig.getEnabled());
                if (!defaultModeSet && defaultConfig.isDefaultModeSet())
                    setDefaultMode(defaultConfig.getDefaultMode());
                if (!delayMinutesSet && defaultConfig.isDelayMinutesSet())
                    setDelayMinutes(defaultConfig.getDelayMinutes());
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
            public boolean isCategoriesSet() {
                return categoriesSet;
            }

            public void setCategories(List<String> value) {
                categoriesSet = true;
                this.categories = value;
            }

            @Override
            public List<String> getIgnoredCategories() {
                return ignoredCategories;
            }

            @Override
            public boolean isIgnoredCategoriesSet() {
                return ignoredCategoriesSet;
            }

            public void setIgnoredCategories(List<String> value) {
                ignoredCategoriesSet = true;
                this.ignoredCategories = value;
            }

            @Override
            public Boolean getEnabled() {
                return enabled;
            }

            @Override
            public boolean isEnabledSet() {
                return enabledSet;
            }

            public void setEnabled(Boolean value) {
                enabledSet = true;
                this.enabled = value;
            }

            @Override
            public List<String> getDefaultCategories() {
                return defaultCategories;
            }

            @Override
            public boolean isDefaultCategoriesSet() {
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
            public void mergeFrom(ChangeCategoryConfig defaultConfig) {
                if (!categoriesSet && defaultConfig.isCategoriesSet())
                    setCategories(defaultConfig.getCategories());
                if (!ignoredCategoriesSet && defaultConfig.isIgnoredCategoriesSet())
                    setIgnoredCategories(defaultConfig.getIgnoredCategories());
                if (!enabledSet && defaultConfig.isEnabledSet())
                    setEnabled(defaultConfig.getEnabled());
                if (!defaultCategoriesSet && defaultConfig.isDefaultCategoriesSet())
                    setDefaultCategories(defaultConfig.getDefaultCategories());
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
            public boolean isEnabledSet() {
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
            public boolean isDrawablesSet() {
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
            public boolean isStringsSet() {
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
            public void mergeFrom(Resources defaultConfig) {
                if (!enabledSet && defaultConfig.isEnabledSet())
                    setEnabled(defaultConfig.getEnabled());
                if (!drawablesSet && defaultConfig.isDrawablesSet())
                    setDrawables(defaultConfig.getDrawables());
                if (!stringsSet && defaultConfig.isStringsSet())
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
                    public String getKey() {
                        return key;
                    }

                    public void setKey(String value) {
                        keySet = true;
                        this.key = value;
                    }

                    @Override
                    public String getValue() {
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
                 * through getValues.
                 */
                private Map<String, String> values = new HashMap<>();
                private boolean valuesSet;

                @Override
                public List<String> getKeys() {
                    return keys;
                }

                public void setKeys(List<String> value) {
                    keysSet = true;
                    this.keys = value;
                }

                @Override
                public String getTitle() {
                    return title;
                }

                public void setTitle(String value) {
                    titleSet = true;
                    this.title = value;
                }

                @Override
                public String getSubtitle() {
                    return subtitle;
                }

                public void setSubtitle(String value) {
                    subtitleSet = true;
                    this.subtitle = value;
                }

                @Override
                public String getButtonText() {
                    return buttonText;
                }

                public void setButtonText(String value) {
                    buttonTextSet = true;
                    this.buttonText = value;
                }

                @Override
                public Map<String, String> getValues() {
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
            private boolean commonRulesSet;
            private List<PromoPlate> promoPlates = Collections.emptyList();
            private boolean promoPlatesSet;

            @Override
            public List<CommonRulesBase> getCommonRules() {
                return commonRules;
            }

            @Override
            public boolean isCommonRulesSet() {
                return commonRulesSet;
            }

            /**
             * Marks the field as set even for an empty list. isCommonRulesSet then reports true.
             */
            public void setCommonRules(List<CommonRulesBase> value) {
                commonRulesSet = true;
                this.commonRules = value;
            }

            @Override
            public List<PromoPlate> getPromoPlates() {
                return promoPlates;
            }

            @Override
            public boolean isPromoPlatesSet() {
                return promoPlatesSet;
            }

            /**
             * The list is stored by reference. It is not copied.
             */
            public void setPromoPlates(List<PromoPlate> value) {
                promoPlatesSet = true;
                this.promoPlates = value;
            }


        }

    }
}
