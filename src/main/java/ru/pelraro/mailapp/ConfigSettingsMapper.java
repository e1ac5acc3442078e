package ru.pelraro.mailapp;

import java.util.Map;

import ru.pelraro.flexsettings.field.BooleanField;
import ru.pelraro.flexsettings.field.FreeObjectField;
import ru.pelraro.flexsettings.field.IntegerField;
import ru.pelraro.flexsettings.field.LongField;
import ru.pelraro.flexsettings.field.StrictObjectField;
import ru.pelraro.flexsettings.field.StringField;

/**
 * Copies a DTOConfiguration into a flexsettings tree. Each leaf gets its value from newConfig and
 * its changed flag from the matching "...Set" getter of currentConfig, so the two objects must
 * share the same shape.
 */
public class ConfigSettingsMapper {

    // Fills the settings tree with the values of newConfig; the per-field flags are taken from currentConfig.
    @SuppressWarnings("unchecked")
    public static void buildConfigSettings(StrictObjectField root, DTOConfiguration newConfig, DTOConfiguration currentConfig) {
        //region root segment
        StringField segment = root.getField("segment").asString();
        segment.setValue(newConfig.getAppName());
        segment.setChanged(currentConfig.isDebugEnabled());

        FreeObjectField segments = root.getField("segments").asFreeObject();
        segments.setChanged(currentConfig.isAnalyticsEnabled());

        // The parent's changed flag must be set before this loop, because each added child copies
        // it through isChanged(). An empty map adds no children and leaves only the parent flag.
        for (Map.Entry<String, String> e : newConfig.getFeatureFlags().entrySet()) {
            StringField f = segments.addField(e.getKey()).asString();
            f.setValue(e.getValue());
            // Children of a free object have no per-entry "Set" flag, so they take the flag of
            // their parent.
            f.setChanged(segments.isChanged());
        }

        StringField server_url = root.getField("config_v").asString();
        server_url.setValue(newConfig.getServerUrl());
        server_url.setChanged(currentConfig.isPushEnabled());

        StringField api_key = root.getField("cond_s").asString();
        api_key.setValue(newConfig.getApiKey());
        api_key.setChanged(currentConfig.isOfflineModeEnabled());
        //endregion

        //region config segment
        StrictObjectField configField = root.getField("config").asStrictObject();

        // Both nested Config objects are read once and reused for every field below, so later
        // reads see the same instances.
        DTOConfiguration.Config newConfigConfig = newConfig.getConfig();
        DTOConfiguration.Config currentConfigConfig = currentConfig.getConfig();
        // This flag belongs to the config object node only. Each child field below takes its own
        // flag from currentConfigConfig.
        configField.setChanged(currentConfig.isTestBuild());

        // webview_event
        StrictObjectField webviewEventField = configField.getField("webview_event").asStrictObject();
        DTOConfiguration.Config.WebviewEvent newWebviewEvent = newConfigConfig.getWebviewEvent();
        DTOConfiguration.Config.WebviewEvent currentWebviewEvent = currentConfigConfig.getWebviewEvent();
        // An object node's changed flag comes from whether the section is set in currentConfig. It
        // does not depend on its child fields.
        webviewEventField.setChanged(currentConfigConfig.isWebviewEventSet());

        BooleanField loggingEnabled = webviewEventField.getField("logging_enabled").asBoolean();
        loggingEnabled.setValue(newWebviewEvent.getLoggingEnabled());
        loggingEnabled.setChanged(currentWebviewEvent.isLoggingEnabledSet());

        StringField analyticsRegex = webviewEventField.getField("analytics_regex").asString();
        analyticsRegex.setValue(newWebviewEvent.getAnalyticsRegex());
        analyticsRegex.setChanged(currentWebviewEvent.isAnalyticsRegexSet());

        // message_from_shortcut_config
        StrictObjectField messageFromShortcutConfig = configField.getField("message_from_shortcut_config").asStrictObject();
        DTOConfiguration.Config.MessageFromShortcutConfig newMessageFromShortcutConfig = newConfigConfig.getMessageFromShortcutConfig();
        DTOConfiguration.Config.MessageFromShortcutConfig currentMessageFromShortcutConfig = currentConfigConfig.getMessageFromShortcutConfig();
        messageFromShortcutConfig.setChanged(currentConfigConfig.isMessageFromShortcutConfigSet());

        StringField subject = messageFromShortcutConfig.getField("subject").asString();
        subject.setValue(newMessageFromShortcutConfig.getSubject());
        subject.setChanged(currentMessageFromShortcutConfig.isSubjectSet());

        // This is a strict object nested two levels down. Its section getters on both
        // configurations must also return non-null.
        StrictObjectField snackbarConfig = messageFromShortcutConfig.getField("snackbar_config").asStrictObject();
        DTOConfiguration.Config.MessageFromShortcutConfig.SnackbarConfig newSnackbarConfig = newMessageFromShortcutConfig.getSnackbarConfig();
        DTOConfiguration.Config.MessageFromShortcutConfig.SnackbarConfig currentSnackbarConfig = currentMessageFromShortcutConfig.getSnackbarConfig();
        snackbarConfig.setChanged(currentMessageFromShortcutConfig.isSnackbarConfigSet());

        BooleanField needShowAskingSnackbar = snackbarConfig.getField("need_ask_before_insert_text_from_clipboard").asBoolean();
        needShowAskingSnackbar.setValue(newSnackbarConfig.getNeedAskBeforeInsertTextFromClipboard());
        needShowAskingSnackbar.setChanged(currentSnackbarConfig.isNeedAskBeforeInsertTextFromClipboardSet());

        BooleanField needShowSnackbar = snackbarConfig.getField("need_show_snackbar").asBoolean();
        needShowSnackbar.setValue(newSnackbarConfig.getNeedShowSnackbar());
        needShowSnackbar.setChanged(currentSnackbarConfig.isNeedShowSnackbarSet());

        StringField textForSnackbar = snackbarConfig.getField("text_for_snackbar").asString();
        textForSnackbar.setValue(newSnackbarConfig.getTextForSnackbar());
        textForSnackbar.setChanged(currentSnackbarConfig.isTextForSnackbarSet());

        // prebid
        StrictObjectField prebidField = configField.getField("prebid").asStrictObject();
        DTOConfiguration.Config.Prebid newPrebid = newConfigConfig.getPrebid();
        DTOConfiguration.Config.Prebid currentPrebid = currentConfigConfig.getPrebid();
        prebidField.setChanged(currentConfigConfig.isPrebidSet());

        BooleanField prebidEnabledField = prebidField.getField("enabled").asBoolean();
        prebidEnabledField.setValue(newPrebid.getEnabled());
        prebidEnabledField.setChanged(currentPrebid.isEnabledSet());

        StringField bannerConfigIdField = prebidField.getField("banner_config_id").asString();
        bannerConfigIdField.setValue(newPrebid.getBannerConfigId());
        bannerConfigIdField.setChanged(currentPrebid.isBannerConfigIdSet());

        StringField interstitialConfigIdField = prebidField.getField("interstitial_config_id").asString();
        interstitialConfigIdField.setValue(newPrebid.getInterstitialConfigId());
        interstitialConfigIdField.setChanged(currentPrebid.isInterstitialConfigIdSet());

        BooleanField okHttpNetworkServiceEnabled = configField.getField("ok_http_network_service_enabled").asBoolean();
        okHttpNetworkServiceEnabled.setValue(newConfigConfig.getOkHttpNetworkServiceEnabled());
        okHttpNetworkServiceEnabled.setChanged(currentConfigConfig.isOkHttpNetworkServiceEnabledSet());

        BooleanField leelooDesignPromo = configField.getField("leeloo_design_promo").asBoolean();
        leelooDesignPromo.setValue(newConfigConfig.getLeelooDesignPromo());
        leelooDesignPromo.setChanged(currentConfigConfig.isLeelooDesignPromoSet());

        // This field is a LongField, so the getter's value is stored as a long rather than an int.
        LongField okHttpPingInterval = configField.getField("ok_http_ping_interval").asLong();
        okHttpPingInterval.setValue(newConfigConfig.getOkHttpPingInterval());
        okHttpPingInterval.setChanged(currentConfigConfig.isOkHttpPingIntervalSet());

        BooleanField requestDurationAnalyticsEnabled = configField.getField("request_duration_analytics_enabled").asBoolean();
        requestDurationAnalyticsEnabled.setValue(newConfigConfig.getRequestDurationAnalyticsEnabled());
        requestDurationAnalyticsEnabled.setChanged(currentConfigConfig.isRequestDurationAnalyticsEnabledSet());

        BooleanField crashlyticsEnabled = configField.getField("crashlytics_enabled").asBoolean();
        crashlyticsEnabled.setValue(newConfigConfig.getCrashlyticsEnabled());
        crashlyticsEnabled.setChanged(currentConfigConfig.isCrashlyticsEnabledSet());

        BooleanField batchPrefetchEnabled = configField.getField("batch_prefetch_enabled").asBoolean();
        batchPrefetchEnabled.setValue(newConfigConfig.getBatchPrefetchEnabled());
        batchPrefetchEnabled.setChanged(currentConfigConfig.isBatchPrefetchEnabledSet());

        BooleanField enableSystemUseragentUpdate = configField.getField("enable_system_useragent_update").asBoolean();
        enableSystemUseragentUpdate.setValue(newConfigConfig.getEnableSystemUseragentUpdate());
        enableSystemUseragentUpdate.setChanged(currentConfigConfig.isEnableSystemUseragentUpdateSet());

        BooleanField movePushProcessingEnabled = configField.getField("move_push_processing_enabled").asBoolean();
        movePushProcessingEnabled.setValue(newConfigConfig.getMovePushProcessingEnabled());
        movePushProcessingEnabled.setChanged(currentConfigConfig.isMovePushProcessingEnabledSet());

        // clicker
        StrictObjectField clicker = configField.getField("clicker").asStrictObject();
        DTOConfiguration.Config.ClickerConfig newClicker = newConfigConfig.getClicker();
        DTOConfiguration.Config.ClickerConfig currentClicker = currentConfigConfig.getClicker();
        clicker.setChanged(currentConfigConfig.isClickerSet());

        BooleanField clickerEnabled = clicker.getField("enabled").asBoolean();
        clickerEnabled.setValue(newClicker.getEnabled());
        clickerEnabled.setChanged(currentClicker.isEnabledSet());

        StringField clickerLinkUrl = clicker.getField("link_url").asString();
        clickerLinkUrl.setValue(newClicker.getLinkUrl());
        clickerLinkUrl.setChanged(currentClicker.isLinkUrlSet());

        StringField clickerApiUrl = clicker.getField("api_url").asString();
        clickerApiUrl.setValue(newClicker.getApiUrl());
        clickerApiUrl.setChanged(currentClicker.isApiUrlSet());

        // dark_theme
        StrictObjectField darkTheme = configField.getField("dark_theme").asStrictObject();
        DTOConfiguration.Config.DarkTheme newDarkTheme = newConfigConfig.getDarkTheme();
        DTOConfiguration.Config.DarkTheme currentDarkTheme = currentConfigConfig.getDarkTheme();
        darkTheme.setChanged(currentConfigConfig.isDarkThemeSet());

        BooleanField darkThemeEnabled = darkTheme.getField("dark_theme_enabled").asBoolean();
        darkThemeEnabled.setValue(newDarkTheme.getDarkThemeEnabled());
        darkThemeEnabled.setChanged(currentDarkTheme.isDarkThemeEnabledSet());

        BooleanField darkThemeAutoEnabled = darkTheme.getField("auto_enabled").asBoolean();
        darkThemeAutoEnabled.setValue(newDarkTheme.getAutoEnabled());
        darkThemeAutoEnabled.setChanged(currentDarkTheme.isAutoEnabledSet());

        StringField darkThemeDefaultState = darkTheme.getField("default_state").asString();
        darkThemeDefaultState.setValue(newDarkTheme.getDefaultState());
        darkThemeDefaultState.setChanged(currentDarkTheme.isDefaultStateSet());

        // restore_auth_flow
        StrictObjectField restoreAuthFlow = configField.getField("restore_auth_flow").asStrictObject();
        DTOConfiguration.Config.RestoreAuthFlowConfig newRestoreAuthFlow = newConfigConfig.getRestoreAuthFlow();
        DTOConfiguration.Config.RestoreAuthFlowConfig current_RestoreAuthFlow = currentConfigConfig.getRestoreAuthFlow();
        restoreAuthFlow.setChanged(currentConfigConfig.isRestoreAuthFlowSet());

        BooleanField restoreAuthEnabled = restoreAuthFlow.getField("enabled").asBoolean();
        restoreAuthEnabled.setValue(newRestoreAuthFlow.getEnabled());
        restoreAuthEnabled.setChanged(current_RestoreAuthFlow.isEnabledSet());

        IntegerField restoreAuthMinimumDelay = restoreAuthFlow.getField("minimum_delay").asInteger();
        restoreAuthMinimumDelay.setValue(newRestoreAuthFlow.getMinimumDelay());
        restoreAuthMinimumDelay.setChanged(current_RestoreAuthFlow.isMinimumDelaySet());

        BooleanField restoreAuthForceServiceChooser = restoreAuthFlow.getField("force_service_chooser").asBoolean();
        restoreAuthForceServiceChooser.setValue(newRestoreAuthFlow.getForceServiceChooser());
        restoreAuthForceServiceChooser.setChanged(current_RestoreAuthFlow.isForceServiceChooserSet());

        IntegerField restoreAuthMaxShowLimit = restoreAuthFlow.getField("max_show_limit").asInteger();
        restoreAuthMaxShowLimit.setValue(newRestoreAuthFlow.getMaxShowLimit());
        restoreAuthMaxShowLimit.setChanged(current_RestoreAuthFlow.isMaxShowLimitSet());

        BooleanField betaChannelEnabled = configField.getField("beta_channel_enabled").asBoolean();
        betaChannelEnabled.setValue(newConfigConfig.getBetaChannelEnabled());
        betaChannelEnabled.setChanged(currentConfigConfig.isBetaChannelEnabledSet());

        StringField gibddPlateSkin = configField.getField("gibdd_plate_skin").asString();
        gibddPlateSkin.setValue(newConfigConfig.getGibddPlateSkin());
        gibddPlateSkin.setChanged(currentConfigConfig.isGibddPlateSkinSet());

        StringField gibddPlateCheckFinesUrl = configField.getField("gibdd_plate_check_fines_url").asString();
        gibddPlateCheckFinesUrl.setValue(newConfigConfig.getGibddPlateCheckFinesUrl());
        gibddPlateCheckFinesUrl.setChanged(currentConfigConfig.isGibddPlateCheckFinesUrlSet());

        // mails_list_payment_plates
        StrictObjectField mailsListPaymentPlates = configField.getField("mails_list_payment_plates").asStrictObject();
        DTOConfiguration.Config.MailsListPaymentPlates newMailsListPaymentPlates = newConfigConfig.getMailsListPaymentPlates();
        DTOConfiguration.Config.MailsListPaymentPlates currentMailsListPaymentPlates = currentConfigConfig.getMailsListPaymentPlates();
        mailsListPaymentPlates.setChanged(currentConfigConfig.isMailsListPaymentPlatesSet());

        BooleanField mailsListPaymentPlatesHaveImagePreview = mailsListPaymentPlates.getField("preview_image_enabled").asBoolean();
        mailsListPaymentPlatesHaveImagePreview.setValue(newMailsListPaymentPlates.getPreviewImageEnabled());
        mailsListPaymentPlatesHaveImagePreview.setChanged(currentMailsListPaymentPlates.isPreviewImageEnabledSet());

        BooleanField mailsListPaymentPlatesHaveMaps = mailsListPaymentPlates.getField("map_enabled").asBoolean();
        mailsListPaymentPlatesHaveMaps.setValue(newMailsListPaymentPlates.getMapEnabled());
        mailsListPaymentPlatesHaveMaps.setChanged(currentMailsListPaymentPlates.isMapEnabledSet());

        IntegerField mailsListPaymentPlatesMapZoom = mailsListPaymentPlates.getField("map_zoom").asInteger();
        mailsListPaymentPlatesMapZoom.setValue(newMailsListPaymentPlates.getMapZoom());
        mailsListPaymentPlatesMapZoom.setChanged(currentMailsListPaymentPlates.isMapZoomSet());

        StringField mailsListPaymentPlatesMapUrl = mailsListPaymentPlates.getField("map_url").asString();
        mailsListPaymentPlatesMapUrl.setValue(newMailsListPaymentPlates.getMapUrl());
        mailsListPaymentPlatesMapUrl.setChanged(currentMailsListPaymentPlates.isMapUrlSet());

        StringField jsonname = configField.getField("jsonname").asString();
        jsonname.setValue(newConfigConfig.getJsonname());
        jsonname.setChanged(currentConfigConfig.isJsonnameSet());

        // Set the parent's flag first, because every entry added in the loop below copies it.
        FreeObjectField trustedUrlsObject = configField.getField("trusted_urls").asFreeObject();
        trustedUrlsObject.setChanged(currentConfigConfig.isTrustedUrlsSet());
        // One string field is added per map entry, keyed by the entry key. An empty map leaves the
        // object with no children.
        for (Map.Entry<String, String> url : newConfigConfig.getTrustedUrls().entrySet()) {
            StringField f = trustedUrlsObject.addField(url.getKey()).asString();
            f.setValue(url.getValue());
            f.setChanged(trustedUrlsObject.isChanged());
        }

        BooleanField trustedUrlsLoadingView = configField.getField("trusted_urls_loading_view_enabled").asBoolean();
        trustedUrlsLoadingView.setValue(newConfigConfig.getTrustedUrlsLoadingViewEnabled());
        trustedUrlsLoadingView.setChanged(currentConfigConfig.isTrustedUrlsLoadingViewEnabledSet());

        // As with trusted_urls, the flag must be set before the loop so that the entries inherit
        // it.
        FreeObjectField internalApiUrlsHandlers = configField.getField("internal_api_urls_handlers").asFreeObject();
        internalApiUrlsHandlers.setChanged(currentConfigConfig.isInternalApiUrlsHandlersSet());
        for (Map.Entry<String, String> url : newConfigConfig.getInternalApiUrlsHandlers().entrySet()) {
            StringField f = internalApiUrlsHandlers.addField(url.getKey()).asString();
            f.setValue(url.getValue());
            f.setChanged(internalApiUrlsHandlers.isChanged());
        }

        // notification_smart_replies
        StrictObjectField notificationSmartReplies = configField.getField("notification_smart_replies").asStrictObject();
        DTOConfiguration.Config.NotificationSmartReplies newNotificationSmartReplies = newConfigConfig.getNotificationSmartReplies();
        DTOConfiguration.Config.NotificationSmartReplies current_NotificationSmartReplies = currentConfigConfig.getNotificationSmartReplies();
        notificationSmartReplies.setChanged(currentConfigConfig.isNotificationSmartRepliesSet());

        BooleanField notificationSmartRepliesEnabled = notificationSmartReplies.getField("enabled").asBoolean();
        notificationSmartRepliesEnabled.setValue(newNotificationSmartReplies.getEnabled());
        notificationSmartRepliesEnabled.setChanged(current_NotificationSmartReplies.isEnabledSet());

        BooleanField notificationSmartRepliesMarkReadEnabled = notificationSmartReplies.getField("mark_read_enabled").asBoolean();
        notificationSmartRepliesMarkReadEnabled.setValue(newNotificationSmartReplies.getMarkReadEnabled());
        notificationSmartRepliesMarkReadEnabled.setChanged(current_NotificationSmartReplies.isMarkReadEnabledSet());

        StringField notificationSmartRepliesActionOnSelect = notificationSmartReplies.getField("action_on_select").asString();
        notificationSmartRepliesActionOnSelect.setValue(newNotificationSmartReplies.getActionOnSelect());
        notificationSmartRepliesActionOnSelect.setChanged(current_NotificationSmartReplies.isActionOnSelectSet());

        IntegerField notificationSmartRepliesRetriesAmount = notificationSmartReplies.getField("retries_amount_limit").asInteger();
        notificationSmartRepliesRetriesAmount.setValue(newNotificationSmartReplies.getRetriesAmountLimit());
        notificationSmartRepliesRetriesAmount.setChanged(current_NotificationSmartReplies.isRetriesAmountLimitSet());

        IntegerField notificationSmartRepliesRetryDelay = notificationSmartReplies.getField("retry_delay").asInteger();
        notificationSmartRepliesRetryDelay.setValue(newNotificationSmartReplies.getRetryDelay());
        notificationSmartRepliesRetryDelay.setChanged(current_NotificationSmartReplies.isRetryDelaySet());

        // send_delay is stored as a long, while the retry settings next to it are stored as
        // integers.
        LongField notificationSmartRepliesSendDelay = notificationSmartReplies.getField("send_delay").asLong();
        notificationSmartRepliesSendDelay.setValue(newNotificationSmartReplies.getSendDelay());
        notificationSmartRepliesSendDelay.setChanged(current_NotificationSmartReplies.isSendDelaySet());

        // tech_stats
        StrictObjectField techStats = configField.getField("tech_stats").asStrictObject();
        DTOConfiguration.Config.TechStats newTechStats = newConfigConfig.getTechStats();
        DTOConfiguration.Config.TechStats currentTechStats = currentConfigConfig.getTechStats();
        techStats.setChanged(currentConfigConfig.isTechStatsSet());

        IntegerField activityBundleConsiderableSize = techStats.getField("activity_bundle_considerable_size").asInteger();
        activityBundleConsiderableSize.setValue(newTechStats.getActivityBundleConsiderableSize());
        activityBundleConsiderableSize.setChanged(currentTechStats.isActivityBundleConsiderableSizeSet());

        IntegerField fragmentBundleConsiderableSize = techStats.getField("fragment_bundle_considerable_size").asInteger();
        fragmentBundleConsiderableSize.setValue(newTechStats.getFragmentBundleConsiderableSize());
        fragmentBundleConsiderableSize.setChanged(currentTechStats.isFragmentBundleConsiderableSizeSet());

        // auth_flow
        StrictObjectField authFlow = configField.getField("auth_flow").asStrictObject();
        DTOConfiguration.Config.AuthFlow newAuthFlow = newConfigConfig.getAuthFlow();
        DTOConfiguration.Config.AuthFlow currentAuthFlow = currentConfigConfig.getAuthFlow();
        authFlow.setChanged(currentConfigConfig.isAuthFlowSet());

        // two_step_auth
        StrictObjectField twoStepAuth = authFlow.getField("two_step_auth").asStrictObject();
        DTOConfiguration.Config.AuthFlow.TwoStepAuth new2stepAuth = newAuthFlow.getTwoStepAuth();
        DTOConfiguration.Config.AuthFlow.TwoStepAuth current2stepAuth = currentAuthFlow.getTwoStepAuth();
        twoStepAuth.setChanged(currentAuthFlow.isTwoStepAuthSet());

        BooleanField skipDomainChooser = twoStepAuth.getField("skip_domain_chooser").asBoolean();
        skipDomainChooser.setValue(new2stepAuth.getSkipDomainChooser());
        skipDomainChooser.setChanged(current2stepAuth.isSkipDomainChooserSet());

        BooleanField twoStepAuthEnabled = twoStepAuth.getField("enabled").asBoolean();
        twoStepAuthEnabled.setValue(new2stepAuth.getEnabled());
        twoStepAuthEnabled.setChanged(current2stepAuth.isEnabledSet());

        StringField enterBtnPosition = twoStepAuth.getField("enter_btn_position").asString();
        enterBtnPosition.setValue(new2stepAuth.getEnterBtnPosition());
        enterBtnPosition.setChanged(current2stepAuth.isEnterBtnPositionSet());

        BooleanField immediateCodeAuthEnabled = twoStepAuth.getField("immediate_code_auth_enabled").asBoolean();
        immediateCodeAuthEnabled.setValue(new2stepAuth.getImmediateCodeAuthEnabled());
        immediateCodeAuthEnabled.setChanged(current2stepAuth.isImmediateCodeAuthEnabledSet());

        BooleanField codeAuthEnabled = twoStepAuth.getField("code_auth_enabled").asBoolean();
        codeAuthEnabled.setValue(new2stepAuth.getCodeAuthEnabled());
        codeAuthEnabled.setChanged(current2stepAuth.isCodeAuthEnabledSet());

        StringField immediateCodeAuthUrl = twoStepAuth.getField("immediate_code_auth_url").asString();
        immediateCodeAuthUrl.setValue(new2stepAuth.getImmediateCodeAuthUrl());
        immediateCodeAuthUrl.setChanged(current2stepAuth.isImmediateCodeAuthUrlSet());

        BooleanField useProviderInfo = twoStepAuth.getField("use_provider_info").asBoolean();
        useProviderInfo.setValue(new2stepAuth.getUseProviderInfo());
        useProviderInfo.setChanged(current2stepAuth.isUseProviderInfoSet());

        BooleanField authFlowEmailServicesLocaleIndependentEnabled = authFlow.getField("email_services_locale_independent_enabled").asBoolean();
        authFlowEmailServicesLocaleIndependentEnabled.setValue(newAuthFlow.getEmailServicesLocaleIndependentEnabled());
        authFlowEmailServicesLocaleIndependentEnabled.setChanged(currentAuthFlow.isEmailServicesLocaleIndependentEnabledSet());

        // This auth_flow field shares its key, code_auth_enabled, with one under two_step_auth.
        // The two live at different levels of the tree and are set independently.
        BooleanField authFlowCodeAuthEnabled = authFlow.getField("code_auth_enabled").asBoolean();
        authFlowCodeAuthEnabled.setValue(newAuthFlow.getCodeAuthEnabled());
        authFlowCodeAuthEnabled.setChanged(currentAuthFlow.isCodeAuthEnabledSet());

        StringField authFlowCodeAuthUrl = authFlow.getField("code_auth_url").asString();
        authFlowCodeAuthUrl.setValue(newAuthFlow.getCodeAuthUrl());
        authFlowCodeAuthUrl.setChanged(currentAuthFlow.isCodeAuthUrlSet());

        BooleanField oAuthEnabledField = authFlow.getField("oauth_enabled").asBoolean();
        oAuthEnabledField.setValue(newAuthFlow.getOauthEnabled());
        oAuthEnabledField.setChanged(currentAuthFlow.isOauthEnabledSet());

        BooleanField refreshTokenUpdateAllowedField = authFlow.getField("refresh_token_update_allowed").asBoolean();
        refreshTokenUpdateAllowedField.setValue(newAuthFlow.getRefreshTokenUpdateAllowed());
        refreshTokenUpdateAllowedField.setChanged(currentAuthFlow.isRefreshTokenUpdateAllowedSet());

        StringField newLoginsSuppressOAuthField = authFlow.getField("new_logins_suppress_oauth").asString();
        newLoginsSuppressOAuthField.setValue(newAuthFlow.getNewLoginsSuppressOauth());
        newLoginsSuppressOAuthField.setChanged(currentAuthFlow.isNewLoginsSuppressOauthSet());

        StringField existingLoginsSuppressOAuthField = authFlow.getField("existing_logins_suppress_oauth").asString();
        existingLoginsSuppressOAuthField.setValue(newAuthFlow.getExistingLoginsSuppressOauth());
        existingLoginsSuppressOAuthField.setChanged(currentAuthFlow.isExistingLoginsSuppressOauthSet());

        // smartlock
        StrictObjectField smartLockField = authFlow.getField("smartlock").asStrictObject();
        DTOConfiguration.Config.AuthFlow.Smartlock newSmartlockField = newAuthFlow.getSmartlock();
        DTOConfiguration.Config.AuthFlow.Smartlock currentSmartlockField = currentAuthFlow.getSmartlock();
        smartLockField.setChanged(currentAuthFlow.isSmartlockSet());

        BooleanField smartLockEnableField = smartLockField.getField("enable").asBoolean();
        smartLockEnableField.setValue(newSmartlockField.getEnable());
        smartLockEnableField.setChanged(currentSmartlockField.isEnableSet());

        // account_manager
        StrictObjectField accountManagerField = authFlow.getField("account_manager").asStrictObject();
        DTOConfiguration.Config.AuthFlow.AccountManager newAccountemanagerField = newAuthFlow.getAccountManager();
        DTOConfiguration.Config.AuthFlow.AccountManager currentAccountemanagerField = currentAuthFlow.getAccountManager();
        accountManagerField.setChanged(currentAuthFlow.isAccountManagerSet());

        BooleanField accountManagerEnableField = accountManagerField.getField("enable").asBoolean();
        accountManagerEnableField.setValue(newAccountemanagerField.getEnable());
        accountManagerEnableField.setChanged(currentAccountemanagerField.isEnableSet());

        // promo
        StrictObjectField promoField = configField.getField("promo").asStrictObject();
        // The promo getters are called, but their results are not read. Only the changed flag of
        // the promo node is carried over, and no child fields are filled.
        newConfigConfig.getPromo();
        currentConfigConfig.getPromo();
        promoField.setChanged(currentConfigConfig.isPromoSet());

        // resources
        StrictObjectField resourcesField = configField.getField("resources").asStrictObject();
        DTOConfiguration.Config.Resources newResourcesField = newConfigConfig.getResources();
        DTOConfiguration.Config.Resources currentResourcesField = currentConfigConfig.getResources();
        resourcesField.setChanged(currentConfigConfig.isResourcesSet());

        BooleanField resourcesOverriddenField = resourcesField.getField("overridden").asBoolean();
        resourcesOverriddenField.setValue(newResourcesField.getOverridden());
        resourcesOverriddenField.setChanged(currentResourcesField.isOverriddenSet());

        BooleanField useCommonMailListField = configField.getField("use_common_mail_list").asBoolean();
        useCommonMailListField.setValue(newConfigConfig.getUseCommonMailList());
        useCommonMailListField.setChanged(currentConfigConfig.isUseCommonMailListSet());

        BooleanField useReferenceTableField = configField.getField("use_reference_table").asBoolean();
        useReferenceTableField.setValue(newConfigConfig.getUseReferenceTable());
        useReferenceTableField.setChanged(currentConfigConfig.isUseReferenceTableSet());

        BooleanField isUsingJsCalculatedHeightField = configField.getField("is_using_js_calculated_height").asBoolean();
        isUsingJsCalculatedHeightField.setValue(newConfigConfig.getIsUsingJsCalculatedHeight());
        isUsingJsCalculatedHeightField.setChanged(currentConfigConfig.isIsUsingJsCalculatedHeightSet());

        StringField restoreAccessUrlField = configField.getField("restore_access_url").asString();
        restoreAccessUrlField.setValue(newConfigConfig.getRestoreAccessUrl());
        restoreAccessUrlField.setChanged(currentConfigConfig.isRestoreAccessUrlSet());

        StringField cleanMasterUrlField = configField.getField("cleanmaster_url").asString();
        cleanMasterUrlField.setValue(newConfigConfig.getCleanmasterUrl());
        cleanMasterUrlField.setChanged(currentConfigConfig.isCleanmasterUrlSet());

        StringField calendarUrlField = configField.getField("calendar_url").asString();
        calendarUrlField.setValue(newConfigConfig.getCalendarUrl());
        calendarUrlField.setChanged(currentConfigConfig.isCalendarUrlSet());

        StringField onlineBonusUrlField = configField.getField("online_bonus_url").asString();
        onlineBonusUrlField.setValue(newConfigConfig.getOnlineBonusUrl());
        onlineBonusUrlField.setChanged(currentConfigConfig.isOnlineBonusUrlSet());

        StringField paymentCenterUrlField = configField.getField("payment_center_url").asString();
        paymentCenterUrlField.setValue(newConfigConfig.getPaymentCenterUrl());
        paymentCenterUrlField.setChanged(currentConfigConfig.isPaymentCenterUrlSet());

        StringField eulaUrlField = configField.getField("eula_url").asString();
        eulaUrlField.setValue(newConfigConfig.getEulaUrl());
        eulaUrlField.setChanged(currentConfigConfig.isEulaUrlSet());

        BooleanField useNewEulaStringsField = configField.getField("use_new_eula_strings").asBoolean();
        useNewEulaStringsField.setValue(newConfigConfig.getUseNewEulaStrings());
        useNewEulaStringsField.setChanged(currentConfigConfig.isUseNewEulaStringsSet());

        BooleanField allowRegistrationWithoutPhoneField = configField.getField("allow_registrations_without_phone").asBoolean();
        allowRegistrationWithoutPhoneField.setValue(newConfigConfig.getAllowRegistrationsWithoutPhone());
        allowRegistrationWithoutPhoneField.setChanged(currentConfigConfig.isAllowRegistrationsWithoutPhoneSet());

        BooleanField lightModeField = configField.getField("light_mode").asBoolean();
        lightModeField.setValue(newConfigConfig.getLightMode());
        lightModeField.setChanged(currentConfigConfig.isLightModeSet());

        BooleanField disableServiceWorkerField = configField.getField("disable_service_worker").asBoolean();
        disableServiceWorkerField.setValue(newConfigConfig.getDisableServiceWorker());
        disableServiceWorkerField.setChanged(currentConfigConfig.isDisableServiceWorkerSet());

        BooleanField unsubscribeField = configField.getField("unsubscribe_enabled").asBoolean();
        unsubscribeField.setValue(newConfigConfig.getUnsubscribeEnabled());
        unsubscribeField.setChanged(currentConfigConfig.isUnsubscribeEnabledSet());

        StringField securitySettingsUrl = configField.getField("security_settings_url").asString();
        securitySettingsUrl.setValue(newConfigConfig.getSecuritySettingsUrl());
        securitySettingsUrl.setChanged(currentConfigConfig.isSecuritySettingsUrlSet());

        StringField securitySettingsDomains = configField.getField("security_settings_domains").asString();
        securitySettingsDomains.setValue(newConfigConfig.getSecuritySettingsDomains());
        securitySettingsDomains.setChanged(currentConfigConfig.isSecuritySettingsDomainsSet());

        BooleanField showRemoveDialogInMailView = configField.getField("show_remove_dialog_in_mail_view").asBoolean();
        showRemoveDialogInMailView.setValue(newConfigConfig.getShowRemoveDialogInMailView());
        showRemoveDialogInMailView.setChanged(currentConfigConfig.isShowRemoveDialogInMailViewSet());

        BooleanField sanitizeHtmlEnabled = configField.getField("sanitize_html_enabled").asBoolean();
        sanitizeHtmlEnabled.setValue(newConfigConfig.getSanitizeHtmlEnabled());
        sanitizeHtmlEnabled.setChanged(currentConfigConfig.isSanitizeHtmlEnabledSet());

        BooleanField checkFacebookInstalled = configField.getField("check_facebook_installed").asBoolean();
        checkFacebookInstalled.setValue(newConfigConfig.getCheckFacebookInstalled());
        checkFacebookInstalled.setChanged(currentConfigConfig.isCheckFacebookInstalledSet());

        BooleanField dataAttributesExtractionEnabled = configField.getField("data_attributes_extraction_enabled").asBoolean();
        dataAttributesExtractionEnabled.setValue(newConfigConfig.getDataAttributesExtractionEnabled());
        dataAttributesExtractionEnabled.setChanged(currentConfigConfig.isDataAttributesExtractionEnabledSet());

        BooleanField addContactFooterEnabled = configField.getField("add_contact_footer_enabled").asBoolean();
        addContactFooterEnabled.setValue(newConfigConfig.getAddContactFooterEnabled());
        addContactFooterEnabled.setChanged(currentConfigConfig.isAddContactFooterEnabledSet());

        BooleanField readPushButtonShow = configField.getField("read_push_button_show").asBoolean();
        readPushButtonShow.setValue(newConfigConfig.getReadPushButtonShow());
        readPushButtonShow.setChanged(currentConfigConfig.isReadPushButtonShowSet());

        BooleanField pushActionIconAllowed = configField.getField("push_action_icon_allowed").asBoolean();
        pushActionIconAllowed.setValue(newConfigConfig.getPushActionIconAllowed());
        pushActionIconAllowed.setChanged(currentConfigConfig.isPushActionIconAllowedSet());

        BooleanField libVerifyEnabled = configField.getField("libverify_enabled").asBoolean();
        libVerifyEnabled.setValue(newConfigConfig.getLibverifyEnabled());
        libVerifyEnabled.setChanged(currentConfigConfig.isLibverifyEnabledSet());

        BooleanField recaptchaEnabled = configField.getField("recaptcha_enabled").asBoolean();
        recaptchaEnabled.setValue(newConfigConfig.getRecaptchaEnabled());
        recaptchaEnabled.setChanged(currentConfigConfig.isRecaptchaEnabledSet());

        BooleanField msgBodyAdBlockEnabled = configField.getField("msg_body_ad_block_enabled").asBoolean();
        msgBodyAdBlockEnabled.setValue(newConfigConfig.getMsgBodyAdBlockEnabled());
        msgBodyAdBlockEnabled.setChanged(currentConfigConfig.isMsgBodyAdBlockEnabledSet());

        IntegerField connectionSamplingPeriodSeconds = configField.getField("connection_sampling_period_seconds").asInteger();
        connectionSamplingPeriodSeconds.setValue(newConfigConfig.getConnectionSamplingPeriodSeconds());
        connectionSamplingPeriodSeconds.setChanged(currentConfigConfig.isConnectionSamplingPeriodSecondsSet());

        BooleanField logsInCrashReportEnabled = configField.getField("logs_in_crash_report_enabled").asBoolean();
        logsInCrashReportEnabled.setValue(newConfigConfig.getLogsInCrashReportEnabled());
        logsInCrashReportEnabled.setChanged(currentConfigConfig.isLogsInCrashReportEnabledSet());

        BooleanField userDataRefreshEnabledField = configField.getField("user_data_refresh_enabled").asBoolean();
        userDataRefreshEnabledField.setValue(newConfigConfig.getUserDataRefreshEnabled());
        userDataRefreshEnabledField.setChanged(currentConfigConfig.isUserDataRefreshEnabledSet());

        BooleanField submitFormEnabledField = configField.getField("submit_form_enabled").asBoolean();
        submitFormEnabledField.setValue(newConfigConfig.getSubmitFormEnabled());
        submitFormEnabledField.setChanged(currentConfigConfig.isSubmitFormEnabledSet());

        BooleanField safetyVerificationEnabledField = configField.getField("safety_verification_enabled").asBoolean();
        safetyVerificationEnabledField.setValue(newConfigConfig.getSafetyVerificationEnabled());
        safetyVerificationEnabledField.setChanged(currentConfigConfig.isSafetyVerificationEnabledSet());

        // change_category
        StrictObjectField changeCategoryField = configField.getField("change_category").asStrictObject();
        DTOConfiguration.Config.ChangeCategoryConfig newChangeCategoryField = newConfigConfig.getChangeCategory();
        DTOConfiguration.Config.ChangeCategoryConfig currentChangeCategoryField = currentConfigConfig.getChangeCategory();
        changeCategoryField.setChanged(currentConfigConfig.isChangeCategorySet());

        BooleanField allowFilterCreationField = changeCategoryField.getField("allow_filter_creation").asBoolean();
        allowFilterCreationField.setValue(newChangeCategoryField.getAllowFilterCreation());
        allowFilterCreationField.setChanged(currentChangeCategoryField.isAllowFilterCreationSet());

        // schedule
        StrictObjectField scheduleField = configField.getField("schedule").asStrictObject();
        DTOConfiguration.Config.ScheduleSendConfig newScheduleField = newConfigConfig.getSchedule();
        DTOConfiguration.Config.ScheduleSendConfig currentScheduleField = currentConfigConfig.getSchedule();
        scheduleField.setChanged(currentConfigConfig.isScheduleSet());

        BooleanField scheduleSendEnabledField = scheduleField.getField("schedule_send").asBoolean();
        scheduleSendEnabledField.setValue(newScheduleField.getScheduleSend());
        scheduleSendEnabledField.setChanged(currentScheduleField.isScheduleSendSet());

        StringField scheduleDefaultTabField = scheduleField.getField("default_tab").asString();
        scheduleDefaultTabField.setValue(newScheduleField.getDefaultTab());
        scheduleDefaultTabField.setChanged(currentScheduleField.isDefaultTabSet());

        IntegerField scheduleDelayField = scheduleField.getField("delay").asInteger();
        scheduleDelayField.setValue(newScheduleField.getDelay());
        scheduleDelayField.setChanged(currentScheduleField.isDelaySet());

        // app_sync
        StrictObjectField appSyncField = configField.getField("app_sync").asStrictObject();
        DTOConfiguration.Config.AppSyncConfig newAppSyncField = newConfigConfig.getAppSync();
        DTOConfiguration.Config.AppSyncConfig currentAppSyncField = currentConfigConfig.getAppSync();
        appSyncField.setChanged(currentConfigConfig.isAppSyncSet());

        IntegerField appSyncMetaThreadOptionField = appSyncField.getField("meta_thread_option").asInteger();
        appSyncMetaThreadOptionField.setValue(newAppSyncField.getMetaThreadOption());
        appSyncMetaThreadOptionField.setChanged(currentAppSyncField.isMetaThreadOptionSet());

        IntegerField appSyncMailCheckField = appSyncField.getField("mail_check").asInteger();
        appSyncMailCheckField.setValue(newAppSyncField.getMailCheck());
        appSyncMailCheckField.setChanged(currentAppSyncField.isMailCheckSet());

        IntegerField appSyncHelpersField = appSyncField.getField("helpers").asInteger();
        appSyncHelpersField.setValue(newAppSyncField.getHelpers());
        appSyncHelpersField.setChanged(currentAppSyncField.isHelpersSet());

        IntegerField appSyncSecurityField = appSyncField.getField("security").asInteger();
        appSyncSecurityField.setValue(newAppSyncField.getSecurity());
        appSyncSecurityField.setChanged(currentAppSyncField.isSecuritySet());

        IntegerField appSyncFiltersField = appSyncField.getField("filters").asInteger();
        appSyncFiltersField.setValue(newAppSyncField.getFilters());
        appSyncFiltersField.setChanged(currentAppSyncField.isFiltersSet());

        IntegerField appSyncAliasesField = appSyncField.getField("aliases").asInteger();
        appSyncAliasesField.setValue(newAppSyncField.getAliases());
        appSyncAliasesField.setChanged(currentAppSyncField.isAliasesSet());

        BooleanField shrinkEnabledField = configField.getField("shrink_enabled").asBoolean();
        shrinkEnabledField.setValue(newConfigConfig.getShrinkEnabled());
        shrinkEnabledField.setChanged(currentConfigConfig.isShrinkEnabledSet());

        BooleanField realSelectAllEnabledField = configField.getField("real_select_all_enabled").asBoolean();
        realSelectAllEnabledField.setValue(newConfigConfig.getRealSelectAllEnabled());
        realSelectAllEnabledField.setChanged(currentConfigConfig.isRealSelectAllEnabledSet());

        BooleanField realSelectAllInTrashEnabledField = configField.getField("real_select_all_enabled_in_trash").asBoolean();
        realSelectAllInTrashEnabledField.setValue(newConfigConfig.getRealSelectAllEnabledInTrash());
        realSelectAllInTrashEnabledField.setChanged(currentConfigConfig.isRealSelectAllEnabledInTrashSet());

        StringField minSupportedSbrowserVersionField = configField.getField("min_supported_sbrowser_version").asString();
        minSupportedSbrowserVersionField.setValue(newConfigConfig.getMinSupportedSbrowserVersion());
        minSupportedSbrowserVersionField.setChanged(currentConfigConfig.isMinSupportedSbrowserVersionSet());

        BooleanField unifiedAttachDownloadEnabledField = configField.getField("unified_attach_download_enabled").asBoolean();
        unifiedAttachDownloadEnabledField.setValue(newConfigConfig.getUnifiedAttachDownloadEnabled());
        unifiedAttachDownloadEnabledField.setChanged(currentConfigConfig.isUnifiedAttachDownloadEnabledSet());

        BooleanField personalDataProcessingField = configField.getField("personal_data_processing_denial_visible").asBoolean();
        personalDataProcessingField.setValue(newConfigConfig.getPersonalDataProcessingDenialVisible());
        personalDataProcessingField.setChanged(currentConfigConfig.isPersonalDataProcessingDenialVisibleSet());

        BooleanField cloudUploadEnabledField = configField.getField("cloud_upload_enabled").asBoolean();
        cloudUploadEnabledField.setValue(newConfigConfig.getCloudUploadEnabled());
        cloudUploadEnabledField.setChanged(currentConfigConfig.isCloudUploadEnabledSet());

        StringField dkimWarningField = configField.getField("dkim_warning").asString();
        dkimWarningField.setValue(newConfigConfig.getDkimWarning());
        dkimWarningField.setChanged(currentConfigConfig.isDkimWarningSet());

        StringField defaultDkimMoreUrlField = configField.getField("default_dkim_more_url").asString();
        defaultDkimMoreUrlField.setValue(newConfigConfig.getDefaultDkimMoreUrl());
        defaultDkimMoreUrlField.setChanged(currentConfigConfig.isDefaultDkimMoreUrlSet());

        BooleanField smartReplyEnabledField = configField.getField("smart_reply_enabled").asBoolean();
        smartReplyEnabledField.setValue(newConfigConfig.getSmartReplyEnabled());
        smartReplyEnabledField.setChanged(currentConfigConfig.isSmartReplyEnabledSet());

        BooleanField backendQuoteEnabledField = configField.getField("backend_quote_enabled").asBoolean();
        backendQuoteEnabledField.setValue(newConfigConfig.getBackendQuoteEnabled());
        backendQuoteEnabledField.setChanged(currentConfigConfig.isBackendQuoteEnabledSet());

        IntegerField serverQuotationTratholdField = configField.getField("server_quotation_trashold").asInteger();
        serverQuotationTratholdField.setValue(newConfigConfig.getServerQuotationTrashold());
        serverQuotationTratholdField.setChanged(currentConfigConfig.isServerQuotationTrasholdSet());

        IntegerField drawerScrollAngleField = configField.getField("drawer_scroll_angle").asInteger();
        drawerScrollAngleField.setValue(newConfigConfig.getDrawerScrollAngle());
        drawerScrollAngleField.setChanged(currentConfigConfig.isDrawerScrollAngleSet());

        BooleanField firebasePerformanceEnabledField = configField.getField("firebase_performance_enabled").asBoolean();
        firebasePerformanceEnabledField.setValue(newConfigConfig.getFirebasePerformanceEnabled());
        firebasePerformanceEnabledField.setChanged(currentConfigConfig.isFirebasePerformanceEnabledSet());

        BooleanField authTypePreferenceField = configField.getField("auth_type_preference_enabled").asBoolean();
        authTypePreferenceField.setValue(newConfigConfig.getAuthTypePreferenceEnabled());
        authTypePreferenceField.setChanged(currentConfigConfig.isAuthTypePreferenceEnabledSet());

        BooleanField sanitizeCookieRedirectField = configField.getField("sanitize_cookie_redirect_enabled").asBoolean();
        sanitizeCookieRedirectField.setValue(newConfigConfig.getSanitizeCookieRedirectEnabled());
        sanitizeCookieRedirectField.setChanged(currentConfigConfig.isSanitizeCookieRedirectEnabledSet());

        // license_agreement
        StrictObjectField licenseAgreementField = configField.getField("license_agreement").asStrictObject();
        DTOConfiguration.Config.LicenseAgreement newLicenseAgreementField = newConfigConfig.getLicenseAgreement();
        DTOConfiguration.Config.LicenseAgreement currentLicenseAgreementField = currentConfigConfig.getLicenseAgreement();
        licenseAgreementField.setChanged(currentConfigConfig.isLicenseAgreementSet());

        StringField licenseAgreementAgreementDateField = licenseAgreementField.getField("agreement_date").asString();
        licenseAgreementAgreementDateField.setValue(newLicenseAgreementField.getAgreementDate());
        licenseAgreementAgreementDateField.setChanged(currentLicenseAgreementField.isAgreementDateSet());

        StringField licenseAgreementPrivacyPolicyUrlField = licenseAgreementField.getField("privacy_policy_url").asString();
        licenseAgreementPrivacyPolicyUrlField.setValue(newLicenseAgreementField.getPrivacyPolicyUrl());
        licenseAgreementPrivacyPolicyUrlField.setChanged(currentLicenseAgreementField.isPrivacyPolicyUrlSet());

        StringField licenseAgreementTermsOfUseUrl = licenseAgreementField.getField("terms_of_use_url").asString();
        licenseAgreementTermsOfUseUrl.setValue(newLicenseAgreementField.getTermsOfUseUrl());
        licenseAgreementTermsOfUseUrl.setChanged(currentLicenseAgreementField.isTermsOfUseUrlSet());

        StringField licenseAgreementChangesHighLevelSummaryUrl = licenseAgreementField.getField("changes_high_level_summary_url").asString();
        licenseAgreementChangesHighLevelSummaryUrl.setValue(newLicenseAgreementField.getChangesHighLevelSummaryUrl());
        licenseAgreementChangesHighLevelSummaryUrl.setChanged(currentLicenseAgreementField.isChangesHighLevelSummaryUrlSet());

        IntegerField outdatePeriodField = configField.getField("out_date_period").asInteger();
        outdatePeriodField.setValue(newConfigConfig.getOutDatePeriod());
        outdatePeriodField.setChanged(currentConfigConfig.isOutDatePeriodSet());

        IntegerField glideCacheSizeField = configField.getField("glide_cache_size_kb").asInteger();
        glideCacheSizeField.setValue(newConfigConfig.getGlideCacheSizeKb());
        glideCacheSizeField.setChanged(currentConfigConfig.isGlideCacheSizeKbSet());

        // sending_outdate_period_s is a LongField, while out_date_period next to it is an
        // IntegerField. Each setValue must match its field type.
        LongField sendingOutdatePeriodS = configField.getField("sending_outdate_period_s").asLong();
        sendingOutdatePeriodS.setValue(newConfigConfig.getSendingOutdatePeriodS());
        sendingOutdatePeriodS.setChanged(currentConfigConfig.isSendingOutdatePeriodSSet());

        IntegerField defaultPoorBandwidthField = configField.getField("default_poor_bandwidth").asInteger();
        defaultPoorBandwidthField.setValue(newConfigConfig.getDefaultPoorBandwidth());
        defaultPoorBandwidthField.setChanged(currentConfigConfig.isDefaultPoorBandwidthSet());

        IntegerField defaultModerateBandwidthField = configField.getField("default_moderate_bandwidth").asInteger();
        defaultModerateBandwidthField.setValue(newConfigConfig.getDefaultModerateBandwidth());
        defaultModerateBandwidthField.setChanged(currentConfigConfig.isDefaultModerateBandwidthSet());

        IntegerField defaultGoodBandwidthField = configField.getField("default_good_bandwidth").asInteger();
        defaultGoodBandwidthField.setValue(newConfigConfig.getDefaultGoodBandwidth());
        defaultGoodBandwidthField.setChanged(currentConfigConfig.isDefaultGoodBandwidthSet());

        IntegerField faLocalPushPollingPeriodTimeField = configField.getField("local_push_polling_period").asInteger();
        faLocalPushPollingPeriodTimeField.setValue(newConfigConfig.getLocalPushPollingPeriod());
        faLocalPushPollingPeriodTimeField.setChanged(currentConfigConfig.isLocalPushPollingPeriodSet());

        StringField allowedAdsManagementField = configField.getField("allowed_ads_management").asString();
        allowedAdsManagementField.setValue(newConfigConfig.getAllowedAdsManagement());
        allowedAdsManagementField.setChanged(currentConfigConfig.isAllowedAdsManagementSet());

        // amp_settings
        StrictObjectField ampSettingsField = configField.getField("amp_settings").asStrictObject();
        DTOConfiguration.Config.AmpConfig newAmpConfigField = newConfigConfig.getAmpSettings();
        DTOConfiguration.Config.AmpConfig currentAmpConfigField = currentConfigConfig.getAmpSettings();
        ampSettingsField.setChanged(currentConfigConfig.isAmpSettingsSet());

        BooleanField ampSettingsEnabledField = ampSettingsField.getField("enabled").asBoolean();
        ampSettingsEnabledField.setValue(newAmpConfigField.getEnabled());
        ampSettingsEnabledField.setChanged(currentAmpConfigField.isEnabledSet());

        StringField ampSettingsIframeSrcField = ampSettingsField.getField("iframe_src").asString();
        ampSettingsIframeSrcField.setValue(newAmpConfigField.getIframeSrc());
        ampSettingsIframeSrcField.setChanged(currentAmpConfigField.isIframeSrcSet());

        StringField ampSettingsCdnHostField = ampSettingsField.getField("cdn_host").asString();
        ampSettingsCdnHostField.setValue(newAmpConfigField.getCdnHost());
        ampSettingsCdnHostField.setChanged(currentAmpConfigField.isCdnHostSet());

        StringField ampSettingsProxyHostField = ampSettingsField.getField("proxy_host").asString();
        ampSettingsProxyHostField.setValue(newAmpConfigField.getProxyHost());
        ampSettingsProxyHostField.setChanged(currentAmpConfigField.isProxyHostSet());

        BooleanField ampSettingsDebugField = ampSettingsField.getField("debug").asBoolean();
        ampSettingsDebugField.setValue(newAmpConfigField.getDebug());
        ampSettingsDebugField.setChanged(currentAmpConfigField.isDebugSet());

        IntegerField ampSettingsTimeoutField = ampSettingsField.getField("timeout").asInteger();
        ampSettingsTimeoutField.setValue(newAmpConfigField.getTimeout());
        ampSettingsTimeoutField.setChanged(currentAmpConfigField.isTimeoutSet());

        StringField ampSettingsViewerLogTagField = ampSettingsField.getField("viewer_log_tag").asString();
        ampSettingsViewerLogTagField.setValue(newAmpConfigField.getViewerLogTag());
        ampSettingsViewerLogTagField.setChanged(currentAmpConfigField.isViewerLogTagSet());

        BooleanField webviewMixedSourcesEnabledField = configField.getField("webview_mixed_sources_enabled").asBoolean();
        webviewMixedSourcesEnabledField.setValue(newConfigConfig.getWebviewMixedSourcesEnabled());
        webviewMixedSourcesEnabledField.setChanged(currentConfigConfig.isWebviewMixedSourcesEnabledSet());

        BooleanField moneyTransferEnabledField = configField.getField("money_transfer_enabled").asBoolean();
        moneyTransferEnabledField.setValue(newConfigConfig.getMoneyTransferEnabled());
        moneyTransferEnabledField.setChanged(currentConfigConfig.isMoneyTransferEnabledSet());

        BooleanField radarsEnabledField = configField.getField("radars_enabled").asBoolean();
        radarsEnabledField.setValue(newConfigConfig.getRadarsEnabled());
        radarsEnabledField.setChanged(currentConfigConfig.isRadarsEnabledSet());

        BooleanField shopfullyEnabledField = configField.getField("shopfully_enabled").asBoolean();
        shopfullyEnabledField.setValue(newConfigConfig.getShopfullyEnabled());
        shopfullyEnabledField.setChanged(currentConfigConfig.isShopfullyEnabledSet());

        // oauth_button
        StrictObjectField oauthButtonField = configField.getField("oauth_button").asStrictObject();
        DTOConfiguration.Config.OAuthButtonConfig newOAuthButtonConfigField = newConfigConfig.getOauthButton();
        DTOConfiguration.Config.OAuthButtonConfig currentOAuthButtonConfigField = currentConfigConfig.getOauthButton();
        oauthButtonField.setChanged(currentConfigConfig.isOauthButtonSet());

        BooleanField oauthButtonShowEmailField = oauthButtonField.getField("show_email").asBoolean();
        oauthButtonShowEmailField.setValue(newOAuthButtonConfigField.getShowEmail());
        oauthButtonShowEmailField.setChanged(currentOAuthButtonConfigField.isShowEmailSet());

        BooleanField oauthActionShowUserInfoMultipleAccountsEmailField = oauthButtonField.getField("show_user_info_multiple_accounts").asBoolean();
        oauthActionShowUserInfoMultipleAccountsEmailField.setValue(newOAuthButtonConfigField.getShowUserInfoMultipleAccounts());
        oauthActionShowUserInfoMultipleAccountsEmailField.setChanged(currentOAuthButtonConfigField.isShowUserInfoMultipleAccountsSet());

        // metathreads
        StrictObjectField metaThreadsField = configField.getField("metathreads").asStrictObject();
        DTOConfiguration.Config.MetaThreadConfig newMetaThreadConfigField = newConfigConfig.getMetathreads();
        DTOConfiguration.Config.MetaThreadConfig currentMetaThreadConfigField = currentConfigConfig.getMetathreads();
        metaThreadsField.setChanged(currentConfigConfig.isMetathreadsSet());

        BooleanField metaThreadsShowSubjectField = metaThreadsField.getField("show_subject").asBoolean();
        metaThreadsShowSubjectField.setValue(newMetaThreadConfigField.getShowSubject());
        metaThreadsShowSubjectField.setChanged(currentMetaThreadConfigField.isShowSubjectSet());

        // metathreads status
        StrictObjectField metaThreadsStatus = metaThreadsField.getField("status").asStrictObject();
        DTOConfiguration.Config.MetaThreadConfig.Status newMetaThreadStatus = newMetaThreadConfigField.getStatus();
        DTOConfiguration.Config.MetaThreadConfig.Status currentMetaThreadStatus = currentMetaThreadConfigField.getStatus();
        metaThreadsStatus.setChanged(currentMetaThreadConfigField.isStatusSet());

        StringField metaThreadsStatusForceEnabled = metaThreadsStatus.getField("force_enabled").asString();
        metaThreadsStatusForceEnabled.setValue(newMetaThreadStatus.getForceEnabled());
        metaThreadsStatusForceEnabled.setChanged(currentMetaThreadStatus.isForceEnabledSet());

        StringField metaThreadsStatusForceDisabled = metaThreadsStatus.getField("force_disabled").asString();
        metaThreadsStatusForceDisabled.setValue(newMetaThreadStatus.getForceDisabled());
        metaThreadsStatusForceDisabled.setChanged(currentMetaThreadStatus.isForceDisabledSet());

        StringField metaThreadsStatusUseUIFlag = metaThreadsStatus.getField("use_ui_flag").asString();
        metaThreadsStatusUseUIFlag.setValue(newMetaThreadStatus.getUseUiFlag());
        metaThreadsStatusUseUIFlag.setChanged(currentMetaThreadStatus.isUseUiFlagSet());

        StringField metaThreadsStatusDefaultPolicy = metaThreadsStatus.getField("default_policy").asString();
        metaThreadsStatusDefaultPolicy.setValue(newMetaThreadStatus.getDefaultPolicy());
        metaThreadsStatusDefaultPolicy.setChanged(currentMetaThreadStatus.isDefaultPolicySet());
        /// status end

        BooleanField metaThreadsShowNewCounterField = metaThreadsField.getField("show_new_counter").asBoolean();
        metaThreadsShowNewCounterField.setValue(newMetaThreadConfigField.getShowNewCounter());
        metaThreadsShowNewCounterField.setChanged(currentMetaThreadConfigField.isShowNewCounterSet());

        BooleanField metaThreadsBoldDomainsEnabledField = metaThreadsField.getField("bold_domains_enabled").asBoolean();
        metaThreadsBoldDomainsEnabledField.setValue(newMetaThreadConfigField.getBoldDomainsEnabled());
        metaThreadsBoldDomainsEnabledField.setChanged(currentMetaThreadConfigField.isBoldDomainsEnabledSet());

        BooleanField metaThreadsUndoEnabledField = metaThreadsField.getField("undo_enabled").asBoolean();
        metaThreadsUndoEnabledField.setValue(newMetaThreadConfigField.getUndoEnabled());
        metaThreadsUndoEnabledField.setChanged(currentMetaThreadConfigField.isUndoEnabledSet());

        // mass_operations
        StrictObjectField massOperationsField = configField.getField("mass_operations").asStrictObject();
        DTOConfiguration.Config.MassOperations newMassOperationsField = newConfigConfig.getMassOperations();
        DTOConfiguration.Config.MassOperations currentMassOperationsField = currentConfigConfig.getMassOperations();
        massOperationsField.setChanged(currentConfigConfig.isMassOperationsSet());

        BooleanField massOperationsEnabledField = massOperationsField.getField("enabled").asBoolean();
        massOperationsEnabledField.setValue(newMassOperationsField.getEnabled());
        massOperationsEnabledField.setChanged(currentMassOperationsField.isEnabledSet());

        // actions
        StrictObjectField massOperationsActionsField = massOperationsField.getField("actions").asStrictObject();
        DTOConfiguration.Config.MassOperations.Actions newActionsField = newMassOperationsField.getActions();
        DTOConfiguration.Config.MassOperations.Actions currentActionsField = currentMassOperationsField.getActions();
        massOperationsActionsField.setChanged(currentMassOperationsField.isActionsSet());

        // has_unread_mail
        StrictObjectField massOperationsHasUnreadMailField = massOperationsActionsField.getField("has_unread_mail").asStrictObject();
        DTOConfiguration.Config.MassOperations.Actions.HasUnreadMail newHasUnreadMail = newActionsField.getHasUnreadMail();
        DTOConfiguration.Config.MassOperations.Actions.HasUnreadMail currentHasUnreadMail = currentActionsField.getHasUnreadMail();
        massOperationsHasUnreadMailField.setChanged(currentActionsField.isHasUnreadMailSet());

        StringField massOperationsHasUnreadMailMainActionField = massOperationsHasUnreadMailField.getField("main").asString();
        massOperationsHasUnreadMailMainActionField.setValue(newHasUnreadMail.getMain());
        massOperationsHasUnreadMailMainActionField.setChanged(currentHasUnreadMail.isMainSet());

        // no_unread_mail
        StrictObjectField massOperationsNoUnreadMailField = massOperationsActionsField.getField("no_unread_mail").asStrictObject();
        DTOConfiguration.Config.MassOperations.Actions.NoUnreadMail newNoUnreadMail = newActionsField.getNoUnreadMail();
        DTOConfiguration.Config.MassOperations.Actions.NoUnreadMail currentNoUnreadMail = currentActionsField.getNoUnreadMail();
        massOperationsNoUnreadMailField.setChanged(currentActionsField.isNoUnreadMailSet());

        StringField massOperationsNoUnreadMailMainActionField = massOperationsNoUnreadMailField.getField("main").asString();
        massOperationsNoUnreadMailMainActionField.setValue(newNoUnreadMail.getMain());
        massOperationsNoUnreadMailMainActionField.setChanged(currentNoUnreadMail.isMainSet());

        // mass_operations_any_folder
        StrictObjectField massOperationsAnyFolderField = configField.getField("mass_operations_any_folder").asStrictObject();
        DTOConfiguration.Config.MassOperationsAnyFolder newMassOperationsAnyFolderField = newConfigConfig.getMassOperationsAnyFolder();
        DTOConfiguration.Config.MassOperationsAnyFolder currentMassOperationsAnyFolderField = currentConfigConfig.getMassOperationsAnyFolder();
        massOperationsAnyFolderField.setChanged(currentConfigConfig.isMassOperationsAnyFolderSet());

        BooleanField massOperationsAnyFolderEnabledField = massOperationsAnyFolderField.getField("enabled").asBoolean();
        massOperationsAnyFolderEnabledField.setValue(newMassOperationsAnyFolderField.getEnabled());
        massOperationsAnyFolderEnabledField.setChanged(currentMassOperationsAnyFolderField.isEnabledSet());

        // actions
        StrictObjectField massOperationsAnyFolderActionsField = massOperationsAnyFolderField.getField("actions").asStrictObject();
        DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions newAnyFolderActionsField = newMassOperationsAnyFolderField.getActions();
        DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions currentAnyFolderActionsField = currentMassOperationsAnyFolderField.getActions();
        massOperationsAnyFolderActionsField.setChanged(currentMassOperationsAnyFolderField.isActionsSet());

        // has_unread_mail
        StrictObjectField massOperationsAnyFolderHasUnreadMailField = massOperationsAnyFolderActionsField.getField("has_unread_mail").asStrictObject();
        DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderHasUnreadMail newAnyFolderHasUnreadMail = newAnyFolderActionsField.getHasUnreadMail();
        DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderHasUnreadMail currentAnyFolderHasUnreadMail = currentAnyFolderActionsField.getHasUnreadMail();
        massOperationsAnyFolderHasUnreadMailField.setChanged(currentAnyFolderActionsField.isHasUnreadMailSet());

        StringField massOperationsAnyFolderHasUnreadMailMainActionField = massOperationsAnyFolderHasUnreadMailField.getField("main").asString();
        massOperationsAnyFolderHasUnreadMailMainActionField.setValue(newAnyFolderHasUnreadMail.getMain());
        massOperationsAnyFolderHasUnreadMailMainActionField.setChanged(currentAnyFolderHasUnreadMail.isMainSet());

        // no_unread_mail
        StrictObjectField massOperationsAnyFolderNoUnreadMailField = massOperationsAnyFolderActionsField.getField("no_unread_mail").asStrictObject();
        DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderNoUnreadMail newAnyFolderNoUnreadMailField = newAnyFolderActionsField.getNoUnreadMail();
        DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderNoUnreadMail currentAnyFolderNoUnreadMailField = currentAnyFolderActionsField.getNoUnreadMail();
        massOperationsAnyFolderNoUnreadMailField.setChanged(currentAnyFolderActionsField.isNoUnreadMailSet());

        StringField massOperationsAnyFolderNoUnreadMailMainActionField = massOperationsAnyFolderNoUnreadMailField.getField("main").asString();
        massOperationsAnyFolderNoUnreadMailMainActionField.setValue(newAnyFolderNoUnreadMailField.getMain());
        massOperationsAnyFolderNoUnreadMailMainActionField.setChanged(currentAnyFolderNoUnreadMailField.isMainSet());

        // mass_operations_search
        StrictObjectField massOperationsSearchField = configField.getField("mass_operations_search").asStrictObject();
        DTOConfiguration.Config.MassOperationsSearch newMassOperationsSearchField = newConfigConfig.getMassOperationsSearch();
        DTOConfiguration.Config.MassOperationsSearch currentMassOperationsSearchField = currentConfigConfig.getMassOperationsSearch();
        massOperationsSearchField.setChanged(currentConfigConfig.isMassOperationsSearchSet());

        BooleanField massOperationsSearchEnabledField = massOperationsSearchField.getField("enabled").asBoolean();
        massOperationsSearchEnabledField.setValue(newMassOperationsSearchField.getEnabled());
        massOperationsSearchEnabledField.setChanged(currentMassOperationsSearchField.isEnabledSet());

        // actions
        StrictObjectField massOperationsSearchActionsField = massOperationsSearchField.getField("actions").asStrictObject();
        DTOConfiguration.Config.MassOperationsSearch.SearchActions newSearchActionsField = newMassOperationsSearchField.getActions();
        DTOConfiguration.Config.MassOperationsSearch.SearchActions currentSearchActionsField = currentMassOperationsSearchField.getActions();
        massOperationsSearchActionsField.setChanged(currentMassOperationsSearchField.isActionsSet());

        // has_unread_mail
        StrictObjectField massOperationsSearchHasUnreadMailField =  massOperationsSearchActionsField.getField("has_unread_mail").asStrictObject();
        DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchHasUnreadMail newSearchHasUnreadMail = newSearchActionsField.getHasUnreadMail();
        DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchHasUnreadMail currentSearchHasUnreadMail = currentSearchActionsField.getHasUnreadMail();
        massOperationsSearchHasUnreadMailField.setChanged(currentSearchActionsField.isHasUnreadMailSet());

        StringField massOperationsSearchHasUnreadMailMainField = massOperationsSearchHasUnreadMailField.getField("main").asString();
        massOperationsSearchHasUnreadMailMainField.setValue(newSearchHasUnreadMail.getMain());
        massOperationsSearchHasUnreadMailMainField.setChanged(currentSearchHasUnreadMail.isMainSet());

        // no_unread_mail
        StrictObjectField massOperationsSearchNoUnreadMailField =  massOperationsSearchActionsField.getField("no_unread_mail").asStrictObject();
        DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchNoUnreadMail newSearchNoUnreadMailField = newSearchActionsField.getNoUnreadMail();
        DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchNoUnreadMail currentSearchNoUnreadMailField = currentSearchActionsField.getNoUnreadMail();
        massOperationsSearchNoUnreadMailField.setChanged(currentSearchActionsField.isNoUnreadMailSet());

        StringField massOperationsSearchNoUnreadMailMainField = massOperationsSearchNoUnreadMailField.getField("main").asString();
        massOperationsSearchNoUnreadMailMainField.setValue(newSearchNoUnreadMailField.getMain());
        massOperationsSearchNoUnreadMailMainField.setChanged(currentSearchNoUnreadMailField.isMainSet());

        BooleanField removeAfterSapmEnabledField = configField.getField("remove_after_spam_enabled").asBoolean();
        removeAfterSapmEnabledField.setValue(newConfigConfig.getRemoveAfterSpamEnabled());
        removeAfterSapmEnabledField.setChanged(currentConfigConfig.isRemoveAfterSpamEnabledSet());

        BooleanField removeAfterSapmDefaultCheckedField = configField.getField("remove_after_spam_granted_by_default").asBoolean();
        removeAfterSapmDefaultCheckedField.setValue(newConfigConfig.getRemoveAfterSpamGrantedByDefault());
        removeAfterSapmDefaultCheckedField.setChanged(currentConfigConfig.isRemoveAfterSpamGrantedByDefaultSet());

        BooleanField removeAfterSapmOnlyNewslettersField = configField.getField("remove_after_spam_newsletters_only").asBoolean();
        removeAfterSapmOnlyNewslettersField.setValue(newConfigConfig.getRemoveAfterSpamNewslettersOnly());
        removeAfterSapmOnlyNewslettersField.setChanged(currentConfigConfig.isRemoveAfterSpamNewslettersOnlySet());

        // edit_mode_tutorial
        StrictObjectField editModeTutorialField = configField.getField("edit_mode_tutorial").asStrictObject();
        DTOConfiguration.Config.EditModeTutorial newEditModeTutorialField = newConfigConfig.getEditModeTutorial();
        DTOConfiguration.Config.EditModeTutorial currentEditModeTutorialField = currentConfigConfig.getEditModeTutorial();
        editModeTutorialField.setChanged(currentConfigConfig.isEditModeTutorialSet());

        BooleanField editModeTutorialEnabledField = editModeTutorialField.getField("enabled").asBoolean();
        editModeTutorialEnabledField.setValue(newEditModeTutorialField.getEnabled());
        editModeTutorialEnabledField.setChanged(currentEditModeTutorialField.isEnabledSet());

        IntegerField minLaunchesBeforeFirstShowingField = editModeTutorialField.getField("min_launches_before_first_showing").asInteger();
        minLaunchesBeforeFirstShowingField.setValue(newEditModeTutorialField.getMinLaunchesBeforeFirstShowing());
        minLaunchesBeforeFirstShowingField.setChanged(currentEditModeTutorialField.isMinLaunchesBeforeFirstShowingSet());

        IntegerField minLaunchesBeforeSecondShowingField = editModeTutorialField.getField("min_launches_before_second_showing").asInteger();
        minLaunchesBeforeSecondShowingField.setValue(newEditModeTutorialField.getMinLaunchesBeforeSecondShowing());
        minLaunchesBeforeSecondShowingField.setChanged(currentEditModeTutorialField.isMinLaunchesBeforeSecondShowingSet());

        IntegerField minLaunchesWithoutUserInteractionBeforeFirstShowingField = editModeTutorialField.getField("min_launches_without_user_interaction_before_first_showing").asInteger();
        minLaunchesWithoutUserInteractionBeforeFirstShowingField.setValue(newEditModeTutorialField.getMinLaunchesWithoutUserInteractionBeforeFirstShowing());
        minLaunchesWithoutUserInteractionBeforeFirstShowingField.setChanged(currentEditModeTutorialField.isMinLaunchesWithoutUserInteractionBeforeFirstShowingSet());

        IntegerField minLaunchesWithoutUserInteractionBeforeSecondShowingField = editModeTutorialField.getField("min_launches_without_user_interaction_before_second_showing").asInteger();
        minLaunchesWithoutUserInteractionBeforeSecondShowingField.setValue(newEditModeTutorialField.getMinLaunchesWithoutUserInteractionBeforeSecondShowing());
        minLaunchesWithoutUserInteractionBeforeSecondShowingField.setChanged(currentEditModeTutorialField.isMinLaunchesWithoutUserInteractionBeforeSecondShowingSet());

        StringField editModeTutorialType = editModeTutorialField.getField("edit_mode_tutorial_type").asString();
        editModeTutorialType.setValue(newEditModeTutorialField.getEditModeTutorialType());
        editModeTutorialType.setChanged(currentEditModeTutorialField.isEditModeTutorialTypeSet());

        // edit_mode_tutorial_slide
        StrictObjectField editModeTutorialSlideField = editModeTutorialField.getField("edit_mode_tutorial_slide").asStrictObject();
        DTOConfiguration.Config.EditModeTutorial.EditModeTutorialSlide newEditModeTutorialSlideField = newEditModeTutorialField.getEditModeTutorialSlide();
        DTOConfiguration.Config.EditModeTutorial.EditModeTutorialSlide currentEditModeTutorialSlideField = currentEditModeTutorialField.getEditModeTutorialSlide();
        editModeTutorialSlideField.setChanged(currentEditModeTutorialField.isEditModeTutorialSlideSet());

        BooleanField addPulsarOnEditModeTutorialSlideField = editModeTutorialSlideField.getField("add_pulsar_on_edit_mode_tutorial_slide").asBoolean();
        addPulsarOnEditModeTutorialSlideField.setValue(newEditModeTutorialSlideField.getAddPulsarOnEditModeTutorialSlide());
        addPulsarOnEditModeTutorialSlideField.setChanged(currentEditModeTutorialSlideField.isAddPulsarOnEditModeTutorialSlideSet());

        BooleanField addCloseEditModeTutorialSlideField = editModeTutorialSlideField.getField("add_close_on_edit_mode_tutorial_slide").asBoolean();
        addCloseEditModeTutorialSlideField.setValue(newEditModeTutorialSlideField.getAddCloseOnEditModeTutorialSlide());
        addCloseEditModeTutorialSlideField.setChanged(currentEditModeTutorialSlideField.isAddCloseOnEditModeTutorialSlideSet());

        BooleanField isCloseOnClickEverywhereEditModeTutorialSlideField = editModeTutorialSlideField.getField("close_on_click_everywhere_in_edit_mode_tutorial_slide").asBoolean();
        isCloseOnClickEverywhereEditModeTutorialSlideField.setValue(newEditModeTutorialSlideField.getCloseOnClickEverywhereInEditModeTutorialSlide());
        isCloseOnClickEverywhereEditModeTutorialSlideField.setChanged(currentEditModeTutorialSlideField.isCloseOnClickEverywhereInEditModeTutorialSlideSet());

        // edit_mode_tutorial_list
        StrictObjectField editModeTutorialListField = editModeTutorialField.getField("edit_mode_tutorial_list").asStrictObject();
        DTOConfiguration.Config.EditModeTutorial.EditModeTutorialList newEditModeTutorialListField = newEditModeTutorialField.getEditModeTutorialList();
        DTOConfiguration.Config.EditModeTutorial.EditModeTutorialList currentEditModeTutorialListField = currentEditModeTutorialField.getEditModeTutorialList();
        editModeTutorialListField.setChanged(currentEditModeTutorialField.isEditModeTutorialListSet());

        StringField editModeTutorialListAnimationTypeField = editModeTutorialListField.getField("animation_type").asString();
        editModeTutorialListAnimationTypeField.setValue(newEditModeTutorialListField.getAnimationType());
        editModeTutorialListAnimationTypeField.setChanged(currentEditModeTutorialListField.isAnimationTypeSet());

        StringField imapRedirectField = configField.getField("imap_redirect").asString();
        imapRedirectField.setValue(newConfigConfig.getImapRedirect());
        imapRedirectField.setChanged(currentConfigConfig.isImapRedirectSet());

        BooleanField showCalendarThumbnailHtmlField = configField.getField("show_calendar_thumbnail_html").asBoolean();
        showCalendarThumbnailHtmlField.setValue(newConfigConfig.getShowCalendarThumbnailHtml());
        showCalendarThumbnailHtmlField.setChanged(currentConfigConfig.isShowCalendarThumbnailHtmlSet());

        BooleanField requestPhonePermissionsField = configField.getField("request_phone_permissions").asBoolean();
        requestPhonePermissionsField.setValue(newConfigConfig.getRequestPhonePermissions());
        requestPhonePermissionsField.setChanged(currentConfigConfig.isRequestPhonePermissionsSet());

        StringField threadViewActionsModeField = configField.getField("thread_view_actions_mode").asString();
        threadViewActionsModeField.setValue(newConfigConfig.getThreadViewActionsMode());
        threadViewActionsModeField.setChanged(currentConfigConfig.isThreadViewActionsModeSet());

        // highlights
        StrictObjectField highlightsField = configField.getField("highlights").asStrictObject();
        DTOConfiguration.Config.Highlights newHighlightsField = newConfigConfig.getHighlights();
        DTOConfiguration.Config.Highlights currentHighlightsField = currentConfigConfig.getHighlights();
        highlightsField.setChanged(currentConfigConfig.isHighlightsSet());

        StringField highlightsFeatureNameField = highlightsField.getField("feature_name").asString();
        highlightsFeatureNameField.setValue(newHighlightsField.getFeatureName());
        highlightsFeatureNameField.setChanged(currentHighlightsField.isFeatureNameSet());

        BooleanField highlightSettingsButtonField = highlightsField.getField("highlight_settings_button").asBoolean();
        highlightSettingsButtonField.setValue(newHighlightsField.getHighlightSettingsButton());
        highlightSettingsButtonField.setChanged(currentHighlightsField.isHighlightSettingsButtonSet());

        BooleanField highlightToolbarCounterField = highlightsField.getField("highlight_toolbar_counter").asBoolean();
        highlightToolbarCounterField.setValue(newHighlightsField.getHighlightToolbarCounter());
        highlightToolbarCounterField.setChanged(currentHighlightsField.isHighlightToolbarCounterSet());

        StringField highlightSettingsItemField = highlightsField.getField("highlight_settings_item").asString();
        highlightSettingsItemField.setValue(newHighlightsField.getHighlightSettingsItem());
        highlightSettingsItemField.setChanged(currentHighlightsField.isHighlightSettingsItemSet());

        BooleanField goStraghtToHighlightItem = highlightsField.getField("go_straight_to_highlighted_item").asBoolean();
        goStraghtToHighlightItem.setValue(newHighlightsField.getGoStraightToHighlightedItem());
        goStraghtToHighlightItem.setChanged(currentHighlightsField.isGoStraightToHighlightedItemSet());

        // bar_actions
        StrictObjectField barActionsField = configField.getField("bar_actions").asStrictObject();
        DTOConfiguration.Config.BarActions newBarActionsField = newConfigConfig.getBarActions();
        DTOConfiguration.Config.BarActions currentBarActionsField = currentConfigConfig.getBarActions();
        barActionsField.setChanged(currentConfigConfig.isBarActionsSet());

        // messages_in_thread
        StrictObjectField messagesInThreadField = barActionsField.getField("messages_in_thread").asStrictObject();
        // As with promo, only the changed flag of messages_in_thread is copied. The getter results
        // are not used and no children are filled.
        newBarActionsField.getMessagesInThread();
        currentBarActionsField.getMessagesInThread();
        messagesInThreadField.setChanged(currentBarActionsField.isMessagesInThreadSet());

        // quick_actions_tutorial
        StrictObjectField quickActionsTutorialField = configField.getField("quick_actions_tutorial").asStrictObject();
        DTOConfiguration.Config.QuickActionsTutorial newQuickActionsTutorialField = newConfigConfig.getQuickActionsTutorial();
        DTOConfiguration.Config.QuickActionsTutorial currentQuickActionsTutorialField = currentConfigConfig.getQuickActionsTutorial();
        quickActionsTutorialField.setChanged(currentConfigConfig.isQuickActionsTutorialSet());

        BooleanField quickActionsTutorialEnabledField = quickActionsTutorialField.getField("enabled").asBoolean();
        quickActionsTutorialEnabledField.setValue(newQuickActionsTutorialField.getEnabled());
        quickActionsTutorialEnabledField.setChanged(currentQuickActionsTutorialField.isEnabledSet());

        IntegerField quickActionsTutorialStartCounterField = quickActionsTutorialField.getField("start_counter").asInteger();
        quickActionsTutorialStartCounterField.setValue(newQuickActionsTutorialField.getStartCounter());
        quickActionsTutorialStartCounterField.setChanged(currentQuickActionsTutorialField.isStartCounterSet());

        StringField quickActionsTutorialDesignNameField = quickActionsTutorialField.getField("tutorial_design_name").asString();
        quickActionsTutorialDesignNameField.setValue(newQuickActionsTutorialField.getTutorialDesignName());
        quickActionsTutorialDesignNameField.setChanged(currentQuickActionsTutorialField.isTutorialDesignNameSet());
        // quick_actions_tutorial	end

        BooleanField notificationFilterEnabledField = configField.getField("notification_filter_enabled").asBoolean();
        notificationFilterEnabledField.setValue(newConfigConfig.getNotificationFilterEnabled());
        notificationFilterEnabledField.setChanged(currentConfigConfig.isNotificationFilterEnabledSet());

        IntegerField shrinkAttachmentsLimitField = configField.getField("shrink_attachments_limit_size_mb").asInteger();
        shrinkAttachmentsLimitField.setValue(newConfigConfig.getShrinkAttachmentsLimitSizeMb());
        shrinkAttachmentsLimitField.setChanged(currentConfigConfig.isShrinkAttachmentsLimitSizeMbSet());

        IntegerField prefetchAttachmentsLimitField = configField.getField("prefetch_attachments_limit_size_mb").asInteger();
        prefetchAttachmentsLimitField.setValue(newConfigConfig.getPrefetchAttachmentsLimitSizeMb());
        prefetchAttachmentsLimitField.setChanged(currentConfigConfig.isPrefetchAttachmentsLimitSizeMbSet());

        IntegerField shrinkSoftModePeriodInDaysField = configField.getField("shrink_soft_mode_period_in_days").asInteger();
        shrinkSoftModePeriodInDaysField.setValue(newConfigConfig.getShrinkSoftModePeriodInDays());
        shrinkSoftModePeriodInDaysField.setChanged(currentConfigConfig.isShrinkSoftModePeriodInDaysSet());

        BooleanField mailCloudSectionEnabledField = configField.getField("mail_cloud_section_enabled").asBoolean();
        mailCloudSectionEnabledField.setValue(newConfigConfig.getMailCloudSectionEnabled());
        mailCloudSectionEnabledField.setChanged(currentConfigConfig.isMailCloudSectionEnabledSet());

        IntegerField cloudSpaceSyncPeriodIdField = configField.getField("cloud_space_sync_period_in_seconds").asInteger();
        cloudSpaceSyncPeriodIdField.setValue(newConfigConfig.getCloudSpaceSyncPeriodInSeconds());
        cloudSpaceSyncPeriodIdField.setChanged(currentConfigConfig.isCloudSpaceSyncPeriodInSecondsSet());

        // notification_filter_promo
        StrictObjectField notificationFilterPromoField = configField.getField("notification_filter_promo").asStrictObject();
        DTOConfiguration.Config.NotificationFilterPromo newNotificationFilterPromoField = newConfigConfig.getNotificationFilterPromo();
        DTOConfiguration.Config.NotificationFilterPromo currentNotificationFilterPromoField = currentConfigConfig.getNotificationFilterPromo();
        notificationFilterPromoField.setChanged(currentConfigConfig.isNotificationFilterPromoSet());

        BooleanField notificationFilterPromoEnabledField = notificationFilterPromoField.getField("enabled").asBoolean();
        notificationFilterPromoEnabledField.setValue(newNotificationFilterPromoField.getEnabled());
        notificationFilterPromoEnabledField.setChanged(currentNotificationFilterPromoField.isEnabledSet());

        IntegerField notificationFilterPromoMaxImpressionsField = notificationFilterPromoField.getField("max_impressions").asInteger();
        notificationFilterPromoMaxImpressionsField.setValue(newNotificationFilterPromoField.getMaxImpressions());
        notificationFilterPromoMaxImpressionsField.setChanged(currentNotificationFilterPromoField.isMaxImpressionsSet());

        IntegerField notificationFilterPromoPeriodInDaysField = notificationFilterPromoField.getField("period_in_days").asInteger();
        notificationFilterPromoPeriodInDaysField.setValue(newNotificationFilterPromoField.getPeriodInDays());
        notificationFilterPromoPeriodInDaysField.setChanged(currentNotificationFilterPromoField.isPeriodInDaysSet());

        BooleanField libverifyPushesPassEnabledField = configField.getField("libverify_pushes_pass_enabled").asBoolean();
        libverifyPushesPassEnabledField.setValue(newConfigConfig.getLibverifyPushesPassEnabled());
        libverifyPushesPassEnabledField.setChanged(currentConfigConfig.isLibverifyPushesPassEnabledSet());

        // important_letter_reminder
        StrictObjectField importantLetterReminderField = configField.getField("important_letter_reminder").asStrictObject();
        DTOConfiguration.Config.ImportantLetterReminder newImportantLetterReminderField = newConfigConfig.getImportantLetterReminder();
        DTOConfiguration.Config.ImportantLetterReminder currentImportantLetterReminderField = currentConfigConfig.getImportantLetterReminder();
        importantLetterReminderField.setChanged(currentConfigConfig.isImportantLetterReminderSet());

        BooleanField importantLetterReminderEnabledField = importantLetterReminderField.getField("enabled").asBoolean();
        importantLetterReminderEnabledField.setValue(newImportantLetterReminderField.getEnabled());
        importantLetterReminderEnabledField.setChanged(currentImportantLetterReminderField.isEnabledSet());

        IntegerField importantLetterReminderMorningField = importantLetterReminderField.getField("morning").asInteger();
        importantLetterReminderMorningField.setValue(newImportantLetterReminderField.getMorning());
        importantLetterReminderMorningField.setChanged(currentImportantLetterReminderField.isMorningSet());

        IntegerField importantLetterReminderAfternoonField = importantLetterReminderField.getField("afternoon").asInteger();
        importantLetterReminderAfternoonField.setValue(newImportantLetterReminderField.getAfternoon());
        importantLetterReminderAfternoonField.setChanged(currentImportantLetterReminderField.isAfternoonSet());

        IntegerField importantLetterReminderEveningField = importantLetterReminderField.getField("evening").asInteger();
        importantLetterReminderEveningField.setValue(newImportantLetterReminderField.getEvening());
        importantLetterReminderEveningField.setChanged(currentImportantLetterReminderField.isEveningSet());

        IntegerField importantLetterReminderDiffInMinutesField = importantLetterReminderField.getField("diff_in_minutes").asInteger();
        importantLetterReminderDiffInMinutesField.setValue(newImportantLetterReminderField.getDiffInMinutes());
        importantLetterReminderDiffInMinutesField.setChanged(currentImportantLetterReminderField.isDiffInMinutesSet());

        IntegerField importantLetterReminderMinTimeInMinutesField = importantLetterReminderField.getField("min_time_in_minutes").asInteger();
        importantLetterReminderMinTimeInMinutesField.setValue(newImportantLetterReminderField.getMinTimeInMinutes());
        importantLetterReminderMinTimeInMinutesField.setChanged(currentImportantLetterReminderField.isMinTimeInMinutesSet());

        IntegerField importantLetterReminderDefaultCustomOffsetField = importantLetterReminderField.getField("default_custom_offset").asInteger();
        importantLetterReminderDefaultCustomOffsetField.setValue(newImportantLetterReminderField.getDefaultCustomOffset());
        importantLetterReminderDefaultCustomOffsetField.setChanged(currentImportantLetterReminderField.isDefaultCustomOffsetSet());

        // menu_item_promo
        StrictObjectField menuItemPromoField = configField.getField("menu_item_promo").asStrictObject();
        DTOConfiguration.Config.MenuItemPromo newMenuItemPromoField = newConfigConfig.getMenuItemPromo();
        DTOConfiguration.Config.MenuItemPromo currentMenuItemPromoField = currentConfigConfig.getMenuItemPromo();
        menuItemPromoField.setChanged(currentConfigConfig.isMenuItemPromoSet());

        StringField menuItemPromoItemIdField = menuItemPromoField.getField("item_id").asString();
        menuItemPromoItemIdField.setValue(newMenuItemPromoField.getItemId());
        menuItemPromoItemIdField.setChanged(currentMenuItemPromoField.isItemIdSet());

        StringField menuItemPromoLevelField = menuItemPromoField.getField("level").asString();
        menuItemPromoLevelField.setValue(newMenuItemPromoField.getLevel());
        menuItemPromoLevelField.setChanged(currentMenuItemPromoField.isLevelSet());

        // bonus_offline
        StrictObjectField bonusOfflineField = configField.getField("bonus_offline").asStrictObject();
        DTOConfiguration.Config.BonusOffline newBonusOfflineField = newConfigConfig.getBonusOffline();
        DTOConfiguration.Config.BonusOffline currentBonusOfflineField = currentConfigConfig.getBonusOffline();
        bonusOfflineField.setChanged(currentConfigConfig.isBonusOfflineSet());

        BooleanField bonusOfflineEnabledField = bonusOfflineField.getField("enabled").asBoolean();
        bonusOfflineEnabledField.setValue(newBonusOfflineField.getEnabled());
        bonusOfflineEnabledField.setChanged(currentBonusOfflineField.isEnabledSet());

        BooleanField bonusOfflinePromoInToolbarEnabledField = bonusOfflineField.getField("promo_in_toolbar_enabled").asBoolean();
        bonusOfflinePromoInToolbarEnabledField.setValue(newBonusOfflineField.getPromoInToolbarEnabled());
        bonusOfflinePromoInToolbarEnabledField.setChanged(currentBonusOfflineField.isPromoInToolbarEnabledSet());

        BooleanField bonusOfflinePromoItemNewEnabledField = bonusOfflineField.getField("promo_button_new_enabled").asBoolean();
        bonusOfflinePromoItemNewEnabledField.setValue(newBonusOfflineField.getPromoButtonNewEnabled());
        bonusOfflinePromoItemNewEnabledField.setChanged(currentBonusOfflineField.isPromoButtonNewEnabledSet());

        BooleanField bonusOfflinePromoStarInSidebarEnabledField = bonusOfflineField.getField("promo_star_in_sidebar_enabled").asBoolean();
        bonusOfflinePromoStarInSidebarEnabledField.setValue(newBonusOfflineField.getPromoStarInSidebarEnabled());
        bonusOfflinePromoStarInSidebarEnabledField.setChanged(currentBonusOfflineField.isPromoStarInSidebarEnabledSet());

        IntegerField bonusOfflineSyncPeriodInDaysField = bonusOfflineField.getField("sync_period_in_days").asInteger();
        bonusOfflineSyncPeriodInDaysField.setValue(newBonusOfflineField.getSyncPeriodInDays());
        bonusOfflineSyncPeriodInDaysField.setChanged(currentBonusOfflineField.isSyncPeriodInDaysSet());

        StringField bonusOfflineTermsOfAgreementUrlField = bonusOfflineField.getField("terms_of_agreement_url").asString();
        bonusOfflineTermsOfAgreementUrlField.setValue(newBonusOfflineField.getTermsOfAgreementUrl());
        bonusOfflineTermsOfAgreementUrlField.setChanged(currentBonusOfflineField.isTermsOfAgreementUrlSet());

        StringField bonusOfflineFeedbackUrlField = bonusOfflineField.getField("feedback_url").asString();
        bonusOfflineFeedbackUrlField.setValue(newBonusOfflineField.getFeedbackUrl());
        bonusOfflineFeedbackUrlField.setChanged(currentBonusOfflineField.isFeedbackUrlSet());

        // sender_karma_settings
        StrictObjectField senderKarmaSettingsField = configField.getField("sender_karma_settings").asStrictObject();
        DTOConfiguration.Config.SenderKarmaSettings newSenderKarmaSettingsField = newConfigConfig.getSenderKarmaSettings();
        DTOConfiguration.Config.SenderKarmaSettings currentSenderKarmaSettingsField = currentConfigConfig.getSenderKarmaSettings();
        senderKarmaSettingsField.setChanged(currentConfigConfig.isSenderKarmaSettingsSet());

        IntegerField senderKarmaSettingsPeriodField = senderKarmaSettingsField.getField("period").asInteger();
        senderKarmaSettingsPeriodField.setValue(newSenderKarmaSettingsField.getPeriod());
        senderKarmaSettingsPeriodField.setChanged(currentSenderKarmaSettingsField.isPeriodSet());

        IntegerField senderKarmaSettingsActionsField = senderKarmaSettingsField.getField("recognizable_delete_actions_amount").asInteger();
        senderKarmaSettingsActionsField.setValue(newSenderKarmaSettingsField.getRecognizableDeleteActionsAmount());
        senderKarmaSettingsActionsField.setChanged(currentSenderKarmaSettingsField.isRecognizableDeleteActionsAmountSet());

        // app_update
        StrictObjectField appUpdateField = configField.getField("app_update").asStrictObject();
        DTOConfiguration.Config.AppUpdate newAppUpdateField = newConfigConfig.getAppUpdate();
        DTOConfiguration.Config.AppUpdate currentAppUpdateField = currentConfigConfig.getAppUpdate();
        appUpdateField.setChanged(currentConfigConfig.isAppUpdateSet());

        BooleanField appUpdateEnabledField = appUpdateField.getField("enabled").asBoolean();
        appUpdateEnabledField.setValue(newAppUpdateField.getEnabled());
        appUpdateEnabledField.setChanged(currentAppUpdateField.isEnabledSet());

        BooleanField mapPlateEnabled = configField.getField("map_plate_enabled").asBoolean();
        mapPlateEnabled.setValue(newConfigConfig.getMapPlateEnabled());
        mapPlateEnabled.setChanged(currentConfigConfig.isMapPlateEnabledSet());

        BooleanField useJsonLdField = configField.getField("use_json_ld").asBoolean();
        useJsonLdField.setValue(newConfigConfig.getUseJsonLd());
        useJsonLdField.setChanged(currentConfigConfig.isUseJsonLdSet());

        // welcome_login_screen
        StrictObjectField welcomeLoginScreenField = configField.getField("welcome_login_screen").asStrictObject();
        DTOConfiguration.Config.WelcomeLoginScreen newWelcomeLoginScreenField = newConfigConfig.getWelcomeLoginScreen();
        DTOConfiguration.Config.WelcomeLoginScreen currentWelcomeLoginScreenField = currentConfigConfig.getWelcomeLoginScreen();
        welcomeLoginScreenField.setChanged(currentConfigConfig.isWelcomeLoginScreenSet());

        BooleanField welcomeLoginScreenEnabledField = welcomeLoginScreenField.getField("enabled").asBoolean();
        welcomeLoginScreenEnabledField.setValue(newWelcomeLoginScreenField.getEnabled());
        welcomeLoginScreenEnabledField.setChanged(currentWelcomeLoginScreenField.isEnabledSet());

        BooleanField welcomeLoginScreenForUsersKnownEnabledField = welcomeLoginScreenField.getField("enabled_with_check_was_login").asBoolean();
        welcomeLoginScreenForUsersKnownEnabledField.setValue(newWelcomeLoginScreenField.getEnabledWithCheckWasLogin());
        welcomeLoginScreenForUsersKnownEnabledField.setChanged(currentWelcomeLoginScreenField.isEnabledWithCheckWasLoginSet());

        StringField welcomeLoginScreenIconTypeField = welcomeLoginScreenField.getField("icon_type").asString();
        welcomeLoginScreenIconTypeField.setValue(newWelcomeLoginScreenField.getIconType());
        welcomeLoginScreenIconTypeField.setChanged(currentWelcomeLoginScreenField.isIconTypeSet());

        BooleanField thirdPartyCookiesEnabledField = configField.getField("third_party_cookies_enabled").asBoolean();
        thirdPartyCookiesEnabledField.setValue(newConfigConfig.getThirdPartyCookiesEnabled());
        thirdPartyCookiesEnabledField.setChanged(currentConfigConfig.isThirdPartyCookiesEnabledSet());

        // leeloo_design
        StrictObjectField leelooDesignField = configField.getField("leeloo_design").asStrictObject();
        DTOConfiguration.Config.LeelooDesign newLeelooDesignField = newConfigConfig.getLeelooDesign();
        DTOConfiguration.Config.LeelooDesign currentLeelooDesignField = currentConfigConfig.getLeelooDesign();
        leelooDesignField.setChanged(currentConfigConfig.isLeelooDesignSet());

        BooleanField leelooDesignEnabledByDefaultField = leelooDesignField.getField("enabled_by_default").asBoolean();
        leelooDesignEnabledByDefaultField.setValue(newLeelooDesignField.getEnabledByDefault());
        leelooDesignEnabledByDefaultField.setChanged(currentLeelooDesignField.isEnabledByDefaultSet());

        BooleanField leelooDesignShownInSettingsField = leelooDesignField.getField("show_in_settings").asBoolean();
        leelooDesignShownInSettingsField.setValue(newLeelooDesignField.getShowInSettings());
        leelooDesignShownInSettingsField.setChanged(currentLeelooDesignField.isShowInSettingsSet());

        BooleanField leelooDesignAccountsCycleEnabledField = leelooDesignField.getField("accounts_chooser_cycle_enabled").asBoolean();
        leelooDesignAccountsCycleEnabledField.setValue(newLeelooDesignField.getAccountsChooserCycleEnabled());
        leelooDesignAccountsCycleEnabledField.setChanged(currentLeelooDesignField.isAccountsChooserCycleEnabledSet());

        BooleanField leelooDesignEnabledOnTebletsField = leelooDesignField.getField("enable_on_tablets").asBoolean();
        leelooDesignEnabledOnTebletsField.setValue(newLeelooDesignField.getEnableOnTablets());
        leelooDesignEnabledOnTebletsField.setChanged(currentLeelooDesignField.isEnableOnTabletsSet());

        BooleanField appCenterEnabledField = configField.getField("app_center_enabled").asBoolean();
        appCenterEnabledField.setValue(newConfigConfig.getAppCenterEnabled());
        appCenterEnabledField.setChanged(currentConfigConfig.isAppCenterEnabledSet());

        BooleanField hockeyAppEnabledField = configField.getField("hockey_app_enabled").asBoolean();
        hockeyAppEnabledField.setValue(newConfigConfig.getHockeyAppEnabled());
        hockeyAppEnabledField.setChanged(currentConfigConfig.isHockeyAppEnabledSet());

        BooleanField aliasesEnadledField = configField.getField("aliases_enabled").asBoolean();
        aliasesEnadledField.setValue(newConfigConfig.getAliasesEnabled());
        aliasesEnadledField.setChanged(currentConfigConfig.isAliasesEnabledSet());

        // email_to_myself_suggestions
        StrictObjectField emailToMyselfSuggestionsField = configField.getField("email_to_myself_suggestions").asStrictObject();
        DTOConfiguration.Config.EmailToMyselfSuggestions newEmailToMyselfSuggestionsField = newConfigConfig.getEmailToMyselfSuggestions();
        DTOConfiguration.Config.EmailToMyselfSuggestions currentEmailToMyselfSuggestionsField = currentConfigConfig.getEmailToMyselfSuggestions();
        emailToMyselfSuggestionsField.setChanged(currentConfigConfig.isEmailToMyselfSuggestionsSet());

        BooleanField emailToMyselfSuggestionsDropDownListEnabledField = emailToMyselfSuggestionsField.getField("drop_down_list_enabled").asBoolean();
        emailToMyselfSuggestionsDropDownListEnabledField.setValue(newEmailToMyselfSuggestionsField.getDropDownListEnabled());
        emailToMyselfSuggestionsDropDownListEnabledField.setChanged(currentEmailToMyselfSuggestionsField.isDropDownListEnabledSet());

        BooleanField emailToMyselfSuggestionsAddressBookEnabledField = emailToMyselfSuggestionsField.getField("address_book_enabled").asBoolean();
        emailToMyselfSuggestionsAddressBookEnabledField.setValue(newEmailToMyselfSuggestionsField.getAddressBookEnabled());
        emailToMyselfSuggestionsAddressBookEnabledField.setChanged(currentEmailToMyselfSuggestionsField.isAddressBookEnabledSet());

        BooleanField webviewDomStorageEnabledField = configField.getField("webview_dom_storage_enabled").asBoolean();
        webviewDomStorageEnabledField.setValue(newConfigConfig.getWebviewDomStorageEnabled());
        webviewDomStorageEnabledField.setChanged(currentConfigConfig.isWebviewDomStorageEnabledSet());

        // new_email_popup
        StrictObjectField newEmailPopupField = configField.getField("new_email_popup").asStrictObject();
        DTOConfiguration.Config.NewEmailPopup newNewEmailPopupField = newConfigConfig.getNewEmailPopup();
        DTOConfiguration.Config.NewEmailPopup currentNewEmailPopupField = currentConfigConfig.getNewEmailPopup();
        newEmailPopupField.setChanged(currentConfigConfig.isNewEmailPopupSet());

        BooleanField newEmailPopupEnabledField = newEmailPopupField.getField("enabled").asBoolean();
        newEmailPopupEnabledField.setValue(newNewEmailPopupField.getEnabled());
        newEmailPopupEnabledField.setChanged(currentNewEmailPopupField.isEnabledSet());

        BooleanField newEmailPopupEmailToMyselfEnabledField = newEmailPopupField.getField("email_to_myself_enabled").asBoolean();
        newEmailPopupEmailToMyselfEnabledField.setValue(newNewEmailPopupField.getEmailToMyselfEnabled());
        newEmailPopupEmailToMyselfEnabledField.setChanged(currentNewEmailPopupField.isEmailToMyselfEnabledSet());

        IntegerField newEmailPopupContactsCountField = newEmailPopupField.getField("contacts_count").asInteger();
        newEmailPopupContactsCountField.setValue(newNewEmailPopupField.getContactsCount());
        newEmailPopupContactsCountField.setChanged(currentNewEmailPopupField.isContactsCountSet());


        //endregion
    }
}
