package ru.pelraro.mailapp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

// Reads the remote configuration JSON into DTO objects. A value of the wrong type, or outside
// the allowed set, is skipped and reported to analytics.
public class DTOConfigurationJsonParser {

    private AnalyticsSender analyticsSender;

    public DTOConfigurationJsonParser(AnalyticsSender analyticsSender) {
        this.analyticsSender = analyticsSender;
    }

    /**
     * Builds a fresh DTO on every call, so a key absent from the JSON leaves its field at whatever
     * DTOConfigurationImpl starts with. Scalar fields of the wrong type are skipped and reported.
     * A nested object or array of the wrong type, or a failure inside a nested parser, throws out
     * of this method instead, and the whole result is lost.
     */
    public DTOConfigurationImpl parseConfiguration(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl configuration = new DTOConfigurationImpl();
        // has() is true even for an explicit JSON null, so a null "segment" reaches getString,
        // which throws for a non-string value. It is then reported as bad_type instead of being
        // stored.
        if (jsonObject.has("segment")) {
            try {
                // Only this one key is guarded by the try. The unguarded getJSONObject calls below
                // still propagate JSONException to the caller.
                configuration.setSegment(jsonObject.getString("segment"));
            } catch (JSONException e) {
                // "default_substituted" only labels the analytics event. No default is written
                // here; the setter is simply not called.
                analyticsSender.sendEvent("segment", "bad_type",
                        "default_substituted");
            }
        }
        // Unlike the scalar keys, a non-object "segments" is not caught here. The JSONException
        // from getJSONObject aborts the entire parse.
        if (jsonObject.has("segments")) {
            // Every entry of the map must be readable by getString. A single bad entry throws out
            // of parseStringMap, and the whole configuration fails.
            configuration.setSegments(parseStringMap(jsonObject.getJSONObject("segments")));
        }
        if (jsonObject.has("config_v")) {
            try {
                configuration.setConfigVersion(jsonObject.getString("config_v"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("config_v", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("cond_s")) {
            try {
                configuration.setCondS(jsonObject.getString("cond_s"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("cond_s", "bad_type",
                        "default_substituted");
            }
        }
        // The nested "config" object carries almost every feature flag. If it is absent, the DTO
        // has no Config set at all, which is different from a Config built with defaults.
        if (jsonObject.has("config")) {
            // Same rule as "segments": a non-object value throws instead of being reported, unlike
            // the guarded scalar keys.
            configuration.setConfig(parseConfig(jsonObject.getJSONObject("config")));
        }
        return configuration;
    }

    /**
     * Copies every key of the object into a new HashMap. Iteration order is whatever keys()
     * returns, and no ordering is kept. An empty object yields an empty map, not null. There is no
     * per-key try, so the first value getString rejects ends the parse with JSONException.
     */
    private Map<String, String> parseStringMap(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        Map<String, String> values = new HashMap<String, String>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Duplicate keys cannot occur here because JSONObject already holds one value per key,
            // so put never overwrites an entry.
            String result = jsonObject.getString(key);
            values.put(key, result);
        }
        return values;
    }

    /**
     * Each key is read independently, so the order of the blocks below has no effect on the
     * result. The exception is that an unguarded nested parser that throws stops every key after
     * it from being read. Moving a nested block earlier or later changes which flags are lost when
     * that nested value is malformed.
     */
    private DTOConfiguration.Config parseConfig(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl config = new DTOConfigurationImpl.ConfigImpl();
        // Nested sections like this one are not wrapped in try/catch. A wrong type for
        // "webview_event" throws JSONException out of parseConfig and discards all other settings,
        // not just this one.
        if (jsonObject.has("webview_event")) {
            config.setWebviewEvent(parseWebviewEvent(jsonObject.getJSONObject("webview_event")));
        }
        if (jsonObject.has("message_from_shortcut_config")) {
            config.setMessageFromShortcutConfig(parseMessageFromShortcutConfig(jsonObject.getJSONObject("message_from_shortcut_config")));
        }
        if (jsonObject.has("account_settings")) {
            // Array-valued keys use getJSONArray. An object or scalar here throws, rather than
            // being skipped and reported like the boolean flags.
            config.setAccountSettings(parseAccountSettingsList(jsonObject.getJSONArray("account_settings")));
        }

        if (jsonObject.has("login_suggested_domains")) {
            config.setLoginSuggestedDomains(parseLoginSuggestedDomains(jsonObject.getJSONArray("login_suggested_domains")));
        }

        if (jsonObject.has("prebid")) {
            config.setPrebid(parsePrebid(jsonObject.getJSONObject("prebid")));
        }
        // Boolean flags follow one pattern. If the key is missing, nothing is set. If getBoolean
        // rejects the value, a bad_type event is sent under the key's own name, and parsing
        // continues with the next key.
        if (jsonObject.has("ok_http_network_service_enabled")) {
            try {
                // getBoolean in org.json also accepts the strings "true" and "false", ignoring
                // case. Numbers such as 1 or 0 are rejected and reported as bad_type.
                config.setOkHttpNetworkServiceEnabled(jsonObject.getBoolean("ok_http_network_service_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("ok_http_network_service_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("leeloo_design_promo")) {
            try {
                config.setLeelooDesignPromo(jsonObject.getBoolean("leeloo_design_promo"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("leeloo_design_promo", "bad_type",
                        "default_substituted");
            }
        }
        // Read as long rather than int, so intervals past the int range are kept instead of being
        // rejected. The unit is not fixed here; it is whatever setOkHttpPingInterval expects.
        if (jsonObject.has("ok_http_ping_interval")) {
            try {
                // A non-numeric value throws and is reported. A fractional number is accepted by
                // getLong and loses its fraction.
                config.setOkHttpPingInterval(jsonObject.getLong("ok_http_ping_interval"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("ok_http_ping_interval", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("request_duration_analytics_enabled")) {
            try {
                config.setRequestDurationAnalyticsEnabled(jsonObject.getBoolean("request_duration_analytics_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("request_duration_analytics_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("crashlytics_enabled")) {
            try {
                config.setCrashlyticsEnabled(jsonObject.getBoolean("crashlytics_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("crashlytics_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("batch_prefetch_enabled")) {
            try {
                config.setBatchPrefetchEnabled(jsonObject.getBoolean("batch_prefetch_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("batch_prefetch_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("enable_system_useragent_update")) {
            try {
                config.setEnableSystemUseragentUpdate(jsonObject.getBoolean("enable_system_useragent_update"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enable_system_useragent_update", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("move_push_processing_enabled")) {
            try {
                config.setMovePushProcessingEnabled(jsonObject.getBoolean("move_push_processing_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("move_push_processing_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("clicker")) {
            config.setClicker(parseClickerConfig(jsonObject.getJSONObject("clicker")));
        }
        if (jsonObject.has("dark_theme")) {
            config.setDarkTheme(parseDarkTheme(jsonObject.getJSONObject("dark_theme")));
        }
        if (jsonObject.has("restore_auth_flow")) {
            config.setRestoreAuthFlow(parseRestoreAuthFlowConfig(jsonObject.getJSONObject("restore_auth_flow")));
        }
        if (jsonObject.has("beta_channel_enabled")) {
            try {
                config.setBetaChannelEnabled(jsonObject.getBoolean("beta_channel_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("beta_channel_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("pay_from_letter_plates")) {
            config.setPayFromLetterPlates(parsePayFromLetterPlates(jsonObject.getJSONArray("pay_from_letter_plates")));
        }
        if (jsonObject.has("pay_from_letter_plates_pulsar_promo")) {
            config.setPayFromLetterPlatesPulsarPromo(parsePayFromLetterPlatesPulsarPromoList(jsonObject.getJSONArray("pay_from_letter_plates_pulsar_promo")));
        }
        if (jsonObject.has("pay_from_letter_plates_promo_in_button")) {
            config.setPayFromLetterPlatesPromoInButton(parsePayFromLetterPlatesPromoInButton(jsonObject.getJSONArray("pay_from_letter_plates_promo_in_button")));
        }
        // Enumerated string keys are checked against a fixed allowed set. The comparison is
        // case-insensitive, so "Compact" and "COMPACT" both pass.
        if (jsonObject.has("gibdd_plate_skin")) {
            try {
                // The allowed set is rebuilt on every parse. Adding a new skin means adding it
                // here, otherwise the new value is reported as bad_value and dropped.
                Set<String> gibddSet = new HashSet<>(Arrays.asList("compact", "extended"));
                String gibddPlateSkin = jsonObject.getString("gibdd_plate_skin");
                // Locale.ENGLISH keeps lowercasing independent of the device locale. Under a
                // Turkish locale, for example, "I" would lowercase to a dotless i, and a value
                // containing it would fail the match.
                if (gibddSet.contains(gibddPlateSkin.toLowerCase(Locale.ENGLISH))) {
                    // The value is stored with its original casing, not the lowercased form used
                    // for the check. Consumers that compare it must also ignore case.
                    config.setGibddPlateSkin(gibddPlateSkin);
                } else {
                    // An unknown value is reported as bad_value / configuration_not_accepted,
                    // which is a different event from bad_type. The setter is not called, so the
                    // field keeps its previous value.
                    analyticsSender.sendEvent("gibdd_plate_skin", "bad_value",
                            "configuration_not_accepted");
                }
            } catch (JSONException e) {
                // Reached when the value is not a string, for example a number or an object. In
                // that case the allowed-set check never runs.
                analyticsSender.sendEvent("gibdd_plate_skin", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("gibdd_plate_check_fines_url")) {
            try {
                config.setGibddPlateCheckFinesUrl(jsonObject.getString("gibdd_plate_check_fines_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("gibdd_plate_check_fines_url", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("mails_list_payment_plates")) {
            config.setMailsListPaymentPlates(parseMailsListPaymentPlates(jsonObject.getJSONObject("mails_list_payment_plates")));
        }
        // The JSON key is spelled "jsonname" with no separator, while the setter is setJsonName.
        // Renaming either side silently stops this value from being applied.
        if (jsonObject.has("jsonname")) {
            try {
                config.setJsonName(jsonObject.getString("jsonname"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("jsonname", "bad_type",
                        "default_substituted");
            }
        }
        // Unlike "trusted_urls_loading_view_enabled" just below, this is a nested object. A wrong
        // type throws instead of being reported.
        if (jsonObject.has("trusted_urls")) {
            config.setTrustedUrls(parseTrustedUrls(jsonObject.getJSONObject("trusted_urls")));
        }
        if (jsonObject.has("trusted_urls_loading_view_enabled")) {
            try {
                config.setTrustedUrlsLoadingViewEnabled(jsonObject.getBoolean("trusted_urls_loading_view_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("trusted_urls_loading_view_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("internal_api_urls_handlers")) {
            config.setInternalApiUrlsHandlers(parseInternalApiUrlsHandlers(jsonObject.getJSONObject("internal_api_urls_handlers")));
        }
        if (jsonObject.has("push_category_map")) {
            config.setPushCategoryMap(parsePushCategoryMapList(jsonObject.getJSONArray("push_category_map")));
        }
        if (jsonObject.has("push_types")) {
            config.setPushTypes(parsePushTypesList(jsonObject.getJSONArray("push_types")));
        }
        if (jsonObject.has("notification_smart_replies")) {
            config.setNotificationSmartReplies(parseNotificationSmartReplies(jsonObject.getJSONObject("notification_smart_replies")));
        }
        if (jsonObject.has("tech_stats")) {
            config.setTechStats(parseTechStats(jsonObject.getJSONObject("tech_stats")));
        }
        if (jsonObject.has("auth_flow")) {
            config.setAuthFlow(parseAuthFlow(jsonObject.getJSONObject("auth_flow")));
        }
        if (jsonObject.has("promo")) {
            config.setPromo(parsePromo(jsonObject.getJSONObject("promo")));
        }
        if (jsonObject.has("resources")) {
            config.setResources(parseResources(jsonObject.getJSONObject("resources")));
        }

        if (jsonObject.has("dynamic_strings")) {
            config.setDynamicStrings(parseDynamicStringsList(jsonObject.getJSONArray("dynamic_strings")));
        }
        if (jsonObject.has("stickers")) {
            config.setStickerPacks(parseStickerPacks(jsonObject.getJSONArray("stickers")));
        }

        if (jsonObject.has("use_common_mail_list")) {
            try {
                config.setUseCommonMailList(jsonObject.getBoolean("use_common_mail_list"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("use_common_mail_list", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("use_reference_table")) {
            try {
                config.setUseReferenceTable(jsonObject.getBoolean("use_reference_table"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("use_reference_table", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("is_using_js_calculated_height")) {
            try {
                config.setIsUsingJsCalculatedHeight(jsonObject.getBoolean("is_using_js_calculated_height"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("is_using_js_calculated_height", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("restore_access_url")) {
            try {
                config.setRestoreAccessUrl(jsonObject.getString("restore_access_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("restore_access_url", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("cleanmaster_url")) {
            try {
                config.setCleanmasterUrl(jsonObject.getString("cleanmaster_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("cleanmaster_url", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("calendar_url")) {
            try {
                config.setCalendarUrl(jsonObject.getString("calendar_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("calendar_url", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("online_bonus_url")) {
            try {
                config.setOnlineBonusUrl(jsonObject.getString("online_bonus_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("online_bonus_url", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("payment_center_url")) {
            try {
                config.setPaymentCenterUrl(jsonObject.getString("payment_center_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("payment_center_url", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("eula_url")) {
            try {
                config.setEulaUrl(jsonObject.getString("eula_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("eula_url", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("use_new_eula_strings")) {
            try {
                config.setUseNewEulaStrings(jsonObject.getBoolean("use_new_eula_strings"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("use_new_eula_strings", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("allow_registrations_without_phone")) {
            try {
                config.setAllowRegistrationsWithoutPhone(jsonObject.getBoolean("allow_registrations_without_phone"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("allow_registrations_without_phone", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("light_mode")) {
            try {
                config.setLightMode(jsonObject.getBoolean("light_mode"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("light_mode", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("disable_service_worker")) {
            try {
                config.setDisableServiceWorker(jsonObject.getBoolean("disable_service_worker"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("disable_service_worker", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("unsubscribe_enabled")) {
            try {
                config.setUnsubscribeEnabled(jsonObject.getBoolean("unsubscribe_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("unsubscribe_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("security_settings_url")) {
            try {
                config.setSecuritySettingsUrl(jsonObject.getString("security_settings_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("security_settings_url", "bad_type",
                        "default_substituted");
            }
        }
        // Read as a single string, not an array. Any splitting into separate domains happens
        // wherever the value is consumed, not here.
        if (jsonObject.has("security_settings_domains")) {
            try {
                config.setSecuritySettingsDomains(jsonObject.getString("security_settings_domains"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("security_settings_domains", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("show_remove_dialog_in_mail_view")) {
            try {
                config.setShowRemoveDialogInMailView(jsonObject.getBoolean("show_remove_dialog_in_mail_view"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("show_remove_dialog_in_mail_view", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("sanitize_html_enabled")) {
            try {
                config.setSanitizeHtmlEnabled(jsonObject.getBoolean("sanitize_html_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("sanitize_html_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("check_facebook_installed")) {
            try {
                config.setCheckFacebookInstalled(jsonObject.getBoolean("check_facebook_installed"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("check_facebook_installed", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("data_attributes_extraction_enabled")) {
            try {
                config.setDataAttributesExtractionEnabled(jsonObject.getBoolean("data_attributes_extraction_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("data_attributes_extraction_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("links_replacement_rules")) {
            config.setLinksReplacementRules(parseLinksReplacementRules(jsonObject.getJSONArray("links_replacement_rules")));
        }
        if (jsonObject.has("appending_query_params_to_links")) {
            config.setAppendingQueryParamsToLinks(parseAppendingQueryParams(jsonObject.getJSONArray("appending_query_params_to_links")));
        }
        if (jsonObject.has("mail_app_deep_links")) {
            config.setMailAppDeepLinks(parseMailAppDeepLinks(jsonObject.getJSONArray("mail_app_deep_links")));
        }
        if (jsonObject.has("add_contact_footer_enabled")) {
            try {
                config.setAddContactFooterEnabled(jsonObject.getBoolean("add_contact_footer_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("add_contact_footer_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("read_push_button_show")) {
            try {
                config.setReadPushButtonShow(jsonObject.getBoolean("read_push_button_show"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("read_push_button_show", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("push_action_icon_allowed")) {
            try {
                config.setPushActionIconAllowed(jsonObject.getBoolean("push_action_icon_allowed"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("push_action_icon_allowed", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("tornado_api_requests")) {
            config.setTornadoApiRequests(parseTornadoApiRequests(jsonObject.getJSONArray("tornado_api_requests")));
        }
        if (jsonObject.has("libverify_enabled")) {
            try {
                config.setLibverifyEnabled(jsonObject.getBoolean("libverify_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("libverify_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("recaptcha_enabled")) {
            try {
                config.setRecaptchaEnabled(jsonObject.getBoolean("recaptcha_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("recaptcha_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("msg_body_ad_block_enabled")) {
            try {
                config.setMsgBodyAdBlockEnabled(jsonObject.getBoolean("msg_body_ad_block_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("msg_body_ad_block_enabled", "bad_type",
                        "default_substituted");
            }
        }
        // getInt accepts any JSON number and truncates it to an int, so 2.9 becomes 2. No range
        // check is made, so zero or negative periods pass through unchanged.
        if (jsonObject.has("connection_sampling_period_seconds")) {
            try {
                config.setConnectionSamplingPeriodSeconds(jsonObject.getInt("connection_sampling_period_seconds"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("connection_sampling_period_seconds", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("search_transaction_categories")) {
            config.setSearchTransactionCategories(parseSearchTransactionCategories(jsonObject.getJSONArray("search_transaction_categories")));
        }
        if (jsonObject.has("enabled_sounds")) {
            config.setEnabledSounds(parseEnabledSounds(jsonObject.getJSONArray("enabled_sounds")));
        }
        if (jsonObject.has("logs_in_crash_report_enabled")) {
            try {
                config.setLogsInCrashReportEnabled(jsonObject.getBoolean("logs_in_crash_report_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("logs_in_crash_report_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("user_data_refresh_enabled")) {
            try {
                config.setUserDataRefreshEnabled(jsonObject.getBoolean("user_data_refresh_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("user_data_refresh_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("submit_form_enabled")) {
            try {
                config.setSubmitFormEnabled(jsonObject.getBoolean("submit_form_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("submit_form_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("safety_verification_enabled")) {
            try {
                config.setSafetyVerificationEnabled(jsonObject.getBoolean("safety_verification_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("safety_verification_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("change_category")) {
            config.setChangeCategoryConfig(parseChangeCategoryConfig(jsonObject.getJSONObject("change_category")));
        }
        if (jsonObject.has("schedule")) {
            config.setScheduleSendConfig(parseScheduleSendConfig(jsonObject.getJSONObject("schedule")));
        }
        if (jsonObject.has("app_sync")) {
            config.setAppSyncConfig(parseAppSyncConfig(jsonObject.getJSONObject("app_sync")));
        }
        if (jsonObject.has("enabled_assertions")) {
            config.setEnabledAssertions(parseEnabledAssertions(jsonObject.getJSONArray("enabled_assertions")));
        }
        if (jsonObject.has("notifications_settings_backport")) {
            config.setNotificationsSettingsBackport(parseNotificationsSettingsBackport(jsonObject.getJSONArray("notifications_settings_backport")));
        }

        if (jsonObject.has("shrink_enabled")) {
            try {
                config.setShrinkEnabled(jsonObject.getBoolean("shrink_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("shrink_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("real_select_all_enabled")) {
            try {
                config.setRealSelectAllEnabled(jsonObject.getBoolean("real_select_all_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("real_select_all_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("real_select_all_enabled_in_trash")) {
            try {
                config.setRealSelectAllEnabledInTrash(jsonObject.getBoolean("real_select_all_enabled_in_trash"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("real_select_all_enabled_in_trash", "bad_type",
                        "default_substituted");
            }
        }

        // Kept as a string so that version values like dotted versions are not coerced to numbers.
        // A numeric JSON value here is rejected as bad_type.
        if (jsonObject.has("min_supported_sbrowser_version")) {
            try {
                config.setMinSupportedSbrowserVersion(jsonObject.getString("min_supported_sbrowser_version"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("min_supported_sbrowser_version", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("unified_attach_download_enabled")) {
            try {
                config.setUnifiedAttachDownloadEnabled(jsonObject.getBoolean("unified_attach_download_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("unified_attach_download_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("personal_data_processing_denial_visible")) {
            try {
                config.setPersonalDataProcessingDenialVisible(jsonObject.getBoolean("personal_data_processing_denial_visible"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("personal_data_processing_denial_visible", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("cloud_upload_enabled")) {
            try {
                config.setCloudUploadEnabled(jsonObject.getBoolean("cloud_upload_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("cloud_upload_enabled", "bad_type",
                        "default_substituted");
            }
        }
        // Only "off", "fail_only" and "not_pass" are accepted, in any case. Anything else is
        // reported as bad_value and the setter is not called.
        if (jsonObject.has("dkim_warning")) {
            try {
                // Keep this set in sync with whatever reads getDkimWarning, because a value
                // missing from it never reaches the DTO.
                Set<String> dkimWarningSet = new HashSet<>(Arrays.asList("off", "fail_only", "not_pass"));
                String dkimWarning = jsonObject.getString("dkim_warning");
                if (dkimWarningSet.contains(dkimWarning.toLowerCase(Locale.ENGLISH))) {
                    config.setDkimWarning(dkimWarning);
                } else {
                    analyticsSender.sendEvent("dkim_warning", "bad_value",
                            "configuration_not_accepted");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("dkim_warning", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("default_dkim_more_url")) {
            try {
                config.setDefaultDkimMoreUrl(jsonObject.getString("default_dkim_more_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("default_dkim_more_url", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("smart_reply_enabled")) {
            try {
                config.setSmartReplyEnabled(jsonObject.getBoolean("smart_reply_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("smart_reply_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("backend_quote_enabled")) {
            try {
                config.setBackendQuoteEnabled(jsonObject.getBoolean("backend_quote_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("backend_quote_enabled", "bad_type",
                        "default_substituted");
            }
        }
        // The JSON key and the setter both use the spelling "trashold". They must match exactly,
        // or the value is ignored without any event.
        if (jsonObject.has("server_quotation_trashold")) {
            try {
                config.setServerQuotationTrashold(jsonObject.getInt("server_quotation_trashold"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("server_quotation_trashold", "bad_type",
                        "default_substituted");
            }
        }

        // Stored as an int with no range limit. A value like 370 or -10 is passed through as is.
        if (jsonObject.has("drawer_scroll_angle")) {
            try {
                config.setDrawerScrollAngle(jsonObject.getInt("drawer_scroll_angle"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("drawer_scroll_angle", "bad_type",
                        "default_substituted");
            }
        }

        if (jsonObject.has("firebase_performance_enabled")) {
            try {
                config.setFirebasePerformanceEnabled(jsonObject.getBoolean("firebase_performance_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("firebase_performance_enabled", "bad_type",
                        "default_substituted");
            }
        }

        if (jsonObject.has("auth_type_preference_enabled")) {
            try {
                config.setAuthTypePreferenceEnabled(jsonObject.getBoolean("auth_type_preference_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("auth_type_preference_enabled", "bad_type",
                        "default_substituted");
            }
        }

        if (jsonObject.has("sanitize_cookie_redirect_enabled")) {
            try {
                config.setSanitizeCookieRedirectEnabled(jsonObject.getBoolean("sanitize_cookie_redirect_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("sanitize_cookie_redirect_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("app_wall_sections")) {
            config.setAppWallSections(parseAppWallSectionInfos(jsonObject.getJSONArray("app_wall_sections")));
        }
        if (jsonObject.has("license_agreement")) {
            config.setLicenseAgreement(parseLicenseAgreement(jsonObject.getJSONObject("license_agreement")));
        }

        if (jsonObject.has("out_date_period")) {
            try {
                config.setOutDatePeriod(jsonObject.getInt("out_date_period"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("out_date_period", "bad_type",
                        "default_substituted");
            }
        }

        // Units follow the key name, kilobytes. No lower bound is enforced, so 0 reaches the
        // setter.
        if (jsonObject.has("glide_cache_size_kb")) {
            try {
                config.setGlideCacheSizeKb(jsonObject.getInt("glide_cache_size_kb"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("glide_cache_size_kb", "bad_type",
                        "default_substituted");
            }
        }

        // Read with getLong, so a period given in seconds may exceed the int range without
        // failing.
        if (jsonObject.has("sending_outdate_period_s")) {
            try {
                config.setSendingOutdatePeriodS(jsonObject.getLong("sending_outdate_period_s"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("sending_outdate_period_s", "bad_type",
                        "default_substituted");
            }
        }

        // The three bandwidth defaults are read independently. Nothing here checks that poor is at
        // most moderate and moderate at most good, so any ordering is accepted.
        if (jsonObject.has("default_poor_bandwidth")) {
            try {
                config.setDefaultPoorBandwidth(jsonObject.getInt("default_poor_bandwidth"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("default_poor_bandwidth", "bad_type",
                        "default_substituted");
            }
        }

        if (jsonObject.has("default_moderate_bandwidth")) {
            try {
                config.setDefaultModerateBandwidth(jsonObject.getInt("default_moderate_bandwidth"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("default_moderate_bandwidth", "bad_type",
                        "default_substituted");
            }
        }

        if (jsonObject.has("default_good_bandwidth")) {
            try {
                config.setDefaultGoodBandwidth(jsonObject.getInt("default_good_bandwidth"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("default_good_bandwidth", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("local_push_polling_period")) {
            try {
                config.setLocalPushPollingPeriod(jsonObject.getInt("local_push_polling_period"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("local_push_polling_period", "bad_type",
                        "default_substituted");
            }
        }
        // Accepts "none", "can_disable" and "can_buy_subscription", with case ignored. The
        // original casing is stored.
        if (jsonObject.has("allowed_ads_management")) {
            try {
                Set<String> allowedAdsManagementSet = new HashSet<>(Arrays.asList("none", "can_disable", "can_buy_subscription"));
                String allowedAdsManagement = jsonObject.getString("allowed_ads_management");
                if (allowedAdsManagementSet.contains(allowedAdsManagement.toLowerCase(Locale.ENGLISH))) {
                    config.setAllowedAdsManagement(allowedAdsManagement);
                } else {
                    analyticsSender.sendEvent("allowed_ads_management", "bad_value",
                            "configuration_not_accepted");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("allowed_ads_management", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("ads_subscriptions")) {
            config.setAdsSubscriptions(parseAdsSubscriptions(jsonObject.getJSONArray("ads_subscriptions")));
        }
        if (jsonObject.has("amp_settings")) {
            config.setAmpSettings(parseAmpConfig(jsonObject.getJSONObject("amp_settings")));
        }
        if (jsonObject.has("webview_mixed_sources_enabled")) {
            try {
                config.setWebviewMixedSourcesEnabled(jsonObject.getBoolean("webview_mixed_sources_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("webview_mixed_sources_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("money_transfer_enabled")) {
            try {
                config.setMoneyTransferEnabled(jsonObject.getBoolean("money_transfer_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("money_transfer_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("radars_enabled")) {
            try {
                config.setRadarsEnabled(jsonObject.getBoolean("radars_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("radars_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("ad_domains")) {
            config.setAdDomains(parseAdDomains(jsonObject.getJSONArray("ad_domains")));
        }
        if (jsonObject.has("shopfully_enabled")) {
            try {
                config.setShopfullyEnabled(jsonObject.getBoolean("shopfully_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("shopfully_enabled", "bad_type",
                        "default_substituted");
            }
        }
        // The JSON key names one set of domains, while the setter is setTrustedDomains. The
        // mapping of key to field is defined only here.
        if (jsonObject.has("domains_for_virgilio_api")) {
            config.setTrustedDomains(parseVirgilioApiDomains(jsonObject.getJSONArray("domains_for_virgilio_api")));
        }
        // As above, "domains_for_libero_api" feeds setItalianDomains. Search for the JSON key, not
        // the setter name, when tracing this value.
        if (jsonObject.has("domains_for_libero_api")) {
            config.setItalianDomains(parseLiberoApiDomains(jsonObject.getJSONArray("domains_for_libero_api")));
        }
        if (jsonObject.has("distributor_anchores")) {
            config.setDistributorAnchores(parseDistributorAnchoresList(jsonObject.getJSONArray("distributor_anchores")));
        }
        if (jsonObject.has("oauth_button")) {
            config.setOAuthButtonConfig(parseOAuthButtonConfig(jsonObject.getJSONObject("oauth_button")));
        }
        if (jsonObject.has("metathreads")) {
            config.setMetaThreadConfig(parseMetaThreadConfig(jsonObject.getJSONObject("metathreads")));
        }
        if (jsonObject.has("mass_operations")) {
            config.setMassOperations(parseMassOperations(jsonObject.getJSONObject("mass_operations")));
        }
        if (jsonObject.has("mass_operations_any_folder")) {
            config.setMassOperationsAnyFolder(parseMassOperationsAnyFolder(jsonObject.getJSONObject("mass_operations_any_folder")));
        }
        if (jsonObject.has("mass_operations_search")) {
            config.setMassOperationsSearch(parseMassOperationsSearch(jsonObject.getJSONObject("mass_operations_search")));
        }
        if (jsonObject.has("remove_after_spam_enabled")) {
            try {
                config.setRemoveAfterSpamEnabled(jsonObject.getBoolean("remove_after_spam_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("remove_after_spam_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("remove_after_spam_granted_by_default")) {
            try {
                config.setRemoveAfterSpamGrantedByDefault(jsonObject.getBoolean("remove_after_spam_granted_by_default"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("remove_after_spam_granted_by_default", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("remove_after_spam_newsletters_only")) {
            try {
                config.setRemoveAfterSpamNewslettersOnly(jsonObject.getBoolean("remove_after_spam_newsletters_only"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("remove_after_spam_newsletters_only", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("edit_mode_tutorial")) {
            config.setEditModeTutorial(parseEditModeTutorial(jsonObject.getJSONObject("edit_mode_tutorial")));
        }
        if (jsonObject.has("imap_redirect")) {
            try {
                config.setImapRedirect(jsonObject.getString("imap_redirect"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("imap_redirect", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("show_calendar_thumbnail_html")) {
            try {
                config.setShowCalendarThumbnailHtml(jsonObject.getBoolean("show_calendar_thumbnail_html"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("show_calendar_thumbnail_html", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("request_phone_permissions")) {
            try {
                config.setRequestPhonePermissions(jsonObject.getBoolean("request_phone_permissions"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("request_phone_permissions", "bad_type",
                        "default_substituted");
            }
        }
        // Values are checked against "nothing", "functions" and "all", with case ignored.
        if (jsonObject.has("thread_view_actions_mode")) {
            try {
                // The set is local to this block. A new mode must be added here before the server
                // may send it, or the value is dropped with a bad_value event.
                Set<String> threadViewSet = new HashSet<>(Arrays.asList("nothing", "functions", "all"));
                String threadViewActionsMode = jsonObject.getString("thread_view_actions_mode");
                if (threadViewSet.contains(threadViewActionsMode.toLowerCase(Locale.ENGLISH))) {
                    // The accepted string is passed to setFallbackText with its original casing.
                    config.setFallbackText(threadViewActionsMode);
                } else {
                    analyticsSender.sendEvent("thread_view_actions_mode", "bad_value",
                            "configuration_not_accepted");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("thread_view_actions_mode", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("highlights")) {
            config.setHighlights(parseHighlights(jsonObject.getJSONObject("highlights")));
        }
        if (jsonObject.has("bar_actions")) {
            config.setBarActions(parseBarActions(jsonObject.getJSONObject("bar_actions")));
        }
        if (jsonObject.has("quick_actions_tutorial")) {
            config.setQuickActionsTutorial(parseQuickActionsTutorial(jsonObject.getJSONObject("quick_actions_tutorial")));
        }
        if (jsonObject.has("send_http_request_filters")) {
            config.setSendHttpRequestFilters(parseHttpRequestFilters(jsonObject.getJSONArray("send_http_request_filters")));
        }
        if (jsonObject.has("notification_filter_enabled")) {
            try {
                config.setNotificationFilterEnabled(jsonObject.getBoolean("notification_filter_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("notification_filter_enabled", "bad_type",
                        "default_substituted");
            }
        }
        // The value of "shrink_attachments_limit_size_mb" is passed to setPageSize. The key and
        // setter names differ, so trace this value by its JSON key.
        if (jsonObject.has("shrink_attachments_limit_size_mb")) {
            try {
                config.setPageSize(jsonObject.getInt("shrink_attachments_limit_size_mb"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("shrink_attachments_limit_size_mb", "bad_type",
                        "default_substituted");
            }
        }
        // The value of "prefetch_attachments_limit_size_mb" goes to setPageLimit, another pairing
        // where the key and setter names differ.
        if (jsonObject.has("prefetch_attachments_limit_size_mb")) {
            try {
                config.setPageLimit(jsonObject.getInt("prefetch_attachments_limit_size_mb"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("prefetch_attachments_limit_size_mb", "bad_type",
                        "default_substituted");
            }
        }
        // The value of "shrink_soft_mode_period_in_days" goes to setRetryCount. A fractional
        // number of days is truncated by getInt.
        if (jsonObject.has("shrink_soft_mode_period_in_days")) {
            try {
                config.setRetryCount(jsonObject.getInt("shrink_soft_mode_period_in_days"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("shrink_soft_mode_period_in_days", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("mail_cloud_section_enabled")) {
            try {
                config.setMailCloudSectionEnabled(jsonObject.getBoolean("mail_cloud_section_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("mail_cloud_section_enabled", "bad_type",
                        "default_substituted");
            }
        }
        // The value of "cloud_space_sync_period_in_seconds" goes to setCacheTtlSeconds. The unit
        // is seconds and is truncated to an int.
        if (jsonObject.has("cloud_space_sync_period_in_seconds")) {
            try {
                config.setCacheTtlSeconds(jsonObject.getInt("cloud_space_sync_period_in_seconds"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("cloud_space_sync_period_in_seconds", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("notification_filter_promo")) {
            config.setNotificationFilterPromo(parseNotificationFilterPromo(jsonObject.getJSONObject("notification_filter_promo")));
        }
        if (jsonObject.has("libverify_pushes_pass_enabled")) {
            try {
                config.setLibverifyPushesPassEnabled(jsonObject.getBoolean("libverify_pushes_pass_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("libverify_pushes_pass_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("important_letter_reminder")) {
            config.setImportantLetterReminder(parseImportantLetterReminder(jsonObject.getJSONObject("important_letter_reminder")));
        }
        if (jsonObject.has("menu_item_promo")) {
            config.setMenuItemPromo(parseMenuItemPromo(jsonObject.getJSONObject("menu_item_promo")));
        }
        if (jsonObject.has("promo_features")) {
            config.setPromoFeatureConfigs(parsePromoFeatureConfigs(jsonObject.getJSONArray("promo_features")));
        }
        if (jsonObject.has("installed_packages")) {
            config.setInstalledPackages(parseInstalledPackagesList(jsonObject.getJSONArray("installed_packages")));
        }
        if (jsonObject.has("bonus_offline")) {
            config.setBonusOffline(parseBonusOffline(jsonObject.getJSONObject("bonus_offline")));
        }
        if (jsonObject.has("sender_karma_settings")) {
            config.setSenderKarmaSettings(parseSenderKarmaSettings(jsonObject.getJSONObject("sender_karma_settings")));
        }
        if (jsonObject.has("app_update")) {
            config.setAppUpdate(parseAppUpdate(jsonObject.getJSONObject("app_update")));
        }
        if (jsonObject.has("map_plate_enabled")) {
            try {
                config.setMapPlateEnabled(jsonObject.getBoolean("map_plate_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("map_plate_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("taxi_v2")) {
            config.setTaxiV2s(parseTaxiV2List(jsonObject.getJSONArray("taxi_v2")));
        }
        if (jsonObject.has("use_json_ld")) {
            try {
                config.setUseJsonLd(jsonObject.getBoolean("use_json_ld"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("use_json_ld", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("welcome_login_screen")) {
            config.setWelcomeLoginScreen(parseWelcomeLoginScreen(jsonObject.getJSONObject("welcome_login_screen")));
        }
        if (jsonObject.has("third_party_cookies_enabled")) {
            try {
                config.setThirdPartyCookiesEnabled(jsonObject.getBoolean("third_party_cookies_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("third_party_cookies_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("leeloo_design")) {
            config.setLeelooDesign(parseLeelooDesign(jsonObject.getJSONObject("leeloo_design")));
        }
        if (jsonObject.has("app_center_enabled")) {
            try {
                config.setAppCenterEnabled(jsonObject.getBoolean("app_center_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("app_center_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("hockey_app_enabled")) {
            try {
                config.setHockeyAppEnabled(jsonObject.getBoolean("hockey_app_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("hockey_app_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("aliases_enabled")) {
            try {
                config.setAliasesEnabled(jsonObject.getBoolean("aliases_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("aliases_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("email_to_myself_suggestions")) {
            config.setEmailToMyselfSuggestions(parseEmailToMyselfSuggestions(jsonObject.getJSONObject("email_to_myself_suggestions")));
        }
        if (jsonObject.has("webview_dom_storage_enabled")) {
            try {
                config.setWebviewDomStorageEnabled(jsonObject.getBoolean("webview_dom_storage_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("webview_dom_storage_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("new_email_popup")) {
            config.setNewEmailPopup(parseNewEmailPopup(jsonObject.getJSONObject("new_email_popup")));
        }
        // Returns a Config even when the JSON object is empty. In that case every field keeps its
        // DTOConfigurationImpl.ConfigImpl default.
        return config;
    }

}
