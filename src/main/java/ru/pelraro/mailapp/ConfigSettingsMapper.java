/*
 * Copies one DTOConfiguration into a flexsettings field tree in a single static pass, and keeps no
 * state between calls. Each value written into the tree comes from newConfig. Each changed flag is
 * derived from currentConfig: the four root keys and the config node use boolean is* getters, and
 * deeper keys use has* presence checks. No value is ever compared between the two configurations.
 * The walk looks up nodes by string key under the given root and writes into them in place,
 * descending from the root keys into config and its nested groups.
 */
package ru.pelraro.mailapp;

import java.util.Map;

import ru.pelraro.flexsettings.field.BooleanField;
import ru.pelraro.flexsettings.field.FreeObjectField;
import ru.pelraro.flexsettings.field.IntegerField;
import ru.pelraro.flexsettings.field.LongField;
import ru.pelraro.flexsettings.field.StrictObjectField;
import ru.pelraro.flexsettings.field.StringField;

/**
 * The class has no fields and a single static method, so calls on different roots share nothing
 * through it.
 */
public class ConfigSettingsMapper {

    // Fills the settings tree with the values of newConfig; the per-field flags are taken from currentConfig.
    @SuppressWarnings("unchecked")
    public static void buildConfigSettings(StrictObjectField root, DTOConfiguration newConfig, DTOConfiguration currentConfig) {
        //region root segment
        StringField segment = root.getField("segment").asString();
        // Values always come from newConfig, while flags come from currentConfig. Passing the same
        // object as both arguments is allowed; it only means the flags describe the same
        // configuration that supplied the values.
        segment.setValue(newConfig.getAppName());
        // Root-level flags read boolean switches, not presence checks. So isDebugEnabled() true
        // marks segment changed even when both configurations carry the same app name. With
        // isDebugEnabled() false, the segment is unflagged even if the names differ.
        segment.setChanged(currentConfig.isDebugEnabled());

        // segments is a free object, so its children are not looked up by fixed keys. They are
        // created in the loop below, one per feature flag entry of newConfig.
        FreeObjectField segments = root.getField("segments").asFreeObject();
        // This flag has to be written before the loop, because each created entry copies
        // segments.isChanged(). If the line moved below the loop, the entries would inherit
        // whatever flag the node already held when the method was called.
        segments.setChanged(currentConfig.isAnalyticsEnabled());

        // Iterates newConfig's feature flags in the map's own iteration order. An empty map adds
        // no children but still leaves the node flag set above. A null map would throw
        // NullPointerException at entrySet(). Map keys are unique, so one pass never adds the same
        // name twice.
        for (Map.Entry<String, String> e : newConfig.getFeatureFlags().entrySet()) {
            // The map key becomes the child's name, and the child is handled as a string field,
            // matching the String values of the map.
            StringField f = segments.addField(e.getKey()).asString();
            f.setValue(e.getValue());
            // Entries copy the parent flag and ignore which keys currentConfig actually had. With
            // isAnalyticsEnabled() true and flags {a=1, b=2}, both children a and b are marked
            // changed; with it false, neither is.
            f.setChanged(segments.isChanged());
        }

        // The key config_v is filled from getServerUrl(), with its flag taken from
        // isPushEnabled(), following the same switch-based rule as segment.
        StringField server_url = root.getField("config_v").asString();
        server_url.setValue(newConfig.getServerUrl());
        server_url.setChanged(currentConfig.isPushEnabled());

        // The key cond_s holds getApiKey() from newConfig; its flag comes from
        // isOfflineModeEnabled() on currentConfig.
        StringField api_key = root.getField("cond_s").asString();
        api_key.setValue(newConfig.getApiKey());
        api_key.setChanged(currentConfig.isOfflineModeEnabled());
        //endregion

        //region config segment
        StrictObjectField configField = root.getField("config").asStrictObject();

        // From here on, new and current nested objects are fetched in pairs. The new one supplies
        // values; the current one is used only for has* calls. Neither getConfig() result is
        // checked, so both configurations must carry a non-null Config, or the first dereference
        // throws NullPointerException.
        DTOConfiguration.Config newConfigConfig = newConfig.getConfig();
        DTOConfiguration.Config currentConfigConfig = currentConfig.getConfig();
        // The config node's own flag comes from a root-level boolean, isTestBuild(), rather than
        // from a presence check like the groups inside it.
        configField.setChanged(currentConfig.isTestBuild());

        // webview_event
        StrictObjectField webviewEventField = configField.getField("webview_event").asStrictObject();
        // Each nested group below follows this shape: look up the object node, fetch the new and
        // current sub-objects, flag the node from the current parent's has* call, then fill each
        // leaf. The new sub-object feeds setValue, and the current one feeds setChanged.
        DTOConfiguration.Config.WebviewEvent newWebviewEvent = newConfigConfig.getWebviewEvent();
        DTOConfiguration.Config.WebviewEvent currentWebviewEvent = currentConfigConfig.getWebviewEvent();
        // The node flag and its leaves' flags are set independently. Nothing here forces a leaf
        // flag to agree with the flag of the object that holds it, or the other way round.
        webviewEventField.setChanged(currentConfigConfig.hasWebviewEvent());

        BooleanField loggingEnabled = webviewEventField.getField("logging_enabled").asBoolean();
        // logging_enabled takes the new webview event's getEnabled(). If that is true and
        // currentWebviewEvent.hasEnabled() is false, the leaf ends up holding true with changed
        // false.
        loggingEnabled.setValue(newWebviewEvent.getEnabled());
        loggingEnabled.setChanged(currentWebviewEvent.hasEnabled());

        StringField analyticsRegex = webviewEventField.getField("analytics_regex").asString();
        // analytics_regex receives getName() as is; this method does no validation or parsing of
        // the string.
        analyticsRegex.setValue(newWebviewEvent.getName());
        analyticsRegex.setChanged(currentWebviewEvent.hasName());

        // message_from_shortcut_config
        StrictObjectField messageFromShortcutConfig = configField.getField("message_from_shortcut_config").asStrictObject();
        // message_from_shortcut_config has two levels: a subject leaf and a nested snackbar_config
        // object holding three leaves.
        DTOConfiguration.Config.MessageFromShortcutConfig newMessageFromShortcutConfig = newConfigConfig.getMessageFromShortcutConfig();
        DTOConfiguration.Config.MessageFromShortcutConfig currentMessageFromShortcutConfig = currentConfigConfig.getMessageFromShortcutConfig();
        // Flags this node from whether the current Config has the shortcut sub-object at all,
        // independent of the subject and snackbar flags below.
        messageFromShortcutConfig.setChanged(currentConfigConfig.hasMessageFromShortcutConfig());

        StringField subject = messageFromShortcutConfig.getField("subject").asString();
        subject.setValue(newMessageFromShortcutConfig.getLabel());
        subject.setChanged(currentMessageFromShortcutConfig.hasLabel());

        StrictObjectField snackbarConfig = messageFromShortcutConfig.getField("snackbar_config").asStrictObject();
        // The snackbar sub-objects are reached through getSnackbar() on the new and current
        // shortcut configs. These must be non-null, since the snackbar getters are called on them
        // without checks.
        DTOConfiguration.Config.MessageFromShortcutConfig.SnackbarConfig newSnackbarConfig = newMessageFromShortcutConfig.getSnackbar();
        DTOConfiguration.Config.MessageFromShortcutConfig.SnackbarConfig currentSnackbarConfig = currentMessageFromShortcutConfig.getSnackbar();
        // The snackbar node's flag comes from its parent's hasSnackbar(), one level up, in the
        // same way each object node is flagged by the level that contains it.
        snackbarConfig.setChanged(currentMessageFromShortcutConfig.hasSnackbar());

        BooleanField needShowAskingSnackbar = snackbarConfig.getField("need_ask_before_insert_text_from_clipboard").asBoolean();
        // need_ask_before_insert_text_from_clipboard carries getEnabled(), while
        // need_show_snackbar below carries getDismissable(). Swapping the two blocks would swap
        // which boolean each key holds.
        needShowAskingSnackbar.setValue(newSnackbarConfig.getEnabled());
        needShowAskingSnackbar.setChanged(currentSnackbarConfig.hasEnabled());

        BooleanField needShowSnackbar = snackbarConfig.getField("need_show_snackbar").asBoolean();
        needShowSnackbar.setValue(newSnackbarConfig.getDismissable());
        needShowSnackbar.setChanged(currentSnackbarConfig.hasDismissable());

        StringField textForSnackbar = snackbarConfig.getField("text_for_snackbar").asString();
        textForSnackbar.setValue(newSnackbarConfig.getText());
        // text_for_snackbar is flagged by hasText() on the current snackbar, so an empty string in
        // the new config is still written and can be flagged if the current one has a text field.
        textForSnackbar.setChanged(currentSnackbarConfig.hasText());

        // prebid
        StrictObjectField prebidField = configField.getField("prebid").asStrictObject();
        // The prebid group fills three leaves: the enabled boolean, plus two string identifiers
        // taken from getAdUnit() and getPlacement().
        DTOConfiguration.Config.Prebid newPrebid = newConfigConfig.getPrebid();
        DTOConfiguration.Config.Prebid currentPrebid = currentConfigConfig.getPrebid();
        prebidField.setChanged(currentConfigConfig.hasPrebid());

        BooleanField prebidEnabledField = prebidField.getField("enabled").asBoolean();
        // Worked case: new prebid enabled true with current hasEnabled() true gives value true,
        // changed true. New enabled false with current hasEnabled() true gives value false,
        // changed true, because the flag ignores whether the value moved.
        prebidEnabledField.setValue(newPrebid.getEnabled());
        prebidEnabledField.setChanged(currentPrebid.hasEnabled());

        StringField bannerConfigIdField = prebidField.getField("banner_config_id").asString();
        // banner_config_id is the ad-unit string; interstitial_config_id below is the placement
        // string. Each is flagged by its own presence check on the current prebid.
        bannerConfigIdField.setValue(newPrebid.getAdUnit());
        bannerConfigIdField.setChanged(currentPrebid.hasAdUnit());

        StringField interstitialConfigIdField = prebidField.getField("interstitial_config_id").asString();
        interstitialConfigIdField.setValue(newPrebid.getPlacement());
        interstitialConfigIdField.setChanged(currentPrebid.hasPlacement());

        // Scalar keys placed directly under config, like this one, have no intermediate object
        // node. They read the getter from newConfigConfig and the has* from currentConfigConfig.
        BooleanField okHttpNetworkServiceEnabled = configField.getField("ok_http_network_service_enabled").asBoolean();
        okHttpNetworkServiceEnabled.setValue(newConfigConfig.getVersionGateEnabled());
        okHttpNetworkServiceEnabled.setChanged(currentConfigConfig.hasVersionGateEnabled());

        BooleanField leelooDesignPromo = configField.getField("leeloo_design_promo").asBoolean();
        // leeloo_design_promo is a boolean under config taken from getRemoteLogEnabled(). It is a
        // separate key from the leeloo_design object filled further down.
        leelooDesignPromo.setValue(newConfigConfig.getRemoteLogEnabled());
        leelooDesignPromo.setChanged(currentConfigConfig.hasRemoteLogEnabled());

        // This key is read as a LongField, one of the few long-typed leaves here. It receives the
        // millisecond session timeout from getSessionTimeoutMillis().
        LongField okHttpPingInterval = configField.getField("ok_http_ping_interval").asLong();
        okHttpPingInterval.setValue(newConfigConfig.getSessionTimeoutMillis());
        // If the current Config lacks the session timeout, the leaf still receives the new value,
        // for example 30000, but stays unflagged.
        okHttpPingInterval.setChanged(currentConfigConfig.hasSessionTimeoutMillis());

        // From here to move_push_processing_enabled, config-level booleans are mapped one getter
        // per key. Each value comes from newConfigConfig, and each flag from the matching has* on
        // currentConfigConfig.
        BooleanField requestDurationAnalyticsEnabled = configField.getField("request_duration_analytics_enabled").asBoolean();
        requestDurationAnalyticsEnabled.setValue(newConfigConfig.getKeepAliveEnabled());
        requestDurationAnalyticsEnabled.setChanged(currentConfigConfig.hasKeepAliveEnabled());

        BooleanField crashlyticsEnabled = configField.getField("crashlytics_enabled").asBoolean();
        crashlyticsEnabled.setValue(newConfigConfig.getSyncOnWifiOnly());
        crashlyticsEnabled.setChanged(currentConfigConfig.hasSyncOnWifiOnly());

        BooleanField batchPrefetchEnabled = configField.getField("batch_prefetch_enabled").asBoolean();
        batchPrefetchEnabled.setValue(newConfigConfig.getDebugMenuEnabled());
        batchPrefetchEnabled.setChanged(currentConfigConfig.hasDebugMenuEnabled());

        BooleanField enableSystemUseragentUpdate = configField.getField("enable_system_useragent_update").asBoolean();
        enableSystemUseragentUpdate.setValue(newConfigConfig.getBetaOptInEnabled());
        enableSystemUseragentUpdate.setChanged(currentConfigConfig.hasBetaOptInEnabled());

        BooleanField movePushProcessingEnabled = configField.getField("move_push_processing_enabled").asBoolean();
        movePushProcessingEnabled.setValue(newConfigConfig.getTelemetryEnabled());
        movePushProcessingEnabled.setChanged(currentConfigConfig.hasTelemetryEnabled());

        // clicker
        StrictObjectField clicker = configField.getField("clicker").asStrictObject();
        // clicker holds one boolean and two strings: link_url is filled from getTarget() and
        // api_url from getLabel().
        DTOConfiguration.Config.ClickerConfig newClicker = newConfigConfig.getClickerConfig();
        DTOConfiguration.Config.ClickerConfig currentClicker = currentConfigConfig.getClickerConfig();
        clicker.setChanged(currentConfigConfig.hasClickerConfig());

        BooleanField clickerEnabled = clicker.getField("enabled").asBoolean();
        clickerEnabled.setValue(newClicker.getEnabled());
        // The flag depends only on the current clicker having the field. A current clicker that
        // lacks enabled leaves this leaf unflagged even when the new one switches it on.
        clickerEnabled.setChanged(currentClicker.hasEnabled());

        StringField clickerLinkUrl = clicker.getField("link_url").asString();
        clickerLinkUrl.setValue(newClicker.getTarget());
        clickerLinkUrl.setChanged(currentClicker.hasTarget());

        StringField clickerApiUrl = clicker.getField("api_url").asString();
        clickerApiUrl.setValue(newClicker.getLabel());
        clickerApiUrl.setChanged(currentClicker.hasLabel());

        // dark_theme
        StrictObjectField darkTheme = configField.getField("dark_theme").asStrictObject();
        // dark_theme maps two booleans, from getEnabled() and getAuto(), and one string,
        // default_state, from getMode().
        DTOConfiguration.Config.DarkTheme newDarkTheme = newConfigConfig.getDarkTheme();
        DTOConfiguration.Config.DarkTheme currentDarkTheme = currentConfigConfig.getDarkTheme();
        darkTheme.setChanged(currentConfigConfig.hasDarkTheme());

        BooleanField darkThemeEnabled = darkTheme.getField("dark_theme_enabled").asBoolean();
        darkThemeEnabled.setValue(newDarkTheme.getEnabled());
        // Worked case: new enabled true, current hasEnabled() false gives dark_theme_enabled true
        // with changed false, while the dark_theme node itself may still be flagged by
        // hasDarkTheme().
        darkThemeEnabled.setChanged(currentDarkTheme.hasEnabled());

        BooleanField darkThemeAutoEnabled = darkTheme.getField("auto_enabled").asBoolean();
        darkThemeAutoEnabled.setValue(newDarkTheme.getAuto());
        darkThemeAutoEnabled.setChanged(currentDarkTheme.hasAuto());

        StringField darkThemeDefaultState = darkTheme.getField("default_state").asString();
        darkThemeDefaultState.setValue(newDarkTheme.getMode());
        darkThemeDefaultState.setChanged(currentDarkTheme.hasMode());

        // restore_auth_flow
        StrictObjectField restoreAuthFlow = configField.getField("restore_auth_flow").asStrictObject();
        // restore_auth_flow mixes booleans and integers. minimum_delay takes getMaxAttempts(),
        // max_show_limit takes getCooldown(), and force_service_chooser takes getAutoRestore().
        DTOConfiguration.Config.RestoreAuthFlowConfig newRestoreAuthFlow = newConfigConfig.getRestoreAuthFlowConfig();
        DTOConfiguration.Config.RestoreAuthFlowConfig current_RestoreAuthFlow = currentConfigConfig.getRestoreAuthFlowConfig();
        restoreAuthFlow.setChanged(currentConfigConfig.hasRestoreAuthFlowConfig());

        BooleanField restoreAuthEnabled = restoreAuthFlow.getField("enabled").asBoolean();
        restoreAuthEnabled.setValue(newRestoreAuthFlow.getEnabled());
        restoreAuthEnabled.setChanged(current_RestoreAuthFlow.hasEnabled());

        IntegerField restoreAuthMinimumDelay = restoreAuthFlow.getField("minimum_delay").asInteger();
        // A new max-attempts value of 3 is written to minimum_delay as 3 with no conversion. Its
        // flag depends only on current_RestoreAuthFlow.hasMaxAttempts().
        restoreAuthMinimumDelay.setValue(newRestoreAuthFlow.getMaxAttempts());
        restoreAuthMinimumDelay.setChanged(current_RestoreAuthFlow.hasMaxAttempts());

        BooleanField restoreAuthForceServiceChooser = restoreAuthFlow.getField("force_service_chooser").asBoolean();
        restoreAuthForceServiceChooser.setValue(newRestoreAuthFlow.getAutoRestore());
        restoreAuthForceServiceChooser.setChanged(current_RestoreAuthFlow.hasAutoRestore());

        IntegerField restoreAuthMaxShowLimit = restoreAuthFlow.getField("max_show_limit").asInteger();
        // max_show_limit is an integer leaf fed from getCooldown() of the new restore-auth object;
        // the value is passed through unchanged.
        restoreAuthMaxShowLimit.setValue(newRestoreAuthFlow.getCooldown());
        restoreAuthMaxShowLimit.setChanged(current_RestoreAuthFlow.hasCooldown());

        BooleanField betaChannelEnabled = configField.getField("beta_channel_enabled").asBoolean();
        // beta_channel_enabled is a config-level boolean; its source is getNotificationsEnabled()
        // and its flag hasNotificationsEnabled().
        betaChannelEnabled.setValue(newConfigConfig.getNotificationsEnabled());
        betaChannelEnabled.setChanged(currentConfigConfig.hasNotificationsEnabled());

        StringField gibddPlateSkin = configField.getField("gibdd_plate_skin").asString();
        // gibdd_plate_skin and gibdd_plate_check_fines_url below are config-level strings filled
        // from getCampaignId() and getCampaignSource() respectively.
        gibddPlateSkin.setValue(newConfigConfig.getCampaignId());
        gibddPlateSkin.setChanged(currentConfigConfig.hasCampaignId());

        StringField gibddPlateCheckFinesUrl = configField.getField("gibdd_plate_check_fines_url").asString();
        gibddPlateCheckFinesUrl.setValue(newConfigConfig.getCampaignSource());
        gibddPlateCheckFinesUrl.setChanged(currentConfigConfig.hasCampaignSource());

        // mails_list_payment_plates
        StrictObjectField mailsListPaymentPlates = configField.getField("mails_list_payment_plates").asStrictObject();
        // mails_list_payment_plates holds two booleans, one integer (map_zoom, from getLimit())
        // and one string (map_url, from getTitle()).
        DTOConfiguration.Config.MailsListPaymentPlates newMailsListPaymentPlates = newConfigConfig.getMailsListPaymentPlates();
        DTOConfiguration.Config.MailsListPaymentPlates currentMailsListPaymentPlates = currentConfigConfig.getMailsListPaymentPlates();
        mailsListPaymentPlates.setChanged(currentConfigConfig.hasMailsListPaymentPlates());

        BooleanField mailsListPaymentPlatesHaveImagePreview = mailsListPaymentPlates.getField("preview_image_enabled").asBoolean();
        mailsListPaymentPlatesHaveImagePreview.setValue(newMailsListPaymentPlates.getEnabled());
        mailsListPaymentPlatesHaveImagePreview.setChanged(currentMailsListPaymentPlates.hasEnabled());

        BooleanField mailsListPaymentPlatesHaveMaps = mailsListPaymentPlates.getField("map_enabled").asBoolean();
        mailsListPaymentPlatesHaveMaps.setValue(newMailsListPaymentPlates.getShowBadge());
        mailsListPaymentPlatesHaveMaps.setChanged(currentMailsListPaymentPlates.hasShowBadge());

        IntegerField mailsListPaymentPlatesMapZoom = mailsListPaymentPlates.getField("map_zoom").asInteger();
        // map_zoom receives the new getLimit() unchanged, so a limit of 12 becomes a map_zoom of
        // 12. It is flagged only when the current object has a limit.
        mailsListPaymentPlatesMapZoom.setValue(newMailsListPaymentPlates.getLimit());
        mailsListPaymentPlatesMapZoom.setChanged(currentMailsListPaymentPlates.hasLimit());

        StringField mailsListPaymentPlatesMapUrl = mailsListPaymentPlates.getField("map_url").asString();
        mailsListPaymentPlatesMapUrl.setValue(newMailsListPaymentPlates.getTitle());
        mailsListPaymentPlatesMapUrl.setChanged(currentMailsListPaymentPlates.hasTitle());

        StringField jsonname = configField.getField("jsonname").asString();
        // jsonname is a config-level string taken from getUserSegment().
        jsonname.setValue(newConfigConfig.getUserSegment());
        jsonname.setChanged(currentConfigConfig.hasUserSegment());

        // trusted_urls is a free object built like the root segments node. The node flag comes
        // from hasExperiments(), and then each experiments entry becomes a string child.
        FreeObjectField trustedUrlsObject = configField.getField("trusted_urls").asFreeObject();
        // This flag must be set before the loop below, since every child created there copies
        // trustedUrlsObject.isChanged() at the moment it is added.
        trustedUrlsObject.setChanged(currentConfigConfig.hasExperiments());
        // With hasExperiments() false and new experiments {x=on, y=off}, children x and y are
        // added with values on and off and both stay unflagged. An empty map adds nothing.
        for (Map.Entry<String, String> url : newConfigConfig.getExperiments().entrySet()) {
            StringField f = trustedUrlsObject.addField(url.getKey()).asString();
            f.setValue(url.getValue());
            f.setChanged(trustedUrlsObject.isChanged());
        }

        BooleanField trustedUrlsLoadingView = configField.getField("trusted_urls_loading_view_enabled").asBoolean();
        // trusted_urls_loading_view_enabled is a plain boolean under config, separate from the
        // trusted_urls free object above.
        trustedUrlsLoadingView.setValue(newConfigConfig.getSyncEnabled());
        trustedUrlsLoadingView.setChanged(currentConfigConfig.hasSyncEnabled());

        // internal_api_urls_handlers is filled from getHeaderOverrides() in the same way: node
        // flag first, then one string child per entry.
        FreeObjectField internalApiUrlsHandlers = configField.getField("internal_api_urls_handlers").asFreeObject();
        internalApiUrlsHandlers.setChanged(currentConfigConfig.hasHeaderOverrides());
        for (Map.Entry<String, String> url : newConfigConfig.getHeaderOverrides().entrySet()) {
            StringField f = internalApiUrlsHandlers.addField(url.getKey()).asString();
            f.setValue(url.getValue());
            // Each handler entry inherits the node's flag rather than a per-key check, so all
            // entries added in one call carry the same flag.
            f.setChanged(internalApiUrlsHandlers.isChanged());
        }

        // notification_smart_replies
        StrictObjectField notificationSmartReplies = configField.getField("notification_smart_replies").asStrictObject();
        // notification_smart_replies mixes types: two booleans, one string (action_on_select from
        // getTemplate()), two integers from getMaxReplies() and getTimeout(), and one long
        // (send_delay from getTtl()).
        DTOConfiguration.Config.NotificationSmartReplies newNotificationSmartReplies = newConfigConfig.getNotificationSmartReplies();
        DTOConfiguration.Config.NotificationSmartReplies current_NotificationSmartReplies = currentConfigConfig.getNotificationSmartReplies();
        notificationSmartReplies.setChanged(currentConfigConfig.hasNotificationSmartReplies());

        BooleanField notificationSmartRepliesEnabled = notificationSmartReplies.getField("enabled").asBoolean();
        notificationSmartRepliesEnabled.setValue(newNotificationSmartReplies.getEnabled());
        notificationSmartRepliesEnabled.setChanged(current_NotificationSmartReplies.hasEnabled());

        BooleanField notificationSmartRepliesMarkReadEnabled = notificationSmartReplies.getField("mark_read_enabled").asBoolean();
        notificationSmartRepliesMarkReadEnabled.setValue(newNotificationSmartReplies.getShowInline());
        notificationSmartRepliesMarkReadEnabled.setChanged(current_NotificationSmartReplies.hasShowInline());

        StringField notificationSmartRepliesActionOnSelect = notificationSmartReplies.getField("action_on_select").asString();
        notificationSmartRepliesActionOnSelect.setValue(newNotificationSmartReplies.getTemplate());
        notificationSmartRepliesActionOnSelect.setChanged(current_NotificationSmartReplies.hasTemplate());

        IntegerField notificationSmartRepliesRetriesAmount = notificationSmartReplies.getField("retries_amount_limit").asInteger();
        // retries_amount_limit takes getMaxReplies(); for example, a new value of 5 is stored as 5
        // and flagged only if the current object has maxReplies.
        notificationSmartRepliesRetriesAmount.setValue(newNotificationSmartReplies.getMaxReplies());
        notificationSmartRepliesRetriesAmount.setChanged(current_NotificationSmartReplies.hasMaxReplies());

        IntegerField notificationSmartRepliesRetryDelay = notificationSmartReplies.getField("retry_delay").asInteger();
        notificationSmartRepliesRetryDelay.setValue(newNotificationSmartReplies.getTimeout());
        notificationSmartRepliesRetryDelay.setChanged(current_NotificationSmartReplies.hasTimeout());

        // send_delay is accessed as a long field, while the two neighbouring numeric leaves are
        // integer fields; each accessor picks the setter used for that key.
        LongField notificationSmartRepliesSendDelay = notificationSmartReplies.getField("send_delay").asLong();
        notificationSmartRepliesSendDelay.setValue(newNotificationSmartReplies.getTtl());
        notificationSmartRepliesSendDelay.setChanged(current_NotificationSmartReplies.hasTtl());

        // tech_stats
        StrictObjectField techStats = configField.getField("tech_stats").asStrictObject();
        // tech_stats has two integer leaves: activity_bundle_considerable_size from
        // getSampleRate() and fragment_bundle_considerable_size from getBatchSize().
        DTOConfiguration.Config.TechStats newTechStats = newConfigConfig.getTechStats();
        DTOConfiguration.Config.TechStats currentTechStats = currentConfigConfig.getTechStats();
        techStats.setChanged(currentConfigConfig.hasTechStats());

        IntegerField activityBundleConsiderableSize = techStats.getField("activity_bundle_considerable_size").asInteger();
        activityBundleConsiderableSize.setValue(newTechStats.getSampleRate());
        activityBundleConsiderableSize.setChanged(currentTechStats.hasSampleRate());

        IntegerField fragmentBundleConsiderableSize = techStats.getField("fragment_bundle_considerable_size").asInteger();
        // This getBatchSize() belongs to the tech-stats object; the app-sync and config-level
        // batch sizes further down are separate getters on other objects.
        fragmentBundleConsiderableSize.setValue(newTechStats.getBatchSize());
        fragmentBundleConsiderableSize.setChanged(currentTechStats.hasBatchSize());

        // auth_flow
        StrictObjectField authFlow = configField.getField("auth_flow").asStrictObject();
        // auth_flow holds three nested objects (two_step_auth, smartlock, account_manager) and
        // several leaves of its own. Both getAuthFlow() results are dereferenced below without
        // checks.
        DTOConfiguration.Config.AuthFlow newAuthFlow = newConfigConfig.getAuthFlow();
        DTOConfiguration.Config.AuthFlow currentAuthFlow = currentConfigConfig.getAuthFlow();
        authFlow.setChanged(currentConfigConfig.hasAuthFlow());

        // two_step_auth
        StrictObjectField twoStepAuth = authFlow.getField("two_step_auth").asStrictObject();
        // The two-step objects are taken from the auth-flow objects, not from Config, so their
        // node flag comes from currentAuthFlow.hasTwoStepAuth().
        DTOConfiguration.Config.AuthFlow.TwoStepAuth new2stepAuth = newAuthFlow.getTwoStepAuth();
        DTOConfiguration.Config.AuthFlow.TwoStepAuth current2stepAuth = currentAuthFlow.getTwoStepAuth();
        twoStepAuth.setChanged(currentAuthFlow.hasTwoStepAuth());

        BooleanField skipDomainChooser = twoStepAuth.getField("skip_domain_chooser").asBoolean();
        // skip_domain_chooser receives the two-step getEnabled(), while the key named enabled
        // below receives getRequired(). Keep each getter with its key when reordering.
        skipDomainChooser.setValue(new2stepAuth.getEnabled());
        skipDomainChooser.setChanged(current2stepAuth.hasEnabled());

        BooleanField twoStepAuthEnabled = twoStepAuth.getField("enabled").asBoolean();
        twoStepAuthEnabled.setValue(new2stepAuth.getRequired());
        twoStepAuthEnabled.setChanged(current2stepAuth.hasRequired());

        StringField enterBtnPosition = twoStepAuth.getField("enter_btn_position").asString();
        // enter_btn_position is a string leaf filled from getMethod(); immediate_code_auth_url
        // further down is filled from getPrompt().
        enterBtnPosition.setValue(new2stepAuth.getMethod());
        enterBtnPosition.setChanged(current2stepAuth.hasMethod());

        BooleanField immediateCodeAuthEnabled = twoStepAuth.getField("immediate_code_auth_enabled").asBoolean();
        immediateCodeAuthEnabled.setValue(new2stepAuth.getBackupCodes());
        immediateCodeAuthEnabled.setChanged(current2stepAuth.hasBackupCodes());

        BooleanField codeAuthEnabled = twoStepAuth.getField("code_auth_enabled").asBoolean();
        // code_auth_enabled exists both here under two_step_auth and later directly under
        // auth_flow. They are separate nodes, fed by getRemember() and getSkipAllowed()
        // respectively.
        codeAuthEnabled.setValue(new2stepAuth.getRemember());
        codeAuthEnabled.setChanged(current2stepAuth.hasRemember());

        StringField immediateCodeAuthUrl = twoStepAuth.getField("immediate_code_auth_url").asString();
        immediateCodeAuthUrl.setValue(new2stepAuth.getPrompt());
        immediateCodeAuthUrl.setChanged(current2stepAuth.hasPrompt());

        BooleanField useProviderInfo = twoStepAuth.getField("use_provider_info").asBoolean();
        useProviderInfo.setValue(new2stepAuth.getResend());
        useProviderInfo.setChanged(current2stepAuth.hasResend());

        // Back at the auth_flow level: from here the leaves read newAuthFlow and currentAuthFlow,
        // not the two-step objects.
        BooleanField authFlowEmailServicesLocaleIndependentEnabled = authFlow.getField("email_services_locale_independent_enabled").asBoolean();
        authFlowEmailServicesLocaleIndependentEnabled.setValue(newAuthFlow.getEnabled());
        authFlowEmailServicesLocaleIndependentEnabled.setChanged(currentAuthFlow.hasEnabled());

        BooleanField authFlowCodeAuthEnabled = authFlow.getField("code_auth_enabled").asBoolean();
        authFlowCodeAuthEnabled.setValue(newAuthFlow.getSkipAllowed());
        authFlowCodeAuthEnabled.setChanged(currentAuthFlow.hasSkipAllowed());

        StringField authFlowCodeAuthUrl = authFlow.getField("code_auth_url").asString();
        // code_auth_url takes getLoginUrl() from the new auth flow and is flagged by hasLoginUrl()
        // on the current one.
        authFlowCodeAuthUrl.setValue(newAuthFlow.getLoginUrl());
        authFlowCodeAuthUrl.setChanged(currentAuthFlow.hasLoginUrl());

        BooleanField oAuthEnabledField = authFlow.getField("oauth_enabled").asBoolean();
        // oauth_enabled takes getRememberDevice(), and refresh_token_update_allowed below takes
        // getAutoLogin().
        oAuthEnabledField.setValue(newAuthFlow.getRememberDevice());
        oAuthEnabledField.setChanged(currentAuthFlow.hasRememberDevice());

        BooleanField refreshTokenUpdateAllowedField = authFlow.getField("refresh_token_update_allowed").asBoolean();
        refreshTokenUpdateAllowedField.setValue(newAuthFlow.getAutoLogin());
        refreshTokenUpdateAllowedField.setChanged(currentAuthFlow.hasAutoLogin());

        StringField newLoginsSuppressOAuthField = authFlow.getField("new_logins_suppress_oauth").asString();
        // new_logins_suppress_oauth and existing_logins_suppress_oauth are string leaves, filled
        // from getProvider() and getLogoutUrl() respectively.
        newLoginsSuppressOAuthField.setValue(newAuthFlow.getProvider());
        newLoginsSuppressOAuthField.setChanged(currentAuthFlow.hasProvider());

        StringField existingLoginsSuppressOAuthField = authFlow.getField("existing_logins_suppress_oauth").asString();
        existingLoginsSuppressOAuthField.setValue(newAuthFlow.getLogoutUrl());
        existingLoginsSuppressOAuthField.setChanged(currentAuthFlow.hasLogoutUrl());

        // smartlock
        StrictObjectField smartLockField = authFlow.getField("smartlock").asStrictObject();
        // smartlock and account_manager below each hold a single boolean named enable, filled from
        // their own getEnabled().
        DTOConfiguration.Config.AuthFlow.Smartlock newSmartlockField = newAuthFlow.getSmartlock();
        DTOConfiguration.Config.AuthFlow.Smartlock currentSmartlockField = currentAuthFlow.getSmartlock();
        // The smartlock node flag comes from currentAuthFlow.hasSmartlock(); its one leaf is
        // flagged separately by the current smartlock's hasEnabled().
        smartLockField.setChanged(currentAuthFlow.hasSmartlock());

        BooleanField smartLockEnableField = smartLockField.getField("enable").asBoolean();
        smartLockEnableField.setValue(newSmartlockField.getEnabled());
        smartLockEnableField.setChanged(currentSmartlockField.hasEnabled());

        // account_manager
        StrictObjectField accountManagerField = authFlow.getField("account_manager").asStrictObject();
        DTOConfiguration.Config.AuthFlow.AccountManager newAccountManagerField = newAuthFlow.getAccountManager();
        DTOConfiguration.Config.AuthFlow.AccountManager currentAccountManagerField = currentAuthFlow.getAccountManager();
        // The account_manager node is flagged from the auth-flow level, the same as smartlock, and
        // holds one boolean leaf.
        accountManagerField.setChanged(currentAuthFlow.hasAccountManager());

        BooleanField accountManagerEnableField = accountManagerField.getField("enable").asBoolean();
        accountManagerEnableField.setValue(newAccountManagerField.getEnabled());
        accountManagerEnableField.setChanged(currentAccountManagerField.hasEnabled());

        // promo
        StrictObjectField promoField = configField.getField("promo").asStrictObject();
        newConfigConfig.getPromo();
        currentConfigConfig.getPromo();
        promoField.setChanged(currentConfigConfig.hasPromo());

        // resources
        StrictObjectField resourcesField = configField.getField("resources").asStrictObject();
        // resources holds one boolean, overridden, taken from the new resources object's
        // getEnabled().
        DTOConfiguration.Config.Resources newResourcesField = newConfigConfig.getResources();
        DTOConfiguration.Config.Resources currentResourcesField = currentConfigConfig.getResources();
        resourcesField.setChanged(currentConfigConfig.hasResources());

        BooleanField resourcesOverriddenField = resourcesField.getField("overridden").asBoolean();
        resourcesOverriddenField.setValue(newResourcesField.getEnabled());
        resourcesOverriddenField.setChanged(currentResourcesField.hasEnabled());

        // From here to safety_verification_enabled, config-level scalars are mapped one getter per
        // key. Each value is read from newConfigConfig and each flag from the matching has* on
        // currentConfigConfig.
        BooleanField useCommonMailListField = configField.getField("use_common_mail_list").asBoolean();
        useCommonMailListField.setValue(newConfigConfig.getAttachmentPreviewEnabled());
        useCommonMailListField.setChanged(currentConfigConfig.hasAttachmentPreviewEnabled());

        BooleanField useReferenceTableField = configField.getField("use_reference_table").asBoolean();
        useReferenceTableField.setValue(newConfigConfig.getComposeAutosaveEnabled());
        useReferenceTableField.setChanged(currentConfigConfig.hasComposeAutosaveEnabled());

        BooleanField isUsingJsCalculatedHeightField = configField.getField("is_using_js_calculated_height").asBoolean();
        isUsingJsCalculatedHeightField.setValue(newConfigConfig.getReadReceiptsEnabled());
        isUsingJsCalculatedHeightField.setChanged(currentConfigConfig.hasReadReceiptsEnabled());

        // The next six string keys take, in order, getSplashTitle(), getSplashSubtitle(),
        // getHelpUrl(), getTermsUrl(), getPrivacyUrl() and getSupportUrl().
        StringField restoreAccessUrlField = configField.getField("restore_access_url").asString();
        restoreAccessUrlField.setValue(newConfigConfig.getSplashTitle());
        restoreAccessUrlField.setChanged(currentConfigConfig.hasSplashTitle());

        StringField cleanMasterUrlField = configField.getField("cleanmaster_url").asString();
        cleanMasterUrlField.setValue(newConfigConfig.getSplashSubtitle());
        cleanMasterUrlField.setChanged(currentConfigConfig.hasSplashSubtitle());

        StringField calendarUrlField = configField.getField("calendar_url").asString();
        calendarUrlField.setValue(newConfigConfig.getHelpUrl());
        calendarUrlField.setChanged(currentConfigConfig.hasHelpUrl());

        StringField onlineBonusUrlField = configField.getField("online_bonus_url").asString();
        onlineBonusUrlField.setValue(newConfigConfig.getTermsUrl());
        onlineBonusUrlField.setChanged(currentConfigConfig.hasTermsUrl());

        StringField paymentCenterUrlField = configField.getField("payment_center_url").asString();
        paymentCenterUrlField.setValue(newConfigConfig.getPrivacyUrl());
        paymentCenterUrlField.setChanged(currentConfigConfig.hasPrivacyUrl());

        StringField eulaUrlField = configField.getField("eula_url").asString();
        eulaUrlField.setValue(newConfigConfig.getSupportUrl());
        eulaUrlField.setChanged(currentConfigConfig.hasSupportUrl());

        BooleanField useNewEulaStringsField = configField.getField("use_new_eula_strings").asBoolean();
        // use_new_eula_strings is a boolean fed from getOfflineBannerEnabled().
        useNewEulaStringsField.setValue(newConfigConfig.getOfflineBannerEnabled());
        useNewEulaStringsField.setChanged(currentConfigConfig.hasOfflineBannerEnabled());

        BooleanField allowRegistrationWithoutPhoneField = configField.getField("allow_registrations_without_phone").asBoolean();
        allowRegistrationWithoutPhoneField.setValue(newConfigConfig.getSearchHistoryEnabled());
        allowRegistrationWithoutPhoneField.setChanged(currentConfigConfig.hasSearchHistoryEnabled());

        BooleanField lightModeField = configField.getField("light_mode").asBoolean();
        lightModeField.setValue(newConfigConfig.getWidgetEnabled());
        lightModeField.setChanged(currentConfigConfig.hasWidgetEnabled());

        BooleanField disableServiceWorkerField = configField.getField("disable_service_worker").asBoolean();
        disableServiceWorkerField.setValue(newConfigConfig.getNightModeEnabled());
        disableServiceWorkerField.setChanged(currentConfigConfig.hasNightModeEnabled());

        BooleanField unsubscribeField = configField.getField("unsubscribe_enabled").asBoolean();
        unsubscribeField.setValue(newConfigConfig.getCalendarSyncEnabled());
        unsubscribeField.setChanged(currentConfigConfig.hasCalendarSyncEnabled());

        StringField securitySettingsUrl = configField.getField("security_settings_url").asString();
        // security_settings_url and security_settings_domains are strings filled from
        // getAccountProvider() and getAvatarUrlTemplate().
        securitySettingsUrl.setValue(newConfigConfig.getAccountProvider());
        securitySettingsUrl.setChanged(currentConfigConfig.hasAccountProvider());

        StringField securitySettingsDomains = configField.getField("security_settings_domains").asString();
        securitySettingsDomains.setValue(newConfigConfig.getAvatarUrlTemplate());
        securitySettingsDomains.setChanged(currentConfigConfig.hasAvatarUrlTemplate());

        BooleanField showRemoveDialogInMailView = configField.getField("show_remove_dialog_in_mail_view").asBoolean();
        showRemoveDialogInMailView.setValue(newConfigConfig.getCrashReportingEnabled());
        showRemoveDialogInMailView.setChanged(currentConfigConfig.hasCrashReportingEnabled());

        BooleanField sanitizeHtmlEnabled = configField.getField("sanitize_html_enabled").asBoolean();
        sanitizeHtmlEnabled.setValue(newConfigConfig.getPersonalizationEnabled());
        sanitizeHtmlEnabled.setChanged(currentConfigConfig.hasPersonalizationEnabled());

        BooleanField checkFacebookInstalled = configField.getField("check_facebook_installed").asBoolean();
        checkFacebookInstalled.setValue(newConfigConfig.getLocationEnabled());
        checkFacebookInstalled.setChanged(currentConfigConfig.hasLocationEnabled());

        BooleanField dataAttributesExtractionEnabled = configField.getField("data_attributes_extraction_enabled").asBoolean();
        dataAttributesExtractionEnabled.setValue(newConfigConfig.getSpamFilterEnabled());
        dataAttributesExtractionEnabled.setChanged(currentConfigConfig.hasSpamFilterEnabled());

        BooleanField addContactFooterEnabled = configField.getField("add_contact_footer_enabled").asBoolean();
        addContactFooterEnabled.setValue(newConfigConfig.getInlineImagesEnabled());
        addContactFooterEnabled.setChanged(currentConfigConfig.hasInlineImagesEnabled());

        BooleanField readPushButtonShow = configField.getField("read_push_button_show").asBoolean();
        readPushButtonShow.setValue(newConfigConfig.getPrefetchEnabled());
        readPushButtonShow.setChanged(currentConfigConfig.hasPrefetchEnabled());

        BooleanField pushActionIconAllowed = configField.getField("push_action_icon_allowed").asBoolean();
        pushActionIconAllowed.setValue(newConfigConfig.getCacheEnabled());
        pushActionIconAllowed.setChanged(currentConfigConfig.hasCacheEnabled());

        BooleanField libVerifyEnabled = configField.getField("libverify_enabled").asBoolean();
        libVerifyEnabled.setValue(newConfigConfig.getDeviceTagEnabled());
        libVerifyEnabled.setChanged(currentConfigConfig.hasDeviceTagEnabled());

        BooleanField recaptchaEnabled = configField.getField("recaptcha_enabled").asBoolean();
        recaptchaEnabled.setValue(newConfigConfig.getAnimationsEnabled());
        recaptchaEnabled.setChanged(currentConfigConfig.hasAnimationsEnabled());

        BooleanField msgBodyAdBlockEnabled = configField.getField("msg_body_ad_block_enabled").asBoolean();
        msgBodyAdBlockEnabled.setValue(newConfigConfig.getAutoSendEnabled());
        msgBodyAdBlockEnabled.setChanged(currentConfigConfig.hasAutoSendEnabled());

        // connection_sampling_period_seconds is an integer leaf fed from getRetryCount(). A new
        // count of 3 is stored as 3, with no conversion to seconds in this method.
        IntegerField connectionSamplingPeriodSeconds = configField.getField("connection_sampling_period_seconds").asInteger();
        connectionSamplingPeriodSeconds.setValue(newConfigConfig.getRetryCount());
        connectionSamplingPeriodSeconds.setChanged(currentConfigConfig.hasRetryCount());

        BooleanField logsInCrashReportEnabled = configField.getField("logs_in_crash_report_enabled").asBoolean();
        logsInCrashReportEnabled.setValue(newConfigConfig.getCompactModeEnabled());
        logsInCrashReportEnabled.setChanged(currentConfigConfig.hasCompactModeEnabled());

        BooleanField userDataRefreshEnabledField = configField.getField("user_data_refresh_enabled").asBoolean();
        userDataRefreshEnabledField.setValue(newConfigConfig.getSwipeActionsEnabled());
        userDataRefreshEnabledField.setChanged(currentConfigConfig.hasSwipeActionsEnabled());

        BooleanField submitFormEnabledField = configField.getField("submit_form_enabled").asBoolean();
        submitFormEnabledField.setValue(newConfigConfig.getTabletLayoutEnabled());
        submitFormEnabledField.setChanged(currentConfigConfig.hasTabletLayoutEnabled());

        BooleanField safetyVerificationEnabledField = configField.getField("safety_verification_enabled").asBoolean();
        safetyVerificationEnabledField.setValue(newConfigConfig.getLandscapeEnabled());
        safetyVerificationEnabledField.setChanged(currentConfigConfig.hasLandscapeEnabled());

        // change_category
        StrictObjectField changeCategoryField = configField.getField("change_category").asStrictObject();
        // change_category has a single boolean leaf, allow_filter_creation, taken from
        // getAllowCustom().
        DTOConfiguration.Config.ChangeCategoryConfig newChangeCategoryField = newConfigConfig.getChangeCategoryConfig();
        DTOConfiguration.Config.ChangeCategoryConfig currentChangeCategoryField = currentConfigConfig.getChangeCategoryConfig();
        changeCategoryField.setChanged(currentConfigConfig.hasChangeCategoryConfig());

        BooleanField allowFilterCreationField = changeCategoryField.getField("allow_filter_creation").asBoolean();
        allowFilterCreationField.setValue(newChangeCategoryField.getAllowCustom());
        allowFilterCreationField.setChanged(currentChangeCategoryField.hasAllowCustom());

        // schedule
        StrictObjectField scheduleField = configField.getField("schedule").asStrictObject();
        // schedule has one boolean (schedule_send), one string (default_tab, from
        // getDefaultTime()) and one integer (delay, from getMaxDelay()).
        DTOConfiguration.Config.ScheduleSendConfig newScheduleField = newConfigConfig.getScheduleSendConfig();
        DTOConfiguration.Config.ScheduleSendConfig currentScheduleField = currentConfigConfig.getScheduleSendConfig();
        scheduleField.setChanged(currentConfigConfig.hasScheduleSendConfig());

        BooleanField scheduleSendEnabledField = scheduleField.getField("schedule_send").asBoolean();
        scheduleSendEnabledField.setValue(newScheduleField.getEnabled());
        scheduleSendEnabledField.setChanged(currentScheduleField.hasEnabled());

        StringField scheduleDefaultTabField = scheduleField.getField("default_tab").asString();
        scheduleDefaultTabField.setValue(newScheduleField.getDefaultTime());
        scheduleDefaultTabField.setChanged(currentScheduleField.hasDefaultTime());

        IntegerField scheduleDelayField = scheduleField.getField("delay").asInteger();
        // Worked case: new max delay 60 with the current schedule lacking maxDelay gives delay =
        // 60, changed = false.
        scheduleDelayField.setValue(newScheduleField.getMaxDelay());
        scheduleDelayField.setChanged(currentScheduleField.hasMaxDelay());

        // app_sync
        StrictObjectField appSyncField = configField.getField("app_sync").asStrictObject();
        // app_sync has six integer leaves, fed in order by getInterval(), getBatchSize(),
        // getRetries(), getTimeout(), getPageSize() and getMaxItems() of the new app-sync object.
        DTOConfiguration.Config.AppSyncConfig newAppSyncField = newConfigConfig.getAppSyncConfig();
        DTOConfiguration.Config.AppSyncConfig currentAppSyncField = currentConfigConfig.getAppSyncConfig();
        appSyncField.setChanged(currentConfigConfig.hasAppSyncConfig());

        IntegerField appSyncMetaThreadOptionField = appSyncField.getField("meta_thread_option").asInteger();
        appSyncMetaThreadOptionField.setValue(newAppSyncField.getInterval());
        appSyncMetaThreadOptionField.setChanged(currentAppSyncField.hasInterval());

        IntegerField appSyncMailCheckField = appSyncField.getField("mail_check").asInteger();
        // This getBatchSize() is the app-sync one, distinct from the tech-stats and config-level
        // getters of the same name.
        appSyncMailCheckField.setValue(newAppSyncField.getBatchSize());
        appSyncMailCheckField.setChanged(currentAppSyncField.hasBatchSize());

        IntegerField appSyncHelpersField = appSyncField.getField("helpers").asInteger();
        appSyncHelpersField.setValue(newAppSyncField.getRetries());
        appSyncHelpersField.setChanged(currentAppSyncField.hasRetries());

        IntegerField appSyncSecurityField = appSyncField.getField("security").asInteger();
        appSyncSecurityField.setValue(newAppSyncField.getTimeout());
        appSyncSecurityField.setChanged(currentAppSyncField.hasTimeout());

        IntegerField appSyncFiltersField = appSyncField.getField("filters").asInteger();
        appSyncFiltersField.setValue(newAppSyncField.getPageSize());
        appSyncFiltersField.setChanged(currentAppSyncField.hasPageSize());

        IntegerField appSyncAliasesField = appSyncField.getField("aliases").asInteger();
        appSyncAliasesField.setValue(newAppSyncField.getMaxItems());
        appSyncAliasesField.setChanged(currentAppSyncField.hasMaxItems());

        // Config-level booleans resume here, each with its own has* flag on currentConfigConfig.
        BooleanField shrinkEnabledField = configField.getField("shrink_enabled").asBoolean();
        shrinkEnabledField.setValue(newConfigConfig.getSearchSuggestEnabled());
        shrinkEnabledField.setChanged(currentConfigConfig.hasSearchSuggestEnabled());

        BooleanField realSelectAllEnabledField = configField.getField("real_select_all_enabled").asBoolean();
        realSelectAllEnabledField.setValue(newConfigConfig.getTypingIndicatorEnabled());
        realSelectAllEnabledField.setChanged(currentConfigConfig.hasTypingIndicatorEnabled());

        BooleanField realSelectAllInTrashEnabledField = configField.getField("real_select_all_enabled_in_trash").asBoolean();
        realSelectAllInTrashEnabledField.setValue(newConfigConfig.getThreadingEnabled());
        realSelectAllInTrashEnabledField.setChanged(currentConfigConfig.hasThreadingEnabled());

        StringField minSupportedSbrowserVersionField = configField.getField("min_supported_sbrowser_version").asString();
        // min_supported_sbrowser_version is a string leaf filled from getThemeName(); the value is
        // copied as is.
        minSupportedSbrowserVersionField.setValue(newConfigConfig.getThemeName());
        minSupportedSbrowserVersionField.setChanged(currentConfigConfig.hasThemeName());

        BooleanField unifiedAttachDownloadEnabledField = configField.getField("unified_attach_download_enabled").asBoolean();
        unifiedAttachDownloadEnabledField.setValue(newConfigConfig.getVibrationEnabled());
        unifiedAttachDownloadEnabledField.setChanged(currentConfigConfig.hasVibrationEnabled());

        BooleanField personalDataProcessingField = configField.getField("personal_data_processing_denial_visible").asBoolean();
        personalDataProcessingField.setValue(newConfigConfig.getCameraEnabled());
        personalDataProcessingField.setChanged(currentConfigConfig.hasCameraEnabled());

        BooleanField cloudUploadEnabledField = configField.getField("cloud_upload_enabled").asBoolean();
        cloudUploadEnabledField.setValue(newConfigConfig.getMicrophoneEnabled());
        cloudUploadEnabledField.setChanged(currentConfigConfig.hasMicrophoneEnabled());

        StringField dkimWarningField = configField.getField("dkim_warning").asString();
        // dkim_warning and default_dkim_more_url are strings taken from getStartScreen() and
        // getDefaultTab().
        dkimWarningField.setValue(newConfigConfig.getStartScreen());
        dkimWarningField.setChanged(currentConfigConfig.hasStartScreen());

        StringField defaultDkimMoreUrlField = configField.getField("default_dkim_more_url").asString();
        defaultDkimMoreUrlField.setValue(newConfigConfig.getDefaultTab());
        defaultDkimMoreUrlField.setChanged(currentConfigConfig.hasDefaultTab());

        BooleanField smartReplyEnabledField = configField.getField("smart_reply_enabled").asBoolean();
        smartReplyEnabledField.setValue(newConfigConfig.getSmartReplyEnabled());
        smartReplyEnabledField.setChanged(currentConfigConfig.hasSmartReplyEnabled());

        BooleanField backendQuoteEnabledField = configField.getField("backend_quote_enabled").asBoolean();
        backendQuoteEnabledField.setValue(newConfigConfig.getBackgroundSyncEnabled());
        backendQuoteEnabledField.setChanged(currentConfigConfig.hasBackgroundSyncEnabled());

        IntegerField serverQuotationThresholdField = configField.getField("server_quotation_trashold").asInteger();
        // server_quotation_trashold is an integer from getMinVersion(), and drawer_scroll_angle
        // below is an integer from getMaxVersion(). The keys are used exactly as written.
        serverQuotationThresholdField.setValue(newConfigConfig.getMinVersion());
        serverQuotationThresholdField.setChanged(currentConfigConfig.hasMinVersion());

        IntegerField drawerScrollAngleField = configField.getField("drawer_scroll_angle").asInteger();
        drawerScrollAngleField.setValue(newConfigConfig.getMaxVersion());
        drawerScrollAngleField.setChanged(currentConfigConfig.hasMaxVersion());

        BooleanField firebasePerformanceEnabledField = configField.getField("firebase_performance_enabled").asBoolean();
        firebasePerformanceEnabledField.setValue(newConfigConfig.getLongPressEnabled());
        firebasePerformanceEnabledField.setChanged(currentConfigConfig.hasLongPressEnabled());

        BooleanField authTypePreferenceField = configField.getField("auth_type_preference_enabled").asBoolean();
        authTypePreferenceField.setValue(newConfigConfig.getHapticEnabled());
        authTypePreferenceField.setChanged(currentConfigConfig.hasHapticEnabled());

        BooleanField sanitizeCookieRedirectField = configField.getField("sanitize_cookie_redirect_enabled").asBoolean();
        sanitizeCookieRedirectField.setValue(newConfigConfig.getSoundEnabled());
        sanitizeCookieRedirectField.setChanged(currentConfigConfig.hasSoundEnabled());

        // license_agreement
        StrictObjectField licenseAgreementField = configField.getField("license_agreement").asStrictObject();
        // license_agreement holds four strings: agreement_date from getTitle(), privacy_policy_url
        // from getText(), terms_of_use_url from getUrl(), and changes_high_level_summary_url from
        // getVersion().
        DTOConfiguration.Config.LicenseAgreement newLicenseAgreementField = newConfigConfig.getLicenseAgreement();
        DTOConfiguration.Config.LicenseAgreement currentLicenseAgreementField = currentConfigConfig.getLicenseAgreement();
        // The node flag is tied to hasLicenseAgreement() on the current Config, and each of the
        // four strings is then flagged by its own presence check on the current agreement.
        licenseAgreementField.setChanged(currentConfigConfig.hasLicenseAgreement());

        StringField licenseAgreementAgreementDateField = licenseAgreementField.getField("agreement_date").asString();
        licenseAgreementAgreementDateField.setValue(newLicenseAgreementField.getTitle());
        licenseAgreementAgreementDateField.setChanged(currentLicenseAgreementField.hasTitle());

        StringField licenseAgreementPrivacyPolicyUrlField = licenseAgreementField.getField("privacy_policy_url").asString();
        licenseAgreementPrivacyPolicyUrlField.setValue(newLicenseAgreementField.getText());
        licenseAgreementPrivacyPolicyUrlField.setChanged(currentLicenseAgreementField.hasText());

        StringField licenseAgreementTermsOfUseUrl = licenseAgreementField.getField("terms_of_use_url").asString();
        licenseAgreementTermsOfUseUrl.setValue(newLicenseAgreementField.getUrl());
        licenseAgreementTermsOfUseUrl.setChanged(currentLicenseAgreementField.hasUrl());

        StringField licenseAgreementChangesHighLevelSummaryUrl = licenseAgreementField.getField("changes_high_level_summary_url").asString();
        licenseAgreementChangesHighLevelSummaryUrl.setValue(newLicenseAgreementField.getVersion());
        licenseAgreementChangesHighLevelSummaryUrl.setChanged(currentLicenseAgreementField.hasVersion());

        IntegerField outdatePeriodField = configField.getField("out_date_period").asInteger();
        // out_date_period and glide_cache_size_kb below are integers fed from getMaxAttachments()
        // and getMaxRecipients().
        outdatePeriodField.setValue(newConfigConfig.getMaxAttachments());
        outdatePeriodField.setChanged(currentConfigConfig.hasMaxAttachments());

        IntegerField glideCacheSizeField = configField.getField("glide_cache_size_kb").asInteger();
        glideCacheSizeField.setValue(newConfigConfig.getMaxRecipients());
        glideCacheSizeField.setChanged(currentConfigConfig.hasMaxRecipients());

        // sending_outdate_period_s is one of the long-typed leaves under config, fed from
        // getQuotaBytes().
        LongField sendingOutdatePeriodS = configField.getField("sending_outdate_period_s").asLong();
        sendingOutdatePeriodS.setValue(newConfigConfig.getQuotaBytes());
        sendingOutdatePeriodS.setChanged(currentConfigConfig.hasQuotaBytes());

        // The three default_*_bandwidth integers take, in order, getRefreshIntervalSeconds(),
        // getCacheTtlSeconds() and getRetentionDays().
        IntegerField defaultPoorBandwidthField = configField.getField("default_poor_bandwidth").asInteger();
        defaultPoorBandwidthField.setValue(newConfigConfig.getRefreshIntervalSeconds());
        defaultPoorBandwidthField.setChanged(currentConfigConfig.hasRefreshIntervalSeconds());

        IntegerField defaultModerateBandwidthField = configField.getField("default_moderate_bandwidth").asInteger();
        defaultModerateBandwidthField.setValue(newConfigConfig.getCacheTtlSeconds());
        defaultModerateBandwidthField.setChanged(currentConfigConfig.hasCacheTtlSeconds());

        IntegerField defaultGoodBandwidthField = configField.getField("default_good_bandwidth").asInteger();
        defaultGoodBandwidthField.setValue(newConfigConfig.getRetentionDays());
        defaultGoodBandwidthField.setChanged(currentConfigConfig.hasRetentionDays());

        IntegerField faLocalPushPollingPeriodTimeField = configField.getField("local_push_polling_period").asInteger();
        // This getBatchSize() is the Config-level getter, not the tech-stats or app-sync one.
        faLocalPushPollingPeriodTimeField.setValue(newConfigConfig.getBatchSize());
        faLocalPushPollingPeriodTimeField.setChanged(currentConfigConfig.hasBatchSize());

        StringField allowedAdsManagementField = configField.getField("allowed_ads_management").asString();
        // allowed_ads_management is a string leaf filled from getRegionCode().
        allowedAdsManagementField.setValue(newConfigConfig.getRegionCode());
        allowedAdsManagementField.setChanged(currentConfigConfig.hasRegionCode());

        // amp_settings
        StrictObjectField ampSettingsField = configField.getField("amp_settings").asStrictObject();
        // amp_settings holds seven leaves: booleans enabled and debug (from getCache()), the
        // integer timeout (from getTtl()), and four strings from getUrl(), getTemplate(),
        // getVersion() and getEndpoint().
        DTOConfiguration.Config.AmpConfig newAmpConfigField = newConfigConfig.getAmpConfig();
        DTOConfiguration.Config.AmpConfig currentAmpConfigField = currentConfigConfig.getAmpConfig();
        ampSettingsField.setChanged(currentConfigConfig.hasAmpConfig());

        BooleanField ampSettingsEnabledField = ampSettingsField.getField("enabled").asBoolean();
        ampSettingsEnabledField.setValue(newAmpConfigField.getEnabled());
        ampSettingsEnabledField.setChanged(currentAmpConfigField.hasEnabled());

        StringField ampSettingsIframeSrcField = ampSettingsField.getField("iframe_src").asString();
        ampSettingsIframeSrcField.setValue(newAmpConfigField.getUrl());
        ampSettingsIframeSrcField.setChanged(currentAmpConfigField.hasUrl());

        StringField ampSettingsCdnHostField = ampSettingsField.getField("cdn_host").asString();
        ampSettingsCdnHostField.setValue(newAmpConfigField.getTemplate());
        ampSettingsCdnHostField.setChanged(currentAmpConfigField.hasTemplate());

        StringField ampSettingsProxyHostField = ampSettingsField.getField("proxy_host").asString();
        ampSettingsProxyHostField.setValue(newAmpConfigField.getVersion());
        ampSettingsProxyHostField.setChanged(currentAmpConfigField.hasVersion());

        BooleanField ampSettingsDebugField = ampSettingsField.getField("debug").asBoolean();
        ampSettingsDebugField.setValue(newAmpConfigField.getCache());
        ampSettingsDebugField.setChanged(currentAmpConfigField.hasCache());

        IntegerField ampSettingsTimeoutField = ampSettingsField.getField("timeout").asInteger();
        // timeout receives getTtl() of the new amp object unchanged; a TTL of 30 becomes a timeout
        // of 30.
        ampSettingsTimeoutField.setValue(newAmpConfigField.getTtl());
        ampSettingsTimeoutField.setChanged(currentAmpConfigField.hasTtl());

        StringField ampSettingsViewerLogTagField = ampSettingsField.getField("viewer_log_tag").asString();
        ampSettingsViewerLogTagField.setValue(newAmpConfigField.getEndpoint());
        ampSettingsViewerLogTagField.setChanged(currentAmpConfigField.hasEndpoint());

        BooleanField webviewMixedSourcesEnabledField = configField.getField("webview_mixed_sources_enabled").asBoolean();
        // These four config-level booleans are fed by getAmpEnabled(), getAmpPreviewEnabled(),
        // getAmpAutoRefresh() and getAmpStrictMode() on Config, not by the amp_settings object
        // above.
        webviewMixedSourcesEnabledField.setValue(newConfigConfig.getAmpEnabled());
        webviewMixedSourcesEnabledField.setChanged(currentConfigConfig.hasAmpEnabled());

        BooleanField moneyTransferEnabledField = configField.getField("money_transfer_enabled").asBoolean();
        moneyTransferEnabledField.setValue(newConfigConfig.getAmpPreviewEnabled());
        moneyTransferEnabledField.setChanged(currentConfigConfig.hasAmpPreviewEnabled());

        BooleanField radarsEnabledField = configField.getField("radars_enabled").asBoolean();
        radarsEnabledField.setValue(newConfigConfig.getAmpAutoRefresh());
        radarsEnabledField.setChanged(currentConfigConfig.hasAmpAutoRefresh());

        BooleanField shopfullyEnabledField = configField.getField("shopfully_enabled").asBoolean();
        shopfullyEnabledField.setValue(newConfigConfig.getAmpStrictMode());
        shopfullyEnabledField.setChanged(currentConfigConfig.hasAmpStrictMode());

        // oauth_button
        StrictObjectField oauthButtonField = configField.getField("oauth_button").asStrictObject();
        // oauth_button has two booleans: show_email from getVisible() and
        // show_user_info_multiple_accounts from getEnabled().
        DTOConfiguration.Config.OAuthButtonConfig newOAuthButtonConfigField = newConfigConfig.getOAuthButtonConfig();
        DTOConfiguration.Config.OAuthButtonConfig currentOAuthButtonConfigField = currentConfigConfig.getOAuthButtonConfig();
        oauthButtonField.setChanged(currentConfigConfig.hasOAuthButtonConfig());

        BooleanField oauthButtonShowEmailField = oauthButtonField.getField("show_email").asBoolean();
        oauthButtonShowEmailField.setValue(newOAuthButtonConfigField.getVisible());
        oauthButtonShowEmailField.setChanged(currentOAuthButtonConfigField.hasVisible());

        BooleanField oauthActionShowUserInfoMultipleAccountsEmailField = oauthButtonField.getField("show_user_info_multiple_accounts").asBoolean();
        oauthActionShowUserInfoMultipleAccountsEmailField.setValue(newOAuthButtonConfigField.getEnabled());
        oauthActionShowUserInfoMultipleAccountsEmailField.setChanged(currentOAuthButtonConfigField.hasEnabled());

        // metathreads
        StrictObjectField metaThreadsField = configField.getField("metathreads").asStrictObject();
        // metathreads has leaves both before and after its nested status object. The later leaves
        // (show_new_counter, bold_domains_enabled, undo_enabled) are still written to
        // metaThreadsField, not to status.
        DTOConfiguration.Config.MetaThreadConfig newMetaThreadConfigField = newConfigConfig.getMetaThreadConfig();
        DTOConfiguration.Config.MetaThreadConfig currentMetaThreadConfigField = currentConfigConfig.getMetaThreadConfig();
        metaThreadsField.setChanged(currentConfigConfig.hasMetaThreadConfig());

        BooleanField metaThreadsShowSubjectField = metaThreadsField.getField("show_subject").asBoolean();
        metaThreadsShowSubjectField.setValue(newMetaThreadConfigField.getEnabled());
        metaThreadsShowSubjectField.setChanged(currentMetaThreadConfigField.hasEnabled());

        // metathreads status
        StrictObjectField metaThreadsStatus = metaThreadsField.getField("status").asStrictObject();
        // The status sub-objects come from the metathread objects, so the node flag is read from
        // currentMetaThreadConfigField.hasStatus().
        DTOConfiguration.Config.MetaThreadConfig.Status newMetaThreadStatus = newMetaThreadConfigField.getStatus();
        DTOConfiguration.Config.MetaThreadConfig.Status currentMetaThreadStatus = currentMetaThreadConfigField.getStatus();
        metaThreadsStatus.setChanged(currentMetaThreadConfigField.hasStatus());

        StringField metaThreadsStatusForceEnabled = metaThreadsStatus.getField("force_enabled").asString();
        // The four status keys are strings fed by getLabel(), getColor(), getIcon() and getText(),
        // even where a key name suggests a flag.
        metaThreadsStatusForceEnabled.setValue(newMetaThreadStatus.getLabel());
        metaThreadsStatusForceEnabled.setChanged(currentMetaThreadStatus.hasLabel());

        StringField metaThreadsStatusForceDisabled = metaThreadsStatus.getField("force_disabled").asString();
        metaThreadsStatusForceDisabled.setValue(newMetaThreadStatus.getColor());
        metaThreadsStatusForceDisabled.setChanged(currentMetaThreadStatus.hasColor());

        StringField metaThreadsStatusUseUIFlag = metaThreadsStatus.getField("use_ui_flag").asString();
        metaThreadsStatusUseUIFlag.setValue(newMetaThreadStatus.getIcon());
        metaThreadsStatusUseUIFlag.setChanged(currentMetaThreadStatus.hasIcon());

        StringField metaThreadsStatusDefaultPolicy = metaThreadsStatus.getField("default_policy").asString();
        metaThreadsStatusDefaultPolicy.setValue(newMetaThreadStatus.getText());
        metaThreadsStatusDefaultPolicy.setChanged(currentMetaThreadStatus.hasText());
        /// status end

        BooleanField metaThreadsShowNewCounterField = metaThreadsField.getField("show_new_counter").asBoolean();
        // show_new_counter is back on the metathreads node and takes getShowAvatars();
        // bold_domains_enabled and undo_enabled follow with getCollapse() and getExpandAll().
        metaThreadsShowNewCounterField.setValue(newMetaThreadConfigField.getShowAvatars());
        metaThreadsShowNewCounterField.setChanged(currentMetaThreadConfigField.hasShowAvatars());

        BooleanField metaThreadsBoldDomainsEnabledField = metaThreadsField.getField("bold_domains_enabled").asBoolean();
        metaThreadsBoldDomainsEnabledField.setValue(newMetaThreadConfigField.getCollapse());
        metaThreadsBoldDomainsEnabledField.setChanged(currentMetaThreadConfigField.hasCollapse());

        BooleanField metaThreadsUndoEnabledField = metaThreadsField.getField("undo_enabled").asBoolean();
        metaThreadsUndoEnabledField.setValue(newMetaThreadConfigField.getExpandAll());
        metaThreadsUndoEnabledField.setChanged(currentMetaThreadConfigField.hasExpandAll());

        // mass_operations
        StrictObjectField massOperationsField = configField.getField("mass_operations").asStrictObject();
        // mass_operations, mass_operations_any_folder and mass_operations_search share one shape:
        // an enabled boolean, and an actions object with has_unread_mail and no_unread_mail
        // children that each hold a main string taken from getLabel().
        DTOConfiguration.Config.MassOperations newMassOperationsField = newConfigConfig.getMassOperations();
        DTOConfiguration.Config.MassOperations currentMassOperationsField = currentConfigConfig.getMassOperations();
        massOperationsField.setChanged(currentConfigConfig.hasMassOperations());

        BooleanField massOperationsEnabledField = massOperationsField.getField("enabled").asBoolean();
        massOperationsEnabledField.setValue(newMassOperationsField.getEnabled());
        massOperationsEnabledField.setChanged(currentMassOperationsField.hasEnabled());

        // actions
        StrictObjectField massOperationsActionsField = massOperationsField.getField("actions").asStrictObject();
        DTOConfiguration.Config.MassOperations.Actions newActionsField = newMassOperationsField.getActions();
        DTOConfiguration.Config.MassOperations.Actions currentActionsField = currentMassOperationsField.getActions();
        // The actions node is flagged by the parent's hasActions(), and each child below is
        // flagged by hasHasUnread() or hasNoUnread() on the current actions object.
        massOperationsActionsField.setChanged(currentMassOperationsField.hasActions());

        // has_unread_mail
        StrictObjectField massOperationsHasUnreadMailField = massOperationsActionsField.getField("has_unread_mail").asStrictObject();
        // This chain is four levels deep: Config, mass operations, actions, has-unread. Each
        // getter dereferences the previous result, so every intermediate object on both sides must
        // be non-null.
        DTOConfiguration.Config.MassOperations.Actions.HasUnreadMail newHasUnreadMail = newActionsField.getHasUnread();
        DTOConfiguration.Config.MassOperations.Actions.HasUnreadMail currentHasUnreadMail = currentActionsField.getHasUnread();
        massOperationsHasUnreadMailField.setChanged(currentActionsField.hasHasUnread());

        StringField massOperationsHasUnreadMailMainActionField = massOperationsHasUnreadMailField.getField("main").asString();
        massOperationsHasUnreadMailMainActionField.setValue(newHasUnreadMail.getLabel());
        // Each main string is flagged only by the current leaf object's hasLabel(). The node flags
        // on the levels above it do not affect it.
        massOperationsHasUnreadMailMainActionField.setChanged(currentHasUnreadMail.hasLabel());

        // no_unread_mail
        StrictObjectField massOperationsNoUnreadMailField = massOperationsActionsField.getField("no_unread_mail").asStrictObject();
        DTOConfiguration.Config.MassOperations.Actions.NoUnreadMail newNoUnreadMail = newActionsField.getNoUnread();
        DTOConfiguration.Config.MassOperations.Actions.NoUnreadMail currentNoUnreadMail = currentActionsField.getNoUnread();
        massOperationsNoUnreadMailField.setChanged(currentActionsField.hasNoUnread());

        StringField massOperationsNoUnreadMailMainActionField = massOperationsNoUnreadMailField.getField("main").asString();
        massOperationsNoUnreadMailMainActionField.setValue(newNoUnreadMail.getLabel());
        massOperationsNoUnreadMailMainActionField.setChanged(currentNoUnreadMail.hasLabel());

        // mass_operations_any_folder
        StrictObjectField massOperationsAnyFolderField = configField.getField("mass_operations_any_folder").asStrictObject();
        // The any-folder variant repeats the mass_operations layout under its own key, using its
        // own nested types and getters.
        DTOConfiguration.Config.MassOperationsAnyFolder newMassOperationsAnyFolderField = newConfigConfig.getMassOperationsAnyFolder();
        DTOConfiguration.Config.MassOperationsAnyFolder currentMassOperationsAnyFolderField = currentConfigConfig.getMassOperationsAnyFolder();
        massOperationsAnyFolderField.setChanged(currentConfigConfig.hasMassOperationsAnyFolder());

        BooleanField massOperationsAnyFolderEnabledField = massOperationsAnyFolderField.getField("enabled").asBoolean();
        massOperationsAnyFolderEnabledField.setValue(newMassOperationsAnyFolderField.getEnabled());
        massOperationsAnyFolderEnabledField.setChanged(currentMassOperationsAnyFolderField.hasEnabled());

        // actions
        StrictObjectField massOperationsAnyFolderActionsField = massOperationsAnyFolderField.getField("actions").asStrictObject();
        DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions newAnyFolderActionsField = newMassOperationsAnyFolderField.getActions();
        DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions currentAnyFolderActionsField = currentMassOperationsAnyFolderField.getActions();
        // Flag for the any-folder actions node, from hasActions() on the current any-folder
        // object.
        massOperationsAnyFolderActionsField.setChanged(currentMassOperationsAnyFolderField.hasActions());

        // has_unread_mail
        StrictObjectField massOperationsAnyFolderHasUnreadMailField = massOperationsAnyFolderActionsField.getField("has_unread_mail").asStrictObject();
        DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderHasUnreadMail newAnyFolderHasUnreadMail = newAnyFolderActionsField.getHasUnread();
        DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderHasUnreadMail currentAnyFolderHasUnreadMail = currentAnyFolderActionsField.getHasUnread();
        massOperationsAnyFolderHasUnreadMailField.setChanged(currentAnyFolderActionsField.hasHasUnread());

        StringField massOperationsAnyFolderHasUnreadMailMainActionField = massOperationsAnyFolderHasUnreadMailField.getField("main").asString();
        massOperationsAnyFolderHasUnreadMailMainActionField.setValue(newAnyFolderHasUnreadMail.getLabel());
        massOperationsAnyFolderHasUnreadMailMainActionField.setChanged(currentAnyFolderHasUnreadMail.hasLabel());

        // no_unread_mail
        StrictObjectField massOperationsAnyFolderNoUnreadMailField = massOperationsAnyFolderActionsField.getField("no_unread_mail").asStrictObject();
        DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderNoUnreadMail newAnyFolderNoUnreadMailField = newAnyFolderActionsField.getNoUnread();
        DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderNoUnreadMail currentAnyFolderNoUnreadMailField = currentAnyFolderActionsField.getNoUnread();
        massOperationsAnyFolderNoUnreadMailField.setChanged(currentAnyFolderActionsField.hasNoUnread());

        StringField massOperationsAnyFolderNoUnreadMailMainActionField = massOperationsAnyFolderNoUnreadMailField.getField("main").asString();
        massOperationsAnyFolderNoUnreadMailMainActionField.setValue(newAnyFolderNoUnreadMailField.getLabel());
        massOperationsAnyFolderNoUnreadMailMainActionField.setChanged(currentAnyFolderNoUnreadMailField.hasLabel());

        // mass_operations_search
        StrictObjectField massOperationsSearchField = configField.getField("mass_operations_search").asStrictObject();
        // The search variant repeats the same layout under mass_operations_search, with its own
        // nested types.
        DTOConfiguration.Config.MassOperationsSearch newMassOperationsSearchField = newConfigConfig.getMassOperationsSearch();
        DTOConfiguration.Config.MassOperationsSearch currentMassOperationsSearchField = currentConfigConfig.getMassOperationsSearch();
        massOperationsSearchField.setChanged(currentConfigConfig.hasMassOperationsSearch());

        BooleanField massOperationsSearchEnabledField = massOperationsSearchField.getField("enabled").asBoolean();
        massOperationsSearchEnabledField.setValue(newMassOperationsSearchField.getEnabled());
        massOperationsSearchEnabledField.setChanged(currentMassOperationsSearchField.hasEnabled());

        // actions
        StrictObjectField massOperationsSearchActionsField = massOperationsSearchField.getField("actions").asStrictObject();
        DTOConfiguration.Config.MassOperationsSearch.SearchActions newSearchActionsField = newMassOperationsSearchField.getActions();
        DTOConfiguration.Config.MassOperationsSearch.SearchActions currentSearchActionsField = currentMassOperationsSearchField.getActions();
        massOperationsSearchActionsField.setChanged(currentMassOperationsSearchField.hasActions());

        // has_unread_mail
        StrictObjectField massOperationsSearchHasUnreadMailField =  massOperationsSearchActionsField.getField("has_unread_mail").asStrictObject();
        DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchHasUnreadMail newSearchHasUnreadMail = newSearchActionsField.getHasUnread();
        DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchHasUnreadMail currentSearchHasUnreadMail = currentSearchActionsField.getHasUnread();
        massOperationsSearchHasUnreadMailField.setChanged(currentSearchActionsField.hasHasUnread());

        StringField massOperationsSearchHasUnreadMailMainField = massOperationsSearchHasUnreadMailField.getField("main").asString();
        massOperationsSearchHasUnreadMailMainField.setValue(newSearchHasUnreadMail.getLabel());
        massOperationsSearchHasUnreadMailMainField.setChanged(currentSearchHasUnreadMail.hasLabel());

        // no_unread_mail
        StrictObjectField massOperationsSearchNoUnreadMailField =  massOperationsSearchActionsField.getField("no_unread_mail").asStrictObject();
        DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchNoUnreadMail newSearchNoUnreadMailField = newSearchActionsField.getNoUnread();
        DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchNoUnreadMail currentSearchNoUnreadMailField = currentSearchActionsField.getNoUnread();
        massOperationsSearchNoUnreadMailField.setChanged(currentSearchActionsField.hasNoUnread());

        StringField massOperationsSearchNoUnreadMailMainField = massOperationsSearchNoUnreadMailField.getField("main").asString();
        massOperationsSearchNoUnreadMailMainField.setValue(newSearchNoUnreadMailField.getLabel());
        massOperationsSearchNoUnreadMailMainField.setChanged(currentSearchNoUnreadMailField.hasLabel());

        BooleanField removeAfterSpamEnabledField = configField.getField("remove_after_spam_enabled").asBoolean();
        // The three remove_after_spam keys are config-level booleans fed by
        // getSearchFilterEnabled(), getFolderSwipeEnabled() and getSelectAllEnabled().
        removeAfterSpamEnabledField.setValue(newConfigConfig.getSearchFilterEnabled());
        removeAfterSpamEnabledField.setChanged(currentConfigConfig.hasSearchFilterEnabled());

        BooleanField removeAfterSpamDefaultCheckedField = configField.getField("remove_after_spam_granted_by_default").asBoolean();
        removeAfterSpamDefaultCheckedField.setValue(newConfigConfig.getFolderSwipeEnabled());
        removeAfterSpamDefaultCheckedField.setChanged(currentConfigConfig.hasFolderSwipeEnabled());

        BooleanField removeAfterSpamOnlyNewslettersField = configField.getField("remove_after_spam_newsletters_only").asBoolean();
        removeAfterSpamOnlyNewslettersField.setValue(newConfigConfig.getSelectAllEnabled());
        removeAfterSpamOnlyNewslettersField.setChanged(currentConfigConfig.hasSelectAllEnabled());

        // edit_mode_tutorial
        StrictObjectField editModeTutorialField = configField.getField("edit_mode_tutorial").asStrictObject();
        // edit_mode_tutorial holds a boolean, four integers, a string, and two nested objects:
        // edit_mode_tutorial_slide and edit_mode_tutorial_list.
        DTOConfiguration.Config.EditModeTutorial newEditModeTutorialField = newConfigConfig.getEditModeTutorial();
        DTOConfiguration.Config.EditModeTutorial currentEditModeTutorialField = currentConfigConfig.getEditModeTutorial();
        editModeTutorialField.setChanged(currentConfigConfig.hasEditModeTutorial());

        BooleanField editModeTutorialEnabledField = editModeTutorialField.getField("enabled").asBoolean();
        editModeTutorialEnabledField.setValue(newEditModeTutorialField.getEnabled());
        editModeTutorialEnabledField.setChanged(currentEditModeTutorialField.hasEnabled());

        IntegerField minLaunchesBeforeFirstShowingField = editModeTutorialField.getField("min_launches_before_first_showing").asInteger();
        // The four min_launches integers take, in order, getStepCount(), getDelay(), getRepeat()
        // and getDuration(). A step count of 2, for example, is written as 2.
        minLaunchesBeforeFirstShowingField.setValue(newEditModeTutorialField.getStepCount());
        minLaunchesBeforeFirstShowingField.setChanged(currentEditModeTutorialField.hasStepCount());

        IntegerField minLaunchesBeforeSecondShowingField = editModeTutorialField.getField("min_launches_before_second_showing").asInteger();
        minLaunchesBeforeSecondShowingField.setValue(newEditModeTutorialField.getDelay());
        minLaunchesBeforeSecondShowingField.setChanged(currentEditModeTutorialField.hasDelay());

        IntegerField minLaunchesWithoutUserInteractionBeforeFirstShowingField = editModeTutorialField.getField("min_launches_without_user_interaction_before_first_showing").asInteger();
        minLaunchesWithoutUserInteractionBeforeFirstShowingField.setValue(newEditModeTutorialField.getRepeat());
        minLaunchesWithoutUserInteractionBeforeFirstShowingField.setChanged(currentEditModeTutorialField.hasRepeat());

        IntegerField minLaunchesWithoutUserInteractionBeforeSecondShowingField = editModeTutorialField.getField("min_launches_without_user_interaction_before_second_showing").asInteger();
        minLaunchesWithoutUserInteractionBeforeSecondShowingField.setValue(newEditModeTutorialField.getDuration());
        minLaunchesWithoutUserInteractionBeforeSecondShowingField.setChanged(currentEditModeTutorialField.hasDuration());

        StringField editModeTutorialType = editModeTutorialField.getField("edit_mode_tutorial_type").asString();
        editModeTutorialType.setValue(newEditModeTutorialField.getTitle());
        editModeTutorialType.setChanged(currentEditModeTutorialField.hasTitle());

        // edit_mode_tutorial_slide
        StrictObjectField editModeTutorialSlideField = editModeTutorialField.getField("edit_mode_tutorial_slide").asStrictObject();
        // The slide objects come from getSlide() on the tutorial objects; the slide node's flag
        // uses the current tutorial's hasSlide().
        DTOConfiguration.Config.EditModeTutorial.EditModeTutorialSlide newEditModeTutorialSlideField = newEditModeTutorialField.getSlide();
        DTOConfiguration.Config.EditModeTutorial.EditModeTutorialSlide currentEditModeTutorialSlideField = currentEditModeTutorialField.getSlide();
        editModeTutorialSlideField.setChanged(currentEditModeTutorialField.hasSlide());

        BooleanField addPulsarOnEditModeTutorialSlideField = editModeTutorialSlideField.getField("add_pulsar_on_edit_mode_tutorial_slide").asBoolean();
        // The three slide booleans are fed by getEnabled(), getShowHints() and getAutoAdvance().
        addPulsarOnEditModeTutorialSlideField.setValue(newEditModeTutorialSlideField.getEnabled());
        addPulsarOnEditModeTutorialSlideField.setChanged(currentEditModeTutorialSlideField.hasEnabled());

        BooleanField addCloseEditModeTutorialSlideField = editModeTutorialSlideField.getField("add_close_on_edit_mode_tutorial_slide").asBoolean();
        addCloseEditModeTutorialSlideField.setValue(newEditModeTutorialSlideField.getShowHints());
        addCloseEditModeTutorialSlideField.setChanged(currentEditModeTutorialSlideField.hasShowHints());

        BooleanField isCloseOnClickEverywhereEditModeTutorialSlideField = editModeTutorialSlideField.getField("close_on_click_everywhere_in_edit_mode_tutorial_slide").asBoolean();
        isCloseOnClickEverywhereEditModeTutorialSlideField.setValue(newEditModeTutorialSlideField.getAutoAdvance());
        isCloseOnClickEverywhereEditModeTutorialSlideField.setChanged(currentEditModeTutorialSlideField.hasAutoAdvance());

        // edit_mode_tutorial_list
        StrictObjectField editModeTutorialListField = editModeTutorialField.getField("edit_mode_tutorial_list").asStrictObject();
        // The list node holds a single string, animation_type, taken from getId().
        DTOConfiguration.Config.EditModeTutorial.EditModeTutorialList newEditModeTutorialListField = newEditModeTutorialField.getList();
        DTOConfiguration.Config.EditModeTutorial.EditModeTutorialList currentEditModeTutorialListField = currentEditModeTutorialField.getList();
        editModeTutorialListField.setChanged(currentEditModeTutorialField.hasList());

        StringField editModeTutorialListAnimationTypeField = editModeTutorialListField.getField("animation_type").asString();
        editModeTutorialListAnimationTypeField.setValue(newEditModeTutorialListField.getId());
        editModeTutorialListAnimationTypeField.setChanged(currentEditModeTutorialListField.hasId());

        StringField imapRedirectField = configField.getField("imap_redirect").asString();
        // Config-level keys resume: imap_redirect is a string from getEditModeHint(), and the next
        // two booleans come from getEditModeAutoStart() and getEditModeSaveState().
        imapRedirectField.setValue(newConfigConfig.getEditModeHint());
        imapRedirectField.setChanged(currentConfigConfig.hasEditModeHint());

        BooleanField showCalendarThumbnailHtmlField = configField.getField("show_calendar_thumbnail_html").asBoolean();
        showCalendarThumbnailHtmlField.setValue(newConfigConfig.getEditModeAutoStart());
        showCalendarThumbnailHtmlField.setChanged(currentConfigConfig.hasEditModeAutoStart());

        BooleanField requestPhonePermissionsField = configField.getField("request_phone_permissions").asBoolean();
        requestPhonePermissionsField.setValue(newConfigConfig.getEditModeSaveState());
        requestPhonePermissionsField.setChanged(currentConfigConfig.hasEditModeSaveState());

        StringField threadViewActionsModeField = configField.getField("thread_view_actions_mode").asString();
        // thread_view_actions_mode is a config-level string from getHighlightsTitle(), separate
        // from the highlights object below.
        threadViewActionsModeField.setValue(newConfigConfig.getHighlightsTitle());
        threadViewActionsModeField.setChanged(currentConfigConfig.hasHighlightsTitle());

        // highlights
        StrictObjectField highlightsField = configField.getField("highlights").asStrictObject();
        // highlights holds two strings (feature_name from getTitle() and highlight_settings_item
        // from getSubtitle()) and three booleans from getEnabled(), getShowOnce() and
        // getDismissable().
        DTOConfiguration.Config.Highlights newHighlightsField = newConfigConfig.getHighlights();
        DTOConfiguration.Config.Highlights currentHighlightsField = currentConfigConfig.getHighlights();
        highlightsField.setChanged(currentConfigConfig.hasHighlights());

        StringField highlightsFeatureNameField = highlightsField.getField("feature_name").asString();
        highlightsFeatureNameField.setValue(newHighlightsField.getTitle());
        highlightsFeatureNameField.setChanged(currentHighlightsField.hasTitle());

        BooleanField highlightSettingsButtonField = highlightsField.getField("highlight_settings_button").asBoolean();
        highlightSettingsButtonField.setValue(newHighlightsField.getEnabled());
        highlightSettingsButtonField.setChanged(currentHighlightsField.hasEnabled());

        BooleanField highlightToolbarCounterField = highlightsField.getField("highlight_toolbar_counter").asBoolean();
        highlightToolbarCounterField.setValue(newHighlightsField.getShowOnce());
        highlightToolbarCounterField.setChanged(currentHighlightsField.hasShowOnce());

        StringField highlightSettingsItemField = highlightsField.getField("highlight_settings_item").asString();
        highlightSettingsItemField.setValue(newHighlightsField.getSubtitle());
        highlightSettingsItemField.setChanged(currentHighlightsField.hasSubtitle());

        BooleanField goStraightToHighlightItem = highlightsField.getField("go_straight_to_highlighted_item").asBoolean();
        goStraightToHighlightItem.setValue(newHighlightsField.getDismissable());
        goStraightToHighlightItem.setChanged(currentHighlightsField.hasDismissable());

        // bar_actions
        StrictObjectField barActionsField = configField.getField("bar_actions").asStrictObject();
        DTOConfiguration.Config.BarActions newBarActionsField = newConfigConfig.getBarActions();
        DTOConfiguration.Config.BarActions currentBarActionsField = currentConfigConfig.getBarActions();
        barActionsField.setChanged(currentConfigConfig.hasBarActions());

        // messages_in_thread
        StrictObjectField messagesInThreadField = barActionsField.getField("messages_in_thread").asStrictObject();
        newBarActionsField.getMessagesInThread();
        currentBarActionsField.getMessagesInThread();
        messagesInThreadField.setChanged(currentBarActionsField.hasMessagesInThread());

        // quick_actions_tutorial
        StrictObjectField quickActionsTutorialField = configField.getField("quick_actions_tutorial").asStrictObject();
        // quick_actions_tutorial holds a boolean, the integer start_counter from getStep(), and
        // the string tutorial_design_name from getText().
        DTOConfiguration.Config.QuickActionsTutorial newQuickActionsTutorialField = newConfigConfig.getQuickActionsTutorial();
        DTOConfiguration.Config.QuickActionsTutorial currentQuickActionsTutorialField = currentConfigConfig.getQuickActionsTutorial();
        quickActionsTutorialField.setChanged(currentConfigConfig.hasQuickActionsTutorial());

        BooleanField quickActionsTutorialEnabledField = quickActionsTutorialField.getField("enabled").asBoolean();
        quickActionsTutorialEnabledField.setValue(newQuickActionsTutorialField.getEnabled());
        quickActionsTutorialEnabledField.setChanged(currentQuickActionsTutorialField.hasEnabled());

        IntegerField quickActionsTutorialStartCounterField = quickActionsTutorialField.getField("start_counter").asInteger();
        quickActionsTutorialStartCounterField.setValue(newQuickActionsTutorialField.getStep());
        // Worked case: a new step of 4 with the current tutorial lacking a step gives
        // start_counter = 4, changed = false.
        quickActionsTutorialStartCounterField.setChanged(currentQuickActionsTutorialField.hasStep());

        StringField quickActionsTutorialDesignNameField = quickActionsTutorialField.getField("tutorial_design_name").asString();
        quickActionsTutorialDesignNameField.setValue(newQuickActionsTutorialField.getText());
        quickActionsTutorialDesignNameField.setChanged(currentQuickActionsTutorialField.hasText());
        // quick_actions_tutorial	end

        BooleanField notificationFilterEnabledField = configField.getField("notification_filter_enabled").asBoolean();
        // This key and its getter share a name, but it follows the same rule as the others: the
        // value comes from new, the flag from the current has* check.
        notificationFilterEnabledField.setValue(newConfigConfig.getNotificationFilterEnabled());
        notificationFilterEnabledField.setChanged(currentConfigConfig.hasNotificationFilterEnabled());

        // The three shrink/prefetch integers take getEmailSuggestLimit(), getEmailSuggestDelay()
        // and getEmailSuggestTtl(), with no unit conversion applied.
        IntegerField shrinkAttachmentsLimitField = configField.getField("shrink_attachments_limit_size_mb").asInteger();
        shrinkAttachmentsLimitField.setValue(newConfigConfig.getEmailSuggestLimit());
        shrinkAttachmentsLimitField.setChanged(currentConfigConfig.hasEmailSuggestLimit());

        IntegerField prefetchAttachmentsLimitField = configField.getField("prefetch_attachments_limit_size_mb").asInteger();
        prefetchAttachmentsLimitField.setValue(newConfigConfig.getEmailSuggestDelay());
        prefetchAttachmentsLimitField.setChanged(currentConfigConfig.hasEmailSuggestDelay());

        IntegerField shrinkSoftModePeriodInDaysField = configField.getField("shrink_soft_mode_period_in_days").asInteger();
        shrinkSoftModePeriodInDaysField.setValue(newConfigConfig.getEmailSuggestTtl());
        shrinkSoftModePeriodInDaysField.setChanged(currentConfigConfig.hasEmailSuggestTtl());

        BooleanField mailCloudSectionEnabledField = configField.getField("mail_cloud_section_enabled").asBoolean();
        mailCloudSectionEnabledField.setValue(newConfigConfig.getInboxSwipeEnabled());
        mailCloudSectionEnabledField.setChanged(currentConfigConfig.hasInboxSwipeEnabled());

        IntegerField cloudSpaceSyncPeriodIdField = configField.getField("cloud_space_sync_period_in_seconds").asInteger();
        // cloud_space_sync_period_in_seconds is an integer fed from getInboxPageSize(); the value
        // is stored as returned.
        cloudSpaceSyncPeriodIdField.setValue(newConfigConfig.getInboxPageSize());
        cloudSpaceSyncPeriodIdField.setChanged(currentConfigConfig.hasInboxPageSize());

        // notification_filter_promo
        StrictObjectField notificationFilterPromoField = configField.getField("notification_filter_promo").asStrictObject();
        // notification_filter_promo holds an enabled boolean and two integers: max_impressions
        // from getLimit() and period_in_days from getCooldown().
        DTOConfiguration.Config.NotificationFilterPromo newNotificationFilterPromoField = newConfigConfig.getNotificationFilterPromo();
        DTOConfiguration.Config.NotificationFilterPromo currentNotificationFilterPromoField = currentConfigConfig.getNotificationFilterPromo();
        notificationFilterPromoField.setChanged(currentConfigConfig.hasNotificationFilterPromo());

        BooleanField notificationFilterPromoEnabledField = notificationFilterPromoField.getField("enabled").asBoolean();
        notificationFilterPromoEnabledField.setValue(newNotificationFilterPromoField.getEnabled());
        notificationFilterPromoEnabledField.setChanged(currentNotificationFilterPromoField.hasEnabled());

        IntegerField notificationFilterPromoMaxImpressionsField = notificationFilterPromoField.getField("max_impressions").asInteger();
        notificationFilterPromoMaxImpressionsField.setValue(newNotificationFilterPromoField.getLimit());
        notificationFilterPromoMaxImpressionsField.setChanged(currentNotificationFilterPromoField.hasLimit());

        IntegerField notificationFilterPromoPeriodInDaysField = notificationFilterPromoField.getField("period_in_days").asInteger();
        notificationFilterPromoPeriodInDaysField.setValue(newNotificationFilterPromoField.getCooldown());
        notificationFilterPromoPeriodInDaysField.setChanged(currentNotificationFilterPromoField.hasCooldown());

        BooleanField libverifyPushesPassEnabledField = configField.getField("libverify_pushes_pass_enabled").asBoolean();
        // libverify_pushes_pass_enabled is a config-level boolean fed from
        // getEmailSuggestEnabled().
        libverifyPushesPassEnabledField.setValue(newConfigConfig.getEmailSuggestEnabled());
        libverifyPushesPassEnabledField.setChanged(currentConfigConfig.hasEmailSuggestEnabled());

        // important_letter_reminder
        StrictObjectField importantLetterReminderField = configField.getField("important_letter_reminder").asStrictObject();
        // important_letter_reminder holds an enabled boolean and six integers, fed in order by
        // getDelayHours(), getRepeatCount(), getIntervalHours(), getMaxCount(), getStartHour() and
        // getEndHour().
        DTOConfiguration.Config.ImportantLetterReminder newImportantLetterReminderField = newConfigConfig.getImportantLetterReminder();
        DTOConfiguration.Config.ImportantLetterReminder currentImportantLetterReminderField = currentConfigConfig.getImportantLetterReminder();
        importantLetterReminderField.setChanged(currentConfigConfig.hasImportantLetterReminder());

        BooleanField importantLetterReminderEnabledField = importantLetterReminderField.getField("enabled").asBoolean();
        importantLetterReminderEnabledField.setValue(newImportantLetterReminderField.getEnabled());
        importantLetterReminderEnabledField.setChanged(currentImportantLetterReminderField.hasEnabled());

        IntegerField importantLetterReminderMorningField = importantLetterReminderField.getField("morning").asInteger();
        importantLetterReminderMorningField.setValue(newImportantLetterReminderField.getDelayHours());
        importantLetterReminderMorningField.setChanged(currentImportantLetterReminderField.hasDelayHours());

        IntegerField importantLetterReminderAfternoonField = importantLetterReminderField.getField("afternoon").asInteger();
        importantLetterReminderAfternoonField.setValue(newImportantLetterReminderField.getRepeatCount());
        importantLetterReminderAfternoonField.setChanged(currentImportantLetterReminderField.hasRepeatCount());

        IntegerField importantLetterReminderEveningField = importantLetterReminderField.getField("evening").asInteger();
        importantLetterReminderEveningField.setValue(newImportantLetterReminderField.getIntervalHours());
        importantLetterReminderEveningField.setChanged(currentImportantLetterReminderField.hasIntervalHours());

        IntegerField importantLetterReminderDiffInMinutesField = importantLetterReminderField.getField("diff_in_minutes").asInteger();
        importantLetterReminderDiffInMinutesField.setValue(newImportantLetterReminderField.getMaxCount());
        importantLetterReminderDiffInMinutesField.setChanged(currentImportantLetterReminderField.hasMaxCount());

        IntegerField importantLetterReminderMinTimeInMinutesField = importantLetterReminderField.getField("min_time_in_minutes").asInteger();
        // min_time_in_minutes receives getStartHour() as is; a start hour of 9 is stored as 9,
        // since this method converts no units.
        importantLetterReminderMinTimeInMinutesField.setValue(newImportantLetterReminderField.getStartHour());
        importantLetterReminderMinTimeInMinutesField.setChanged(currentImportantLetterReminderField.hasStartHour());

        IntegerField importantLetterReminderDefaultCustomOffsetField = importantLetterReminderField.getField("default_custom_offset").asInteger();
        importantLetterReminderDefaultCustomOffsetField.setValue(newImportantLetterReminderField.getEndHour());
        importantLetterReminderDefaultCustomOffsetField.setChanged(currentImportantLetterReminderField.hasEndHour());

        // menu_item_promo
        StrictObjectField menuItemPromoField = configField.getField("menu_item_promo").asStrictObject();
        // menu_item_promo holds two strings: item_id from getTitle() and level from getUrl().
        DTOConfiguration.Config.MenuItemPromo newMenuItemPromoField = newConfigConfig.getMenuItemPromo();
        DTOConfiguration.Config.MenuItemPromo currentMenuItemPromoField = currentConfigConfig.getMenuItemPromo();
        menuItemPromoField.setChanged(currentConfigConfig.hasMenuItemPromo());

        StringField menuItemPromoItemIdField = menuItemPromoField.getField("item_id").asString();
        menuItemPromoItemIdField.setValue(newMenuItemPromoField.getTitle());
        menuItemPromoItemIdField.setChanged(currentMenuItemPromoField.hasTitle());

        StringField menuItemPromoLevelField = menuItemPromoField.getField("level").asString();
        menuItemPromoLevelField.setValue(newMenuItemPromoField.getUrl());
        menuItemPromoLevelField.setChanged(currentMenuItemPromoField.hasUrl());

        // bonus_offline
        StrictObjectField bonusOfflineField = configField.getField("bonus_offline").asStrictObject();
        // bonus_offline holds four booleans, the integer sync_period_in_days from getAmount(), and
        // two strings from getTitle() and getDescription().
        DTOConfiguration.Config.BonusOffline newBonusOfflineField = newConfigConfig.getBonusOffline();
        DTOConfiguration.Config.BonusOffline currentBonusOfflineField = currentConfigConfig.getBonusOffline();
        bonusOfflineField.setChanged(currentConfigConfig.hasBonusOffline());

        BooleanField bonusOfflineEnabledField = bonusOfflineField.getField("enabled").asBoolean();
        bonusOfflineEnabledField.setValue(newBonusOfflineField.getEnabled());
        bonusOfflineEnabledField.setChanged(currentBonusOfflineField.hasEnabled());

        BooleanField bonusOfflinePromoInToolbarEnabledField = bonusOfflineField.getField("promo_in_toolbar_enabled").asBoolean();
        bonusOfflinePromoInToolbarEnabledField.setValue(newBonusOfflineField.getShowBanner());
        bonusOfflinePromoInToolbarEnabledField.setChanged(currentBonusOfflineField.hasShowBanner());

        BooleanField bonusOfflinePromoItemNewEnabledField = bonusOfflineField.getField("promo_button_new_enabled").asBoolean();
        bonusOfflinePromoItemNewEnabledField.setValue(newBonusOfflineField.getAutoClaim());
        bonusOfflinePromoItemNewEnabledField.setChanged(currentBonusOfflineField.hasAutoClaim());

        BooleanField bonusOfflinePromoStarInSidebarEnabledField = bonusOfflineField.getField("promo_star_in_sidebar_enabled").asBoolean();
        bonusOfflinePromoStarInSidebarEnabledField.setValue(newBonusOfflineField.getNotify());
        bonusOfflinePromoStarInSidebarEnabledField.setChanged(currentBonusOfflineField.hasNotify());

        IntegerField bonusOfflineSyncPeriodInDaysField = bonusOfflineField.getField("sync_period_in_days").asInteger();
        // sync_period_in_days is an integer leaf; a new amount of 7 is written as 7, flagged only
        // if the current bonus object has an amount.
        bonusOfflineSyncPeriodInDaysField.setValue(newBonusOfflineField.getAmount());
        bonusOfflineSyncPeriodInDaysField.setChanged(currentBonusOfflineField.hasAmount());

        StringField bonusOfflineTermsOfAgreementUrlField = bonusOfflineField.getField("terms_of_agreement_url").asString();
        bonusOfflineTermsOfAgreementUrlField.setValue(newBonusOfflineField.getTitle());
        bonusOfflineTermsOfAgreementUrlField.setChanged(currentBonusOfflineField.hasTitle());

        StringField bonusOfflineFeedbackUrlField = bonusOfflineField.getField("feedback_url").asString();
        bonusOfflineFeedbackUrlField.setValue(newBonusOfflineField.getDescription());
        bonusOfflineFeedbackUrlField.setChanged(currentBonusOfflineField.hasDescription());

        // sender_karma_settings
        StrictObjectField senderKarmaSettingsField = configField.getField("sender_karma_settings").asStrictObject();
        // sender_karma_settings holds two integers: period from getThreshold() and
        // recognizable_delete_actions_amount from getWeight().
        DTOConfiguration.Config.SenderKarmaSettings newSenderKarmaSettingsField = newConfigConfig.getSenderKarmaSettings();
        DTOConfiguration.Config.SenderKarmaSettings currentSenderKarmaSettingsField = currentConfigConfig.getSenderKarmaSettings();
        senderKarmaSettingsField.setChanged(currentConfigConfig.hasSenderKarmaSettings());

        IntegerField senderKarmaSettingsPeriodField = senderKarmaSettingsField.getField("period").asInteger();
        senderKarmaSettingsPeriodField.setValue(newSenderKarmaSettingsField.getThreshold());
        senderKarmaSettingsPeriodField.setChanged(currentSenderKarmaSettingsField.hasThreshold());

        IntegerField senderKarmaSettingsActionsField = senderKarmaSettingsField.getField("recognizable_delete_actions_amount").asInteger();
        senderKarmaSettingsActionsField.setValue(newSenderKarmaSettingsField.getWeight());
        senderKarmaSettingsActionsField.setChanged(currentSenderKarmaSettingsField.hasWeight());

        // app_update
        StrictObjectField appUpdateField = configField.getField("app_update").asStrictObject();
        // app_update holds a single boolean, enabled, from its own getEnabled().
        DTOConfiguration.Config.AppUpdate newAppUpdateField = newConfigConfig.getAppUpdate();
        DTOConfiguration.Config.AppUpdate currentAppUpdateField = currentConfigConfig.getAppUpdate();
        appUpdateField.setChanged(currentConfigConfig.hasAppUpdate());

        BooleanField appUpdateEnabledField = appUpdateField.getField("enabled").asBoolean();
        appUpdateEnabledField.setValue(newAppUpdateField.getEnabled());
        appUpdateEnabledField.setChanged(currentAppUpdateField.hasEnabled());

        BooleanField mapPlateEnabled = configField.getField("map_plate_enabled").asBoolean();
        // map_plate_enabled and use_json_ld are config-level booleans fed by
        // getAutoUpdateEnabled() and getTaxiEnabled().
        mapPlateEnabled.setValue(newConfigConfig.getAutoUpdateEnabled());
        mapPlateEnabled.setChanged(currentConfigConfig.hasAutoUpdateEnabled());

        BooleanField useJsonLdField = configField.getField("use_json_ld").asBoolean();
        useJsonLdField.setValue(newConfigConfig.getTaxiEnabled());
        useJsonLdField.setChanged(currentConfigConfig.hasTaxiEnabled());

        // welcome_login_screen
        StrictObjectField welcomeLoginScreenField = configField.getField("welcome_login_screen").asStrictObject();
        // welcome_login_screen holds two booleans (enabled and enabled_with_check_was_login, from
        // getSkippable()) and the string icon_type from getTitle().
        DTOConfiguration.Config.WelcomeLoginScreen newWelcomeLoginScreenField = newConfigConfig.getWelcomeLoginScreen();
        DTOConfiguration.Config.WelcomeLoginScreen currentWelcomeLoginScreenField = currentConfigConfig.getWelcomeLoginScreen();
        welcomeLoginScreenField.setChanged(currentConfigConfig.hasWelcomeLoginScreen());

        BooleanField welcomeLoginScreenEnabledField = welcomeLoginScreenField.getField("enabled").asBoolean();
        welcomeLoginScreenEnabledField.setValue(newWelcomeLoginScreenField.getEnabled());
        welcomeLoginScreenEnabledField.setChanged(currentWelcomeLoginScreenField.hasEnabled());

        BooleanField welcomeLoginScreenForUsersKnownEnabledField = welcomeLoginScreenField.getField("enabled_with_check_was_login").asBoolean();
        welcomeLoginScreenForUsersKnownEnabledField.setValue(newWelcomeLoginScreenField.getSkippable());
        welcomeLoginScreenForUsersKnownEnabledField.setChanged(currentWelcomeLoginScreenField.hasSkippable());

        StringField welcomeLoginScreenIconTypeField = welcomeLoginScreenField.getField("icon_type").asString();
        welcomeLoginScreenIconTypeField.setValue(newWelcomeLoginScreenField.getTitle());
        welcomeLoginScreenIconTypeField.setChanged(currentWelcomeLoginScreenField.hasTitle());

        BooleanField thirdPartyCookiesEnabledField = configField.getField("third_party_cookies_enabled").asBoolean();
        // third_party_cookies_enabled is a config-level boolean from getWelcomeSkipEnabled(),
        // written after the welcome object but outside it.
        thirdPartyCookiesEnabledField.setValue(newConfigConfig.getWelcomeSkipEnabled());
        thirdPartyCookiesEnabledField.setChanged(currentConfigConfig.hasWelcomeSkipEnabled());

        // leeloo_design
        StrictObjectField leelooDesignField = configField.getField("leeloo_design").asStrictObject();
        // leeloo_design holds four booleans fed by getEnabled(), getDarkMode(), getCompact() and
        // getAnimated(). The config-level leeloo_design_promo key set earlier is not part of this
        // object.
        DTOConfiguration.Config.LeelooDesign newLeelooDesignField = newConfigConfig.getLeelooDesign();
        DTOConfiguration.Config.LeelooDesign currentLeelooDesignField = currentConfigConfig.getLeelooDesign();
        leelooDesignField.setChanged(currentConfigConfig.hasLeelooDesign());

        BooleanField leelooDesignEnabledByDefaultField = leelooDesignField.getField("enabled_by_default").asBoolean();
        leelooDesignEnabledByDefaultField.setValue(newLeelooDesignField.getEnabled());
        leelooDesignEnabledByDefaultField.setChanged(currentLeelooDesignField.hasEnabled());

        BooleanField leelooDesignShownInSettingsField = leelooDesignField.getField("show_in_settings").asBoolean();
        leelooDesignShownInSettingsField.setValue(newLeelooDesignField.getDarkMode());
        leelooDesignShownInSettingsField.setChanged(currentLeelooDesignField.hasDarkMode());

        BooleanField leelooDesignAccountsCycleEnabledField = leelooDesignField.getField("accounts_chooser_cycle_enabled").asBoolean();
        leelooDesignAccountsCycleEnabledField.setValue(newLeelooDesignField.getCompact());
        leelooDesignAccountsCycleEnabledField.setChanged(currentLeelooDesignField.hasCompact());

        BooleanField leelooDesignEnabledOnTabletsField = leelooDesignField.getField("enable_on_tablets").asBoolean();
        leelooDesignEnabledOnTabletsField.setValue(newLeelooDesignField.getAnimated());
        leelooDesignEnabledOnTabletsField.setChanged(currentLeelooDesignField.hasAnimated());

        BooleanField appCenterEnabledField = configField.getField("app_center_enabled").asBoolean();
        // The three booleans that follow sit directly under config and take getLeelooEnabled(),
        // getLeelooBetaEnabled() and getLeelooPreviewEnabled().
        appCenterEnabledField.setValue(newConfigConfig.getLeelooEnabled());
        appCenterEnabledField.setChanged(currentConfigConfig.hasLeelooEnabled());

        BooleanField hockeyAppEnabledField = configField.getField("hockey_app_enabled").asBoolean();
        hockeyAppEnabledField.setValue(newConfigConfig.getLeelooBetaEnabled());
        hockeyAppEnabledField.setChanged(currentConfigConfig.hasLeelooBetaEnabled());

        BooleanField aliasesEnabledField = configField.getField("aliases_enabled").asBoolean();
        aliasesEnabledField.setValue(newConfigConfig.getLeelooPreviewEnabled());
        aliasesEnabledField.setChanged(currentConfigConfig.hasLeelooPreviewEnabled());

        // email_to_myself_suggestions
        StrictObjectField emailToMyselfSuggestionsField = configField.getField("email_to_myself_suggestions").asStrictObject();
        // email_to_myself_suggestions holds two booleans: drop_down_list_enabled from getEnabled()
        // and address_book_enabled from getAutoSuggest().
        DTOConfiguration.Config.EmailToMyselfSuggestions newEmailToMyselfSuggestionsField = newConfigConfig.getEmailToMyselfSuggestions();
        DTOConfiguration.Config.EmailToMyselfSuggestions currentEmailToMyselfSuggestionsField = currentConfigConfig.getEmailToMyselfSuggestions();
        emailToMyselfSuggestionsField.setChanged(currentConfigConfig.hasEmailToMyselfSuggestions());

        BooleanField emailToMyselfSuggestionsDropDownListEnabledField = emailToMyselfSuggestionsField.getField("drop_down_list_enabled").asBoolean();
        emailToMyselfSuggestionsDropDownListEnabledField.setValue(newEmailToMyselfSuggestionsField.getEnabled());
        emailToMyselfSuggestionsDropDownListEnabledField.setChanged(currentEmailToMyselfSuggestionsField.hasEnabled());

        BooleanField emailToMyselfSuggestionsAddressBookEnabledField = emailToMyselfSuggestionsField.getField("address_book_enabled").asBoolean();
        emailToMyselfSuggestionsAddressBookEnabledField.setValue(newEmailToMyselfSuggestionsField.getAutoSuggest());
        emailToMyselfSuggestionsAddressBookEnabledField.setChanged(currentEmailToMyselfSuggestionsField.hasAutoSuggest());

        BooleanField webviewDomStorageEnabledField = configField.getField("webview_dom_storage_enabled").asBoolean();
        // webview_dom_storage_enabled is a config-level boolean fed from getPromoEnabled().
        webviewDomStorageEnabledField.setValue(newConfigConfig.getPromoEnabled());
        webviewDomStorageEnabledField.setChanged(currentConfigConfig.hasPromoEnabled());

        // new_email_popup
        StrictObjectField newEmailPopupField = configField.getField("new_email_popup").asStrictObject();
        // new_email_popup is the last group: two booleans, from getEnabled() and
        // getShowOnLaunch(), and the integer contacts_count from getDelay().
        DTOConfiguration.Config.NewEmailPopup newNewEmailPopupField = newConfigConfig.getNewEmailPopup();
        DTOConfiguration.Config.NewEmailPopup currentNewEmailPopupField = currentConfigConfig.getNewEmailPopup();
        newEmailPopupField.setChanged(currentConfigConfig.hasNewEmailPopup());

        BooleanField newEmailPopupEnabledField = newEmailPopupField.getField("enabled").asBoolean();
        newEmailPopupEnabledField.setValue(newNewEmailPopupField.getEnabled());
        newEmailPopupEnabledField.setChanged(currentNewEmailPopupField.hasEnabled());

        BooleanField newEmailPopupEmailToMyselfEnabledField = newEmailPopupField.getField("email_to_myself_enabled").asBoolean();
        newEmailPopupEmailToMyselfEnabledField.setValue(newNewEmailPopupField.getShowOnLaunch());
        newEmailPopupEmailToMyselfEnabledField.setChanged(currentNewEmailPopupField.hasShowOnLaunch());

        IntegerField newEmailPopupContactsCountField = newEmailPopupField.getField("contacts_count").asInteger();
        newEmailPopupContactsCountField.setValue(newNewEmailPopupField.getDelay());
        // After this last pair the method returns without a result; callers read everything from
        // root, whose nodes were modified in place.
        newEmailPopupContactsCountField.setChanged(currentNewEmailPopupField.hasDelay());


        //endregion
    }
}
