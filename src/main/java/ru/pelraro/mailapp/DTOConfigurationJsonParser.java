/*
 * Turns a remote configuration, already parsed into org.json objects, into the
 * DTOConfigurationImpl object tree. parseConfiguration reads the top level, parseConfig reads the
 * large "config" object, and each nested object or array goes to its own parse method, which
 * builds one Impl instance and fills it through setters. An optional value of the wrong type
 * leaves its setter uncalled and sends a bad_type event, and a string outside a fixed set of
 * allowed values is dropped with a bad_value event. Required fields, the rule type switches and a
 * few list readers throw RequiredFieldException, and any getJSONObject or getJSONArray call on a
 * value of the wrong shape throws JSONException; both pass through every caller, so one bad
 * required field in a deeply nested item rejects the whole configuration. The only shared state is
 * the AnalyticsSender given to the constructor, and every event carries only the leaf key name,
 * not its path.
 */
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
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import ru.pelraro.mailapp.DTOConfiguration.Config;
import ru.pelraro.mailapp.DTOConfiguration.Config.DynamicStrings;
import ru.pelraro.mailapp.DTOConfiguration.Config.LinksReplacementRule;
import ru.pelraro.mailapp.DTOConfigurationImpl.ConfigImpl.PromoImpl.CommonRulesConditionImpl;
import ru.pelraro.mailapp.DTOConfigurationImpl.ConfigImpl.PromoImpl.CommonRulesDaySequenceImpl;
import ru.pelraro.mailapp.DTOConfigurationImpl.ConfigImpl.PromoImpl.CommonRulesExpressionImpl;
import ru.pelraro.mailapp.DTOConfigurationImpl.ConfigImpl.PromoImpl.CommonRulesHelperImpl;
import ru.pelraro.mailapp.DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl;
import ru.pelraro.mailapp.DTOConfigurationImpl.ConfigImpl.ResourcesImpl;
import ru.pelraro.mailapp.DTOConfigurationImpl.ConfigImpl.ResourcesImpl.DrawableImpl;
import ru.pelraro.mailapp.DTOConfigurationImpl.ConfigImpl.ResourcesImpl.StringsImpl;
import ru.pelraro.mailapp.DTOConfigurationImpl.ConfigImpl.StickerPackImpl;
import ru.pelraro.mailapp.DTOConfigurationImpl.ConfigImpl;

// Reads the remote configuration JSON into DTO objects. A value of the wrong type, or outside
// the allowed set, is skipped and reported to analytics.
public class DTOConfigurationJsonParser {
    /**
     * The one dependency every parse method uses to report what it skipped or rejected. It is
     * assigned only in the constructor, so the parser keeps no other state between calls and one
     * instance can parse several documents one after another.
     */
    private AnalyticsSender analyticsSender;

    /**
     * Nothing is read here; parsing starts only when parseConfiguration is called with a
     * JSONObject.
     */
    public DTOConfigurationJsonParser(AnalyticsSender analyticsSender) {
        this.analyticsSender = analyticsSender;
    }

    /**
     * Entry point. Each of the five top-level keys is optional and read on its own: a missing key
     * leaves that property as DTOConfigurationImpl starts it, and a badly typed "segment",
     * "config_v" or "cond_s" costs only that value. "segments" and "config" differ: a non-object
     * there, a non-string inside "segments", or a RequiredFieldException raised anywhere inside
     * parseConfig leaves this method by exception. The caller therefore gets either a fully built
     * object or an exception, never a partly filled one.
     */
    public DTOConfigurationImpl parseConfiguration(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl configuration = new DTOConfigurationImpl();
        // The try covers only the getString call, so a value getString cannot read as a string
        // sends one bad_type event for "segment" and parsing goes on with the next key.
        if (jsonObject.has("segment")) {
            try {
                configuration.setTitle(jsonObject.getString("segment"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("segment", "bad_type",
                        "default_substituted");
            }
        }
        // Not wrapped in a try: a "segments" value that is not an object, or any entry inside it
        // that getString cannot read, throws JSONException out of parseConfiguration and the whole
        // configuration is lost.
        if (jsonObject.has("segments")) {
            configuration.setProperties(parseStringMap(jsonObject.getJSONObject("segments")));
        }
        // Same shape as "segment": a present but unreadable "config_v" only skips setLabel and
        // reports bad_type under the key "config_v".
        if (jsonObject.has("config_v")) {
            try {
                configuration.setLabel(jsonObject.getString("config_v"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("config_v", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("cond_s")) {
            try {
                configuration.setDescription(jsonObject.getString("cond_s"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("cond_s", "bad_type",
                        "default_substituted");
            }
        }
        // The bulk of the document. parseConfig may throw RequiredFieldException from deep inside
        // promo rules, sticker packs, deep links and other lists; it is not caught here and
        // reaches the caller unchanged.
        if (jsonObject.has("config")) {
            configuration.setConfig(parseConfig(jsonObject.getJSONObject("config")));
        }
        return configuration;
    }

    /**
     * Copies every key of a flat object into a new HashMap, keeping each string value as it is.
     * There is no try around the loop, so the first value getString cannot read throws
     * JSONException to the caller and the map built so far is discarded. An empty object gives an
     * empty map, and the result has no defined key order. Used for the top-level "segments" and
     * for a deep link's "params_mapping".
     */
    private Map<String, String> parseStringMap(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        Map<String, String> values = new HashMap<String, String>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String result = jsonObject.getString(key);
            values.put(key, result);
        }
        return values;
    }

    /**
     * Copies the "trusted_urls" object: each key names a trusted url and its value is the regular
     * expression for it. Every value must be readable with getString; the first one that is not
     * throws JSONException and the whole configuration fails, as with parseStringMap.
     */
    private Map<String, String> parseTrustedUrls(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        // A fresh map per call, so the caller owns it outright; an empty "trusted_urls" object
        // yields an empty map rather than leaving the setter uncalled.
        Map<String, String> trustedUrls = new HashMap<String, String>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A single JSONObject cannot hold the same key twice, so every put adds a new entry;
            // the map keeps no key order, so the patterns come back in an unspecified order.
            trustedUrls.put(key, jsonObject.getString(key));
        }
        return trustedUrls;
    }

    /**
     * Copies the "internal_api_urls_handlers" object: each key is a url and its value the name of
     * the handler for it. Handler names are not checked here. Every value must be readable with
     * getString; the first one that is not throws JSONException and the whole configuration fails.
     */
    private Map<String, String> parseInternalApiUrlsHandlers(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        // A fresh map per call; an empty object gives an empty map, which is still passed to
        // setExtraMap.
        Map<String, String> handlers = new HashMap<String, String>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // No try here, unlike most scalar reads in this class: one unreadable value ends the
            // whole parse instead of being skipped with a bad_type event.
            handlers.put(key, jsonObject.getString(key));
        }
        return handlers;
    }

    /**
     * Reads the "config" object key by key in a fixed order. Three kinds of block repeat: scalar
     * blocks (has, then a typed get inside a try, a bad_type event on failure), enum blocks (a
     * string checked case-insensitively against a small set, bad_value if outside it, original
     * case stored) and delegate blocks, which call getJSONObject or getJSONArray outside any try
     * and pass the result to a helper. Only delegate blocks can end the parse. Each key reaches
     * its setter only through the block that reads it, so when changing a key, find its block here
     * rather than searching by setter name.
     */
    private DTOConfiguration.Config parseConfig(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl config = new DTOConfigurationImpl.ConfigImpl();
        // The first delegate block. getJSONObject sits outside the try, so a "webview_event"
        // holding a string or an array throws JSONException and rejects the whole configuration
        // instead of being skipped like a bad scalar.
        if (jsonObject.has("webview_event")) {
            config.setWebviewEvent(parseWebviewEvent(jsonObject.getJSONObject("webview_event")));
        }
        if (jsonObject.has("message_from_shortcut_config")) {
            // Delegate block; only its "subject" string and a nested snackbar object are read, and
            // a non-object "snackbar_config" inside it also ends the parse.
            config.setMessageFromShortcut(parseMessageFromShortcutConfig(jsonObject.getJSONObject("message_from_shortcut_config")));
        }
        if (jsonObject.has("account_settings")) {
            // Each array element must be an object carrying an allowed "id"; one element failing
            // that check makes parseAccountSettings throw RequiredFieldException, so a single bad
            // account entry rejects the whole configuration.
            config.setAccountSettings(parseAccountSettingsList(jsonObject.getJSONArray("account_settings")));
        }

        if (jsonObject.has("login_suggested_domains")) {
            // The array itself must be an array, or JSONException ends the parse; a non-string
            // element inside it only cuts the list short at that point and sends one bad_type
            // event.
            config.setLanguages(parseLoginSuggestedDomains(jsonObject.getJSONArray("login_suggested_domains")));
        }

        if (jsonObject.has("prebid")) {
            // Delegate block; all three prebid fields are optional, so an empty object produces a
            // PrebidImpl with nothing set.
            config.setPrebid(parsePrebid(jsonObject.getJSONObject("prebid")));
        }
        // Pattern for every boolean flag below: the setter runs only when the key is present and
        // getBoolean succeeds, otherwise the DTO keeps its own initial value and one bad_type
        // event names the key. A flag missing from the JSON sends nothing at all.
        if (jsonObject.has("ok_http_network_service_enabled")) {
            try {
                config.setFeatureEnabled(jsonObject.getBoolean("ok_http_network_service_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("ok_http_network_service_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("leeloo_design_promo")) {
            try {
                config.setFeatureVisible(jsonObject.getBoolean("leeloo_design_promo"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("leeloo_design_promo", "bad_type",
                        "default_substituted");
            }
        }
        // Read as long rather than int, so intervals past the int range are kept instead of being
        // rejected. The unit is not fixed here; it is whatever setCacheTtl expects.
        if (jsonObject.has("ok_http_ping_interval")) {
            try {
                config.setCacheTtl(jsonObject.getLong("ok_http_ping_interval"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("ok_http_ping_interval", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("request_duration_analytics_enabled")) {
            try {
                config.setSyncEnabled(jsonObject.getBoolean("request_duration_analytics_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("request_duration_analytics_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("crashlytics_enabled")) {
            try {
                config.setThreadsEnabled(jsonObject.getBoolean("crashlytics_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("crashlytics_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("batch_prefetch_enabled")) {
            try {
                config.setLoggingEnabled(jsonObject.getBoolean("batch_prefetch_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("batch_prefetch_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("enable_system_useragent_update")) {
            try {
                config.setAnimationsEnabled(jsonObject.getBoolean("enable_system_useragent_update"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enable_system_useragent_update", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("move_push_processing_enabled")) {
            try {
                config.setPreviewEnabled(jsonObject.getBoolean("move_push_processing_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("move_push_processing_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("clicker")) {
            // Delegate block for the clicker settings; its "enabled" key reports under the bare
            // name "enabled", the same name used by prebid, smart replies, AMP and several other
            // sections.
            config.setClickerConfig(parseClickerConfig(jsonObject.getJSONObject("clicker")));
        }
        if (jsonObject.has("dark_theme")) {
            // Delegate block; the default theme inside it is limited to three values, and a value
            // outside them is dropped without failing the parse.
            config.setDarkTheme(parseDarkTheme(jsonObject.getJSONObject("dark_theme")));
        }
        if (jsonObject.has("restore_auth_flow")) {
            // Delegate block; its "time_points" list keeps only the integers before the first
            // element getInt cannot read.
            config.setRestoreAuthFlowConfig(parseRestoreAuthFlowConfig(jsonObject.getJSONObject("restore_auth_flow")));
        }
        // Boolean block like the others; nothing else in this method depends on whether this flag
        // was set.
        if (jsonObject.has("beta_channel_enabled")) {
            try {
                config.setBetaEnabled(jsonObject.getBoolean("beta_channel_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("beta_channel_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("pay_from_letter_plates")) {
            // Filtered list: only the four plate kinds accepted by parsePayFromLetterPlates are
            // kept, unknown names are dropped one by one with a bad_value event, and a non-string
            // element stops the list there.
            config.setStickerPacks(parsePayFromLetterPlates(jsonObject.getJSONArray("pay_from_letter_plates")));
        }
        if (jsonObject.has("pay_from_letter_plates_pulsar_promo")) {
            // Each element must be an object; parsePayFromLetterPlatesPulsarPromo has no required
            // field, so elements only fail on shape, never on content.
            config.setPayFromLetterPlatesPulsarPromos(parsePayFromLetterPlatesPulsarPromoList(jsonObject.getJSONArray("pay_from_letter_plates_pulsar_promo")));
        }
        if (jsonObject.has("pay_from_letter_plates_promo_in_button")) {
            // Uses the same four allowed plate kinds as "pay_from_letter_plates" but its own
            // helper, so its events carry the key "pay_from_letter_plates_promo_in_button".
            config.setExtraStrings(parsePayFromLetterPlatesPromoInButton(jsonObject.getJSONArray("pay_from_letter_plates_promo_in_button")));
        }
        // Pattern for every enum block: the string must match one of a fixed set after lowercasing
        // with Locale.ENGLISH, but the setter receives it in its original case. "Extended" passes
        // as "extended" and is stored as "Extended"; "wide" sends bad_value and the setter is not
        // called. Unlike the required enums in the promo parsers, a bad value here never throws.
        if (jsonObject.has("gibdd_plate_skin")) {
            try {
                // The allowed set is rebuilt on every call; it has two entries, so the cost is
                // small and keeping it local keeps the block self-contained.
                Set<String> gibddSet = new HashSet<>(Arrays.asList("compact", "extended"));
                String gibddPlateSkin = jsonObject.getString("gibdd_plate_skin");
                if (gibddSet.contains(gibddPlateSkin.toLowerCase(Locale.ENGLISH))) {
                    config.setDisplayMode(gibddPlateSkin);
                } else {
                    analyticsSender.sendEvent("gibdd_plate_skin", "bad_value",
                            "configuration_not_accepted");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("gibdd_plate_skin", "bad_type",
                        "default_substituted");
            }
        }
        // Plain string block: any readable string is accepted, with no URL check here.
        if (jsonObject.has("gibdd_plate_check_fines_url")) {
            try {
                config.setFinesDocumentsUrl(jsonObject.getString("gibdd_plate_check_fines_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("gibdd_plate_check_fines_url", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("mails_list_payment_plates")) {
            // Delegate block; inside it the key "enabled" is an array of plate kinds rather than a
            // boolean, and its events report under "enabled".
            config.setMailsListPaymentPlates(parseMailsListPaymentPlates(jsonObject.getJSONObject("mails_list_payment_plates")));
        }
        // The JSON key is spelled "jsonname" with no separator, while the setter is setDefaultName.
        // Renaming either side silently stops this value from being applied.
        if (jsonObject.has("jsonname")) {
            try {
                config.setDefaultName(jsonObject.getString("jsonname"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("jsonname", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("trusted_urls")) {
            // Any value in "trusted_urls" that getString cannot read throws out of parseConfig;
            // the existing comment on parseTrustedUrls describes the rest.
            config.setCategoryMap(parseTrustedUrls(jsonObject.getJSONObject("trusted_urls")));
        }
        if (jsonObject.has("trusted_urls_loading_view_enabled")) {
            try {
                config.setOptionDefaultOn(jsonObject.getBoolean("trusted_urls_loading_view_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("trusted_urls_loading_view_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("internal_api_urls_handlers")) {
            // Handler names are copied without checking; one unreadable value rejects the whole
            // configuration.
            config.setExtraMap(parseInternalApiUrlsHandlers(jsonObject.getJSONObject("internal_api_urls_handlers")));
        }
        if (jsonObject.has("push_category_map")) {
            // Each element must be an object; the category name is optional and the "ids" list
            // keeps only the integers before the first bad one.
            config.setPushCategoryMapList(parsePushCategoryMapList(jsonObject.getJSONArray("push_category_map")));
        }
        if (jsonObject.has("push_types")) {
            // Each element must be an object; inside it "categories" is filtered against seven
            // names while "buttons" and "buttons_for_wear" take any strings.
            config.setPushTypes(parsePushTypesList(jsonObject.getJSONArray("push_types")));
        }
        if (jsonObject.has("notification_smart_replies")) {
            // Delegate block; it mixes booleans, an enum limited to "edit" and "send", two ints
            // and a long.
            config.setNotificationSmartReplies(parseNotificationSmartReplies(jsonObject.getJSONObject("notification_smart_replies")));
        }
        if (jsonObject.has("tech_stats")) {
            // Delegate block; two ints and a string list, none of them required.
            config.setTechStats(parseTechStats(jsonObject.getJSONObject("tech_stats")));
        }
        if (jsonObject.has("auth_flow")) {
            // Delegate block; it descends further into two-step auth, smartlock and account
            // manager objects, each read with getJSONObject outside a try.
            config.setAuthFlow(parseAuthFlow(jsonObject.getJSONObject("auth_flow")));
        }
        if (jsonObject.has("promo")) {
            // The most strictly checked subtree. Promo rules and plates have many required fields,
            // each of which throws RequiredFieldException when missing or unreadable, so this is
            // the likeliest place for the whole configuration to be rejected.
            config.setPromo(parsePromo(jsonObject.getJSONObject("promo")));
        }
        if (jsonObject.has("resources")) {
            // Delegate block; each drawable must carry a "size" from a fixed set or the parse
            // fails, while the strings entries have no required field.
            config.setResources(parseResources(jsonObject.getJSONObject("resources")));
        }

        if (jsonObject.has("dynamic_strings")) {
            // Each element must be an object; its locale codes are filtered by pattern and its
            // "values" map must hold only readable strings.
            config.setDynamicStrings(parseDynamicStringsList(jsonObject.getJSONArray("dynamic_strings")));
        }
        if (jsonObject.has("stickers")) {
            // Each sticker pack must have "name", "thumbnailUrl" and "stickers", and each sticker
            // entry must have "imageUrl"; any one missing rejects the whole configuration.
            config.setStickerPackList(parseStickerPacks(jsonObject.getJSONArray("stickers")));
        }

        // Boolean block; getBoolean is the only check, so any readable boolean is stored.
        if (jsonObject.has("use_common_mail_list")) {
            try {
                config.setAutoSyncEnabled(jsonObject.getBoolean("use_common_mail_list"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("use_common_mail_list", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("use_reference_table")) {
            try {
                config.setOfflineModeEnabled(jsonObject.getBoolean("use_reference_table"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("use_reference_table", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("is_using_js_calculated_height")) {
            try {
                config.setShowBannerEnabled(jsonObject.getBoolean("is_using_js_calculated_height"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("is_using_js_calculated_height", "bad_type",
                        "default_substituted");
            }
        }
        // Pattern for the string blocks that follow: any string getString can read is stored as it
        // is, with no URL or format check, and an unreadable value sends bad_type under its own
        // key.
        if (jsonObject.has("restore_access_url")) {
            try {
                config.setBannerTitle(jsonObject.getString("restore_access_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("restore_access_url", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("cleanmaster_url")) {
            try {
                config.setBannerSubtitle(jsonObject.getString("cleanmaster_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("cleanmaster_url", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("calendar_url")) {
            try {
                config.setBannerButtonText(jsonObject.getString("calendar_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("calendar_url", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("online_bonus_url")) {
            try {
                config.setBannerImageUrl(jsonObject.getString("online_bonus_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("online_bonus_url", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("payment_center_url")) {
            try {
                config.setBannerLink(jsonObject.getString("payment_center_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("payment_center_url", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("eula_url")) {
            try {
                config.setBannerColor(jsonObject.getString("eula_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("eula_url", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("use_new_eula_strings")) {
            try {
                config.setMenuEnabled(jsonObject.getBoolean("use_new_eula_strings"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("use_new_eula_strings", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("allow_registrations_without_phone")) {
            try {
                config.setMenuVisible(jsonObject.getBoolean("allow_registrations_without_phone"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("allow_registrations_without_phone", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("light_mode")) {
            try {
                config.setSearchEnabled(jsonObject.getBoolean("light_mode"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("light_mode", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("disable_service_worker")) {
            try {
                config.setInboxEnabled(jsonObject.getBoolean("disable_service_worker"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("disable_service_worker", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("unsubscribe_enabled")) {
            try {
                config.setComposeEnabled(jsonObject.getBoolean("unsubscribe_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("unsubscribe_enabled", "bad_type",
                        "default_substituted");
            }
        }
        // String block; no URL check is made here, so any readable string is stored.
        if (jsonObject.has("security_settings_url")) {
            try {
                config.setDefaultSignature(jsonObject.getString("security_settings_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("security_settings_url", "bad_type",
                        "default_substituted");
            }
        }
        // Stored as a raw string; nothing here compiles or validates it as a pattern, so a
        // malformed pattern surfaces only wherever the value is later used.
        if (jsonObject.has("security_settings_domains")) {
            try {
                config.setDomainPattern(jsonObject.getString("security_settings_domains"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("security_settings_domains", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("show_remove_dialog_in_mail_view")) {
            try {
                config.setPushEnabled(jsonObject.getBoolean("show_remove_dialog_in_mail_view"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("show_remove_dialog_in_mail_view", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("sanitize_html_enabled")) {
            try {
                config.setCacheEnabled(jsonObject.getBoolean("sanitize_html_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("sanitize_html_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("check_facebook_installed")) {
            try {
                config.setAnalyticsEnabled(jsonObject.getBoolean("check_facebook_installed"));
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
            // Each rule requires "url", and each of its conditions requires "variable", "clause"
            // and "value"; "clause" must also be one of seven comparison names. One missing field
            // anywhere in the array rejects the configuration.
            config.setLinksReplacementRules(parseLinksReplacementRules(jsonObject.getJSONArray("links_replacement_rules")));
        }
        if (jsonObject.has("appending_query_params_to_links")) {
            // Each rule requires "url_validation_pattern" and "target_url_location"; its
            // "query_params" map and "required_attributes" list are optional.
            config.setAppendingQueryParamsRules(parseAppendingQueryParamsRules(jsonObject.getJSONArray("appending_query_params_to_links")));
        }
        if (jsonObject.has("mail_app_deep_links")) {
            // Each deep link requires "pattern" and "intent_action"; its optional "params_mapping"
            // goes through parseStringMap, which throws on any unreadable value.
            config.setMailAppDeepLinks(parseMailAppDeepLinks(jsonObject.getJSONArray("mail_app_deep_links")));
        }
        if (jsonObject.has("add_contact_footer_enabled")) {
            try {
                config.setPromoVisible(jsonObject.getBoolean("add_contact_footer_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("add_contact_footer_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("read_push_button_show")) {
            try {
                config.setWebviewEnabled(jsonObject.getBoolean("read_push_button_show"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("read_push_button_show", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("push_action_icon_allowed")) {
            try {
                config.setCookiesEnabled(jsonObject.getBoolean("push_action_icon_allowed"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("push_action_icon_allowed", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("tornado_api_requests")) {
            // Filtered list: only the seven request names in parseTornadoApiRequests are kept,
            // compared after lowercasing.
            config.setSupportedDomains(parseTornadoApiRequests(jsonObject.getJSONArray("tornado_api_requests")));
        }
        // Boolean block; a failed read leaves the DTO's own initial value.
        if (jsonObject.has("libverify_enabled")) {
            try {
                config.setDebugMenuEnabled(jsonObject.getBoolean("libverify_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("libverify_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("recaptcha_enabled")) {
            try {
                config.setCrashReportingEnabled(jsonObject.getBoolean("recaptcha_enabled"));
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
        if (jsonObject.has("connection_sampling_period_seconds")) {
            try {
                // Pattern for the int blocks: getInt runs inside the try, and a value it cannot
                // convert sends bad_type under the key while the setter is not called. No range
                // check is made, so zero or negative numbers are stored as given.
                config.setRetryLimit(jsonObject.getInt("connection_sampling_period_seconds"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("connection_sampling_period_seconds", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("search_transaction_categories")) {
            // Accepts six transaction categories; unlike parseCategories it has no "no_categories"
            // entry, so that value is dropped here with bad_value.
            config.setHighPriorityCategories(parseSearchTransactionCategories(jsonObject.getJSONArray("search_transaction_categories")));
        }
        if (jsonObject.has("enabled_sounds")) {
            // Filtered against five sound names; each unknown name is dropped with its own
            // bad_value event while the rest of the list is kept.
            config.setTrustedSenders(parseEnabledSounds(jsonObject.getJSONArray("enabled_sounds")));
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
                config.setRateAppEnabled(jsonObject.getBoolean("user_data_refresh_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("user_data_refresh_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("submit_form_enabled")) {
            try {
                config.setFeedbackEnabled(jsonObject.getBoolean("submit_form_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("submit_form_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("safety_verification_enabled")) {
            try {
                config.setTutorialEnabled(jsonObject.getBoolean("safety_verification_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("safety_verification_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("change_category")) {
            // Delegate block; two filtered lists, one boolean and an ordered list of six
            // categories.
            config.setChangeCategoryConfig(parseChangeCategoryConfig(jsonObject.getJSONObject("change_category")));
        }
        if (jsonObject.has("schedule")) {
            // Delegate block; "default_tab" is limited to "time" and "date".
            config.setScheduleSendConfig(parseScheduleSendConfig(jsonObject.getJSONObject("schedule")));
        }
        if (jsonObject.has("app_sync")) {
            // Delegate block; six ints, none required.
            config.setAppSyncConfig(parseAppSyncConfig(jsonObject.getJSONObject("app_sync")));
        }
        if (jsonObject.has("enabled_assertions")) {
            // Plain string list with no allowed set; a non-string element keeps only the elements
            // before it.
            config.setExcludedPackages(parseEnabledAssertions(jsonObject.getJSONArray("enabled_assertions")));
        }
        if (jsonObject.has("notifications_settings_backport")) {
            // Plain string list, same behaviour as "enabled_assertions".
            config.setBlockedSenders(parseNotificationsSettingsBackport(jsonObject.getJSONArray("notifications_settings_backport")));
        }

        if (jsonObject.has("shrink_enabled")) {
            try {
                config.setMailSyncEnabled(jsonObject.getBoolean("shrink_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("shrink_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("real_select_all_enabled")) {
            try {
                config.setNotificationsEnabled(jsonObject.getBoolean("real_select_all_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("real_select_all_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("real_select_all_enabled_in_trash")) {
            try {
                config.setSpamFilterEnabled(jsonObject.getBoolean("real_select_all_enabled_in_trash"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("real_select_all_enabled_in_trash", "bad_type",
                        "default_substituted");
            }
        }

        if (jsonObject.has("min_supported_sbrowser_version")) {
            try {
                config.setFooterText(jsonObject.getString("min_supported_sbrowser_version"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("min_supported_sbrowser_version", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("unified_attach_download_enabled")) {
            try {
                config.setReadReceiptsEnabled(jsonObject.getBoolean("unified_attach_download_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("unified_attach_download_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("personal_data_processing_denial_visible")) {
            try {
                config.setAttachmentsEnabled(jsonObject.getBoolean("personal_data_processing_denial_visible"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("personal_data_processing_denial_visible", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("cloud_upload_enabled")) {
            try {
                config.setContactsSyncEnabled(jsonObject.getBoolean("cloud_upload_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("cloud_upload_enabled", "bad_type",
                        "default_substituted");
            }
        }
        // Enum block with three allowed values; a value outside them is dropped, and the setter
        // keeps whatever the DTO already had.
        if (jsonObject.has("dkim_warning")) {
            try {
                // Example: "FAIL_ONLY" lowercases to "fail_only" and passes, stored as
                // "FAIL_ONLY"; "fail" is not in the set and sends bad_value.
                Set<String> dkimWarningSet = new HashSet<>(Arrays.asList("off", "fail_only", "not_pass"));
                String dkimWarning = jsonObject.getString("dkim_warning");
                if (dkimWarningSet.contains(dkimWarning.toLowerCase(Locale.ENGLISH))) {
                    config.setContactsSource(dkimWarning);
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
                config.setDefaultFolder(jsonObject.getString("default_dkim_more_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("default_dkim_more_url", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("smart_reply_enabled")) {
            try {
                config.setCalendarEnabled(jsonObject.getBoolean("smart_reply_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("smart_reply_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("backend_quote_enabled")) {
            try {
                config.setWidgetsEnabled(jsonObject.getBoolean("backend_quote_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("backend_quote_enabled", "bad_type",
                        "default_substituted");
            }
        }
        // Int block; the key keeps its own spelling, so the JSON must use it exactly.
        if (jsonObject.has("server_quotation_trashold")) {
            try {
                config.setMaxAccounts(jsonObject.getInt("server_quotation_trashold"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("server_quotation_trashold", "bad_type",
                        "default_substituted");
            }
        }

        if (jsonObject.has("drawer_scroll_angle")) {
            try {
                config.setMaxFolders(jsonObject.getInt("drawer_scroll_angle"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("drawer_scroll_angle", "bad_type",
                        "default_substituted");
            }
        }

        if (jsonObject.has("firebase_performance_enabled")) {
            try {
                config.setDarkStatusBar(jsonObject.getBoolean("firebase_performance_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("firebase_performance_enabled", "bad_type",
                        "default_substituted");
            }
        }

        if (jsonObject.has("auth_type_preference_enabled")) {
            try {
                config.setHapticsEnabled(jsonObject.getBoolean("auth_type_preference_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("auth_type_preference_enabled", "bad_type",
                        "default_substituted");
            }
        }

        if (jsonObject.has("sanitize_cookie_redirect_enabled")) {
            try {
                config.setSplashEnabled(jsonObject.getBoolean("sanitize_cookie_redirect_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("sanitize_cookie_redirect_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("app_wall_sections")) {
            // Each element must be an object with an int "slot"; a missing or unreadable "slot"
            // throws RequiredFieldException and rejects the configuration, while "name" and
            // "name_res_id" are optional.
            config.setAppWallSections(parseAppWallSectionInfos(jsonObject.getJSONArray("app_wall_sections")));
        }
        if (jsonObject.has("license_agreement")) {
            // Delegate block; four optional strings, none checked for format.
            config.setLicenseAgreement(parseLicenseAgreement(jsonObject.getJSONObject("license_agreement")));
        }

        if (jsonObject.has("out_date_period")) {
            try {
                config.setMinSupportedBuild(jsonObject.getInt("out_date_period"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("out_date_period", "bad_type",
                        "default_substituted");
            }
        }

        if (jsonObject.has("glide_cache_size_kb")) {
            try {
                config.setMaxUploadSizeMb(jsonObject.getInt("glide_cache_size_kb"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("glide_cache_size_kb", "bad_type",
                        "default_substituted");
            }
        }

        // Read with getLong, so values past the int range are kept; the value is passed on as
        // read, with no unit conversion here.
        if (jsonObject.has("sending_outdate_period_s")) {
            try {
                config.setSessionTimeoutMillis(jsonObject.getLong("sending_outdate_period_s"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("sending_outdate_period_s", "bad_type",
                        "default_substituted");
            }
        }

        if (jsonObject.has("default_poor_bandwidth")) {
            try {
                config.setRefreshIntervalSeconds(jsonObject.getInt("default_poor_bandwidth"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("default_poor_bandwidth", "bad_type",
                        "default_substituted");
            }
        }

        if (jsonObject.has("default_moderate_bandwidth")) {
            try {
                config.setMaxRecipients(jsonObject.getInt("default_moderate_bandwidth"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("default_moderate_bandwidth", "bad_type",
                        "default_substituted");
            }
        }

        if (jsonObject.has("default_good_bandwidth")) {
            try {
                config.setMaxAttachments(jsonObject.getInt("default_good_bandwidth"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("default_good_bandwidth", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("local_push_polling_period")) {
            try {
                config.setMaxLabels(jsonObject.getInt("local_push_polling_period"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("local_push_polling_period", "bad_type",
                        "default_substituted");
            }
        }
        // Enum block with three allowed values; built fresh on each call.
        if (jsonObject.has("allowed_ads_management")) {
            try {
                Set<String> allowedAdsManagementSet = new HashSet<>(Arrays.asList("none", "can_disable", "can_buy_subscription"));
                String allowedAdsManagement = jsonObject.getString("allowed_ads_management");
                // Example: "CAN_DISABLE" passes and is stored as "CAN_DISABLE"; "disabled" sends
                // bad_value and leaves setSignatureFormat uncalled.
                if (allowedAdsManagementSet.contains(allowedAdsManagement.toLowerCase(Locale.ENGLISH))) {
                    config.setSignatureFormat(allowedAdsManagement);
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
            // Plain string list; no allowed set.
            config.setAllowedSenders(parseAdsSubscriptions(jsonObject.getJSONArray("ads_subscriptions")));
        }
        if (jsonObject.has("amp_settings")) {
            // Delegate block; AMP settings are all optional, including two booleans, four strings
            // and one int.
            config.setAmpConfig(parseAmpConfig(jsonObject.getJSONObject("amp_settings")));
        }
        if (jsonObject.has("webview_mixed_sources_enabled")) {
            try {
                config.setOptionDe(jsonObject.getBoolean("webview_mixed_sources_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("webview_mixed_sources_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("money_transfer_enabled")) {
            try {
                config.setOptionDg(jsonObject.getBoolean("money_transfer_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("money_transfer_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("radars_enabled")) {
            try {
                config.setOptionDi(jsonObject.getBoolean("radars_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("radars_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("ad_domains")) {
            // Plain string list; no domain pattern is applied here, unlike parseDomains.
            config.setOptionListDk(parseAdDomains(jsonObject.getJSONArray("ad_domains")));
        }
        if (jsonObject.has("shopfully_enabled")) {
            try {
                config.setOptionDm(jsonObject.getBoolean("shopfully_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("shopfully_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("domains_for_virgilio_api")) {
            // Plain string list; entries are not checked against the domain pattern used in the
            // account manager.
            config.setTrustedDomains(parseVirgilioApiDomains(jsonObject.getJSONArray("domains_for_virgilio_api")));
        }
        if (jsonObject.has("domains_for_libero_api")) {
            // Plain string list, same behaviour as the block above.
            config.setItalianDomains(parseLiberoApiDomains(jsonObject.getJSONArray("domains_for_libero_api")));
        }
        if (jsonObject.has("distributor_anchores")) {
            // Each anchor requires "name", and each of its variables requires "name" and
            // "pattern"; the build info object is optional and its eleven fields are all optional
            // strings.
            config.setDistributorAnchores(parseDistributorAnchoresList(jsonObject.getJSONArray("distributor_anchores")));
        }
        if (jsonObject.has("oauth_button")) {
            // Delegate block; two optional booleans.
            config.setOauthButtonConfig(parseOAuthButtonConfig(jsonObject.getJSONObject("oauth_button")));
        }
        if (jsonObject.has("metathreads")) {
            // Delegate block; "folders" is read as longs, and "status" is an object of four
            // optional strings.
            config.setMetaThreadConfig(parseMetaThreadConfig(jsonObject.getJSONObject("metathreads")));
        }
        if (jsonObject.has("mass_operations")) {
            // Three mass-operation sections follow with the same shape: an "enabled" flag and an
            // "actions" object with "has_unread_mail" and "no_unread_mail", each holding a "main"
            // string and an "overflow" string list. Each has its own Impl classes and helpers.
            config.setMassOperations(parseMassOperations(jsonObject.getJSONObject("mass_operations")));
        }
        if (jsonObject.has("mass_operations_any_folder")) {
            // Same shape as "mass_operations" but without a "folders" list.
            config.setMassOperationsAnyFolder(parseMassOperationsAnyFolder(jsonObject.getJSONObject("mass_operations_any_folder")));
        }
        if (jsonObject.has("mass_operations_search")) {
            // Same shape as "mass_operations_any_folder".
            config.setMassOperationsSearch(parseMassOperationsSearch(jsonObject.getJSONObject("mass_operations_search")));
        }
        if (jsonObject.has("remove_after_spam_enabled")) {
            try {
                config.setOptionDE(jsonObject.getBoolean("remove_after_spam_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("remove_after_spam_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("remove_after_spam_granted_by_default")) {
            try {
                config.setOptionDG(jsonObject.getBoolean("remove_after_spam_granted_by_default"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("remove_after_spam_granted_by_default", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("remove_after_spam_newsletters_only")) {
            try {
                config.setOptionDI(jsonObject.getBoolean("remove_after_spam_newsletters_only"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("remove_after_spam_newsletters_only", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("edit_mode_tutorial")) {
            // Delegate block; four launch-count ints, a type limited to "slide" and "list", and
            // two optional nested objects.
            config.setEditModeTutorial(parseEditModeTutorial(jsonObject.getJSONObject("edit_mode_tutorial")));
        }
        // String block; stored as read.
        if (jsonObject.has("imap_redirect")) {
            try {
                config.setOptionTextDM(jsonObject.getString("imap_redirect"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("imap_redirect", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("show_calendar_thumbnail_html")) {
            try {
                config.setOptionDO(jsonObject.getBoolean("show_calendar_thumbnail_html"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("show_calendar_thumbnail_html", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("request_phone_permissions")) {
            try {
                config.setOptionDQ(jsonObject.getBoolean("request_phone_permissions"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("request_phone_permissions", "bad_type",
                        "default_substituted");
            }
        }
        // Enum block with three allowed values.
        if (jsonObject.has("thread_view_actions_mode")) {
            try {
                Set<String> threadViewSet = new HashSet<>(Arrays.asList("nothing", "functions", "all"));
                String threadViewActionsMode = jsonObject.getString("thread_view_actions_mode");
                // Example: "Functions" passes as "functions" and is stored with its capital F;
                // "some" sends bad_value.
                if (threadViewSet.contains(threadViewActionsMode.toLowerCase(Locale.ENGLISH))) {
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
            // Delegate block; three booleans and two strings, all optional.
            config.setHighlights(parseHighlights(jsonObject.getJSONObject("highlights")));
        }
        if (jsonObject.has("bar_actions")) {
            // Delegate block; only "messages_in_thread" is read, and its three lists each accept
            // the same five action names.
            config.setBarActions(parseBarActions(jsonObject.getJSONObject("bar_actions")));
        }
        if (jsonObject.has("quick_actions_tutorial")) {
            // Delegate block; the design name is limited to three values.
            config.setQuickActionsTutorial(parseQuickActionsTutorial(jsonObject.getJSONObject("quick_actions_tutorial")));
        }
        if (jsonObject.has("send_http_request_filters")) {
            // Plain string list; no allowed set.
            config.setOptionListEa(parseSendHttpRequestFilters(jsonObject.getJSONArray("send_http_request_filters")));
        }
        if (jsonObject.has("notification_filter_enabled")) {
            try {
                config.setOptionEc(jsonObject.getBoolean("notification_filter_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("notification_filter_enabled", "bad_type",
                        "default_substituted");
            }
        }
        // Int block; read with getInt, so the value is an int however large the JSON number.
        if (jsonObject.has("shrink_attachments_limit_size_mb")) {
            try {
                config.setPageSize(jsonObject.getInt("shrink_attachments_limit_size_mb"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("shrink_attachments_limit_size_mb", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("prefetch_attachments_limit_size_mb")) {
            try {
                config.setPageLimit(jsonObject.getInt("prefetch_attachments_limit_size_mb"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("prefetch_attachments_limit_size_mb", "bad_type",
                        "default_substituted");
            }
        }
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
                config.setOptionEk(jsonObject.getBoolean("mail_cloud_section_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("mail_cloud_section_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("cloud_space_sync_period_in_seconds")) {
            try {
                config.setCacheTtlSeconds(jsonObject.getInt("cloud_space_sync_period_in_seconds"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("cloud_space_sync_period_in_seconds", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("notification_filter_promo")) {
            // Delegate block; one boolean and two ints, all optional.
            config.setNotificationFilterPromo(parseNotificationFilterPromo(jsonObject.getJSONObject("notification_filter_promo")));
        }
        if (jsonObject.has("libverify_pushes_pass_enabled")) {
            try {
                config.setOptionEq(jsonObject.getBoolean("libverify_pushes_pass_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("libverify_pushes_pass_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("important_letter_reminder")) {
            // Delegate block; one boolean and six ints, none range-checked.
            config.setImportantLetterReminder(parseImportantLetterReminder(jsonObject.getJSONObject("important_letter_reminder")));
        }
        if (jsonObject.has("menu_item_promo")) {
            // Delegate block; "level" is limited to "none", "fullscreen" and "badge".
            config.setMenuItemPromo(parseMenuItemPromo(jsonObject.getJSONObject("menu_item_promo")));
        }
        if (jsonObject.has("promo_features")) {
            // Each promo feature requires "name", "promoted_view_id" and
            // "promo_text_dynamic_string_key"; each of its conditions requires "variable", a
            // "clause" from seven names, and "value".
            config.setPromoFeatureConfigs(parsePromoFeatureConfigs(jsonObject.getJSONArray("promo_features")));
        }
        if (jsonObject.has("installed_packages")) {
            // Each element must be an object; both of its fields are optional strings.
            config.setInstalledPackages(parseInstalledPackagesList(jsonObject.getJSONArray("installed_packages")));
        }
        if (jsonObject.has("bonus_offline")) {
            // Delegate block; four booleans, one int and two strings.
            config.setBonusOffline(parseBonusOffline(jsonObject.getJSONObject("bonus_offline")));
        }
        if (jsonObject.has("sender_karma_settings")) {
            // Delegate block; two optional ints.
            config.setSenderKarmaSettings(parseSenderKarmaSettings(jsonObject.getJSONObject("sender_karma_settings")));
        }
        if (jsonObject.has("app_update")) {
            // Delegate block; each update rule's fields are optional, and two of them are limited
            // to fixed sets.
            config.setAppUpdate(parseAppUpdate(jsonObject.getJSONObject("app_update")));
        }
        if (jsonObject.has("map_plate_enabled")) {
            try {
                config.setOptionEG(jsonObject.getBoolean("map_plate_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("map_plate_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("taxi_v2")) {
            // Each element must be an object; its two parameter-order lists accept only
            // "latitude", "longitude" and "address".
            config.setTaxiV2s(parseTaxiV2List(jsonObject.getJSONArray("taxi_v2")));
        }
        if (jsonObject.has("use_json_ld")) {
            try {
                config.setOptionEK(jsonObject.getBoolean("use_json_ld"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("use_json_ld", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("welcome_login_screen")) {
            // Delegate block; "icon_type" is limited to six layout names.
            config.setWelcomeLoginScreen(parseWelcomeLoginScreen(jsonObject.getJSONObject("welcome_login_screen")));
        }
        if (jsonObject.has("third_party_cookies_enabled")) {
            try {
                config.setOptionEO(jsonObject.getBoolean("third_party_cookies_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("third_party_cookies_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("leeloo_design")) {
            // Delegate block; four booleans and one string list.
            config.setLeelooDesign(parseLeelooDesign(jsonObject.getJSONObject("leeloo_design")));
        }
        if (jsonObject.has("app_center_enabled")) {
            try {
                config.setOptionES(jsonObject.getBoolean("app_center_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("app_center_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("hockey_app_enabled")) {
            try {
                config.setOptionEU(jsonObject.getBoolean("hockey_app_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("hockey_app_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("aliases_enabled")) {
            try {
                config.setOptionEW(jsonObject.getBoolean("aliases_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("aliases_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("email_to_myself_suggestions")) {
            // Delegate block; two optional booleans.
            config.setEmailToMyselfSuggestions(parseEmailToMyselfSuggestions(jsonObject.getJSONObject("email_to_myself_suggestions")));
        }
        if (jsonObject.has("webview_dom_storage_enabled")) {
            try {
                config.setOptionFA(jsonObject.getBoolean("webview_dom_storage_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("webview_dom_storage_enabled", "bad_type",
                        "default_substituted");
            }
        }
        if (jsonObject.has("new_email_popup")) {
            // Delegate block; two booleans and one int, all optional.
            config.setNewEmailPopup(parseNewEmailPopup(jsonObject.getJSONObject("new_email_popup")));
        }
        // Returned only if no delegate block threw; any key not present in the JSON has simply not
        // been set.
        return config;
    }

    /**
     * Builds the webview event settings from three optional keys; a bad boolean or string is
     * skipped, and only a non-array "amp_fallback_log_tags" can end the parse.
     */
    private DTOConfiguration.Config.WebviewEvent parseWebviewEvent(JSONObject src) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.WebviewEventImpl dst = new DTOConfigurationImpl.ConfigImpl.WebviewEventImpl();
        if (src.has("logging_enabled")) {
            try {
                dst.setWebviewEventsEnabled(src.getBoolean("logging_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("logging_enabled", "bad_type", "default_substituted");
            }
        }
        if (src.has("analytics_regex")) {
            try {
                dst.setEventName(src.getString("analytics_regex"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("analytics_regex", "bad_type", "default_substituted");
            }
        }
        if (src.has("amp_fallback_log_tags")) {
            // parseStringList hard-codes this key in its event, and this is its only caller, so
            // the event names the right field.
            dst.setTrackedUrls(parseStringList(src.getJSONArray("amp_fallback_log_tags")));
        }
        return dst;
    }

    /**
     * Reads every element with getString inside one try around the whole loop, so the first
     * unreadable element stops the loop. Elements before it are kept, the rest are lost, and one
     * bad_type event is sent. For ["a", "b", then an unreadable value, "c"] the result is ["a",
     * "b"]. An empty array gives an empty list.
     */
    private List<String> parseStringList(JSONArray src) throws JSONException, RequiredFieldException {
        List<String> dst = new ArrayList<>();
        try {
            for (int i = 0; i < src.length(); i++) {
                dst.add(src.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("amp_fallback_log_tags", "bad_type", "default_substituted");
        }
        return dst;
    }

    /**
     * Only "subject" and "snackbar_config" are read; both are optional, so an empty object yields
     * an empty MessageFromShortcutConfigImpl.
     */
    private DTOConfiguration.Config.MessageFromShortcutConfig parseMessageFromShortcutConfig(JSONObject src) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.MessageFromShortcutConfigImpl dst = new DTOConfigurationImpl.ConfigImpl.MessageFromShortcutConfigImpl();
        if (src.has("subject")) {
            try {
                dst.setMessage(src.getString("subject"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("subject", "bad_type", "default_substituted");
            }
        }
        if (src.has("snackbar_config")) {
            // The snackbar object is read with getJSONObject outside a try; a non-object value
            // here ends the whole parse.
            dst.setSnackbar(parseSnackbarConfig(src.getJSONObject("snackbar_config")));
        }
        return dst;
    }

    /**
     * Three optional snackbar fields; a bad value in one only skips that setter and sends bad_type
     * under its own key.
     */
    private DTOConfiguration.Config.MessageFromShortcutConfig.SnackbarConfig parseSnackbarConfig(JSONObject src) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.MessageFromShortcutConfigImpl.SnackbarConfigImpl dst = new DTOConfigurationImpl.ConfigImpl.MessageFromShortcutConfigImpl.SnackbarConfigImpl();
        if (src.has("need_ask_before_insert_text_from_clipboard")) {
            try {
                dst.setSnackbarEnabled(src.getBoolean("need_ask_before_insert_text_from_clipboard"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("need_ask_before_insert_text_from_clipboard", "bad_type", "default_substituted");
            }
        }
        if (src.has("need_show_snackbar")) {
            try {
                dst.setActionEnabled(src.getBoolean("need_show_snackbar"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("need_show_snackbar", "bad_type", "default_substituted");
            }
        }
        if (src.has("text_for_snackbar")) {
            try {
                dst.setActionText(src.getString("text_for_snackbar"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("text_for_snackbar", "bad_type", "default_substituted");
            }
        }
        return dst;
    }

    /**
     * No try around the loop: each element must be an object, and parseAccountSettings throws
     * RequiredFieldException for an element without an allowed "id". An empty array gives an empty
     * list, which is still stored.
     */
    private List<DTOConfiguration.Config.AccountSettings> parseAccountSettingsList(JSONArray src) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.AccountSettings> dst = new ArrayList<>();
        for (int i = 0; i < src.length(); i++) {
            dst.add(parseAccountSettings(src.getJSONObject(i)));
        }
        return dst;
    }

    /**
     * Same loop as parseStringList but reports under "login_suggested_domains". The entries are
     * not checked against any domain pattern here; the first unreadable element ends the list and
     * earlier entries are kept.
     */
    private List<String> parseLoginSuggestedDomains(JSONArray src) throws JSONException, RequiredFieldException {
        List<String> dst = new ArrayList<>();
        try {
            for (int i = 0; i < src.length(); i++) {
                dst.add(src.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("login_suggested_domains", "bad_type", "default_substituted");
        }
        return dst;
    }

    /**
     * Three optional fields. The boolean reports under the bare key "enabled", so that event does
     * not say it came from prebid.
     */
    private DTOConfiguration.Config.Prebid parsePrebid(JSONObject src) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PrebidImpl dst = new DTOConfigurationImpl.ConfigImpl.PrebidImpl();
        if (src.has("enabled")) {
            try {
                dst.setPrebidEnabled(src.getBoolean("enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }
        if (src.has("banner_config_id")) {
            try {
                dst.setAccountId(src.getString("banner_config_id"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("banner_config_id", "bad_type", "default_substituted");
            }
        }
        if (src.has("interstitial_config_id")) {
            try {
                dst.setPlacementId(src.getString("interstitial_config_id"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("interstitial_config_id", "bad_type", "default_substituted");
            }
        }
        return dst;
    }

    /**
     * Three optional fields; "link_url" and "api_url" are stored as given, with no URL check.
     */
    private DTOConfiguration.Config.ClickerConfig parseClickerConfig(JSONObject src) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.ClickerConfigImpl dst = new DTOConfigurationImpl.ConfigImpl.ClickerConfigImpl();
        if (src.has("enabled")) {
            try {
                dst.setClickerEnabled(src.getBoolean("enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }
        if (src.has("link_url")) {
            try {
                dst.setRedirectUrlPattern(src.getString("link_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("link_url", "bad_type", "default_substituted");
            }
        }
        if (src.has("api_url")) {
            try {
                dst.setClickerApiUrl(src.getString("api_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("api_url", "bad_type", "default_substituted");
            }
        }
        return dst;
    }

    /**
     * The two booleans are independent of "default_state"; nothing here keeps them consistent with
     * each other.
     */
    private DTOConfiguration.Config.DarkTheme parseDarkTheme(JSONObject src) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.DarkThemeImpl dst = new DTOConfigurationImpl.ConfigImpl.DarkThemeImpl();
        if (src.has("dark_theme_enabled")) {
            try {
                dst.setDarkThemeEnabled(src.getBoolean("dark_theme_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("dark_theme_enabled", "bad_type", "default_substituted");
            }
        }
        if (src.has("auto_enabled")) {
            try {
                dst.setFollowSystemTheme(src.getBoolean("auto_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("auto_enabled", "bad_type", "default_substituted");
            }
        }
        if (src.has("default_state")) {
            try {
                // Three allowed values, compared after lowercasing; "Dark" passes and is stored as
                // "Dark", "night" sends bad_value and leaves setDefaultTheme uncalled.
                Set<String> allowedValues = new HashSet<>(Arrays.asList("light", "dark", "auto"));
                String value = src.getString("default_state");

                if (allowedValues.contains(value.toLowerCase(Locale.ENGLISH))) {
                    dst.setDefaultTheme(value);
                } else {
                    analyticsSender.sendEvent("default_state", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("default_state", "bad_type", "default_substituted");
            }
        }
        return dst;
    }

    /**
     * Five optional fields; a wrong type in any one skips only that setter.
     */
    private DTOConfiguration.Config.RestoreAuthFlowConfig parseRestoreAuthFlowConfig(JSONObject src) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.RestoreAuthFlowConfigImpl dst = new DTOConfigurationImpl.ConfigImpl.RestoreAuthFlowConfigImpl();
        if (src.has("enabled")) {
            try {
                dst.setRestoreEnabled(src.getBoolean("enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }
        if (src.has("minimum_delay")) {
            try {
                dst.setRestoreIntervalDays(src.getInt("minimum_delay"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("minimum_delay", "bad_type", "default_substituted");
            }
        }
        if (src.has("time_points")) {
            // A non-array "time_points" throws JSONException out of the parse; inside the array,
            // integers before the first bad element are kept.
            dst.setReminderHours(parseTimePoints(src.getJSONArray("time_points")));
        }
        if (src.has("force_service_chooser")) {
            try {
                dst.setShowOnRestart(src.getBoolean("force_service_chooser"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("force_service_chooser", "bad_type", "default_substituted");
            }
        }
        if (src.has("max_show_limit")) {
            try {
                dst.setMaxRestoreAttempts(src.getInt("max_show_limit"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("max_show_limit", "bad_type", "default_substituted");
            }
        }
        return dst;
    }

    /**
     * Collects ints with getInt inside one try around the whole loop. For [9, "x", 21] the loop
     * stops at "x", so the result is [9] and one bad_type event is sent. An empty array gives an
     * empty list. Compare parseIntList, which throws instead.
     */
    private List<Integer> parseTimePoints(JSONArray src) throws JSONException, RequiredFieldException {
        List<Integer> dst = new ArrayList<>();
        try {
            for (int i = 0; i < src.length(); i++) {
                dst.add(src.getInt(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("time_points", "bad_type", "default_substituted");
        }
        return dst;
    }

    /**
     * Keeps each element whose lowercased form is one of four plate kinds, in array order and in
     * its original case. ["promo", "other", "GIBDD"] gives ["promo", "GIBDD"] and one bad_value
     * event for "other". A value getString cannot read stops the loop and sends bad_type, keeping
     * what was already collected.
     */
    private List<String> parsePayFromLetterPlates(JSONArray src) throws JSONException, RequiredFieldException {
        // The allowed set is built once per call, before the loop, so it is not rebuilt for each
        // element.
        Set<String> allowedValues = new HashSet<>(Arrays.asList("dataset", "promo", "gibdd", "mobiles_payment"));
        List<String> dst = new ArrayList<>();
        try {
            for (int i = 0; i < src.length(); i++) {
                String value = src.getString(i);

                if (allowedValues.contains(value.toLowerCase(Locale.ENGLISH))) {
                    dst.add(value);
                } else {
                    analyticsSender.sendEvent("pay_from_letter_plates", "bad_value", "configuration_not_accepted");
                }
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("pay_from_letter_plates", "bad_type", "default_substituted");
        }
        return dst;
    }

    /**
     * No try around the loop: a non-object element throws JSONException.
     * parsePayFromLetterPlatesPulsarPromo has no required field, so that is its only failure path.
     */
    private List<DTOConfiguration.Config.PayFromLetterPlatesPulsarPromo> parsePayFromLetterPlatesPulsarPromoList(JSONArray src) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.PayFromLetterPlatesPulsarPromo> dst = new ArrayList<>();
        for (int i = 0; i < src.length(); i++) {
            dst.add(parsePayFromLetterPlatesPulsarPromo(src.getJSONObject(i)));
        }
        return dst;
    }

    /**
     * Plain string list reporting under "merchants"; the first unreadable element ends the list
     * and earlier ones are kept.
     */
    private List<String> parseMerchants(JSONArray src) throws JSONException, RequiredFieldException {
        List<String> dst = new ArrayList<>();
        try {
            for (int i = 0; i < src.length(); i++) {
                dst.add(src.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("merchants", "bad_type", "default_substituted");
        }
        return dst;
    }

    /**
     * Same four plate kinds and same per-element filtering as parsePayFromLetterPlates; only the
     * event key differs.
     */
    private List<String> parsePayFromLetterPlatesPromoInButton(JSONArray src) throws JSONException, RequiredFieldException {
        Set<String> allowedValues = new HashSet<>(Arrays.asList("dataset", "promo", "gibdd", "mobiles_payment"));
        List<String> dst = new ArrayList<>();
        try {
            for (int i = 0; i < src.length(); i++) {
                String value = src.getString(i);

                if (allowedValues.contains(value.toLowerCase(Locale.ENGLISH))) {
                    dst.add(value);
                } else {
                    analyticsSender.sendEvent("pay_from_letter_plates_promo_in_button", "bad_value", "configuration_not_accepted");
                }
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("pay_from_letter_plates_promo_in_button", "bad_type", "default_substituted");
        }
        return dst;
    }

    /**
     * Reads payment plate settings. Every field is optional; the two merchant lists accept any
     * strings, and only the "enabled" list is filtered against plate kinds.
     */
    private DTOConfiguration.Config.MailsListPaymentPlates parseMailsListPaymentPlates(JSONObject src) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.MailsListPaymentPlatesImpl dst = new DTOConfigurationImpl.ConfigImpl.MailsListPaymentPlatesImpl();
        if (src.has("enabled")) {
            // Here "enabled" is an array, so a boolean or object under this key throws
            // JSONException from getJSONArray and ends the parse.
            dst.setPlates(parseEnabledList(src.getJSONArray("enabled")));
        }
        if (src.has("preview_image_enabled")) {
            try {
                dst.setPaymentsEnabled(src.getBoolean("preview_image_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("preview_image_enabled", "bad_type", "default_substituted");
            }
        }
        if (src.has("map_enabled")) {
            try {
                dst.setFinesEnabled(src.getBoolean("map_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("map_enabled", "bad_type", "default_substituted");
            }
        }
        if (src.has("map_zoom")) {
            try {
                dst.setRemindDays(src.getInt("map_zoom"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("map_zoom", "bad_type", "default_substituted");
            }
        }
        if (src.has("map_url")) {
            try {
                dst.setGibddUrl(src.getString("map_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("map_url", "bad_type", "default_substituted");
            }
        }
        if (src.has("allowed_merchants")) {
            dst.setIgnoredPlates(parseAllowedMerchants(src.getJSONArray("allowed_merchants")));
        }
        if (src.has("excluded_merchants")) {
            dst.setPinnedPlates(parseExcludedMerchants(src.getJSONArray("excluded_merchants")));
        }
        return dst;
    }

    /**
     * Same four plate kinds as parsePayFromLetterPlates, but events report under "enabled", so
     * analytics cannot tell them apart from the many boolean "enabled" keys elsewhere.
     */
    private List<String> parseEnabledList(JSONArray src) throws JSONException, RequiredFieldException {
        Set<String> allowedValues = new HashSet<>(Arrays.asList("dataset", "promo", "gibdd", "mobiles_payment"));
        List<String> dst = new ArrayList<>();
        try {
            for (int i = 0; i < src.length(); i++) {
                String value = src.getString(i);

                if (allowedValues.contains(value.toLowerCase(Locale.ENGLISH))) {
                    dst.add(value);
                } else {
                    analyticsSender.sendEvent("enabled", "bad_value", "configuration_not_accepted");
                }
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
        }
        return dst;
    }

    /**
     * Plain string list; the first unreadable element ends it, and one bad_type event is sent
     * under "allowed_merchants".
     */
    private List<String> parseAllowedMerchants(JSONArray src) throws JSONException, RequiredFieldException {
        List<String> dst = new ArrayList<>();
        try {
            for (int i = 0; i < src.length(); i++) {
                dst.add(src.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("allowed_merchants", "bad_type", "default_substituted");
        }
        return dst;
    }

    /**
     * Same loop as parseAllowedMerchants, reporting under "excluded_merchants".
     */
    private List<String> parseExcludedMerchants(JSONArray src) throws JSONException, RequiredFieldException {
        List<String> dst = new ArrayList<>();
        try {
            for (int i = 0; i < src.length(); i++) {
                dst.add(src.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("excluded_merchants", "bad_type", "default_substituted");
        }
        return dst;
    }

    private Map<String, String> parseStringMap3(JSONObject src) throws JSONException, RequiredFieldException {
        Map<String, String> dst = new HashMap<>();
        Iterator<String> keys = src.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            dst.put(key, src.getString(key));
        }
        return dst;
    }

    private Map<String, String> parseStringMapCopy2(JSONObject src) throws JSONException, RequiredFieldException {
        Map<String, String> dst = new HashMap<>();
        Iterator<String> keys = src.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            dst.put(key, src.getString(key));
        }
        return dst;
    }

    /**
     * No try around the loop; each element must be an object. parsePushCategoryMap has no required
     * field, so an object with neither key still adds an empty entry.
     */
    private List<DTOConfiguration.Config.PushCategoryMap> parsePushCategoryMapList(JSONArray src) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.PushCategoryMap> dst = new ArrayList<>();
        for (int i = 0; i < src.length(); i++) {
            dst.add(parsePushCategoryMap(src.getJSONObject(i)));
        }
        return dst;
    }

    /**
     * Reads push ids as ints; the first element getInt cannot convert ends the list and earlier
     * ids are kept.
     */
    private List<Integer> parseIds(JSONArray src) throws JSONException, RequiredFieldException {
        List<Integer> dst = new ArrayList<>();
        try {
            for (int i = 0; i < src.length(); i++) {
                dst.add(src.getInt(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("ids", "bad_type", "default_substituted");
        }
        return dst;
    }

    /**
     * No try; each element must be an object. Push types have no required field, so empty objects
     * add empty entries.
     */
    private List<DTOConfiguration.Config.PushTypes> parsePushTypesList(JSONArray src) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.PushTypes> dst = new ArrayList<>();
        for (int i = 0; i < src.length(); i++) {
            dst.add(parsePushTypes(src.getJSONObject(i)));
        }
        return dst;
    }

    /**
     * Seven allowed categories, including "no_categories", which the search and ordering lists
     * elsewhere in this class do not accept. Unknown names are dropped one at a time with
     * bad_value.
     */
    private List<String> parseCategories(JSONArray src) throws JSONException, RequiredFieldException {
        Set<String> allowedValues = new HashSet<>(Arrays.asList("order", "finance", "registration", "travel", "event", "fees", "no_categories"));
        List<String> dst = new ArrayList<>();
        try {
            for (int i = 0; i < src.length(); i++) {
                String value = src.getString(i);

                if (allowedValues.contains(value.toLowerCase(Locale.ENGLISH))) {
                    dst.add(value);
                } else {
                    analyticsSender.sendEvent("categories", "bad_value", "configuration_not_accepted");
                }
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("categories", "bad_type", "default_substituted");
        }
        return dst;
    }

    /**
     * Plain string list; button names are not checked against any set.
     */
    private List<String> parseButtons(JSONArray src) throws JSONException, RequiredFieldException {
        List<String> dst = new ArrayList<>();
        try {
            for (int i = 0; i < src.length(); i++) {
                dst.add(src.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("buttons", "bad_type", "default_substituted");
        }
        return dst;
    }

    /**
     * Same as parseButtons, reporting under "buttons_for_wear".
     */
    private List<String> parseButtonsForWear(JSONArray src) throws JSONException, RequiredFieldException {
        List<String> dst = new ArrayList<>();
        try {
            for (int i = 0; i < src.length(); i++) {
                dst.add(src.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("buttons_for_wear", "bad_type", "default_substituted");
        }
        return dst;
    }

    /**
     * Six optional fields; one enum, two ints and a long. "send_delay" is read with getLong, so it
     * may exceed the int range.
     */
    private DTOConfiguration.Config.NotificationSmartReplies parseNotificationSmartReplies(JSONObject src) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.NotificationSmartRepliesImpl dst = new DTOConfigurationImpl.ConfigImpl.NotificationSmartRepliesImpl();
        if (src.has("enabled")) {
            try {
                dst.setSmartRepliesEnabled(src.getBoolean("enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }
        if (src.has("mark_read_enabled")) {
            try {
                dst.setQuickReplyEnabled(src.getBoolean("mark_read_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("mark_read_enabled", "bad_type", "default_substituted");
            }
        }
        if (src.has("action_on_select")) {
            try {
                // Only "edit" and "send" pass; "SEND" is accepted and stored as "SEND", "reply"
                // sends bad_value.
                Set<String> allowedValues = new HashSet<>(Arrays.asList("edit", "send"));
                String value = src.getString("action_on_select");

                if (allowedValues.contains(value.toLowerCase(Locale.ENGLISH))) {
                    dst.setDefaultReplyAction(value);
                } else {
                    analyticsSender.sendEvent("action_on_select", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("action_on_select", "bad_type", "default_substituted");
            }
        }
        if (src.has("retries_amount_limit")) {
            try {
                dst.setMaxSuggestions(src.getInt("retries_amount_limit"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("retries_amount_limit", "bad_type", "default_substituted");
            }
        }
        if (src.has("retry_delay")) {
            try {
                dst.setMaxHistorySize(src.getInt("retry_delay"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("retry_delay", "bad_type", "default_substituted");
            }
        }
        if (src.has("send_delay")) {
            try {
                dst.setReplyTimeoutMillis(src.getLong("send_delay"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("send_delay", "bad_type", "default_substituted");
            }
        }
        return dst;
    }

    /**
     * Two ints and a string list, all optional; a bad int sends bad_type under its own key.
     */
    private DTOConfiguration.Config.TechStats parseTechStats(JSONObject src) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.TechStatsImpl dst = new DTOConfigurationImpl.ConfigImpl.TechStatsImpl();
        if (src.has("activity_bundle_considerable_size")) {
            try {
                dst.setMaxBreadcrumbs(src.getInt("activity_bundle_considerable_size"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("activity_bundle_considerable_size", "bad_type", "default_substituted");
            }
        }
        if (src.has("fragment_bundle_considerable_size")) {
            try {
                dst.setMaxSessionEvents(src.getInt("fragment_bundle_considerable_size"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("fragment_bundle_considerable_size", "bad_type", "default_substituted");
            }
        }
        if (src.has("forbidden_bundle_keys")) {
            dst.setIgnoredEvents(parseForbiddenBundleKeys(src.getJSONArray("forbidden_bundle_keys")));
        }
        return dst;
    }

    /**
     * Plain string list; entries are not checked.
     */
    private List<String> parseForbiddenBundleKeys(JSONArray src) throws JSONException, RequiredFieldException {
        List<String> dst = new ArrayList<>();
        try {
            for (int i = 0; i < src.length(); i++) {
                dst.add(src.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("forbidden_bundle_keys", "bad_type", "default_substituted");
        }
        return dst;
    }

    /**
     * Reads the auth settings. Scalars are skipped on a wrong type, but "two_step_auth",
     * "smartlock" and "account_manager" are read with getJSONObject outside a try, so a wrong
     * shape in any of them ends the parse.
     */
    private DTOConfiguration.Config.AuthFlow parseAuthFlow(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.AuthFlowImpl authFlow = new DTOConfigurationImpl.ConfigImpl.AuthFlowImpl();
        if (json.has("two_step_auth")) {
            authFlow.setTwoStepAuth(parseTwoStepAuth(json.getJSONObject("two_step_auth")));
        }
        if (json.has("email_services_locale_independent_enabled")) {
            try {
                authFlow.setPasswordlessEnabled(json.getBoolean("email_services_locale_independent_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("email_services_locale_independent_enabled", "bad_type", "default_substituted");
            }
        }
        // This "code_auth_enabled" is separate from the one with the same name inside
        // "two_step_auth"; each is read from its own object and stored in its own DTO.
        if (json.has("code_auth_enabled")) {
            try {
                authFlow.setQrAuthEnabled(json.getBoolean("code_auth_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("code_auth_enabled", "bad_type", "default_substituted");
            }
        }
        if (json.has("code_auth_url")) {
            try {
                authFlow.setLoginUrl(json.getString("code_auth_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("code_auth_url", "bad_type", "default_substituted");
            }
        }
        if (json.has("oauth_enabled")) {
            try {
                authFlow.setSaveCredentialsEnabled(json.getBoolean("oauth_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("oauth_enabled", "bad_type", "default_substituted");
            }
        }
        if (json.has("refresh_token_update_allowed")) {
            try {
                authFlow.setRememberMeEnabled(json.getBoolean("refresh_token_update_allowed"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("refresh_token_update_allowed", "bad_type", "default_substituted");
            }
        }
        // Stored as a string, not a boolean; a boolean value here would be read only if getString
        // accepts it, otherwise bad_type is sent.
        if (json.has("new_logins_suppress_oauth")) {
            try {
                authFlow.setLoginUrlPattern(json.getString("new_logins_suppress_oauth"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("new_logins_suppress_oauth", "bad_type", "default_substituted");
            }
        }
        if (json.has("existing_logins_suppress_oauth")) {
            try {
                authFlow.setRedirectUrlPattern(json.getString("existing_logins_suppress_oauth"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("existing_logins_suppress_oauth", "bad_type", "default_substituted");
            }
        }
        if (json.has("smartlock")) {
            authFlow.setSmartlock(parseSmartlock(json.getJSONObject("smartlock")));
        }
        if (json.has("account_manager")) {
            authFlow.setAccountManager(parseAccountManager(json.getJSONObject("account_manager")));
        }
        return authFlow;
    }

    /**
     * Seven optional fields; only "enter_btn_position" has an allowed set.
     */
    private DTOConfiguration.Config.AuthFlow.TwoStepAuth parseTwoStepAuth(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.AuthFlowImpl.TwoStepAuthImpl twoStepAuth = new DTOConfigurationImpl.ConfigImpl.AuthFlowImpl.TwoStepAuthImpl();
        if (json.has("skip_domain_chooser")) {
            try {
                twoStepAuth.setTwoStepEnabled(json.getBoolean("skip_domain_chooser"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("skip_domain_chooser", "bad_type", "default_substituted");
            }
        }
        if (json.has("enabled")) {
            try {
                twoStepAuth.setTwoStepSkippable(json.getBoolean("enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }
        if (json.has("enter_btn_position")) {
            try {
                // Two allowed positions; "Bottom" passes and is stored as "Bottom", "middle" sends
                // bad_value and leaves setBannerPosition uncalled.
                Set<String> possibleValues = new HashSet<>(Arrays.asList("top", "bottom"));
                String fieldValue = json.getString("enter_btn_position");
                if (possibleValues.contains(fieldValue.toLowerCase(Locale.ENGLISH))) {
                    twoStepAuth.setBannerPosition(fieldValue);
                } else {
                    analyticsSender.sendEvent("enter_btn_position", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("enter_btn_position", "bad_type", "default_substituted");
            }
        }
        if (json.has("immediate_code_auth_enabled")) {
            try {
                twoStepAuth.setBannerDismissible(json.getBoolean("immediate_code_auth_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("immediate_code_auth_enabled", "bad_type", "default_substituted");
            }
        }
        if (json.has("code_auth_enabled")) {
            try {
                twoStepAuth.setPromptOnLaunch(json.getBoolean("code_auth_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("code_auth_enabled", "bad_type", "default_substituted");
            }
        }
        if (json.has("immediate_code_auth_url")) {
            try {
                twoStepAuth.setSetupUrl(json.getString("immediate_code_auth_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("immediate_code_auth_url", "bad_type", "default_substituted");
            }
        }
        if (json.has("use_provider_info")) {
            try {
                twoStepAuth.setReminderEnabled(json.getBoolean("use_provider_info"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("use_provider_info", "bad_type", "default_substituted");
            }
        }
        return twoStepAuth;
    }

    /**
     * One optional boolean, reported under the key "enable" rather than "enabled".
     */
    private DTOConfiguration.Config.AuthFlow.Smartlock parseSmartlock(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.AuthFlowImpl.SmartlockImpl smartlock = new DTOConfigurationImpl.ConfigImpl.AuthFlowImpl.SmartlockImpl();
        if (json.has("enable")) {
            try {
                smartlock.setAutoSignInEnabled(json.getBoolean("enable"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enable", "bad_type", "default_substituted");
            }
        }
        return smartlock;
    }

    /**
     * One boolean and two string lists; the "domains" list is filtered by pattern, the
     * "account_types" list is not.
     */
    private DTOConfiguration.Config.AuthFlow.AccountManager parseAccountManager(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.AuthFlowImpl.AccountManagerImpl accountManager = new DTOConfigurationImpl.ConfigImpl.AuthFlowImpl.AccountManagerImpl();
        if (json.has("enable")) {
            try {
                accountManager.setAccountAutoDetect(json.getBoolean("enable"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enable", "bad_type", "default_substituted");
            }
        }
        if (json.has("domains")) {
            accountManager.setExcludedAccountTypes(parseDomains(json.getJSONArray("domains")));
        }
        if (json.has("account_types")) {
            accountManager.setAccountTypes(parseAccountTypes(json.getJSONArray("account_types")));
        }
        return accountManager;
    }

    /**
     * Returns only the entries that pass the pattern, in array order. An empty array yields an
     * empty list. matches() requires the whole string to fit, so "pelraro.ru" is kept. "ru", "mail."
     * and "a.b.ru" are rejected, because the first group cannot contain a dot and only one dot is
     * allowed. The TLD part must have 2 to 11 ASCII letters.
     */
    private List<String> parseDomains(JSONArray json) throws JSONException, RequiredFieldException {
        // The Matcher is created once with empty input and reset for each element, so the pattern
        // is compiled once per call rather than once per element.
        Matcher matcher = Pattern.compile("([^.]+?)\\.[a-zA-Z]{2,11}").matcher("");
        List<String> domains = new ArrayList<>();
        try {
            for (int i = 0; i < json.length(); i++) {
                String fieldValue = json.getString(i);
                // reset both swaps in the new input and clears the previous match state, so an
                // earlier element's result cannot leak into this check.
                if (matcher.reset(fieldValue).matches()) {
                    domains.add(fieldValue);
                } else {
                    analyticsSender.sendEvent("domains", "bad_value", "configuration_not_accepted");
                }
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("domains", "bad_type", "default_substituted");
        }
        return domains;
    }

    /**
     * Plain string list despite the local name; no pattern is applied, and the first unreadable
     * element ends it.
     */
    private List<String> parseAccountTypes(JSONArray json) throws JSONException, RequiredFieldException {
        List<String> domains = new ArrayList<>();
        try {
            for (int i = 0; i < json.length(); i++) {
                String fieldValue = json.getString(i);
                domains.add(fieldValue);
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("account_types", "bad_type", "default_substituted");
        }
        return domains;
    }

    /**
     * Both "common_rules" and "plates" are optional, but each element inside them is parsed
     * strictly.
     */
    private DTOConfiguration.Config.Promo parsePromo(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl promo = new DTOConfigurationImpl.ConfigImpl.PromoImpl();
        if (json.has("common_rules")) {
            promo.setCommonRules(parseCommonRules(json.getJSONArray("common_rules")));
        }
        if (json.has("plates")) {
            promo.setPromoPlates(parsePlates(json.getJSONArray("plates")));
        }
        return promo;
    }

    /**
     * No try: each element must be an object, and parseCommonRulesBase throws on an unknown or
     * missing "type", so one bad rule rejects the configuration.
     */
    private List<DTOConfiguration.Config.Promo.CommonRulesBase> parseCommonRules(JSONArray json) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.Promo.CommonRulesBase> commonRules = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            commonRules.add(parseCommonRulesBase(json.getJSONObject(i)));
        }
        return commonRules;
    }

    /**
     * No try: each plate must be an object with an "id", or the configuration is rejected.
     */
    private List<DTOConfiguration.Config.Promo.PromoPlate> parsePlates(JSONArray json) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.Promo.PromoPlate> plates = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            plates.add(parsePromoPlate(json.getJSONObject(i)));
        }
        return plates;
    }

    /**
     * Plate rules go through parseRule, which has the same six types as the common rules but
     * builds the plate-level DTO classes.
     */
    private List<DTOConfiguration.Config.Promo.PromoPlate.RulesBase> parseRulesBaseList(JSONArray json) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.Promo.PromoPlate.RulesBase> rules = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            rules.add(parseRule(json.getJSONObject(i)));
        }
        return rules;
    }

    /**
     * Same domain pattern and same reset loop as parseDomains, with events under "domains"; it is
     * used for a promo plate's "domains" list.
     */
    private List<String> parseDomainNames(JSONArray json) throws JSONException, RequiredFieldException {
        Matcher matcher = Pattern.compile("([^.]+?)\\.[a-zA-Z]{2,11}").matcher("");
        List<String> domains = new ArrayList<>();
        try {
            for (int i = 0; i < json.length(); i++) {
                String fieldValue = json.getString(i);
                if (matcher.reset(fieldValue).matches()) {
                    domains.add(fieldValue);
                } else {
                    analyticsSender.sendEvent("domains", "bad_value", "configuration_not_accepted");
                }
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("domains", "bad_type", "default_substituted");
        }
        return domains;
    }

    /**
     * No try: each element must be an object, and each text requires "color".
     */
    private List<DTOConfiguration.Config.Promo.PromoPlate.CustomPlateText> parseCustomPlateTexts(JSONArray json) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.Promo.PromoPlate.CustomPlateText> customPlateTexts = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            customPlateTexts.add(parseCustomPlateText(json.getJSONObject(i)));
        }
        return customPlateTexts;
    }

    /**
     * No try: each element must be an object, and each button requires "type", "fill-color" and
     * "text-color".
     */
    private List<DTOConfiguration.Config.Promo.PromoPlate.CustomPlateButton> parseCustomPlateButtons(JSONArray json) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.Promo.PromoPlate.CustomPlateButton> buttons = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            buttons.add(parseCustomPlateButton(json.getJSONObject(i)));
        }
        return buttons;
    }

    /**
     * All three fields are optional. A bad "action" is dropped without failing, unlike the close
     * button's "type", which is required.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.CustomPlateButton.Payload parseCustomPlateButtonPayload(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CustomPlateButtonImpl.PayloadImpl payload = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CustomPlateButtonImpl.PayloadImpl();
        if (json.has("action")) {
            try {
                // Seven allowed actions, compared after lowercasing; "POSTPONE" passes and is
                // stored in upper case.
                Set<String> possibleValues = new HashSet<>(Arrays.asList(
                        "mark_all_as_read", "postpone", "enable_metathreads", "unsubscribe_worst_karma",
                        "keep_newsletter", "enable_dark_theme", "enable_leeloo"));
                String fieldValue = json.getString("action");
                if (possibleValues.contains(fieldValue.toLowerCase(Locale.ENGLISH))) {
                    payload.setType(fieldValue);
                } else {
                    analyticsSender.sendEvent("action", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("action", "bad_type", "default_substituted");
            }
        }
        if (json.has("url")) {
            try {
                payload.setValue(json.getString("url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("url", "bad_type", "default_substituted");
            }
        }
        if (json.has("intent")) {
            // A non-object "intent" throws JSONException, and an intent without "action" throws
            // RequiredFieldException.
            payload.setIntent(parsePlateButtonIntent(json.getJSONObject("intent")));
        }
        return payload;
    }

    /**
     * "action" is the only required key; both a missing and an unreadable one send the same
     * bad_value event and throw, so analytics cannot tell the two cases apart.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.CustomPlateButton.Payload.PlateButtonIntent parsePlateButtonIntent(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CustomPlateButtonImpl.PayloadImpl.PlateButtonIntentImpl intent = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CustomPlateButtonImpl.PayloadImpl.PlateButtonIntentImpl();
        // Checked first, so nothing else in the intent is read when "action" is missing.
        if (!json.has("action")) {
            analyticsSender.sendEvent("action", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("action");
        }
        try {
            // Unlike the payload's "action", this one has no allowed set; any readable string is
            // stored.
            intent.setIntentName(json.getString("action"));
        } catch (JSONException e) {
            analyticsSender.sendEvent("action", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("action");
        }
        if (json.has("uri")) {
            try {
                intent.setIntentUrl(json.getString("uri"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("uri", "bad_type", "default_substituted");
            }
        }
        if (json.has("category")) {
            try {
                intent.setIntentPackage(json.getString("category"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("category", "bad_type", "default_substituted");
            }
        }
        // The key contains a hyphen, so the JSON must use "mime-type" exactly; an underscore
        // spelling would not be found.
        if (json.has("mime-type")) {
            try {
                intent.setIntentAction(json.getString("mime-type"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("mime-type", "bad_type", "default_substituted");
            }
        }
        if (json.has("class-name")) {
            try {
                intent.setIntentData(json.getString("class-name"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("class-name", "bad_type", "default_substituted");
            }
        }
        if (json.has("package")) {
            try {
                intent.setIntentCategory(json.getString("package"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("package", "bad_type", "default_substituted");
            }
        }
        if (json.has("extras")) {
            // Each element of "extras" must be an object of strings; there is no try, so one bad
            // element ends the parse.
            intent.setIntentExtras(parseStringMapList(json.getJSONArray("extras")));
        }
        return intent;
    }

    /**
     * No try: each element must be an object, and parseParamMap throws on the first unreadable
     * value.
     */
    private List<Map<String, String>> parseStringMapList(JSONArray json) throws JSONException, RequiredFieldException {
        List<Map<String, String>> extras = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            extras.add(parseParamMap(json.getJSONObject(i)));
        }
        return extras;
    }

    /**
     * Copies a flat object into a new HashMap; the first value getString cannot read throws
     * JSONException, and an empty object gives an empty map.
     */
    private Map<String, String> parseParamMap(JSONObject json) throws JSONException, RequiredFieldException {
        Map<String, String> params = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, json.getString(key));
        }
        return params;
    }

    /**
     * "type" is required and must be one of three values; a missing, unreadable or unknown type
     * sends bad_value and throws, so one bad close button rejects the whole configuration.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.CloseButton parseCloseButton(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CloseButtonImpl close = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CloseButtonImpl();
        if (json.has("type")) {
            try {
                Set<String> possibleValues = new HashSet<>(Arrays.asList("url", "android-intent", "action"));
                String fieldValue = json.getString("type");
                // "URL" lowercases to "url" and passes, stored as "URL"; "link" is not in the set
                // and throws RequiredFieldException("type").
                if (possibleValues.contains(fieldValue.toLowerCase(Locale.ENGLISH))) {
                    close.setLabel(fieldValue);
                } else {
                    analyticsSender.sendEvent("type", "bad_value", "configuration_not_accepted");
                    throw new RequiredFieldException("type");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("type", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("type");
            }
        } else {
            analyticsSender.sendEvent("type", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("type");
        }
        // The payload is optional and read only after "type" has passed.
        if (json.has("payload")) {
            close.setPayload(parseClosePayload(json.getJSONObject("payload")));
        }
        return close;
    }

    /**
     * Same rules as parseCustomPlateButtonPayload, building the close-button payload classes; a
     * bad "action" is dropped, not fatal.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.CloseButton.ClosePayload parseClosePayload(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CloseButtonImpl.ClosePayloadImpl
                closePayload = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CloseButtonImpl.ClosePayloadImpl();
        if (json.has("action")) {
            try {
                // Same seven actions as the custom button payload; the two sets are separate
                // literals and must be kept in step by hand.
                Set<String> possibleValues = new HashSet<>(Arrays.asList(
                        "mark_all_as_read", "postpone", "enable_metathreads", "unsubscribe_worst_karma",
                        "keep_newsletter", "enable_dark_theme", "enable_leeloo"));
                String fieldValue = json.getString("action");
                if (possibleValues.contains(fieldValue.toLowerCase(Locale.ENGLISH))) {
                    closePayload.setType(fieldValue);
                } else {
                    analyticsSender.sendEvent("action", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("action", "bad_type", "default_substituted");
            }
        }
        if (json.has("url")) {
            try {
                closePayload.setValue(json.getString("url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("url", "bad_type", "default_substituted");
            }
        }
        if (json.has("intent")) {
            closePayload.setIntent(parseClosePlateButtonIntent(json.getJSONObject("intent")));
        }
        return closePayload;
    }

    /**
     * Same rules as parsePlateButtonIntent: "action" is required, every other key optional, and
     * "extras" must be an array of string maps.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.CloseButton.ClosePayload.ClosePlateButtonIntent parseClosePlateButtonIntent(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CloseButtonImpl.ClosePayloadImpl.ClosePlateButtonIntentImpl intent = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CloseButtonImpl.ClosePayloadImpl.ClosePlateButtonIntentImpl();
        // Missing "action" stops the intent before any other key is read.
        if (!json.has("action")) {
            analyticsSender.sendEvent("action", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("action");
        }
        try {
            intent.setIntentName(json.getString("action"));
        } catch (JSONException e) {
            analyticsSender.sendEvent("action", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("action");
        }
        if (json.has("uri")) {
            try {
                intent.setIntentUrl(json.getString("uri"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("uri", "bad_type", "default_substituted");
            }
        }
        if (json.has("category")) {
            try {
                intent.setIntentPackage(json.getString("category"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("category", "bad_type", "default_substituted");
            }
        }
        if (json.has("mime-type")) {
            try {
                intent.setIntentAction(json.getString("mime-type"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("mime-type", "bad_type", "default_substituted");
            }
        }
        if (json.has("class-name")) {
            try {
                intent.setIntentData(json.getString("class-name"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("class-name", "bad_type", "default_substituted");
            }
        }
        if (json.has("package")) {
            try {
                intent.setIntentCategory(json.getString("package"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("package", "bad_type", "default_substituted");
            }
        }
        if (json.has("extras")) {
            intent.setIntentExtras(parseExtrasList(json.getJSONArray("extras")));
        }
        return intent;
    }

    /**
     * No try: each element must be an object; one bad element ends the parse.
     */
    private List<Map<String, String>> parseExtrasList(JSONArray json) throws JSONException, RequiredFieldException {
        List<Map<String, String>> extras = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            extras.add(parseStringMapCopy(json.getJSONObject(i)));
        }
        return extras;
    }

    /**
     * Same copy as parseParamMap, used for close-button intent extras; an unreadable value throws
     * JSONException.
     */
    private Map<String, String> parseStringMapCopy(JSONObject json) throws JSONException, RequiredFieldException {
        Map<String, String> extras = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            extras.put(key, json.getString(key));
        }
        return extras;
    }

    /**
     * No try: each element must be an object, and each statistics entry requires "url" and an
     * allowed "type".
     */
    private List<DTOConfiguration.Config.Promo.PromoPlate.Statistics> parseStatisticsList(JSONArray json) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.Promo.PromoPlate.Statistics> statistics = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            statistics.add(parseStatistics(json.getJSONObject(i)));
        }
        return statistics;
    }

    /**
     * Chooses the rule parser from the "type" string with an exact, case-sensitive comparison, so
     * "Counter" is rejected even though the enum sets elsewhere lowercase their input. getString
     * runs outside any try, so a missing "type" throws JSONException with no analytics event,
     * while an unknown type sends bad_value under "rules" and throws RequiredFieldException.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.RulesBase parseRule(JSONObject json) throws JSONException, RequiredFieldException {
        String type = json.getString("type");
        if ("counter".equals(type)) {
            return parseRulesCounter(json);
        } else if ("calendar_range".equals(type)) {
            return parseRulesCalendarRange(json);
        } else if ("day_sequence".equals(type)) {
            return parseRulesDaySequence(json);
        } else if ("expression".equals(type)) {
            return parseRulesExpression(json);
        } else if ("condition".equals(type)) {
            return parseRulesCondition(json);
        } else if ("helper".equals(type)) {
            return parseRulesHelper(json);
        } else {
            // Any type other than the six above ends the parse; adding a rule type needs a new
            // branch here and in parseCommonRulesBase.
            analyticsSender.sendEvent("rules", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("rules");
        }
    }

    /**
     * "event" and "period" are required, "min" and "max" optional. A missing or unknown event
     * throws, and an unreadable min or max only sends bad_type.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.RulesCounter parseRulesCounter(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesCounterImpl rulesCounter = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesCounterImpl();
        if (jsonObject.has("event")) {
            try {
                // Seven allowed events compared after lowercasing; "Launch" passes and is stored
                // as "Launch", "open" throws RequiredFieldException("event").
                Set<String> events = new HashSet<>(Arrays.asList("launch", "calendarday", "usageday", "impression", "abandoned", "postponed", "action"));
                String value = jsonObject.getString("event");
                if (events.contains(value.toLowerCase(Locale.ENGLISH))) {
                    rulesCounter.setCounterName(value);
                } else {
                    analyticsSender.sendEvent("event", "bad_value", "configuration_not_accepted");
                    throw new RequiredFieldException("event");
                }
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("event", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("event");
            }
        } else {
            analyticsSender.sendEvent("event", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("event");
        }
        if (jsonObject.has("period")) {
            try {
                // matches() needs the whole string to fit: "session", "version" or "ever" exactly,
                // or one or two number-plus-unit parts with unit m or d. "30d" and "1m7d" fit;
                // "1m2m3d" has three parts and "7w" has an unknown unit. Letters are not
                // lowercased here, so "Ever" does not fit.
                Matcher matcher = Pattern.compile("session|version|ever|((\\d+m)|(\\d+d)){1,2}").matcher("");
                String value = jsonObject.getString("period");
                // Only a full match is stored; a readable string that does not match leaves
                // setCounterKey uncalled and sends no event, while an unreadable or missing
                // "period" throws.
                if (matcher.reset(value).matches()) {
                    rulesCounter.setCounterKey(value);
                }
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("period", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("period");
            }
        } else {
            analyticsSender.sendEvent("period", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("period");
        }
        if (jsonObject.has("min")) {
            try {
                // Optional bound read with getInt; no check that min is below max.
                rulesCounter.setCounterMin(jsonObject.getInt("min"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("min", "bad_type", "default_substituted");
            }
        }
        if (jsonObject.has("max")) {
            try {
                rulesCounter.setCounterMax(jsonObject.getInt("max"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("max", "bad_type", "default_substituted");
            }
        }
        return rulesCounter;
    }

    /**
     * "begin" and "end" are both required; a missing or unreadable one throws
     * RequiredFieldException after a bad_value event.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.RulesCalendarRange parseRulesCalendarRange(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesCalendarRangeImpl rulesCalendarRange = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesCalendarRangeImpl();
        if (jsonObject.has("begin")) {
            try {
                // Two digits, a dot, two digits, a dot and four digits; a one-digit day or a dash
                // separator fails. Digits are not range-checked, so 99.99.9999 also fits.
                Matcher matcher = Pattern.compile("\\d\\d\\.\\d\\d\\.\\d\\d\\d\\d").matcher("");
                String value = jsonObject.getString("begin");
                // A readable string of the wrong form is not stored and sends no event; only a
                // missing or unreadable value throws.
                if (matcher.reset(value).matches()) {
                    rulesCalendarRange.setRangeStart(value);
                }
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("begin", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("begin");
            }
        } else {
            analyticsSender.sendEvent("begin", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("begin");
        }
        if (jsonObject.has("end")) {
            try {
                Matcher matcher = Pattern.compile("\\d\\d\\.\\d\\d\\.\\d\\d\\d\\d").matcher("");
                String value = jsonObject.getString("end");
                if (matcher.reset(value).matches()) {
                    rulesCalendarRange.setRangeEnd(value);
                }
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("end", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("end");
            }
        } else {
            analyticsSender.sendEvent("end", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("end");
        }
        return rulesCalendarRange;
    }

    /**
     * "begin" is an int array, "step" and "end" are ints, and all three are required. A bad
     * element in "begin" also throws, through parseIntList.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.RulesDaySequence parseRulesDaySequence(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesDaySequenceImpl rulesDaySequence = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesDaySequenceImpl();
        if (jsonObject.has("begin")) {
            // A non-array "begin" throws JSONException from getJSONArray rather than
            // RequiredFieldException.
            rulesDaySequence.setDays(parseIntList(jsonObject.getJSONArray("begin")));
        } else {
            analyticsSender.sendEvent("begin", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("begin");
        }
        if (jsonObject.has("step")) {
            try {
                rulesDaySequence.setDayStart(jsonObject.getInt("step"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("step", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("step");
            }
        } else {
            analyticsSender.sendEvent("step", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("step");
        }
        if (jsonObject.has("end")) {
            try {
                rulesDaySequence.setDayEnd(jsonObject.getInt("end"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("end", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("end");
            }
        } else {
            analyticsSender.sendEvent("end", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("end");
        }
        return rulesDaySequence;
    }

    /**
     * Unlike parseTimePoints, the first element getInt cannot convert throws
     * RequiredFieldException("begin") instead of keeping the earlier ints. For [1, "x", 3] nothing
     * is returned and the configuration is rejected. An empty array is accepted and gives an empty
     * list.
     */
    private List<Integer> parseIntList(JSONArray jsonArray) throws JSONException, RequiredFieldException {
        List<Integer> result = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(jsonArray.getInt(i));
            }
        } catch (JSONException javaE) {
            analyticsSender.sendEvent("begin", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("begin");
        }
        return result;
    }

    /**
     * The single "value" string is required and stored without any parsing of the expression.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.RulesExpression parseRulesExpression(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesExpressionImpl rulesExpression = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesExpressionImpl();
        if (jsonObject.has("value")) {
            try {
                rulesExpression.setExpression(jsonObject.getString("value"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("value", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("value");
            }
        } else {
            analyticsSender.sendEvent("value", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("value");
        }
        return rulesExpression;
    }

    /**
     * "conditions" is optional here; when present, every condition in it must be complete.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.RulesCondition parseRulesCondition(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesConditionImpl rulesCondition = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesConditionImpl();
        if (jsonObject.has("conditions")) {
            rulesCondition.setConditions(parseRulesConditionsList(jsonObject.getJSONArray("conditions")));
        }
        return rulesCondition;
    }

    /**
     * No try: each element must be an object with "variable", "clause" and "value".
     */
    private List<DTOConfiguration.Config.Promo.PromoPlate.RulesCondition.RulesConditions> parseRulesConditionsList(JSONArray jsonArray) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.Promo.PromoPlate.RulesCondition.RulesConditions> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            result.add(parseRulesConditions(jsonArray.getJSONObject(i)));
        }
        return result;
    }

    /**
     * All three fields are required and read in order, so a missing "variable" throws before
     * "clause" is looked at.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.RulesCondition.RulesConditions parseRulesConditions(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesConditionImpl.RulesConditionsImpl rulesConditions = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesConditionImpl.RulesConditionsImpl();
        if (jsonObject.has("variable")) {
            try {
                rulesConditions.setConditionFrom(jsonObject.getString("variable"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("variable", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("variable");
            }
        } else {
            analyticsSender.sendEvent("variable", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("variable");
        }
        if (jsonObject.has("clause")) {
            try {
                // Seven comparison names; lowercasing only affects "match", so "MATCH" passes and
                // is stored as "MATCH". "=" alone is not in the set and throws.
                Set<String> events = new HashSet<>(Arrays.asList(">", "<", "==", "!=", "<=", ">=", "match"));
                String value = jsonObject.getString("clause");
                if (events.contains(value.toLowerCase(Locale.ENGLISH))) {
                    rulesConditions.setConditionTo(value);
                } else {
                    analyticsSender.sendEvent("clause", "bad_value", "configuration_not_accepted");
                    throw new RequiredFieldException("clause");
                }
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("clause", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("clause");
            }
        } else {
            analyticsSender.sendEvent("clause", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("clause");
        }
        if (jsonObject.has("value")) {
            try {
                rulesConditions.setConditionValue(jsonObject.getString("value"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("value", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("value");
            }
        } else {
            analyticsSender.sendEvent("value", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("value");
        }
        return rulesConditions;
    }

    /**
     * Three required ints; each missing or unreadable one sends bad_value under its own key and
     * throws. No range check is made on any of them.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.RulesHelper parseRulesHelper(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesHelperImpl rulesHelper = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesHelperImpl();
        if (jsonObject.has("index")) {
            try {
                rulesHelper.setStartDay(jsonObject.getInt("index"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("index", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("index");
            }
        } else {
            analyticsSender.sendEvent("index", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("index");
        }
        if (jsonObject.has("show_interval_seconds")) {
            try {
                rulesHelper.setEndDay(jsonObject.getInt("show_interval_seconds"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("show_interval_seconds", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("show_interval_seconds");
            }
        } else {
            analyticsSender.sendEvent("show_interval_seconds", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("show_interval_seconds");
        }
        if (jsonObject.has("max_show_count_inclusive")) {
            try {
                rulesHelper.setPriority(jsonObject.getInt("max_show_count_inclusive"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("max_show_count_inclusive", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("max_show_count_inclusive");
            }
        } else {
            analyticsSender.sendEvent("max_show_count_inclusive", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("max_show_count_inclusive");
        }
        return rulesHelper;
    }

    /**
     * "color" is the only required key; "body", "color-night", "size", "alignment" and "type" are
     * optional, and a bad optional value only skips its setter.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.CustomPlateText parseCustomPlateText(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CustomPlateTextImpl customPlateText = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CustomPlateTextImpl();
        if (jsonObject.has("body")) {
            try {
                customPlateText.setText(jsonObject.getString("body"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("body", "bad_type", "default_substituted");
            }
        }
        if (jsonObject.has("color")) {
            try {
                customPlateText.setTextId(jsonObject.getString("color"));
            } catch (JSONException javaE) {
                // A readable "color" string is stored without a format check; only a missing or
                // unreadable one throws.
                analyticsSender.sendEvent("color", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("color");
            }
        } else {
            analyticsSender.sendEvent("color", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("color");
        }
        if (jsonObject.has("color-night")) {
            try {
                customPlateText.setTextColor(jsonObject.getString("color-night"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("color-night", "bad_type", "default_substituted");
            }
        }
        if (jsonObject.has("size")) {
            try {
                customPlateText.setMaxLines(jsonObject.getInt("size"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("size", "bad_type", "default_substituted");
            }
        }
        if (jsonObject.has("alignment")) {
            try {
                // Only the four listed ints pass; getInt's result is boxed, and contains compares
                // by value, so 3 passes and 2 sends bad_value without throwing.
                Set<Integer> events = new HashSet<>(Arrays.asList(1, 3, 5, 0));
                Integer value = jsonObject.getInt("alignment");
                if (events.contains(value)) {
                    customPlateText.setMinLines(value);
                } else {
                    analyticsSender.sendEvent("alignment", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("alignment", "bad_type", "default_substituted");
            }
        }
        if (jsonObject.has("type")) {
            try {
                // Two allowed types; "Title" is stored as "Title", "footer" sends bad_value and
                // leaves setContentType uncalled.
                Set<String> events = new HashSet<>(Arrays.asList("title", "content"));
                String value = jsonObject.getString("type");
                if (events.contains(value.toLowerCase(Locale.ENGLISH))) {
                    customPlateText.setContentType(value);
                } else {
                    analyticsSender.sendEvent("type", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("type", "bad_type", "default_substituted");
            }
        }
        return customPlateText;
    }

    /**
     * "type", "fill-color" and "text-color" are required; "payload", "title" and the night and
     * stroke colours are optional. Fields are read in order, so a bad "type" throws before the
     * payload is parsed.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.CustomPlateButton parseCustomPlateButton(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CustomPlateButtonImpl customPlateButton = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CustomPlateButtonImpl();
        if (jsonObject.has("type")) {
            try {
                // Same three button types as the close button; "Action" passes and is stored as
                // "Action".
                Set<String> events = new HashSet<>(Arrays.asList("url", "android-intent", "action"));
                String value = jsonObject.getString("type");
                if (events.contains(value.toLowerCase(Locale.ENGLISH))) {
                    customPlateButton.setLabel(value);
                } else {
                    analyticsSender.sendEvent("type", "bad_value", "configuration_not_accepted");
                    throw new RequiredFieldException("type");
                }
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("type", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("type");
            }
        } else {
            analyticsSender.sendEvent("type", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("type");
        }
        if (jsonObject.has("payload")) {
            // A non-object payload throws JSONException, and an intent inside it without "action"
            // throws RequiredFieldException.
            customPlateButton.setPayload(parseCustomPlateButtonPayload(jsonObject.getJSONObject("payload")));
        }
        if (jsonObject.has("title")) {
            try {
                customPlateButton.setTarget(jsonObject.getString("title"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("title", "bad_type", "default_substituted");
            }
        }
        // Required, though checked only for being readable as a string.
        if (jsonObject.has("fill-color")) {
            try {
                customPlateButton.setStyle(jsonObject.getString("fill-color"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("fill-color", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("fill-color");
            }
        } else {
            analyticsSender.sendEvent("fill-color", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("fill-color");
        }
        if (jsonObject.has("fill-color-night")) {
            try {
                customPlateButton.setColor(jsonObject.getString("fill-color-night"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("fill-color-night", "bad_type", "default_substituted");
            }
        }
        // Required in the same way as "fill-color"; its night variant below is optional.
        if (jsonObject.has("text-color")) {
            try {
                customPlateButton.setIcon(jsonObject.getString("text-color"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("text-color", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("text-color");
            }
        } else {
            analyticsSender.sendEvent("text-color", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("text-color");
        }
        if (jsonObject.has("text-color-night")) {
            try {
                customPlateButton.setBadge(jsonObject.getString("text-color-night"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("text-color-night", "bad_type", "default_substituted");
            }
        }
        if (jsonObject.has("stroke-color")) {
            try {
                customPlateButton.setTooltip(jsonObject.getString("stroke-color"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("stroke-color", "bad_type", "default_substituted");
            }
        }
        if (jsonObject.has("stroke-color-night")) {
            try {
                customPlateButton.setExtraText(jsonObject.getString("stroke-color-night"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("stroke-color-night", "bad_type", "default_substituted");
            }
        }
        return customPlateButton;
    }

    /**
     * Both "url" and "type" are required; a "type" outside the three allowed values also throws.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.Statistics parseStatistics(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.StatisticsImpl statistics = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.StatisticsImpl();
        if (jsonObject.has("url")) {
            try {
                statistics.setStatisticsName(jsonObject.getString("url"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("url", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("url");
            }
        } else {
            analyticsSender.sendEvent("url", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("url");
        }
        if (jsonObject.has("type")) {
            try {
                // "ShownOnScroll" lowercases to "shownonscroll" and passes; "shown" is not in the
                // set and throws RequiredFieldException("type").
                Set<String> events = new HashSet<>(Arrays.asList("closedbyuser", "click", "shownonscroll"));
                String value = jsonObject.getString("type");
                if (events.contains(value.toLowerCase(Locale.ENGLISH))) {
                    statistics.setStatisticsValue(value);
                } else {
                    analyticsSender.sendEvent("type", "bad_value", "configuration_not_accepted");
                    throw new RequiredFieldException("type");
                }
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("type", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("type");
            }
        } else {
            analyticsSender.sendEvent("type", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("type");
        }
        return statistics;
    }

    /**
     * Same dispatch as parseRule, building the common-rule classes; a missing "type" throws
     * JSONException with no event, an unknown one sends bad_value under "common_rules" and throws.
     */
    private DTOConfiguration.Config.Promo.CommonRulesBase parseCommonRulesBase(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        String type = jsonObject.getString("type");
        if ("counter".equals(type)) {
            return parseCommonRulesCounter(jsonObject);
        } else if ("calendar_range".equals(type)) {
            return parseCommonRulesCalendarRange(jsonObject);
        } else if ("day_sequence".equals(type)) {
            return parseCommonRulesDaySequence(jsonObject);
        } else if ("expression".equals(type)) {
            return parseCommonRulesExpression(jsonObject);
        } else if ("condition".equals(type)) {
            return parseCommonRulesCondition(jsonObject);
        } else if ("helper".equals(type)) {
            return parseCommonRulesHelper(jsonObject);
        } else {
            analyticsSender.sendEvent("common_rules", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("common_rules");
        }
    }

    /**
     * Same rules as parseRulesCounter: required event from seven names, required period checked by
     * pattern, optional min and max.
     */
    private DTOConfiguration.Config.Promo.CommonRulesCounter parseCommonRulesCounter(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.CommonRulesCounterImpl commonRulesCounter = new DTOConfigurationImpl.ConfigImpl.PromoImpl.CommonRulesCounterImpl();
        if (jsonObject.has("event")) {
            try {
                Set<String> events = new HashSet<>(Arrays.asList("launch", "calendarday", "usageday", "impression", "abandoned", "postponed", "action"));
                String value = jsonObject.getString("event");
                if (events.contains(value.toLowerCase(Locale.ENGLISH))) {
                    commonRulesCounter.setCounterName(value);
                } else {
                    analyticsSender.sendEvent("event", "bad_value", "configuration_not_accepted");
                    throw new RequiredFieldException("event");
                }
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("event", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("event");
            }
        } else {
            analyticsSender.sendEvent("event", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("event");
        }
        if (jsonObject.has("period")) {
            try {
                // Same period pattern as parseRulesCounter; "14d" fits, "2w" does not, and a
                // readable non-matching value is silently left unset.
                Matcher matcher = Pattern.compile("session|version|ever|((\\d+m)|(\\d+d)){1,2}").matcher("");
                String value = jsonObject.getString("period");
                if (matcher.reset(value).matches()) {
                    commonRulesCounter.setCounterKey(value);
                }
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("period", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("period");
            }
        } else {
            analyticsSender.sendEvent("period", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("period");
        }
        if (jsonObject.has("min")) {
            try {
                commonRulesCounter.setCounterMin(jsonObject.getInt("min"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("min", "bad_type", "default_substituted");
            }
        }
        if (jsonObject.has("max")) {
            try {
                commonRulesCounter.setCounterMax(jsonObject.getInt("max"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("max", "bad_type", "default_substituted");
            }
        }
        return commonRulesCounter;
    }

    /**
     * Same rules as parseRulesCalendarRange, building the common-rule class.
     */
    private DTOConfiguration.Config.Promo.CommonRulesCalendarRange parseCommonRulesCalendarRange(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.CommonRulesCalendarRangeImpl commonRulesCalendarRange = new DTOConfigurationImpl.ConfigImpl.PromoImpl.CommonRulesCalendarRangeImpl();
        if (jsonObject.has("begin")) {
            try {
                // Same date pattern as the plate rule; a readable value of the wrong form is not
                // stored, a missing one throws.
                Matcher matcher = Pattern.compile("\\d\\d\\.\\d\\d\\.\\d\\d\\d\\d").matcher("");
                String value = jsonObject.getString("begin");
                if (matcher.reset(value).matches()) {
                    commonRulesCalendarRange.setRangeStart(value);
                }
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("begin", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("begin");
            }
        } else {
            analyticsSender.sendEvent("begin", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("begin");
        }
        if (jsonObject.has("end")) {
            try {
                Matcher matcher = Pattern.compile("\\d\\d\\.\\d\\d\\.\\d\\d\\d\\d").matcher("");
                String value = jsonObject.getString("end");
                if (matcher.reset(value).matches()) {
                    commonRulesCalendarRange.setRangeEnd(value);
                }
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("end", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("end");
            }
        } else {
            analyticsSender.sendEvent("end", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("end");
        }
        return commonRulesCalendarRange;
    }

  /**
   * Same rules as parseRulesDaySequence: "begin" int array, "step" and "end" ints, all required.
   */
  private Config.Promo.CommonRulesDaySequence parseCommonRulesDaySequence(JSONObject object) throws JSONException, RequiredFieldException {
    final CommonRulesDaySequenceImpl parsedObject = new CommonRulesDaySequenceImpl();
    if (object.has("begin")) {
      parsedObject.setDays(parseIntegerList(object.getJSONArray("begin")));
    } else {
      analyticsSender.sendEvent("begin", "bad_value", "configuration_not_accepted");
      throw new RequiredFieldException("begin");
    }
    if (object.has("step")) {
      try {
        parsedObject.setDayStart(object.getInt("step"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("step", "bad_value", "configuration_not_accepted");
        throw new RequiredFieldException("step");
      }
    } else {
      analyticsSender.sendEvent("step", "bad_value", "configuration_not_accepted");
      throw new RequiredFieldException("step");
    }
    if (object.has("end")) {
      try {
        parsedObject.setDayEnd(object.getInt("end"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("end", "bad_value", "configuration_not_accepted");
        throw new RequiredFieldException("end");
      }
    } else {
      analyticsSender.sendEvent("end", "bad_value", "configuration_not_accepted");
      throw new RequiredFieldException("end");
    }
    return parsedObject;
  }

  /**
   * Same as parseIntList: any element getInt cannot convert throws
   * RequiredFieldException("begin"), so earlier elements are not kept.
   */
  private List<Integer> parseIntegerList(JSONArray array) throws JSONException, RequiredFieldException {
    List<Integer> list = new ArrayList<Integer>();
    try {
      for (int i = 0; i < array.length(); i++) {
        list.add(array.getInt(i));
      }
    } catch (JSONException cause) {
      analyticsSender.sendEvent("begin", "bad_value", "configuration_not_accepted");
      throw new RequiredFieldException("begin");
    }
    return list;
  }

  /**
   * The required "value" is stored as a plain string.
   */
  private Config.Promo.CommonRulesExpression parseCommonRulesExpression(JSONObject object) throws JSONException, RequiredFieldException {
    final CommonRulesExpressionImpl parsedObject = new CommonRulesExpressionImpl();
    if (object.has("value")) {
      try {
        parsedObject.setExpression(object.getString("value"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("value", "bad_value", "configuration_not_accepted");
        throw new RequiredFieldException("value");
      }
    } else {
      analyticsSender.sendEvent("value", "bad_value", "configuration_not_accepted");
      throw new RequiredFieldException("value");
    }
    return parsedObject;
  }

  /**
   * "conditions" is optional; every entry present must be complete.
   */
  private Config.Promo.CommonRulesCondition parseCommonRulesCondition(JSONObject object) throws JSONException, RequiredFieldException {
    final CommonRulesConditionImpl parsedObject = new CommonRulesConditionImpl();
    if (object.has("conditions")) {
      parsedObject.setConditions(parseCommonRulesConditionList(object.getJSONArray("conditions")));
    }
    return parsedObject;
  }

  /**
   * No try: each element must be an object with "variable", "clause" and "value".
   */
  private List<Config.Promo.CommonRulesCondition.CommonRulesConditions> parseCommonRulesConditionList(
      JSONArray array) throws JSONException, RequiredFieldException {
    List<Config.Promo.CommonRulesCondition.CommonRulesConditions> list = new ArrayList<Config.Promo.CommonRulesCondition.CommonRulesConditions>();
    for (int i = 0; i < array.length(); i++) {
      list.add(parseCommonRulesConditionEntry(array.getJSONObject(i)));
    }
    return list;
  }

  /**
   * Same checks as parseRulesConditions, with the same seven comparison names.
   */
  private Config.Promo.CommonRulesCondition.CommonRulesConditions parseCommonRulesConditionEntry(
      JSONObject object) throws JSONException, RequiredFieldException {
    final CommonRulesConditionImpl.CommonRulesConditionsImpl parsedObject = new CommonRulesConditionImpl.CommonRulesConditionsImpl();
    if (object.has("variable")) {
      try {
        parsedObject.setConditionFrom(object.getString("variable"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("variable", "bad_value", "configuration_not_accepted");
        throw new RequiredFieldException("variable");
      }
    } else {
      analyticsSender.sendEvent("variable", "bad_value", "configuration_not_accepted");
      throw new RequiredFieldException("variable");
    }
    if (object.has("clause")) {
      try {
        // A separate literal from the plate-rule set; the two must be changed together to keep
        // common and plate rules alike.
        final Set<String> valid = new HashSet<String>((Arrays.asList(">", "<", "==", "!=", "<=", ">=", "match")));
        String value = object.getString("clause");
        if (valid.contains(value.toLowerCase(Locale.ENGLISH))) {
          parsedObject.setConditionTo(value);
        } else {
          analyticsSender.sendEvent("clause", "bad_value", "configuration_not_accepted");
          throw new RequiredFieldException("clause");
        }
      } catch (JSONException cause) {
        analyticsSender.sendEvent("clause", "bad_value", "configuration_not_accepted");
        throw new RequiredFieldException("clause");
      }
    } else {
      analyticsSender.sendEvent("clause", "bad_value", "configuration_not_accepted");
      throw new RequiredFieldException("clause");
    }
    if (object.has("value")) {
      try {
        parsedObject.setConditionValue(object.getString("value"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("value", "bad_value", "configuration_not_accepted");
        throw new RequiredFieldException("value");
      }
    } else {
      analyticsSender.sendEvent("value", "bad_value", "configuration_not_accepted");
      throw new RequiredFieldException("value");
    }
    return parsedObject;
  }

  /**
   * Same three required ints as parseRulesHelper.
   */
  private Config.Promo.CommonRulesHelper parseCommonRulesHelper(JSONObject object) throws JSONException, RequiredFieldException {
    final CommonRulesHelperImpl parsedObject = new CommonRulesHelperImpl();
    if (object.has("index")) {
      try {
        parsedObject.setStartDay(object.getInt("index"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("index", "bad_value", "configuration_not_accepted");
        throw new RequiredFieldException("index");
      }
    } else {
      analyticsSender.sendEvent("index", "bad_value", "configuration_not_accepted");
      throw new RequiredFieldException("index");
    }
    if (object.has("show_interval_seconds")) {
      try {
        parsedObject.setEndDay(object.getInt("show_interval_seconds"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("show_interval_seconds", "bad_value", "configuration_not_accepted");
        throw new RequiredFieldException("show_interval_seconds");
      }
    } else {
      analyticsSender.sendEvent("show_interval_seconds", "bad_value", "configuration_not_accepted");
      throw new RequiredFieldException("show_interval_seconds");
    }
    if (object.has("max_show_count_inclusive")) {
      try {
        parsedObject.setPriority(object.getInt("max_show_count_inclusive"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("max_show_count_inclusive", "bad_value", "configuration_not_accepted");
        throw new RequiredFieldException("max_show_count_inclusive");
      }
    } else {
      analyticsSender.sendEvent("max_show_count_inclusive", "bad_value", "configuration_not_accepted");
      throw new RequiredFieldException("max_show_count_inclusive");
    }
    return parsedObject;
  }

  /**
   * Only "id" is required. Every other key is optional; an enum outside its set or an unreadable
   * scalar only skips its setter, while a malformed "rules", "texts", "buttons", "close_button" or
   * "statistics" entry throws through its helper.
   */
  private Config.Promo.PromoPlate parsePromoPlate(JSONObject object) throws JSONException, RequiredFieldException {
    final PromoPlateImpl parsedObject = new PromoPlateImpl();
    if (object.has("id")) {
      try {
        parsedObject.setTitle(object.getString("id"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("id", "bad_value", "configuration_not_accepted");
        throw new RequiredFieldException("id");
      }
    } else {
      analyticsSender.sendEvent("id", "bad_value", "configuration_not_accepted");
      throw new RequiredFieldException("id");
    }
    if (object.has("type")) {
      try {
        // Eleven allowed plate types; "Custom" passes and is stored as "Custom", "banner" sends
        // bad_value without failing the plate.
        final Set<String> valid = new HashSet<String>((Arrays.asList("rate_app", "permission_contacts", "custom", "permission_external_storage", "threads", "add_mailbox", "add_google", "try_beta", "invite_fb", "invite_android", "share_unified")));
        String value = object.getString("type");
        if (valid.contains(value.toLowerCase(Locale.ENGLISH))) {
          parsedObject.setText(value);
        } else {
          analyticsSender.sendEvent("type", "bad_value", "configuration_not_accepted");
        }
      } catch (JSONException cause) {
        analyticsSender.sendEvent("type", "bad_type", "default_substituted");
      }
    }
    if (object.has("rules")) {
      // A non-array "rules" throws JSONException; each rule must have a known "type".
      parsedObject.setRules(parseRulesBaseList(object.getJSONArray("rules")));
    }
    if (object.has("appendGet")) {
      try {
        parsedObject.setCloseButtonShown(object.getBoolean("appendGet"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("appendGet", "bad_type", "default_substituted");
      }
    }
    if (object.has("domains")) {
      // Domains are filtered by the same pattern as parseDomains, so entries without exactly one
      // dot are dropped one by one.
      parsedObject.setTags(parseDomainNames(object.getJSONArray("domains")));
    }
    if (object.has("image")) {
      try {
        parsedObject.setText2(object.getString("image"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("image", "bad_type", "default_substituted");
      }
    }
    if (object.has("visible-close-button")) {
      try {
        parsedObject.setHiddenAlertsDisabled(object.getBoolean("visible-close-button"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("visible-close-button", "bad_type", "default_substituted");
      }
    }
    if (object.has("location")) {
      try {
        // Two allowed locations; "MESSAGE_LIST_POPUP" passes and is stored in upper case.
        final Set<String> valid = new HashSet<String>((Arrays.asList("message_list_header", "message_list_popup")));
        String value = object.getString("location");
        if (valid.contains(value.toLowerCase(Locale.ENGLISH))) {
          parsedObject.setListHeader(value);
        } else {
          analyticsSender.sendEvent("location", "bad_value", "configuration_not_accepted");
        }
      } catch (JSONException cause) {
        analyticsSender.sendEvent("location", "bad_type", "default_substituted");
      }
    }
    if (object.has("texts")) {
      parsedObject.setCustomTexts(parseCustomPlateTexts(object.getJSONArray("texts")));
    }
    if (object.has("buttons")) {
      parsedObject.setCustomButtons(parseCustomPlateButtons(object.getJSONArray("buttons")));
    }
    if (object.has("close_button")) {
      // The close button requires "type", so a present but incomplete "close_button" rejects the
      // whole configuration.
      parsedObject.setCloseButton(parseCloseButton(object.getJSONObject("close_button")));
    }
    if (object.has("text")) {
      try {
        parsedObject.setSubtitle(object.getString("text"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("text", "bad_type", "default_substituted");
      }
    }
    if (object.has("btnText")) {
      try {
        parsedObject.setImageUrl(object.getString("btnText"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("btnText", "bad_type", "default_substituted");
      }
    }
    if (object.has("imgUrl")) {
      try {
        parsedObject.setActionUrl(object.getString("imgUrl"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("imgUrl", "bad_type", "default_substituted");
      }
    }
    if (object.has("avatarEmail")) {
      try {
        parsedObject.setButtonText(object.getString("avatarEmail"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("avatarEmail", "bad_type", "default_substituted");
      }
    }
    if (object.has("network")) {
      try {
        // Five allowed network names; "VK" lowercases to "vk" and passes.
        final Set<String> valid = new HashSet<String>((Arrays.asList("vk", "fb", "ok", "gp", "unified")));
        String value = object.getString("network");
        if (valid.contains(value.toLowerCase(Locale.ENGLISH))) {
          parsedObject.setAnalyticsId(value);
        } else {
          analyticsSender.sendEvent("network", "bad_value", "configuration_not_accepted");
        }
      } catch (JSONException cause) {
        analyticsSender.sendEvent("network", "bad_type", "default_substituted");
      }
    }
    if (object.has("trackUrl")) {
      try {
        parsedObject.setDeepLink(object.getString("trackUrl"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("trackUrl", "bad_type", "default_substituted");
      }
    }
    if (object.has("statistics")) {
      parsedObject.setStatistics(parseStatisticsList(object.getJSONArray("statistics")));
    }
    return parsedObject;
  }

  /**
   * One boolean and two arrays, all optional; each array element must be an object.
   */
  private Config.Resources parseResources(JSONObject object) throws JSONException, RequiredFieldException {
    final ResourcesImpl parsedObject = new ResourcesImpl();
    if (object.has("overridden")) {
      try {
        parsedObject.setEnabled(object.getBoolean("overridden"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("overridden", "bad_type", "default_substituted");
      }
    }
    if (object.has("drawable")) {
      parsedObject.setDrawables(parseDrawableList(object.getJSONArray("drawable")));
    }
    if (object.has("strings")) {
      parsedObject.setStrings(parseStringsList(object.getJSONArray("strings")));
    }
    return parsedObject;
  }

  /**
   * No try: each element must be an object with a "size" from the allowed set.
   */
  private List<Config.Resources.Drawable> parseDrawableList(JSONArray array) throws JSONException, RequiredFieldException {
    List<Config.Resources.Drawable> list = new ArrayList<Config.Resources.Drawable>();
    for (int i = 0; i < array.length(); i++) {
      list.add(parseDrawable(array.getJSONObject(i)));
    }
    return list;
  }

  /**
   * No try: each element must be an object with "key" and "value".
   */
  private List<Config.Resources.Drawable.DrawableValue> parseDrawableValueList(JSONArray array) throws JSONException, RequiredFieldException {
    List<Config.Resources.Drawable.DrawableValue> list = new ArrayList<Config.Resources.Drawable.DrawableValue>();
    for (int i = 0; i < array.length(); i++) {
      list.add(parseDrawableValue(array.getJSONObject(i)));
    }
    return list;
  }

  /**
   * Both "key" and "value" are required strings; either one missing or unreadable sends bad_value
   * and throws.
   */
  private Config.Resources.Drawable.DrawableValue parseDrawableValue(JSONObject object) throws JSONException, RequiredFieldException {
    final DrawableImpl.DrawableValueImpl parsedObject = new DrawableImpl.DrawableValueImpl();
    if (object.has("key")) {
      try {
        parsedObject.setKey(object.getString("key"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("key", "bad_value", "configuration_not_accepted");
        throw new RequiredFieldException("key");
      }
    } else {
      analyticsSender.sendEvent("key", "bad_value", "configuration_not_accepted");
      throw new RequiredFieldException("key");
    }
    if (object.has("value")) {
      try {
        parsedObject.setValue(object.getString("value"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("value", "bad_value", "configuration_not_accepted");
        throw new RequiredFieldException("value");
      }
    } else {
      analyticsSender.sendEvent("value", "bad_value", "configuration_not_accepted");
      throw new RequiredFieldException("value");
    }
    return parsedObject;
  }

  /**
   * No try: each element must be an object; strings entries have no required field.
   */
  private List<Config.Resources.Strings> parseStringsList(JSONArray array) throws JSONException, RequiredFieldException {
    List<Config.Resources.Strings> list = new ArrayList<Config.Resources.Strings>();
    for (int i = 0; i < array.length(); i++) {
      list.add(parseStrings(array.getJSONObject(i)));
    }
    return list;
  }

  /**
   * Keeps two-letter lower-case codes with an optional underscore and two upper-case letters. "en"
   * and "en_US" pass; "EN", "en-US" and "eng" are dropped with bad_value, and the list continues.
   * A value getString cannot read stops the list with bad_type.
   */
  private List<String> parseLocales(JSONArray array) throws JSONException, RequiredFieldException {
    final Pattern locales = Pattern.compile("^[a-z]{2}$|^[a-z]{2}_[A-Z]{2}$");
    final Matcher localesMatcher = locales.matcher("");
    List<String> list = new ArrayList<String>();
    try {
      for (int i = 0; i < array.length(); i++) {
        final String value = array.getString(i);
        // The pattern is compiled once per call and the matcher reset per element; the ^ and $
        // anchors are redundant with matches() but harmless.
        if (localesMatcher.reset(value).matches()) {
          list.add(value);
        } else {
          analyticsSender.sendEvent("locales", "bad_value", "configuration_not_accepted");
        }
      }
    } catch (JSONException cause) {
      analyticsSender.sendEvent("locales", "bad_type", "default_substituted");
    }
    return list;
  }

  /**
   * Copies a flat object of strings; the iterator is raw-typed, so each key is cast to String. An
   * unreadable value throws JSONException with no event.
   */
  private Map<String, String> parseStringValues(JSONObject object) throws JSONException, RequiredFieldException {
    Map<String, String> map = new HashMap<String, String>();
    for (Iterator<?> iterator = object.keys(); iterator.hasNext();) {
      final String key = (String) iterator.next();
      final String value = object.getString(key);
      map.put(key, value);
    }
    return map;
  }

  /**
   * "values" is optional but "size" is required, and is read after "values", so a drawable with
   * bad values fails there before its size is checked.
   */
  private Config.Resources.Drawable parseDrawable(JSONObject object) throws JSONException, RequiredFieldException {
    final DrawableImpl parsedObject = new DrawableImpl();
    if (object.has("values")) {
      parsedObject.setValues(parseDrawableValueList(object.getJSONArray("values")));
    }
    if (object.has("size")) {
      try {
        // Four allowed sizes; "XLarge" lowercases to "xlarge" and passes, "huge" throws
        // RequiredFieldException("size").
        final Set<String> valid = new HashSet<String>((Arrays.asList("small", "normal", "large", "xlarge")));
        String value = object.getString("size");
        if (valid.contains(value.toLowerCase(Locale.ENGLISH))) {
          parsedObject.setName(value);
        } else {
          analyticsSender.sendEvent("size", "bad_value", "configuration_not_accepted");
          throw new RequiredFieldException("size");
        }
      } catch (JSONException cause) {
        analyticsSender.sendEvent("size", "bad_value", "configuration_not_accepted");
        throw new RequiredFieldException("size");
      }
    } else {
      analyticsSender.sendEvent("size", "bad_value", "configuration_not_accepted");
      throw new RequiredFieldException("size");
    }
    return parsedObject;
  }

  /**
   * All five keys are optional; only "orientation" has an allowed set, and only "values" can
   * throw, through parseStringValues.
   */
  private Config.Resources.Strings parseStrings(JSONObject object) throws JSONException, RequiredFieldException {
    final StringsImpl parsedObject = new StringsImpl();
    if (object.has("locales")) {
      parsedObject.setKeys(parseLocales(object.getJSONArray("locales")));
    }
    if (object.has("orientation")) {
      try {
        // "Landscape" passes and is stored as "Landscape"; "square" sends bad_value and leaves
        // setTitle uncalled.
        final Set<String> valid = new HashSet<String>((Arrays.asList("landscape", "portrait")));
        String value = object.getString("orientation");
        if (valid.contains(value.toLowerCase(Locale.ENGLISH))) {
          parsedObject.setTitle(value);
        } else {
          analyticsSender.sendEvent("orientation", "bad_value", "configuration_not_accepted");
        }
      } catch (JSONException cause) {
        analyticsSender.sendEvent("orientation", "bad_type", "default_substituted");
      }
    }
    if (object.has("width")) {
      try {
        parsedObject.setSubtitle(object.getString("width"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("width", "bad_type", "default_substituted");
      }
    }
    if (object.has("height")) {
      try {
        parsedObject.setButtonText(object.getString("height"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("height", "bad_type", "default_substituted");
      }
    }
    if (object.has("values")) {
      parsedObject.setValues(parseStringValues(object.getJSONObject("values")));
    }
    return parsedObject;
  }

  /**
   * No try: each element must be an object; dynamic strings have no required field.
   */
  private List<DynamicStrings> parseDynamicStringsList(JSONArray array) throws JSONException, RequiredFieldException {
    List<DynamicStrings> list = new ArrayList<DynamicStrings>();
    for (int i = 0; i < array.length(); i++) {
      list.add(parseDynamicStrings(array.getJSONObject(i)));
    }
    return list;
  }

  /**
   * Same locale filter as parseLocales, used by the dynamic strings; events report under "locales"
   * in both cases.
   */
  private List<String> parseLocaleCodes(JSONArray array) throws JSONException, RequiredFieldException {
    final Pattern localeCodes = Pattern.compile("^[a-z]{2}$|^[a-z]{2}_[A-Z]{2}$");
    final Matcher localeCodesMatcher = localeCodes.matcher("");
    List<String> list = new ArrayList<String>();
    try {
      for (int i = 0; i < array.length(); i++) {
        final String value = array.getString(i);
        if (localeCodesMatcher.reset(value).matches()) {
          list.add(value);
        } else {
          analyticsSender.sendEvent("locales", "bad_value", "configuration_not_accepted");
        }
      }
    } catch (JSONException cause) {
      analyticsSender.sendEvent("locales", "bad_type", "default_substituted");
    }
    return list;
  }

  /**
   * Same flat string copy as parseStringValues; one unreadable value ends the parse.
   */
  private Map<String, String> parseStringValueMap(JSONObject object) throws JSONException, RequiredFieldException {
    Map<String, String> map = new HashMap<String, String>();
    for (Iterator<?> iterator = object.keys(); iterator.hasNext();) {
      final String key = (String) iterator.next();
      final String value = object.getString(key);
      map.put(key, value);
    }
    return map;
  }

  /**
   * No try: each element must be an object, and each pack requires "name", "thumbnailUrl" and
   * "stickers".
   */
  private List<Config.StickerPack> parseStickerPacks(JSONArray array) throws JSONException, RequiredFieldException {
    List<Config.StickerPack> list = new ArrayList<Config.StickerPack>();
    for (int i = 0; i < array.length(); i++) {
      list.add(parseStickerPack(array.getJSONObject(i)));
    }
    return list;
  }

  /**
   * No try: each element must be an object with "imageUrl".
   */
  private List<Config.StickerPack.StickerEntry> parseStickerEntries(JSONArray array) throws JSONException, RequiredFieldException {
    List<Config.StickerPack.StickerEntry> list = new ArrayList<Config.StickerPack.StickerEntry>();
    for (int i = 0; i < array.length(); i++) {
      list.add(parseStickerEntry(array.getJSONObject(i)));
    }
    return list;
  }

  /**
   * "imageUrl" is the only field read, and it is required; a missing or unreadable one throws.
   */
  private Config.StickerPack.StickerEntry parseStickerEntry(JSONObject object) throws JSONException, RequiredFieldException {
    final StickerPackImpl.StickerEntryImpl parsedObject = new StickerPackImpl.StickerEntryImpl();
    if (object.has("imageUrl")) {
      try {
        parsedObject.setStickerUrl(object.getString("imageUrl"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("imageUrl", "bad_value", "configuration_not_accepted");
        throw new RequiredFieldException("imageUrl");
      }
    } else {
      analyticsSender.sendEvent("imageUrl", "bad_value", "configuration_not_accepted");
      throw new RequiredFieldException("imageUrl");
    }
    return parsedObject;
  }

  /**
   * No try: each element must be an object whose "url" is present and readable.
   */
  private List<LinksReplacementRule> parseLinksReplacementRules(JSONArray array) throws JSONException, RequiredFieldException {
    List<LinksReplacementRule> list = new ArrayList<LinksReplacementRule>();
    for (int i = 0; i < array.length(); i++) {
      list.add(parseLinksReplacementRule(array.getJSONObject(i)));
    }
    return list;
  }

  /**
   * Copies the attribute mapping as plain strings; the first unreadable value throws
   * JSONException.
   */
  private Map<String, String> parseReplacementValueMap(JSONObject object) throws JSONException, RequiredFieldException {
    Map<String, String> map = new HashMap<String, String>();
    for (Iterator<?> iterator = object.keys(); iterator.hasNext();) {
      final String key = (String) iterator.next();
      final String value = object.getString(key);
      map.put(key, value);
    }
    return map;
  }

  /**
   * No try: each element must be an object with all three condition fields.
   */
  private List<LinksReplacementRule.LinksReplacementRuleConditions> parseLinksReplacementRuleConditionList(
      JSONArray array) throws JSONException, RequiredFieldException {
    List<LinksReplacementRule.LinksReplacementRuleConditions> list = new ArrayList<LinksReplacementRule.LinksReplacementRuleConditions>();
    for (int i = 0; i < array.length(); i++) {
      list.add(parseLinksReplacementRuleConditions(array.getJSONObject(i)));
    }
    return list;
  }

    /**
     * "variable", "clause" and "value" are all required; "clause" must also be one of seven
     * comparison names. Each failure sends bad_value under its own key and throws.
     */
    private Config.LinksReplacementRule.LinksReplacementRuleConditions parseLinksReplacementRuleConditions(JSONObject object) throws JSONException, RequiredFieldException {
        ConfigImpl.LinksReplacementRuleImpl.LinksReplacementRuleConditionsImpl value = new ConfigImpl.LinksReplacementRuleImpl.LinksReplacementRuleConditionsImpl();
        if (!object.has("variable")) {
            analyticsSender.sendEvent("variable", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("variable");
        } else {
            try {
                value.setPattern(object.getString("variable"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("variable", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("variable");
            }
        }
        if (!object.has("clause")) {
            analyticsSender.sendEvent("clause", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("clause");
        } else {
            try {
                String valueReplacement = object.getString("clause");
                // A HashSet rebuilt per condition; "MATCH" passes and is stored as "MATCH".
                final HashSet<String> availableValues = new HashSet<>(
                        Arrays.asList(">", "<", "==", "!=", "<=", ">=", "match")
                );
                if (availableValues.contains(valueReplacement.toLowerCase(Locale.ENGLISH))) {
                    value.setReplacement(valueReplacement);
                } else {
                    analyticsSender.sendEvent("clause", "bad_value", "configuration_not_accepted");
                    throw new RequiredFieldException("clause");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("clause", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("clause");
            }
        }
        if (!object.has("value")) {
            analyticsSender.sendEvent("value", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("value");
        } else {
            try {
                value.setDomain(object.getString("value"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("value", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("value");
            }
        }
        return value;
    }

    /**
     * The array length is read once before the loop; each element must be an object, and each rule
     * requires two fields.
     */
    private List<Config.AppendingQueryParamsRule> parseAppendingQueryParamsRules(JSONArray array) throws JSONException, RequiredFieldException {
        List<Config.AppendingQueryParamsRule> result = new ArrayList<>();
        final int arraySize = array.length();
        for (int i = 0; i < arraySize; ++i) {
            JSONObject object = array.getJSONObject(i);
            result.add(parseAppendingQueryParamsRule(object));
        }
        return result;
    }

    /**
     * Plain string list; the first unreadable element ends it with one bad_type event.
     */
    @SuppressWarnings("UnusedReturnValue")
    private List<String> parseRequiredAttributes(JSONArray array) throws JSONException, RequiredFieldException {
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String requiredAttribute = array.getString(i);
                result.add(requiredAttribute);
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("required_attributes", "bad_type", "default_substituted");
        }
        return result;
    }

    /**
     * Copies "query_params" as strings; an unreadable value throws JSONException, with no event.
     */
    @SuppressWarnings("UnusedReturnValue")
    private Map<String, String> parseStringProperties(JSONObject object) throws JSONException, RequiredFieldException {
        Map<String, String> result = new HashMap<>();
        for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            String stringValue = object.getString(key);
            result.put(key, stringValue);
        }
        return result;
    }

    /**
     * Each element must be an object with "pattern" and "intent_action".
     */
    private List<Config.MailAppDeepLink> parseMailAppDeepLinks(JSONArray array) throws JSONException, RequiredFieldException {
        List<Config.MailAppDeepLink> result = new ArrayList<>();
        final int arraySize = array.length();
        for (int i = 0; i < arraySize; ++i) {
            JSONObject object = array.getJSONObject(i);
            result.add(parseMailAppDeepLink(object));
        }
        return result;
    }

    /**
     * Keeps only the seven listed request names after lowercasing, in array order; "Folders"
     * passes as "Folders", an unknown name is dropped with bad_value and the loop continues.
     */
    private List<String> parseTornadoApiRequests(JSONArray array) throws JSONException, RequiredFieldException {
        final Set<String> availableValues = new HashSet<>(
                Arrays.asList("messages_send", "messages_search", "people_search", "suggestions_search", "moving_messages", "clear_folder", "folders")
        );
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String tornadoApiRequest = array.getString(i);
                if (availableValues.contains(tornadoApiRequest.toLowerCase(Locale.ENGLISH))) {
                    result.add(tornadoApiRequest);
                } else {
                    analyticsSender.sendEvent("tornado_api_requests", "bad_value", "configuration_not_accepted");
                }
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("tornado_api_requests", "bad_type", "default_substituted");
        }
        return result;
    }

    /**
     * Six allowed categories; "Travel" passes, "no_categories" is dropped with bad_value.
     */
    @SuppressWarnings("UnusedReturnValue")
    private List<String> parseSearchTransactionCategories(JSONArray array) throws JSONException, RequiredFieldException {
        final Set<String> availableValues = new HashSet<>(
                Arrays.asList("order", "finance", "registration", "travel", "event", "fees")
        );
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String transactionCategories = array.getString(i);
                if (availableValues.contains(transactionCategories.toLowerCase(Locale.ENGLISH))) {
                    result.add(transactionCategories);
                } else {
                    analyticsSender.sendEvent("search_transaction_categories", "bad_value", "configuration_not_accepted");
                }
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("search_transaction_categories", "bad_type", "default_substituted");
        }
        return result;
    }

    /**
     * Five allowed sound names; for ["send", "beep", "spam"] the result is ["send", "spam"] with
     * one bad_value event.
     */
    @SuppressWarnings("UnusedReturnValue")
    private List<String> parseEnabledSounds(JSONArray array) throws JSONException, RequiredFieldException {
        final Set<String> availableValues = new HashSet<>(
                Arrays.asList("error", "send", "spam", "remove", "select")
        );
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String enabledSounds = array.getString(i);
                if (availableValues.contains(enabledSounds.toLowerCase(Locale.ENGLISH))) {
                    result.add(enabledSounds);
                } else {
                    analyticsSender.sendEvent("enabled_sounds", "bad_value", "configuration_not_accepted");
                }
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("enabled_sounds", "bad_type", "default_substituted");
        }
        return result;
    }

    /**
     * The DTO is held as the interface type, so each setter call casts to
     * ChangeCategoryConfigImpl; the cast always holds because the object is created two lines
     * above.
     */
    private Config.ChangeCategoryConfig parseChangeCategoryConfig(JSONObject object) throws JSONException, RequiredFieldException {
        Config.ChangeCategoryConfig value = new ConfigImpl.ChangeCategoryConfigImpl();
        if (object.has("allow_change_existing_category_in")) {
            ((ConfigImpl.ChangeCategoryConfigImpl) value).setCategories(
                    parseAllowChangeExistingCategoryIn(object.getJSONArray("allow_change_existing_category_in"))
            );
        }
        if (object.has("allow_assign_category_in")) {
            ((ConfigImpl.ChangeCategoryConfigImpl) value).setIgnoredCategories(
                    parseAllowAssignCategoryIn(object.getJSONArray("allow_assign_category_in"))
            );
        }
        if (object.has("allow_filter_creation")) {
            try {
                ((ConfigImpl.ChangeCategoryConfigImpl) value).setEnabled(object.getBoolean("allow_filter_creation"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("allow_filter_creation", "bad_type", "default_substituted");
            }
        }
        if (object.has("transaction_categories_order")) {
            ((ConfigImpl.ChangeCategoryConfigImpl) value).setDefaultCategories(
                    parseTransactionCategoriesOrder(object.getJSONArray("transaction_categories_order"))
            );
        }
        return value;
    }

    /**
     * Only "dots" and "plate" pass; entries are checked one by one, so duplicates are kept.
     */
    private List<String> parseAllowChangeExistingCategoryIn(JSONArray array) throws JSONException, RequiredFieldException {
        final Set<String> availableValues = new HashSet<>(
                Arrays.asList("dots", "plate")
        );
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String allowChangeExistingCategoryIn = array.getString(i);
                if (availableValues.contains(allowChangeExistingCategoryIn.toLowerCase(Locale.ENGLISH))) {
                    result.add(allowChangeExistingCategoryIn);
                } else {
                    analyticsSender.sendEvent("allow_change_existing_category_in", "bad_value", "configuration_not_accepted");
                }
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("allow_change_existing_category_in", "bad_type", "default_substituted");
        }
        return result;
    }

    /**
     * Same two allowed places as parseAllowChangeExistingCategoryIn, with events under
     * "allow_assign_category_in".
     */
    private List<String> parseAllowAssignCategoryIn(JSONArray array) throws JSONException, RequiredFieldException {
        final Set<String> availableValues = new HashSet<>(
                Arrays.asList("dots", "plate")
        );
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String allowAssignCategoryIn = array.getString(i);
                if (availableValues.contains(allowAssignCategoryIn.toLowerCase(Locale.ENGLISH))) {
                    result.add(allowAssignCategoryIn);
                } else {
                    analyticsSender.sendEvent("allow_assign_category_in", "bad_value", "configuration_not_accepted");
                }
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("allow_assign_category_in", "bad_type", "default_substituted");
        }
        return result;
    }

    /**
     * Same six categories as parseSearchTransactionCategories; array order is kept, and duplicates
     * are not removed.
     */
    private List<String> parseTransactionCategoriesOrder(JSONArray array) throws JSONException, RequiredFieldException {
        final Set<String> availableValues = new HashSet<>(
                Arrays.asList("order", "finance", "registration", "travel", "event", "fees")
        );
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String transactionCategoriesOrder = array.getString(i);
                if (availableValues.contains(transactionCategoriesOrder.toLowerCase(Locale.ENGLISH))) {
                    result.add(transactionCategoriesOrder);
                } else {
                    analyticsSender.sendEvent("transaction_categories_order", "bad_value", "configuration_not_accepted");
                }
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("transaction_categories_order", "bad_type", "default_substituted");
        }
        return result;
    }

    /**
     * One boolean, one enum and one int, all optional; the Impl cast is safe for the same reason
     * as in parseChangeCategoryConfig.
     */
    private Config.ScheduleSendConfig parseScheduleSendConfig(JSONObject object) throws JSONException, RequiredFieldException {
        Config.ScheduleSendConfig value = new ConfigImpl.ScheduleSendConfigImpl();
        if (object.has("schedule_send")) {
            try {
                ((ConfigImpl.ScheduleSendConfigImpl) value).setEnabled(object.getBoolean("schedule_send"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("schedule_send", "bad_type", "default_substituted");
            }
        }
        if (object.has("default_tab")) {
            try {
                // Only "time" and "date" pass; "Date" is stored as "Date", "week" sends bad_value.
                final Set<String> availableValues = new HashSet<>(
                        Arrays.asList("time", "date")
                );
                String defaultTab = object.getString("default_tab");
                if (availableValues.contains(defaultTab.toLowerCase(Locale.ENGLISH))) {
                    ((ConfigImpl.ScheduleSendConfigImpl) value).setDefaultMode(defaultTab);
                } else {
                    analyticsSender.sendEvent("default_tab", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("default_tab", "bad_type", "default_substituted");
            }
        }
        if (object.has("delay")) {
            try {
                ((ConfigImpl.ScheduleSendConfigImpl) value).setDelayMinutes(object.getInt("delay"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("delay", "bad_type", "default_substituted");
            }
        }
        return value;
    }

    /**
     * Six optional ints; a bad one sends bad_type under its own key and leaves that setter
     * uncalled.
     */
    private Config.AppSyncConfig parseAppSyncConfig(JSONObject object) throws JSONException, RequiredFieldException {
        Config.AppSyncConfig value = new ConfigImpl.AppSyncConfigImpl();
        if (object.has("meta_thread_option")) {
            try {
                ((ConfigImpl.AppSyncConfigImpl) value).setPollInterval(object.getInt("meta_thread_option"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("meta_thread_option", "bad_type", "default_substituted");
            }
        }
        if (object.has("mail_check")) {
            try {
                ((ConfigImpl.AppSyncConfigImpl) value).setBatchSize(object.getInt("mail_check"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("mail_check", "bad_type", "default_substituted");
            }
        }
        if (object.has("helpers")) {
            try {
                ((ConfigImpl.AppSyncConfigImpl) value).setMaxRetries(object.getInt("helpers"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("helpers", "bad_type", "default_substituted");
            }
        }
        if (object.has("security")) {
            try {
                ((ConfigImpl.AppSyncConfigImpl) value).setTimeoutSeconds(object.getInt("security"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("security", "bad_type", "default_substituted");
            }
        }
        if (object.has("filters")) {
            try {
                ((ConfigImpl.AppSyncConfigImpl) value).setConcurrency(object.getInt("filters"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("filters", "bad_type", "default_substituted");
            }
        }
        if (object.has("aliases")) {
            try {
                ((ConfigImpl.AppSyncConfigImpl) value).setPriority(object.getInt("aliases"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("aliases", "bad_type", "default_substituted");
            }
        }
        return value;
    }

    /**
     * Plain string list; no allowed set.
     */
    @SuppressWarnings("UnusedReturnValue")
    private List<String> parseEnabledAssertions(JSONArray array) throws JSONException, RequiredFieldException {
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String enabledAssertions = array.getString(i);
                result.add(enabledAssertions);
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("enabled_assertions", "bad_type", "default_substituted");
        }
        return result;
    }

    /**
     * Plain string list; no allowed set.
     */
    @SuppressWarnings("UnusedReturnValue")
    private List<String> parseNotificationsSettingsBackport(JSONArray array) throws JSONException, RequiredFieldException {
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String notificationsSettingsBackport = array.getString(i);
                result.add(notificationsSettingsBackport);
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("notifications_settings_backport", "bad_type", "default_substituted");
        }
        return result;
    }

    /**
     * Each element must be an object with an int "slot".
     */
    @SuppressWarnings("UnusedReturnValue")
    private List<Config.AppWallSectionInfo> parseAppWallSectionInfos(JSONArray array) throws JSONException, RequiredFieldException {
        List<Config.AppWallSectionInfo> result = new ArrayList<>();
        final int arraySize = array.length();
        for (int i = 0; i < arraySize; ++i) {
            JSONObject object = array.getJSONObject(i);
            result.add(parseAppWallSectionInfo(object));
        }
        return result;
    }

    /**
     * Four optional strings; none is checked for format, so "agreement_date" is stored as whatever
     * text the JSON holds.
     */
    @SuppressWarnings("UnusedReturnValue")
    private Config.LicenseAgreement parseLicenseAgreement(JSONObject object) throws JSONException, RequiredFieldException {
        Config.LicenseAgreement value = new ConfigImpl.LicenseAgreementImpl();
        if (object.has("agreement_date")) {
            try {
                ((ConfigImpl.LicenseAgreementImpl) value).setSummary(object.getString("agreement_date"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("agreement_date", "bad_type", "default_substituted");
            }
        }
        if (object.has("privacy_policy_url")) {
            try {
                ((ConfigImpl.LicenseAgreementImpl) value).setPrivacyUrl(object.getString("privacy_policy_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("privacy_policy_url", "bad_type", "default_substituted");
            }
        }
        if (object.has("terms_of_use_url")) {
            try {
                ((ConfigImpl.LicenseAgreementImpl) value).setTouUrl(object.getString("terms_of_use_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("terms_of_use_url", "bad_type", "default_substituted");
            }
        }
        if (object.has("changes_high_level_summary_url")) {
            try {
                ((ConfigImpl.LicenseAgreementImpl) value).setFooter(object.getString("changes_high_level_summary_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("changes_high_level_summary_url", "bad_type", "default_substituted");
            }
        }
        return value;
    }

    /**
     * Plain string list; no allowed set.
     */
    @SuppressWarnings("UnusedReturnValue")
    private List<String> parseAdsSubscriptions(JSONArray array) throws JSONException, RequiredFieldException {
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String adsSubscriptions = array.getString(i);
                result.add(adsSubscriptions);
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("ads_subscriptions", "bad_type", "default_substituted");
        }
        return result;
    }

    /**
     * Seven optional fields; two booleans, four strings and one int, each skipped on a wrong type.
     */
    @SuppressWarnings("UnusedReturnValue")
    private Config.AmpConfig parseAmpConfig(JSONObject object) throws JSONException, RequiredFieldException {
        Config.AmpConfig value = new ConfigImpl.AmpConfigImpl();
        if (object.has("enabled")) {
            try {
                ((ConfigImpl.AmpConfigImpl) value).setEnabled(object.getBoolean("enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }
        if (object.has("iframe_src")) {
            try {
                ((ConfigImpl.AmpConfigImpl) value).setIframeUrl(object.getString("iframe_src"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("iframe_src", "bad_type", "default_substituted");
            }
        }
        if (object.has("cdn_host")) {
            try {
                ((ConfigImpl.AmpConfigImpl) value).setLibPath(object.getString("cdn_host"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("cdn_host", "bad_type", "default_substituted");
            }
        }
        if (object.has("proxy_host")) {
            try {
                ((ConfigImpl.AmpConfigImpl) value).setProxyUrl(object.getString("proxy_host"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("proxy_host", "bad_type", "default_substituted");
            }
        }
        if (object.has("debug")) {
            try {
                ((ConfigImpl.AmpConfigImpl) value).setFlagI(object.getBoolean("debug"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("debug", "bad_type", "default_substituted");
            }
        }
        if (object.has("timeout")) {
            try {
                ((ConfigImpl.AmpConfigImpl) value).setTimeoutMillis(object.getInt("timeout"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("timeout", "bad_type", "default_substituted");
            }
        }
        if (object.has("viewer_log_tag")) {
            try {
                ((ConfigImpl.AmpConfigImpl) value).setViewerName(object.getString("viewer_log_tag"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("viewer_log_tag", "bad_type", "default_substituted");
            }
        }
        return value;
    }

    /**
     * Plain string list; entries are not checked as domains.
     */
    @SuppressWarnings("UnusedReturnValue")
    private List<String> parseAdDomains(JSONArray array) throws JSONException, RequiredFieldException {
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String adDomains = array.getString(i);
                result.add(adDomains);
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("ad_domains", "bad_type", "default_substituted");
        }
        return result;
    }

    /**
     * Plain string list; a non-string element ends it with one bad_type event.
     */
    @SuppressWarnings({"UnusedReturnValue", "ConstantConditions"})
    private List<String> parseVirgilioApiDomains(JSONArray array) throws JSONException, RequiredFieldException {
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String virgilioApiDomains = array.getString(i);
                result.add(virgilioApiDomains);
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("domains_for_virgilio_api", "bad_type", "default_substituted");
        }
        return result;
    }

    /**
     * Same loop as the list above, with its own event key.
     */
    @SuppressWarnings({"UnusedReturnValue", "ConstantConditions"})
    private List<String> parseLiberoApiDomains(JSONArray array) throws JSONException, RequiredFieldException {
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String liberoApiDomains = array.getString(i);
                result.add(liberoApiDomains);
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("domains_for_libero_api", "bad_type", "default_substituted");
        }
        return result;
    }

    /**
     * Each element must be an object with a "name"; build info and variables are optional.
     */
    @SuppressWarnings("UnusedReturnValue")
    private List<Config.DistributorAnchores> parseDistributorAnchoresList(JSONArray array) throws JSONException, RequiredFieldException {
        List<Config.DistributorAnchores> result = new ArrayList<>();
        final int arraySize = array.length();
        for (int i = 0; i < arraySize; ++i) {
            JSONObject object = array.getJSONObject(i);
            result.add(parseDistributorAnchores(object));
        }
        return result;
    }

    /**
     * Eleven optional strings; a wrong type in one only skips that setter and sends bad_type under
     * its key.
     */
    @SuppressWarnings("UnusedReturnValue")
    private Config.DistributorAnchores.BuildInfo parseBuildInfo(JSONObject object) throws JSONException, RequiredFieldException {
        Config.DistributorAnchores.BuildInfo value = new ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl();
        if (object.has("board")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setBuildType(object.getString("board"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("board", "bad_type", "default_substituted");
            }
        }
        if (object.has("bootloader")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setBuildNumber(object.getString("bootloader"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("bootloader", "bad_type", "default_substituted");
            }
        }
        if (object.has("brand")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setBranch(object.getString("brand"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("brand", "bad_type", "default_substituted");
            }
        }
        if (object.has("device")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setCommit(object.getString("device"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("device", "bad_type", "default_substituted");
            }
        }
        if (object.has("fingerprint")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setEnvironment(object.getString("fingerprint"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("fingerprint", "bad_type", "default_substituted");
            }
        }
        if (object.has("hardware")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setPlatform(object.getString("hardware"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("hardware", "bad_type", "default_substituted");
            }
        }
        if (object.has("manufacturer")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setVersion(object.getString("manufacturer"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("manufacturer", "bad_type", "default_substituted");
            }
        }
        if (object.has("model")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setFlavor(object.getString("model"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("model", "bad_type", "default_substituted");
            }
        }
        if (object.has("product")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setChannel(object.getString("product"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("product", "bad_type", "default_substituted");
            }
        }
        if (object.has("tags")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setRegion(object.getString("tags"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("tags", "bad_type", "default_substituted");
            }
        }
        if (object.has("time")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setLabel(object.getString("time"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("time", "bad_type", "default_substituted");
            }
        }
        return value;
    }

    /**
     * No try: each element must be an object with "name" and "pattern".
     */
    @SuppressWarnings({"UnusedReturnValue", "ConstantConditions"})
    private List<Config.DistributorAnchores.DistributorVariables> parseDistributorVariablesList(JSONArray array) throws JSONException, RequiredFieldException {
        List<Config.DistributorAnchores.DistributorVariables> result = new ArrayList<>();
        final int arraySize = array.length();
        for (int i = 0; i < arraySize; ++i) {
            JSONObject object = array.getJSONObject(i);
            result.add(parseDistributorVariables(object));
        }
        return result;
    }

    /**
     * Both fields are required; "pattern" is stored as a plain string and not compiled here.
     */
    @SuppressWarnings("UnusedReturnValue")
    private Config.DistributorAnchores.DistributorVariables parseDistributorVariables(JSONObject object) throws JSONException, RequiredFieldException {
        ConfigImpl.DistributorAnchoresImpl.DistributorVariablesImpl value = new ConfigImpl.DistributorAnchoresImpl.DistributorVariablesImpl();
        if (!object.has("name")) {
            analyticsSender.sendEvent("name", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("name");
        } else {
            try {
                value.setName(object.getString("name"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("name", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("name");
            }
        }
        if (!object.has("pattern")) {
            analyticsSender.sendEvent("pattern", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("pattern");
        } else {
            try {
                value.setValue(object.getString("pattern"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("pattern", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("pattern");
            }
        }
        return value;
    }

    /**
     * Two optional booleans.
     */
    private DTOConfiguration.Config.OAuthButtonConfig parseOAuthButtonConfig(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.OAuthButtonConfigImpl oauthButtonConfig =
                new DTOConfigurationImpl.ConfigImpl.OAuthButtonConfigImpl();

        if (parent.has("show_email")) {
            try {
                oauthButtonConfig.setVisible(parent.getBoolean("show_email"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("show_email", "bad_type", "default_substituted");
            }
        }

        if (parent.has("show_user_info_multiple_accounts")) {
            try {
                oauthButtonConfig.setEnabled(parent.getBoolean("show_user_info_multiple_accounts"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("show_user_info_multiple_accounts", "bad_type", "default_substituted");
            }
        }

        return oauthButtonConfig;
    }

    /**
     * Two booleans, a long list, a nested object and two more booleans, all optional; "status" is
     * read with getJSONObject outside a try, so a non-object there ends the parse.
     */
    private DTOConfiguration.Config.MetaThreadConfig parseMetaThreadConfig(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MetaThreadConfigImpl metaThreadConfig =
                new DTOConfigurationImpl.ConfigImpl.MetaThreadConfigImpl();

        if (parent.has("show_subject")) {
            try {
                metaThreadConfig.setEnabled(parent.getBoolean("show_subject"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("show_subject", "bad_type", "default_substituted");
            }
        }

        if (parent.has("folders")) {
            metaThreadConfig.setThreadIds(parseFolderIds(
                    parent.getJSONArray("folders")));
        }

        if (parent.has("status")) {
            metaThreadConfig.setStatus(parseMetaThreadStatus(
                    parent.getJSONObject("status")));
        }

        if (parent.has("show_new_counter")) {
            try {
                metaThreadConfig.setFlagG(parent.getBoolean("show_new_counter"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("show_new_counter", "bad_type", "default_substituted");
            }
        }

        if (parent.has("bold_domains_enabled")) {
            try {
                metaThreadConfig.setFlagI(parent.getBoolean("bold_domains_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("bold_domains_enabled", "bad_type", "default_substituted");
            }
        }

        if (parent.has("undo_enabled")) {
            try {
                metaThreadConfig.setFlagK(parent.getBoolean("undo_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("undo_enabled", "bad_type", "default_substituted");
            }
        }

        return metaThreadConfig;

    }

    /**
     * Reads folder ids with getLong, so ids beyond the int range are kept; the first element
     * getLong cannot convert stops the list and earlier ids are kept.
     */
    private List<Long> parseFolderIds(
            JSONArray array) throws JSONException, RequiredFieldException {
        List<Long> folders = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); ++i) {
                folders.add(array.getLong(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("folders", "bad_type", "default_substituted");
        }
        return folders;
    }

    /**
     * Four optional fields read as strings even where the key names suggest flags; a boolean here
     * is stored only if getString accepts it.
     */
    private DTOConfiguration.Config.MetaThreadConfig.Status parseMetaThreadStatus(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MetaThreadConfigImpl.StatusImpl status =
                new DTOConfigurationImpl.ConfigImpl.MetaThreadConfigImpl.StatusImpl();

        if (parent.has("force_enabled")) {
            try {
                status.setCode(parent.getString("force_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("force_enabled", "bad_type", "default_substituted");
            }
        }

        if (parent.has("force_disabled")) {
            try {
                status.setMessage(parent.getString("force_disabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("force_disabled", "bad_type", "default_substituted");
            }
        }

        if (parent.has("use_ui_flag")) {
            try {
                status.setDetail(parent.getString("use_ui_flag"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("use_ui_flag", "bad_type", "default_substituted");
            }
        }

        if (parent.has("default_policy")) {
            try {
                status.setReason(parent.getString("default_policy"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("default_policy", "bad_type", "default_substituted");
            }
        }

        return status;

    }

    /**
     * "enabled", "folders" and "actions", all optional; only the nested "actions" object and
     * "folders" array can end the parse on a wrong shape.
     */
    private DTOConfiguration.Config.MassOperations parseMassOperations(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsImpl massOperations =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsImpl();

        if (parent.has("enabled")) {
            try {
                massOperations.setEnabled(parent.getBoolean("enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }

        if (parent.has("folders")) {
            massOperations.setFolderIds(parseMassOperationFolderIds(
                    parent.getJSONArray("folders")));
        }

        if (parent.has("actions")) {
            massOperations.setActions(parseMassOperationActions(
                    parent.getJSONObject("actions")));
        }

        return massOperations;

    }

    /**
     * Same long-list reading as parseFolderIds, for the mass-operation folders.
     */
    private List<Long> parseMassOperationFolderIds(
            JSONArray array) throws JSONException, RequiredFieldException {
        List<Long> folders = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); ++i) {
                folders.add(array.getLong(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("folders", "bad_type", "default_substituted");
        }
        return folders;
    }

    /**
     * Both sub-objects are optional; each is read with getJSONObject outside a try.
     */
    private DTOConfiguration.Config.MassOperations.Actions parseMassOperationActions(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsImpl.ActionsImpl actions =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsImpl.ActionsImpl();

        if (parent.has("has_unread_mail")) {
            actions.setHasUnreadMail(parseHasUnreadMail(
                    parent.getJSONObject("has_unread_mail")));
        }

        if (parent.has("no_unread_mail")) {
            actions.setNoUnreadMail(parseNoUnreadMail(
                    parent.getJSONObject("no_unread_mail")));
        }

        return actions;

    }

    /**
     * "main" is a free string and "overflow" a string list; neither is checked against a set.
     */
    private DTOConfiguration.Config.MassOperations.Actions.HasUnreadMail parseHasUnreadMail(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsImpl.ActionsImpl.HasUnreadMailImpl hasUnreadMail =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsImpl.ActionsImpl.HasUnreadMailImpl();

        if (parent.has("main")) {
            try {
                hasUnreadMail.setDisplayMode(parent.getString("main"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("main", "bad_type", "default_substituted");
            }
        }

        if (parent.has("overflow")) {
            hasUnreadMail.setFilters(parseHasUnreadOverflow(
                    parent.getJSONArray("overflow")));
        }

        return hasUnreadMail;

    }

    /**
     * Plain string list; the first unreadable element ends it.
     */
    private List<String> parseHasUnreadOverflow(
            JSONArray array) throws JSONException, RequiredFieldException {
        List<String> overflow = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); ++i) {
                overflow.add(array.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("overflow", "bad_type", "default_substituted");
        }
        return overflow;
    }

    /**
     * Same shape as parseHasUnreadMail, building the no-unread class.
     */
    private DTOConfiguration.Config.MassOperations.Actions.NoUnreadMail parseNoUnreadMail(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsImpl.ActionsImpl.NoUnreadMailImpl noUnreadMail =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsImpl.ActionsImpl.NoUnreadMailImpl();

        if (parent.has("main")) {
            try {
                noUnreadMail.setDisplayMode(parent.getString("main"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("main", "bad_type", "default_substituted");
            }
        }

        if (parent.has("overflow")) {
            noUnreadMail.setFilters(parseNoUnreadOverflow(
                    parent.getJSONArray("overflow")));
        }

        return noUnreadMail;

    }

    /**
     * Same as parseHasUnreadOverflow.
     */
    private List<String> parseNoUnreadOverflow(
            JSONArray array) throws JSONException, RequiredFieldException {
        List<String> overflow = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); ++i) {
                overflow.add(array.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("overflow", "bad_type", "default_substituted");
        }
        return overflow;
    }

    /**
     * Like parseMassOperations, without "folders".
     */
    private DTOConfiguration.Config.MassOperationsAnyFolder parseMassOperationsAnyFolder(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsAnyFolderImpl massOperationsAnyFolder =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsAnyFolderImpl();

        if (parent.has("enabled")) {
            try {
                massOperationsAnyFolder.setEnabled(parent.getBoolean("enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }

        if (parent.has("actions")) {
            massOperationsAnyFolder.setActions(parseAnyFolderActions(
                    parent.getJSONObject("actions")));
        }

        return massOperationsAnyFolder;

    }

    /**
     * Same two optional sub-objects as parseMassOperationActions.
     */
    private DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions parseAnyFolderActions(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsAnyFolderImpl.AnyFolderActionsImpl anyFolderActions =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsAnyFolderImpl.AnyFolderActionsImpl();

        if (parent.has("has_unread_mail")) {
            anyFolderActions.setHasUnreadMail(parseAnyFolderHasUnreadMail(
                    parent.getJSONObject("has_unread_mail")));
        }

        if (parent.has("no_unread_mail")) {
            anyFolderActions.setNoUnreadMail(parseAnyFolderNoUnreadMail(
                    parent.getJSONObject("no_unread_mail")));
        }

        return anyFolderActions;

    }

    /**
     * "main" string and "overflow" list, both optional.
     */
    private DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderHasUnreadMail parseAnyFolderHasUnreadMail(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsAnyFolderImpl.AnyFolderActionsImpl.AnyFolderHasUnreadMailImpl anyFolderHasUnreadMail =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsAnyFolderImpl.AnyFolderActionsImpl.AnyFolderHasUnreadMailImpl();

        if (parent.has("main")) {
            try {
                anyFolderHasUnreadMail.setDisplayMode(parent.getString("main"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("main", "bad_type", "default_substituted");
            }
        }

        if (parent.has("overflow")) {
            anyFolderHasUnreadMail.setFilters(parseAnyFolderHasUnreadOverflow(
                    parent.getJSONArray("overflow")));
        }

        return anyFolderHasUnreadMail;

    }

    /**
     * Plain string list; the first unreadable element ends it.
     */
    private List<String> parseAnyFolderHasUnreadOverflow(
            JSONArray array) throws JSONException, RequiredFieldException {
        List<String> overflow = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); ++i) {
                overflow.add(array.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("overflow", "bad_type", "default_substituted");
        }
        return overflow;
    }

    /**
     * Same shape as parseAnyFolderHasUnreadMail.
     */
    private DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderNoUnreadMail parseAnyFolderNoUnreadMail(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsAnyFolderImpl.AnyFolderActionsImpl.AnyFolderNoUnreadMailImpl anyFolderNoUnreadMail =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsAnyFolderImpl.AnyFolderActionsImpl.AnyFolderNoUnreadMailImpl();

        if (parent.has("main")) {
            try {
                anyFolderNoUnreadMail.setDisplayMode(parent.getString("main"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("main", "bad_type", "default_substituted");
            }
        }

        if (parent.has("overflow")) {
            anyFolderNoUnreadMail.setFilters(parseAnyFolderNoUnreadOverflow(
                    parent.getJSONArray("overflow")));
        }

        return anyFolderNoUnreadMail;

    }

    /**
     * Same as the other overflow readers.
     */
    private List<String> parseAnyFolderNoUnreadOverflow(
            JSONArray array) throws JSONException, RequiredFieldException {
        List<String> overflow = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); ++i) {
                overflow.add(array.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("overflow", "bad_type", "default_substituted");
        }
        return overflow;
    }

    /**
     * Same shape as parseMassOperationsAnyFolder.
     */
    private DTOConfiguration.Config.MassOperationsSearch parseMassOperationsSearch(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsSearchImpl massOperationsSearch =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsSearchImpl();

        if (parent.has("enabled")) {
            try {
                massOperationsSearch.setEnabled(parent.getBoolean("enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }

        if (parent.has("actions")) {
            massOperationsSearch.setActions(parseSearchActions(
                    parent.getJSONObject("actions")));
        }

        return massOperationsSearch;

    }

    /**
     * Both sub-objects optional.
     */
    private DTOConfiguration.Config.MassOperationsSearch.SearchActions parseSearchActions(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsSearchImpl.SearchActionsImpl searchActions =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsSearchImpl.SearchActionsImpl();

        if (parent.has("has_unread_mail")) {
            searchActions.setHasUnreadMail(parseSearchHasUnreadMail(
                    parent.getJSONObject("has_unread_mail")));
        }

        if (parent.has("no_unread_mail")) {
            searchActions.setNoUnreadMail(parseSearchNoUnreadMail(
                    parent.getJSONObject("no_unread_mail")));
        }

        return searchActions;

    }

    /**
     * "main" string and "overflow" list, both optional.
     */
    private DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchHasUnreadMail parseSearchHasUnreadMail(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsSearchImpl.SearchActionsImpl.SearchHasUnreadMailImpl searchHasUnreadMail =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsSearchImpl.SearchActionsImpl.SearchHasUnreadMailImpl();

        if (parent.has("main")) {
            try {
                searchHasUnreadMail.setDisplayMode(parent.getString("main"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("main", "bad_type", "default_substituted");
            }
        }

        if (parent.has("overflow")) {
            searchHasUnreadMail.setFilters(parseSearchHasUnreadOverflow(
                    parent.getJSONArray("overflow")));
        }

        return searchHasUnreadMail;

    }

    /**
     * Plain string list; the first unreadable element ends it.
     */
    private List<String> parseSearchHasUnreadOverflow(
            JSONArray array) throws JSONException, RequiredFieldException {
        List<String> overflow = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); ++i) {
                overflow.add(array.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("overflow", "bad_type", "default_substituted");
        }
        return overflow;
    }

    /**
     * Same shape as parseSearchHasUnreadMail.
     */
    private DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchNoUnreadMail parseSearchNoUnreadMail(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsSearchImpl.SearchActionsImpl.SearchNoUnreadMailImpl searchNoUnreadMail =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsSearchImpl.SearchActionsImpl.SearchNoUnreadMailImpl();

        if (parent.has("main")) {
            try {
                searchNoUnreadMail.setDisplayMode(parent.getString("main"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("main", "bad_type", "default_substituted");
            }
        }

        if (parent.has("overflow")) {
            searchNoUnreadMail.setFilters(parseSearchNoUnreadOverflow(
                    parent.getJSONArray("overflow")));
        }

        return searchNoUnreadMail;

    }

    /**
     * Same as the other overflow readers.
     */
    private List<String> parseSearchNoUnreadOverflow(
            JSONArray array) throws JSONException, RequiredFieldException {
        List<String> overflow = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); ++i) {
                overflow.add(array.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("overflow", "bad_type", "default_substituted");
        }
        return overflow;
    }

    /**
     * Eight optional keys; the four launch counts are ints with no range check, and only the two
     * nested objects can end the parse on a wrong shape.
     */
    private DTOConfiguration.Config.EditModeTutorial parseEditModeTutorial(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.EditModeTutorialImpl editModeTutorial =
                new DTOConfigurationImpl.ConfigImpl.EditModeTutorialImpl();

        if (parent.has("enabled")) {
            try {
                editModeTutorial.setEnabled(parent.getBoolean("enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }

        if (parent.has("min_launches_before_first_showing")) {
            try {
                editModeTutorial.setStartDelay(parent.getInt("min_launches_before_first_showing"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("min_launches_before_first_showing", "bad_type", "default_substituted");
            }
        }

        if (parent.has("min_launches_before_second_showing")) {
            try {
                editModeTutorial.setMaxShows(parent.getInt("min_launches_before_second_showing"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("min_launches_before_second_showing", "bad_type", "default_substituted");
            }
        }

        if (parent.has("min_launches_without_user_interaction_before_first_showing")) {
            try {
                editModeTutorial.setSkipCount(parent.getInt("min_launches_without_user_interaction_before_first_showing"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("min_launches_without_user_interaction_before_first_showing", "bad_type", "default_substituted");
            }
        }

        if (parent.has("min_launches_without_user_interaction_before_second_showing")) {
            try {
                editModeTutorial.setDismissCount(parent.getInt("min_launches_without_user_interaction_before_second_showing"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("min_launches_without_user_interaction_before_second_showing", "bad_type", "default_substituted");
            }
        }

        if (parent.has("edit_mode_tutorial_type")) {
            // Here the set is built outside the try; "Slide" passes and is stored as "Slide",
            // "grid" sends bad_value.
            Set<String> goodValues = new HashSet<String>(Arrays.asList("slide", "list"));
            try {
                String goodValue = parent.getString("edit_mode_tutorial_type");
                if (goodValues.contains(goodValue.toLowerCase(Locale.ENGLISH))) {
                    editModeTutorial.setType(goodValue);
                } else {
                    analyticsSender.sendEvent("edit_mode_tutorial_type", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("edit_mode_tutorial_type", "bad_type", "default_substituted");
            }
        }

        if (parent.has("edit_mode_tutorial_slide")) {
            editModeTutorial.setSlide(parseEditModeTutorialSlide(
                    parent.getJSONObject("edit_mode_tutorial_slide")));
        }

        if (parent.has("edit_mode_tutorial_list")) {
            editModeTutorial.setList(parseEditModeTutorialList(
                    parent.getJSONObject("edit_mode_tutorial_list")));
        }

        return editModeTutorial;

    }

    /**
     * Three optional booleans.
     */
    private DTOConfiguration.Config.EditModeTutorial.EditModeTutorialSlide parseEditModeTutorialSlide(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.EditModeTutorialImpl.EditModeTutorialSlideImpl editModeTutorialSlide =
                new DTOConfigurationImpl.ConfigImpl.EditModeTutorialImpl.EditModeTutorialSlideImpl();

        if (parent.has("add_pulsar_on_edit_mode_tutorial_slide")) {
            try {
                editModeTutorialSlide.setShowTitle(parent.getBoolean("add_pulsar_on_edit_mode_tutorial_slide"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("add_pulsar_on_edit_mode_tutorial_slide", "bad_type", "default_substituted");
            }
        }

        if (parent.has("add_close_on_edit_mode_tutorial_slide")) {
            try {
                editModeTutorialSlide.setShowSubtitle(parent.getBoolean("add_close_on_edit_mode_tutorial_slide"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("add_close_on_edit_mode_tutorial_slide", "bad_type", "default_substituted");
            }
        }

        if (parent.has("close_on_click_everywhere_in_edit_mode_tutorial_slide")) {
            try {
                editModeTutorialSlide.setShowImage(parent.getBoolean("close_on_click_everywhere_in_edit_mode_tutorial_slide"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("close_on_click_everywhere_in_edit_mode_tutorial_slide", "bad_type", "default_substituted");
            }
        }

        return editModeTutorialSlide;

    }

    /**
     * Only "animation_type", limited to "pulsar" and "icon".
     */
    private DTOConfiguration.Config.EditModeTutorial.EditModeTutorialList parseEditModeTutorialList(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.EditModeTutorialImpl.EditModeTutorialListImpl editModeTutorialList =
                new DTOConfigurationImpl.ConfigImpl.EditModeTutorialImpl.EditModeTutorialListImpl();

        if (parent.has("animation_type")) {
            Set<String> goodValues = new HashSet<String>(Arrays.asList("pulsar", "icon"));
            try {
                String goodValue = parent.getString("animation_type");
                if (goodValues.contains(goodValue.toLowerCase(Locale.ENGLISH))) {
                    editModeTutorialList.setListType(goodValue);
                } else {
                    analyticsSender.sendEvent("animation_type", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("animation_type", "bad_type", "default_substituted");
            }
        }

        return editModeTutorialList;

    }


    /**
     * Three booleans and two strings, all optional; "highlight_settings_item" is read as a string.
     */
    private DTOConfiguration.Config.Highlights parseHighlights(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.HighlightsImpl highlights =
                new DTOConfigurationImpl.ConfigImpl.HighlightsImpl();

        if (parent.has("feature_name")) {
            try {
                highlights.setLabel(parent.getString("feature_name"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("feature_name", "bad_type", "default_substituted");
            }
        }

        if (parent.has("highlight_settings_button")) {
            try {
                highlights.setHighlighted(parent.getBoolean("highlight_settings_button"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("highlight_settings_button", "bad_type", "default_substituted");
            }
        }

        if (parent.has("highlight_toolbar_counter")) {
            try {
                highlights.setPinned(parent.getBoolean("highlight_toolbar_counter"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("highlight_toolbar_counter", "bad_type", "default_substituted");
            }
        }

        if (parent.has("highlight_settings_item")) {
            try {
                highlights.setColor(parent.getString("highlight_settings_item"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("highlight_settings_item", "bad_type", "default_substituted");
            }
        }

        if (parent.has("go_straight_to_highlighted_item")) {
            try {
                highlights.setVisible(parent.getBoolean("go_straight_to_highlighted_item"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("go_straight_to_highlighted_item", "bad_type", "default_substituted");
            }
        }

        return highlights;

    }

    /**
     * Only "messages_in_thread" is read; other keys in the object are ignored.
     */
    private DTOConfiguration.Config.BarActions parseBarActions(JSONObject jSONObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.BarActionsImpl barActionsImpl = new DTOConfigurationImpl.ConfigImpl.BarActionsImpl();
        if (jSONObject.has("messages_in_thread")) {
            barActionsImpl.setMessagesInThread(parseMessagesInThread(jSONObject.getJSONObject("messages_in_thread")));
        }
        return barActionsImpl;
    }

    /**
     * Three optional lists, each filtered against the same five actions. Nothing here stops one
     * action from appearing in more than one list.
     */
    private DTOConfiguration.Config.BarActions.MessagesInThread parseMessagesInThread(JSONObject jSONObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.BarActionsImpl.MessagesInThreadImpl messagesInThreadImpl = new DTOConfigurationImpl.ConfigImpl.BarActionsImpl.MessagesInThreadImpl();
        if (jSONObject.has("alwaysShown")) {
            messagesInThreadImpl.setPrimaryTags(parseAlwaysShown(jSONObject.getJSONArray("alwaysShown")));
        }
        if (jSONObject.has("ifRoom")) {
            messagesInThreadImpl.setSecondaryTags(parseIfRoom(jSONObject.getJSONArray("ifRoom")));
        }
        if (jSONObject.has("alwaysHidden")) {
            messagesInThreadImpl.setTertiaryTags(parseAlwaysHidden(jSONObject.getJSONArray("alwaysHidden")));
        }
        return messagesInThreadImpl;
    }

    /**
     * Raw HashSet and ArrayList: contains still compares strings by value. ["move", "reply",
     * "Flag"] gives ["move", "Flag"] with one bad_value for "reply".
     */
    private List<String> parseAlwaysShown(JSONArray jSONArray) throws JSONException, RequiredFieldException {
        HashSet hashSet = new HashSet(Arrays.asList("move", "spam", "archive", "delete", "flag"));
        ArrayList arrayList = new ArrayList();
        try {
            for (int i = 0; i < jSONArray.length(); i++) {
                String string = jSONArray.getString(i);
                if (hashSet.contains(string.toLowerCase(Locale.ENGLISH))) {
                    arrayList.add(string);
                } else {
                    this.analyticsSender.sendEvent("alwaysShown", "bad_value", "configuration_not_accepted");
                }
            }
        } catch (JSONException unused) {
            this.analyticsSender.sendEvent("alwaysShown", "bad_type", "default_substituted");
        }
        return arrayList;
    }

    /**
     * Same five actions and same filtering as parseAlwaysShown, reporting under "ifRoom".
     */
    private List<String> parseIfRoom(JSONArray jSONArray) throws JSONException, RequiredFieldException {
        HashSet hashSet = new HashSet(Arrays.asList("move", "spam", "archive", "delete", "flag"));
        ArrayList arrayList = new ArrayList();
        try {
            for (int i = 0; i < jSONArray.length(); i++) {
                String string = jSONArray.getString(i);
                if (hashSet.contains(string.toLowerCase(Locale.ENGLISH))) {
                    arrayList.add(string);
                } else {
                    this.analyticsSender.sendEvent("ifRoom", "bad_value", "configuration_not_accepted");
                }
            }
        } catch (JSONException unused) {
            this.analyticsSender.sendEvent("ifRoom", "bad_type", "default_substituted");
        }
        return arrayList;
    }

    /**
     * Same filtering again, reporting under "alwaysHidden".
     */
    private List<String> parseAlwaysHidden(JSONArray jSONArray) throws JSONException, RequiredFieldException {
        HashSet hashSet = new HashSet(Arrays.asList("move", "spam", "archive", "delete", "flag"));
        ArrayList arrayList = new ArrayList();
        try {
            for (int i = 0; i < jSONArray.length(); i++) {
                String string = jSONArray.getString(i);
                if (hashSet.contains(string.toLowerCase(Locale.ENGLISH))) {
                    arrayList.add(string);
                } else {
                    this.analyticsSender.sendEvent("alwaysHidden", "bad_value", "configuration_not_accepted");
                }
            }
        } catch (JSONException unused) {
            this.analyticsSender.sendEvent("alwaysHidden", "bad_type", "default_substituted");
        }
        return arrayList;
    }

    /**
     * One boolean, one int and one enum of three design names, all optional; the primitive results
     * are boxed before the setters.
     */
    private DTOConfiguration.Config.QuickActionsTutorial parseQuickActionsTutorial(JSONObject jSONObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.QuickActionsTutorialImpl quickActionsTutorialImpl = new DTOConfigurationImpl.ConfigImpl.QuickActionsTutorialImpl();
        if (jSONObject.has("enabled")) {
            try {
                quickActionsTutorialImpl.setEnabled(Boolean.valueOf(jSONObject.getBoolean("enabled")));
            } catch (JSONException unused) {
                this.analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("start_counter")) {
            try {
                quickActionsTutorialImpl.setMaxCount(Integer.valueOf(jSONObject.getInt("start_counter")));
            } catch (JSONException unused2) {
                this.analyticsSender.sendEvent("start_counter", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("tutorial_design_name")) {
            try {
                // Three allowed names; "MIDDLE_SWIPE_WITH_BACKGROUND" lowercases to a listed name
                // and passes in upper case.
                HashSet hashSet = new HashSet(Arrays.asList("small_swipe_with_background", "middle_swipe_with_background", "middle_swipe_without_background"));
                String string = jSONObject.getString("tutorial_design_name");
                if (hashSet.contains(string.toLowerCase(Locale.ENGLISH))) {
                    quickActionsTutorialImpl.setStyle(string);
                } else {
                    this.analyticsSender.sendEvent("tutorial_design_name", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException unused3) {
                this.analyticsSender.sendEvent("tutorial_design_name", "bad_type", "default_substituted");
            }
        }
        return quickActionsTutorialImpl;
    }

    /**
     * Plain string list; no allowed set.
     */
    private List<String> parseSendHttpRequestFilters(JSONArray jSONArray) throws JSONException, RequiredFieldException {
        ArrayList arrayList = new ArrayList();
        try {
            for (int i = 0; i < jSONArray.length(); i++) {
                arrayList.add(jSONArray.getString(i));
            }
        } catch (JSONException unused) {
            this.analyticsSender.sendEvent("send_http_request_filters", "bad_type", "default_substituted");
        }
        return arrayList;
    }

    /**
     * One boolean and two ints, all optional.
     */
    private DTOConfiguration.Config.NotificationFilterPromo parseNotificationFilterPromo(JSONObject jSONObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.NotificationFilterPromoImpl notificationFilterPromoImpl = new DTOConfigurationImpl.ConfigImpl.NotificationFilterPromoImpl();
        if (jSONObject.has("enabled")) {
            try {
                notificationFilterPromoImpl.setEnabled(Boolean.valueOf(jSONObject.getBoolean("enabled")));
            } catch (JSONException unused) {
                this.analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("max_impressions")) {
            try {
                notificationFilterPromoImpl.setMaxShows(Integer.valueOf(jSONObject.getInt("max_impressions")));
            } catch (JSONException unused2) {
                this.analyticsSender.sendEvent("max_impressions", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("period_in_days")) {
            try {
                notificationFilterPromoImpl.setIntervalDays(Integer.valueOf(jSONObject.getInt("period_in_days")));
            } catch (JSONException unused3) {
                this.analyticsSender.sendEvent("period_in_days", "bad_type", "default_substituted");
            }
        }
        return notificationFilterPromoImpl;
    }

    /**
     * One boolean and six ints; nothing here checks that the hour values fall within a day.
     */
    private DTOConfiguration.Config.ImportantLetterReminder parseImportantLetterReminder(JSONObject jSONObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.ImportantLetterReminderImpl importantLetterReminderImpl = new DTOConfigurationImpl.ConfigImpl.ImportantLetterReminderImpl();
        if (jSONObject.has("enabled")) {
            try {
                importantLetterReminderImpl.setEnabled(Boolean.valueOf(jSONObject.getBoolean("enabled")));
            } catch (JSONException unused) {
                this.analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("morning")) {
            try {
                importantLetterReminderImpl.setMorningHour(Integer.valueOf(jSONObject.getInt("morning")));
            } catch (JSONException unused2) {
                this.analyticsSender.sendEvent("morning", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("afternoon")) {
            try {
                importantLetterReminderImpl.setNoonHour(Integer.valueOf(jSONObject.getInt("afternoon")));
            } catch (JSONException unused3) {
                this.analyticsSender.sendEvent("afternoon", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("evening")) {
            try {
                importantLetterReminderImpl.setEveningHour(Integer.valueOf(jSONObject.getInt("evening")));
            } catch (JSONException unused4) {
                this.analyticsSender.sendEvent("evening", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("diff_in_minutes")) {
            try {
                importantLetterReminderImpl.setIntervalMinutes(Integer.valueOf(jSONObject.getInt("diff_in_minutes")));
            } catch (JSONException unused5) {
                this.analyticsSender.sendEvent("diff_in_minutes", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("min_time_in_minutes")) {
            try {
                importantLetterReminderImpl.setMaxReminders(Integer.valueOf(jSONObject.getInt("min_time_in_minutes")));
            } catch (JSONException unused6) {
                this.analyticsSender.sendEvent("min_time_in_minutes", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("default_custom_offset")) {
            try {
                importantLetterReminderImpl.setSnoozeMinutes(Integer.valueOf(jSONObject.getInt("default_custom_offset")));
            } catch (JSONException unused7) {
                this.analyticsSender.sendEvent("default_custom_offset", "bad_type", "default_substituted");
            }
        }
        return importantLetterReminderImpl;
    }

    /**
     * A free string and an enum limited to three levels.
     */
    private DTOConfiguration.Config.MenuItemPromo parseMenuItemPromo(JSONObject jSONObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.MenuItemPromoImpl menuItemPromoImpl = new DTOConfigurationImpl.ConfigImpl.MenuItemPromoImpl();
        if (jSONObject.has("item_id")) {
            try {
                menuItemPromoImpl.setText(jSONObject.getString("item_id"));
            } catch (JSONException unused) {
                this.analyticsSender.sendEvent("item_id", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("level")) {
            try {
                // "Badge" passes and is stored as "Badge"; "popup" sends bad_value and leaves
                // setBadge uncalled.
                HashSet hashSet = new HashSet(Arrays.asList("none", "fullscreen", "badge"));
                String string = jSONObject.getString("level");
                if (hashSet.contains(string.toLowerCase(Locale.ENGLISH))) {
                    menuItemPromoImpl.setBadge(string);
                } else {
                    this.analyticsSender.sendEvent("level", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException unused2) {
                this.analyticsSender.sendEvent("level", "bad_type", "default_substituted");
            }
        }
        return menuItemPromoImpl;
    }

    /**
     * No try: each element must be an object with three required strings.
     */
    private List<DTOConfiguration.Config.PromoFeatureConfig> parsePromoFeatureConfigs(JSONArray jSONArray) throws JSONException, RequiredFieldException {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            arrayList.add(parsePromoFeatureConfig(jSONArray.getJSONObject(i)));
        }
        return arrayList;
    }

    /**
     * No try: each element must be an object with "variable", "clause" and "value".
     */
    private List<DTOConfiguration.Config.PromoFeatureConfig.PromoFeatureConditions> parsePromoFeatureConditionsList(JSONArray jSONArray) throws JSONException, RequiredFieldException {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            arrayList.add(parsePromoFeatureConditions(jSONArray.getJSONObject(i)));
        }
        return arrayList;
    }

    /**
     * The three fields are required and read in order; an unknown clause throws before setOperator
     * is reached, so a rejected clause is never stored.
     */
    private DTOConfiguration.Config.PromoFeatureConfig.PromoFeatureConditions parsePromoFeatureConditions(JSONObject jSONObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoFeatureConfigImpl.PromoFeatureConditionsImpl promoFeatureConditionsImpl = new DTOConfigurationImpl.ConfigImpl.PromoFeatureConfigImpl.PromoFeatureConditionsImpl();
        if (jSONObject.has("variable")) {
            try {
                promoFeatureConditionsImpl.setKey(jSONObject.getString("variable"));
            } catch (JSONException unused) {
                this.analyticsSender.sendEvent("variable", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("variable");
            }
        } else {
            this.analyticsSender.sendEvent("variable", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("variable");
        }
        if (jSONObject.has("clause")) {
            try {
                // Same seven comparison names as the promo rule conditions.
                HashSet hashSet = new HashSet(Arrays.asList(">", "<", "==", "!=", "<=", ">=", "match"));
                String string = jSONObject.getString("clause");
                if (!hashSet.contains(string.toLowerCase(Locale.ENGLISH))) {
                    this.analyticsSender.sendEvent("clause", "bad_value", "configuration_not_accepted");
                    throw new RequiredFieldException("clause");
                }
                promoFeatureConditionsImpl.setOperator(string);
            } catch (JSONException unused2) {
                this.analyticsSender.sendEvent("clause", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("clause");
            }
        } else {
            this.analyticsSender.sendEvent("clause", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("clause");
        }
        if (jSONObject.has("value")) {
            try {
                promoFeatureConditionsImpl.setValue(jSONObject.getString("value"));
            } catch (JSONException unused3) {
                this.analyticsSender.sendEvent("value", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("value");
            }
        } else {
            this.analyticsSender.sendEvent("value", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("value");
        }
        return promoFeatureConditionsImpl;
    }

    /**
     * No try: each element must be an object; neither field is required.
     */
    private List<DTOConfiguration.Config.InstalledPackages> parseInstalledPackagesList(JSONArray jSONArray) throws JSONException, RequiredFieldException {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            arrayList.add(parseInstalledPackages(jSONArray.getJSONObject(i)));
        }
        return arrayList;
    }

    /**
     * Four booleans, one int and two strings, all optional.
     */
    private DTOConfiguration.Config.BonusOffline parseBonusOffline(JSONObject jSONObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.BonusOfflineImpl bonusOfflineImpl = new DTOConfigurationImpl.ConfigImpl.BonusOfflineImpl();
        if (jSONObject.has("enabled")) {
            try {
                bonusOfflineImpl.setEnabled(Boolean.valueOf(jSONObject.getBoolean("enabled")));
            } catch (JSONException unused) {
                this.analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("promo_in_toolbar_enabled")) {
            try {
                bonusOfflineImpl.setShowBanner(Boolean.valueOf(jSONObject.getBoolean("promo_in_toolbar_enabled")));
            } catch (JSONException unused2) {
                this.analyticsSender.sendEvent("promo_in_toolbar_enabled", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("promo_button_new_enabled")) {
            try {
                bonusOfflineImpl.setShowInMenu(Boolean.valueOf(jSONObject.getBoolean("promo_button_new_enabled")));
            } catch (JSONException unused3) {
                this.analyticsSender.sendEvent("promo_button_new_enabled", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("promo_star_in_sidebar_enabled")) {
            try {
                bonusOfflineImpl.setShowInProfile(Boolean.valueOf(jSONObject.getBoolean("promo_star_in_sidebar_enabled")));
            } catch (JSONException unused4) {
                this.analyticsSender.sendEvent("promo_star_in_sidebar_enabled", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("sync_period_in_days")) {
            try {
                bonusOfflineImpl.setFrequency(Integer.valueOf(jSONObject.getInt("sync_period_in_days")));
            } catch (JSONException unused5) {
                this.analyticsSender.sendEvent("sync_period_in_days", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("terms_of_agreement_url")) {
            try {
                bonusOfflineImpl.setHelpUrl(jSONObject.getString("terms_of_agreement_url"));
            } catch (JSONException unused6) {
                this.analyticsSender.sendEvent("terms_of_agreement_url", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("feedback_url")) {
            try {
                bonusOfflineImpl.setSupportUrl(jSONObject.getString("feedback_url"));
            } catch (JSONException unused7) {
                this.analyticsSender.sendEvent("feedback_url", "bad_type", "default_substituted");
            }
        }
        return bonusOfflineImpl;
    }

    /**
     * Two optional ints.
     */
    private DTOConfiguration.Config.SenderKarmaSettings parseSenderKarmaSettings(JSONObject jSONObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.SenderKarmaSettingsImpl senderKarmaSettingsImpl = new DTOConfigurationImpl.ConfigImpl.SenderKarmaSettingsImpl();
        if (jSONObject.has("period")) {
            try {
                senderKarmaSettingsImpl.setKarmaWindowDays(Integer.valueOf(jSONObject.getInt("period")));
            } catch (JSONException unused) {
                this.analyticsSender.sendEvent("period", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("recognizable_delete_actions_amount")) {
            try {
                senderKarmaSettingsImpl.setKarmaThreshold(Integer.valueOf(jSONObject.getInt("recognizable_delete_actions_amount")));
            } catch (JSONException unused2) {
                this.analyticsSender.sendEvent("recognizable_delete_actions_amount", "bad_type", "default_substituted");
            }
        }
        return senderKarmaSettingsImpl;
    }

    /**
     * One boolean and an optional list of rules; each rule's fields are optional too.
     */
    private DTOConfiguration.Config.AppUpdate parseAppUpdate(JSONObject jSONObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.AppUpdateImpl appUpdateImpl = new DTOConfigurationImpl.ConfigImpl.AppUpdateImpl();
        if (jSONObject.has("enabled")) {
            try {
                appUpdateImpl.setEnabled(Boolean.valueOf(jSONObject.getBoolean("enabled")));
            } catch (JSONException unused) {
                this.analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("rules")) {
            appUpdateImpl.setRules(parseUpdateRules(jSONObject.getJSONArray("rules")));
        }
        return appUpdateImpl;
    }

    /**
     * No try: each element must be an object.
     */
    private List<DTOConfiguration.Config.AppUpdate.UpdateRule> parseUpdateRules(JSONArray jSONArray) throws JSONException, RequiredFieldException {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            arrayList.add(parseUpdateRule(jSONArray.getJSONObject(i)));
        }
        return arrayList;
    }

    /**
     * Seven optional fields; two enums limited to fixed sets, three ints and a string.
     */
    private DTOConfiguration.Config.AppUpdate.UpdateRule parseUpdateRule(JSONObject jSONObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.AppUpdateImpl.UpdateRuleImpl updateRuleImpl = new DTOConfigurationImpl.ConfigImpl.AppUpdateImpl.UpdateRuleImpl();
        if (jSONObject.has("name")) {
            try {
                updateRuleImpl.setVersion(jSONObject.getString("name"));
            } catch (JSONException unused) {
                this.analyticsSender.sendEvent("name", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("rule_type")) {
            try {
                // Only "date" and "version" pass; "Version" is stored as "Version".
                HashSet hashSet = new HashSet(Arrays.asList("date", "version"));
                String string = jSONObject.getString("rule_type");
                if (hashSet.contains(string.toLowerCase(Locale.ENGLISH))) {
                    updateRuleImpl.setRuleType(string);
                } else {
                    this.analyticsSender.sendEvent("rule_type", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException unused2) {
                this.analyticsSender.sendEvent("rule_type", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("flow_type")) {
            try {
                // Three allowed flows; under Locale.ENGLISH "IMMEDIATE" lowercases to "immediate"
                // whatever the device language.
                HashSet hashSet2 = new HashSet(Arrays.asList("immediate", "flexible_accept", "flexible_bg"));
                String string2 = jSONObject.getString("flow_type");
                if (hashSet2.contains(string2.toLowerCase(Locale.ENGLISH))) {
                    updateRuleImpl.setAcceptMode(string2);
                } else {
                    this.analyticsSender.sendEvent("flow_type", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException unused3) {
                this.analyticsSender.sendEvent("flow_type", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("min")) {
            try {
                updateRuleImpl.setMinBuild(Integer.valueOf(jSONObject.getInt("min")));
            } catch (JSONException unused4) {
                this.analyticsSender.sendEvent("min", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("max")) {
            try {
                updateRuleImpl.setMaxBuild(Integer.valueOf(jSONObject.getInt("max")));
            } catch (JSONException unused5) {
                this.analyticsSender.sendEvent("max", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("show_update_dialog_ttl")) {
            try {
                updateRuleImpl.setRemindHours(Integer.valueOf(jSONObject.getInt("show_update_dialog_ttl")));
            } catch (JSONException unused6) {
                this.analyticsSender.sendEvent("show_update_dialog_ttl", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("show_update_dialog_count")) {
            try {
                updateRuleImpl.setMaxRemind(Integer.valueOf(jSONObject.getInt("show_update_dialog_count")));
            } catch (JSONException unused7) {
                this.analyticsSender.sendEvent("show_update_dialog_count", "bad_type", "default_substituted");
            }
        }
        return updateRuleImpl;
    }

    /**
     * No try: each element must be an object.
     */
    private List<DTOConfiguration.Config.TaxiV2> parseTaxiV2List(JSONArray jSONArray) throws JSONException, RequiredFieldException {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            arrayList.add(parseTaxiV2(jSONArray.getJSONObject(i)));
        }
        return arrayList;
    }

    /**
     * Plain string list; no allowed set.
     */
    private List<String> parseActiveCities(JSONArray jSONArray) throws JSONException, RequiredFieldException {
        ArrayList arrayList = new ArrayList();
        try {
            for (int i = 0; i < jSONArray.length(); i++) {
                arrayList.add(jSONArray.getString(i));
            }
        } catch (JSONException unused) {
            this.analyticsSender.sendEvent("active_cities", "bad_type", "default_substituted");
        }
        return arrayList;
    }

    /**
     * Three allowed names; ["latitude", "lat", "longitude"] gives ["latitude", "longitude"] with
     * one bad_value, and order is kept because it decides parameter order.
     */
    private List<String> parseTemplateParamsOrder(JSONArray jSONArray) throws JSONException, RequiredFieldException {
        HashSet hashSet = new HashSet(Arrays.asList("latitude", "longitude", "address"));
        ArrayList arrayList = new ArrayList();
        try {
            for (int i = 0; i < jSONArray.length(); i++) {
                String string = jSONArray.getString(i);
                if (hashSet.contains(string.toLowerCase(Locale.ENGLISH))) {
                    arrayList.add(string);
                } else {
                    this.analyticsSender.sendEvent("template_params_order", "bad_value", "configuration_not_accepted");
                }
            }
        } catch (JSONException unused) {
            this.analyticsSender.sendEvent("template_params_order", "bad_type", "default_substituted");
        }
        return arrayList;
    }

    /**
     * Same three names and filtering as parseTemplateParamsOrder, with events under
     * "template_params_open".
     */
    private List<String> parseTemplateParamsOpen(JSONArray jSONArray) throws JSONException, RequiredFieldException {
        HashSet hashSet = new HashSet(Arrays.asList("latitude", "longitude", "address"));
        ArrayList arrayList = new ArrayList();
        try {
            for (int i = 0; i < jSONArray.length(); i++) {
                String string = jSONArray.getString(i);
                if (hashSet.contains(string.toLowerCase(Locale.ENGLISH))) {
                    arrayList.add(string);
                } else {
                    this.analyticsSender.sendEvent("template_params_open", "bad_value", "configuration_not_accepted");
                }
            }
        } catch (JSONException unused) {
            this.analyticsSender.sendEvent("template_params_open", "bad_type", "default_substituted");
        }
        return arrayList;
    }

    /**
     * Two booleans and one enum of six layout names, all optional.
     */
    private DTOConfiguration.Config.WelcomeLoginScreen parseWelcomeLoginScreen(JSONObject jSONObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.WelcomeLoginScreenImpl welcomeLoginScreenImpl = new DTOConfigurationImpl.ConfigImpl.WelcomeLoginScreenImpl();
        if (jSONObject.has("enabled")) {
            try {
                welcomeLoginScreenImpl.setEnabled(Boolean.valueOf(jSONObject.getBoolean("enabled")));
            } catch (JSONException unused) {
                this.analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("enabled_with_check_was_login")) {
            try {
                welcomeLoginScreenImpl.setShowOnStart(Boolean.valueOf(jSONObject.getBoolean("enabled_with_check_was_login")));
            } catch (JSONException unused2) {
                this.analyticsSender.sendEvent("enabled_with_check_was_login", "bad_type", "default_substituted");
            }
        }
        if (jSONObject.has("icon_type")) {
            try {
                HashSet hashSet = new HashSet(Arrays.asList("small_mobile", "big_mobile", "messages_focus", "messages_out_focus", "messages_focus_with_bg", "messages_out_focus_with_bg"));
                String string = jSONObject.getString("icon_type");
                if (hashSet.contains(string.toLowerCase(Locale.ENGLISH))) {
                    welcomeLoginScreenImpl.setLayout(string);
                } else {
                    this.analyticsSender.sendEvent("icon_type", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException unused3) {
                this.analyticsSender.sendEvent("icon_type", "bad_type", "default_substituted");
            }
        }
        return welcomeLoginScreenImpl;
    }

    /**
     * Shared outcome label for skipped optional values, used by the parsers that follow; the
     * earlier methods write the same text inline.
     */
    private static final String DEFAULT_SUBSTITUTED = "default_substituted";
    /**
     * Shared outcome label for values that are rejected; on required fields it always comes just
     * before a RequiredFieldException.
     */
    private static final String CONFIGURATION_NOT_ACCEPTED = "configuration_not_accepted";

    private static final String ENABLED_BY_DEFAULT = "enabled_by_default";
    private static final String SHOW_IN_SETTINGS = "show_in_settings";
    private static final String SECRET_PHRASES = "secret_phrases";
    private static final String ACCOUNTS_CHOOSER_CYCLE_ENABLED = "accounts_chooser_cycle_enabled";
    private static final String ENABLE_ON_TABLETS = "enable_on_tablets";

    /**
     * Four booleans and one string list, all optional; a bad boolean is skipped with bad_type
     * under its own key.
     */
    private DTOConfiguration.Config.LeelooDesign parseLeelooDesign(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.LeelooDesignImpl mLeelooDesign = new DTOConfigurationImpl.ConfigImpl.LeelooDesignImpl();
        if (object.has(ENABLED_BY_DEFAULT)) {
            Boolean value;
            try {
                value = object.getBoolean(ENABLED_BY_DEFAULT);
                mLeelooDesign.setNewDesign(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(ENABLED_BY_DEFAULT, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(SHOW_IN_SETTINGS)) {
            Boolean value;
            try {
                value = object.getBoolean(SHOW_IN_SETTINGS);
                mLeelooDesign.setDarkTheme(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(SHOW_IN_SETTINGS, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(SECRET_PHRASES)) {
            List<String> value;
            // A non-array value throws JSONException; inside the array, strings before the first
            // unreadable element are kept.
            value = parseSecretPhrases(object.getJSONArray(SECRET_PHRASES));
            mLeelooDesign.setExperiments(value);
        }
        if (object.has(ACCOUNTS_CHOOSER_CYCLE_ENABLED)) {
            Boolean value;
            try {
                value = object.getBoolean(ACCOUNTS_CHOOSER_CYCLE_ENABLED);
                mLeelooDesign.setCompactMode(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(ACCOUNTS_CHOOSER_CYCLE_ENABLED, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(ENABLE_ON_TABLETS)) {
            Boolean value;
            try {
                value = object.getBoolean(ENABLE_ON_TABLETS);
                mLeelooDesign.setAnimations(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(ENABLE_ON_TABLETS, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        return mLeelooDesign;
    }

    /**
     * Plain string list; the first unreadable element stops the loop with one bad_type event.
     */
    private List<String> parseSecretPhrases(JSONArray array) throws JSONException, RequiredFieldException {
        List<String> mSecretPhrases = new ArrayList<>();
        String value;
        try {
            for (int i = 0; i < array.length(); i++) {
                value = array.getString(i);
                mSecretPhrases.add(value);
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent(SECRET_PHRASES, "bad_type", DEFAULT_SUBSTITUTED);
        }
        return mSecretPhrases;
    }

    private static final String DROP_DOWN_LIST_ENABLED = "drop_down_list_enabled";
    private static final String ADDRESS_BOOK_ENABLED = "address_book_enabled";

    /**
     * Two optional booleans.
     */
    private DTOConfiguration.Config.EmailToMyselfSuggestions parseEmailToMyselfSuggestions(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.EmailToMyselfSuggestionsImpl mEmailToMyselfSuggestions = new DTOConfigurationImpl.ConfigImpl.EmailToMyselfSuggestionsImpl();
        if (object.has(DROP_DOWN_LIST_ENABLED)) {
            Boolean value;
            try {
                value = object.getBoolean(DROP_DOWN_LIST_ENABLED);
                mEmailToMyselfSuggestions.setEnabled(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(DROP_DOWN_LIST_ENABLED, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(ADDRESS_BOOK_ENABLED)) {
            Boolean value;
            try {
                value = object.getBoolean(ADDRESS_BOOK_ENABLED);
                mEmailToMyselfSuggestions.setShowBadge(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(ADDRESS_BOOK_ENABLED, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        return mEmailToMyselfSuggestions;
    }

    private static final String ENABLED = "enabled";
    private static final String EMAIL_TO_MYSELF_ENABLED = "email_to_myself_enabled";
    private static final String CONTACTS_COUNT = "contacts_count";

    /**
     * Two booleans and one int; getInt's result is boxed into an Integer before setMaxShows.
     */
    private DTOConfiguration.Config.NewEmailPopup parseNewEmailPopup(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.NewEmailPopupImpl mNewEmailPopup = new DTOConfigurationImpl.ConfigImpl.NewEmailPopupImpl();
        if (object.has(ENABLED)) {
            Boolean value;
            try {
                value = object.getBoolean(ENABLED);
                mNewEmailPopup.setEnabled(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(ENABLED, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(EMAIL_TO_MYSELF_ENABLED)) {
            Boolean value;
            try {
                value = object.getBoolean(EMAIL_TO_MYSELF_ENABLED);
                mNewEmailPopup.setShowOnLaunch(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(EMAIL_TO_MYSELF_ENABLED, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(CONTACTS_COUNT)) {
            Integer value;
            try {
                value = object.getInt(CONTACTS_COUNT);
                mNewEmailPopup.setMaxShows(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(CONTACTS_COUNT, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        return mNewEmailPopup;
    }

    private static final String ID = "id";
    private static final String URL = "url";
    private static final String DOMAINS = "domains";

    /**
     * "id" is required and must be one of four values; "url" and "domains" are optional strings. A
     * missing, unreadable or unknown id sends bad_value and throws, rejecting the whole
     * configuration.
     */
    private DTOConfiguration.Config.AccountSettings parseAccountSettings(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.AccountSettingsImpl mAccountSettings = new DTOConfigurationImpl.ConfigImpl.AccountSettingsImpl();
        if (object.has(ID)) {
            String value;
            try {
                // "Password" lowercases to "password" and passes, stored as "Password"; "token"
                // throws RequiredFieldException("id").
                Set<String> acceptableValues = new HashSet<>(Arrays.asList("oauth", "password", "garage", "recovery"));
                value = object.getString(ID);
                if (acceptableValues.contains(value.toLowerCase(Locale.ENGLISH))) {
                    mAccountSettings.setLogin(value);
                } else {
                    analyticsSender.sendEvent(ID, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                    throw new RequiredFieldException(ID);
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent(ID, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                throw new RequiredFieldException(ID);
            }
        } else {
            analyticsSender.sendEvent(ID, "bad_value", CONFIGURATION_NOT_ACCEPTED);
            throw new RequiredFieldException(ID);
        }
        if (object.has(URL)) {
            String value;
            try {
                value = object.getString(URL);
                mAccountSettings.setName(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(URL, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(DOMAINS)) {
            String value;
            try {
                // Stored as a raw string through setDomainRegex; nothing here compiles it as a
                // pattern.
                value = object.getString(DOMAINS);
                mAccountSettings.setDomainRegex(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(DOMAINS, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        return mAccountSettings;
    }

    private static final String PLATE = "plate";
    private static final String MERCHANTS = "merchants";

    /**
     * Both keys are optional; an unknown "plate" is dropped with bad_value rather than failing the
     * promo.
     */
    private DTOConfiguration.Config.PayFromLetterPlatesPulsarPromo parsePayFromLetterPlatesPulsarPromo(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PayFromLetterPlatesPulsarPromoImpl mPayFromLetterPlatesPulsarPromo = new DTOConfigurationImpl.ConfigImpl.PayFromLetterPlatesPulsarPromoImpl();
        if (object.has(PLATE)) {
            String value;
            try {
                // Same four plate kinds as parsePayFromLetterPlates, as a separate literal.
                Set<String> acceptableValues = new HashSet<>(Arrays.asList("dataset", "promo", "gibdd", "mobiles_payment"));
                value = object.getString(PLATE);
                if (acceptableValues.contains(value.toLowerCase(Locale.ENGLISH))) {
                    mPayFromLetterPlatesPulsarPromo.setTitle(value);
                } else {
                    analyticsSender.sendEvent(PLATE, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent(PLATE, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(MERCHANTS)) {
            List<String> value;
            value = parseMerchants(object.getJSONArray(MERCHANTS));
            mPayFromLetterPlatesPulsarPromo.setPlatforms(value);
        }
        return mPayFromLetterPlatesPulsarPromo;
    }

    private static final String CATEGORY_NAME = "category_name";
    private static final String IDS = "ids";

    /**
     * Both keys optional; "ids" is read as ints and stops at the first bad element.
     */
    private DTOConfiguration.Config.PushCategoryMap parsePushCategoryMap(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PushCategoryMapImpl mPushCategoryMap = new DTOConfigurationImpl.ConfigImpl.PushCategoryMapImpl();
        if (object.has(CATEGORY_NAME)) {
            String value;
            try {
                value = object.getString(CATEGORY_NAME);
                mPushCategoryMap.setCategory(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(CATEGORY_NAME, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(IDS)) {
            mPushCategoryMap.setPushIds(parseIds(object.getJSONArray(IDS)));
        }
        return mPushCategoryMap;
    }

    private static final String TYPE = "type";
    private static final String CATEGORIES = "categories";
    private static final String BUTTONS = "buttons";
    private static final String BUTTONS_FOR_WEAR = "buttons_for_wear";

    /**
     * All four keys optional; "type" is a free string, while "categories" is filtered against
     * seven names.
     */
    private DTOConfiguration.Config.PushTypes parsePushTypes(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PushTypesImpl mPushTypes = new DTOConfigurationImpl.ConfigImpl.PushTypesImpl();
        if (object.has(TYPE)) {
            String value;
            try {
                value = object.getString(TYPE);
                mPushTypes.setName(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(TYPE, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(CATEGORIES)) {
            mPushTypes.setEnabledTypes(parseCategories(object.getJSONArray(CATEGORIES)));
        }
        if (object.has(BUTTONS)) {
            mPushTypes.setDisabledTypes(parseButtons(object.getJSONArray(BUTTONS)));
        }
        if (object.has(BUTTONS_FOR_WEAR)) {
            mPushTypes.setDefaultTypes(parseButtonsForWear(object.getJSONArray(BUTTONS_FOR_WEAR)));
        }
        return mPushTypes;
    }

    private static final String LOCALES = "locales";
    private static final String ORIENTATION = "orientation";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String VALUES = "values";

    /**
     * All five keys optional; only "values" can throw on content, since parseStringValueMap has no
     * try.
     */
    private DTOConfiguration.Config.DynamicStrings parseDynamicStrings(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.DynamicStringsImpl mDynamicStrings = new DTOConfigurationImpl.ConfigImpl.DynamicStringsImpl();
        if (object.has(LOCALES)) {
            List<String> value;
            value = parseLocaleCodes(object.getJSONArray(LOCALES));
            mDynamicStrings.setKeys(value);
        }
        if (object.has(ORIENTATION)) {
            String value;
            try {
                // "Portrait" passes and is stored as "Portrait"; any other word sends bad_value.
                Set<String> acceptableValues = new HashSet<>(Arrays.asList("landscape", "portrait"));
                value = object.getString(ORIENTATION);
                if (acceptableValues.contains(value.toLowerCase(Locale.ENGLISH))) {
                    mDynamicStrings.setTitle(value);
                } else {
                    analyticsSender.sendEvent(ORIENTATION, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent(ORIENTATION, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(WIDTH)) {
            String value;
            try {
                value = object.getString(WIDTH);
                mDynamicStrings.setSubtitle(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(WIDTH, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(HEIGHT)) {
            String value;
            try {
                value = object.getString(HEIGHT);
                mDynamicStrings.setButtonText(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(HEIGHT, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(VALUES)) {
            Map<String, String> value;
            value = parseStringValueMap(object.getJSONObject(VALUES));
            mDynamicStrings.setValues(value);
        }
        return mDynamicStrings;
    }

    private static final String NAME = "name";
    private static final String THUMBNAIL_URL = "thumbnailUrl";
    private static final String STICKERS = "stickers";

    /**
     * "name", "thumbnailUrl" and "stickers" are required and read in that order, so the first one
     * missing is the one named by the exception.
     */
    private DTOConfiguration.Config.StickerPack parseStickerPack(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.StickerPackImpl mStickerPack = new DTOConfigurationImpl.ConfigImpl.StickerPackImpl();
        if (object.has(NAME)) {
            String value;
            try {
                value = object.getString(NAME);
                mStickerPack.setPackId(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(NAME, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                throw new RequiredFieldException(NAME);
            }
        } else {
            analyticsSender.sendEvent(NAME, "bad_value", CONFIGURATION_NOT_ACCEPTED);
            throw new RequiredFieldException(NAME);
        }
        if (object.has(THUMBNAIL_URL)) {
            String value;
            try {
                value = object.getString(THUMBNAIL_URL);
                mStickerPack.setTitle(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(THUMBNAIL_URL, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                throw new RequiredFieldException(THUMBNAIL_URL);
            }
        } else {
            analyticsSender.sendEvent(THUMBNAIL_URL, "bad_value", CONFIGURATION_NOT_ACCEPTED);
            throw new RequiredFieldException(THUMBNAIL_URL);
        }
        if (object.has(STICKERS)) {
            List<DTOConfiguration.Config.StickerPack.StickerEntry> value;
            // Every sticker entry needs "imageUrl"; an empty "stickers" array is accepted and
            // gives an empty list.
            value = parseStickerEntries(object.getJSONArray(STICKERS));
            mStickerPack.setStickers(value);
        } else {
            analyticsSender.sendEvent(STICKERS, "bad_value", CONFIGURATION_NOT_ACCEPTED);
            throw new RequiredFieldException(STICKERS);
        }
        return mStickerPack;
    }

    private static final String ATTRIBUTES_MAPPING = "attributes_mapping";
    private static final String CONDITIONS = "conditions";

    /**
     * "url" is required and read last, so a rule with valid conditions but no "url" still throws
     * after its conditions have been parsed.
     */
    private DTOConfiguration.Config.LinksReplacementRule parseLinksReplacementRule(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.LinksReplacementRuleImpl mLinksReplacementRule = new DTOConfigurationImpl.ConfigImpl.LinksReplacementRuleImpl();
        if (object.has(NAME)) {
            String value;
            try {
                value = object.getString(NAME);
                mLinksReplacementRule.setName(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(NAME, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(ATTRIBUTES_MAPPING)) {
            Map<String, String> value;
            // A non-object "attributes_mapping" throws JSONException, as does any value in it that
            // getString cannot read.
            value = parseReplacementValueMap(object.getJSONObject(ATTRIBUTES_MAPPING));
            mLinksReplacementRule.setReplacements(value);
        }
        if (object.has(CONDITIONS)) {
            List<DTOConfiguration.Config.LinksReplacementRule.LinksReplacementRuleConditions> value;
            value = parseLinksReplacementRuleConditionList(object.getJSONArray(CONDITIONS));
            mLinksReplacementRule.setConditions(value);
        }
        if (object.has(URL)) {
            String value;
            try {
                value = object.getString(URL);
                mLinksReplacementRule.setTarget(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(URL, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                throw new RequiredFieldException(URL);
            }
        } else {
            analyticsSender.sendEvent(URL, "bad_value", CONFIGURATION_NOT_ACCEPTED);
            throw new RequiredFieldException(URL);
        }
        return mLinksReplacementRule;
    }

    private static final String REQUIRED_ATTRIBUTES = "required_attributes";
    private static final String URL_VALIDATION_PATTERN = "url_validation_pattern";
    private static final String TARGET_URL_LOCATION = "target_url_location";
    private static final String QUERY_PARAMS = "query_params";

    /**
     * "url_validation_pattern" and "target_url_location" are required; "name",
     * "required_attributes" and "query_params" are optional.
     */
    private DTOConfiguration.Config.AppendingQueryParamsRule parseAppendingQueryParamsRule(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.AppendingQueryParamsRuleImpl mAppendingQueryParamsRule = new DTOConfigurationImpl.ConfigImpl.AppendingQueryParamsRuleImpl();
        if (object.has(NAME)) {
            String value;
            try {
                value = object.getString(NAME);
                mAppendingQueryParamsRule.setPrefix(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(NAME, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(REQUIRED_ATTRIBUTES)) {
            List<String> value;
            // The required attributes are plain strings; the first unreadable element ends the
            // list.
            value = parseRequiredAttributes(object.getJSONArray(REQUIRED_ATTRIBUTES));
            mAppendingQueryParamsRule.setParamNames(value);
        }
        if (object.has(URL_VALIDATION_PATTERN)) {
            String value;
            try {
                value = object.getString(URL_VALIDATION_PATTERN);
                mAppendingQueryParamsRule.setUrlPattern(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(URL_VALIDATION_PATTERN, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                throw new RequiredFieldException(URL_VALIDATION_PATTERN);
            }
        } else {
            analyticsSender.sendEvent(URL_VALIDATION_PATTERN, "bad_value", CONFIGURATION_NOT_ACCEPTED);
            throw new RequiredFieldException(URL_VALIDATION_PATTERN);
        }
        if (object.has(TARGET_URL_LOCATION)) {
            String value;
            try {
                value = object.getString(TARGET_URL_LOCATION);
                mAppendingQueryParamsRule.setValue(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(TARGET_URL_LOCATION, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                throw new RequiredFieldException(TARGET_URL_LOCATION);
            }
        } else {
            analyticsSender.sendEvent(TARGET_URL_LOCATION, "bad_value", CONFIGURATION_NOT_ACCEPTED);
            throw new RequiredFieldException(TARGET_URL_LOCATION);
        }
        if (object.has(QUERY_PARAMS)) {
            Map<String, String> value;
            value = parseStringProperties(object.getJSONObject(QUERY_PARAMS));
            mAppendingQueryParamsRule.setParams(value);
        }
        return mAppendingQueryParamsRule;
    }

    private static final String PATTERN = "pattern";
    private static final String INTENT_ACTION = "intent_action";
    private static final String PARAMS_MAPPING = "params_mapping";

    /**
     * "pattern" and "intent_action" are required; "params_mapping" is optional and copied with
     * parseStringMap.
     */
    private DTOConfiguration.Config.MailAppDeepLink parseMailAppDeepLink(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.MailAppDeepLinkImpl mMailAppDeepLink = new DTOConfigurationImpl.ConfigImpl.MailAppDeepLinkImpl();
        if (object.has(PATTERN)) {
            String value;
            try {
                value = object.getString(PATTERN);
                mMailAppDeepLink.setScheme(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(PATTERN, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                throw new RequiredFieldException(PATTERN);
            }
        } else {
            analyticsSender.sendEvent(PATTERN, "bad_value", CONFIGURATION_NOT_ACCEPTED);
            throw new RequiredFieldException(PATTERN);
        }
        if (object.has(INTENT_ACTION)) {
            String value;
            try {
                value = object.getString(INTENT_ACTION);
                mMailAppDeepLink.setHost(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(INTENT_ACTION, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                throw new RequiredFieldException(INTENT_ACTION);
            }
        } else {
            analyticsSender.sendEvent(INTENT_ACTION, "bad_value", CONFIGURATION_NOT_ACCEPTED);
            throw new RequiredFieldException(INTENT_ACTION);
        }
        if (object.has(PARAMS_MAPPING)) {
            Map<String, String> value;
            // parseStringMap has no try, so one unreadable parameter value ends the whole parse.
            value = parseStringMap(object.getJSONObject(PARAMS_MAPPING));
            mMailAppDeepLink.setParams(value);
        }
        return mMailAppDeepLink;
    }

    private static final String NAME_RES_ID = "name_res_id";
    private static final String SLOT = "slot";

    /**
     * "name" and "name_res_id" are optional strings; "slot" is a required int, read last.
     */
    private DTOConfiguration.Config.AppWallSectionInfo parseAppWallSectionInfo(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.AppWallSectionInfoImpl mAppWallSectionInfo = new DTOConfigurationImpl.ConfigImpl.AppWallSectionInfoImpl();
        if (object.has(NAME)) {
            String value;
            try {
                value = object.getString(NAME);
                mAppWallSectionInfo.setTitle(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(NAME, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(NAME_RES_ID)) {
            String value;
            try {
                value = object.getString(NAME_RES_ID);
                mAppWallSectionInfo.setSubtitle(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(NAME_RES_ID, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(SLOT)) {
            Integer value;
            try {
                // A "slot" getInt cannot read sends bad_value and throws, unlike the optional ints
                // elsewhere, which only send bad_type.
                value = object.getInt(SLOT);
                mAppWallSectionInfo.setPosition(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(SLOT, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                throw new RequiredFieldException(SLOT);
            }
        } else {
            analyticsSender.sendEvent(SLOT, "bad_value", CONFIGURATION_NOT_ACCEPTED);
            throw new RequiredFieldException(SLOT);
        }
        return mAppWallSectionInfo;
    }

    private static final String BUILD_INFO = "build_info";
    private static final String VARIABLES = "variables";

    /**
     * "name" is required; "build_info" and "variables" are optional, but any variable present must
     * have "name" and "pattern".
     */
    private DTOConfiguration.Config.DistributorAnchores parseDistributorAnchores(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.DistributorAnchoresImpl mDistributorAnchors = new DTOConfigurationImpl.ConfigImpl.DistributorAnchoresImpl();
        if (object.has(NAME)) {
            String value;
            try {
                value = object.getString(NAME);
                mDistributorAnchors.setAnchor(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(NAME, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                throw new RequiredFieldException(NAME);
            }
        } else {
            analyticsSender.sendEvent(NAME, "bad_value", CONFIGURATION_NOT_ACCEPTED);
            throw new RequiredFieldException(NAME);
        }
        if (object.has(BUILD_INFO)) {
            DTOConfiguration.Config.DistributorAnchores.BuildInfo value;
            value = parseBuildInfo(object.getJSONObject(BUILD_INFO));
            mDistributorAnchors.setBuildInfo(value);
        }
        if (object.has(VARIABLES)) {
            List<DTOConfiguration.Config.DistributorAnchores.DistributorVariables> value;
            value = parseDistributorVariablesList(object.getJSONArray(VARIABLES));
            mDistributorAnchors.setVariables(value);
        }
        return mDistributorAnchors;
    }

    private static final String LOCATION = "location";
    private static final String PROMOTED_VIEW_ID = "promoted_view_id";
    private static final String PROMO_TEXT_DYNAMIC_STRING_KEY = "promo_text_dynamic_string_key";
    private static final String ICON_URL = "icon_url";
    private static final String ARROW_ENABLED = "arrow_enabled";
    private static final String PROMO_CONDITIONS = "promo_conditions";

    /**
     * "name", "promoted_view_id" and "promo_text_dynamic_string_key" are required; "location",
     * "icon_url", "arrow_enabled" and "promo_conditions" are optional. The required keys are read
     * in that order, so the first missing one is reported.
     */
    private DTOConfiguration.Config.PromoFeatureConfig parsePromoFeatureConfig(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoFeatureConfigImpl mPromoFeatureConfig = new DTOConfigurationImpl.ConfigImpl.PromoFeatureConfigImpl();
        if (object.has(NAME)) {
            String value;
            try {
                value = object.getString(NAME);
                mPromoFeatureConfig.setId(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(NAME, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                throw new RequiredFieldException(NAME);
            }
        } else {
            analyticsSender.sendEvent(NAME, "bad_value", CONFIGURATION_NOT_ACCEPTED);
            throw new RequiredFieldException(NAME);
        }
        if (object.has(LOCATION)) {
            String value;
            try {
                // A one-entry set: only "mailview_fragment" passes, compared after lowercasing,
                // and anything else is dropped with bad_value.
                Set<String> acceptableValues = new HashSet<>(Arrays.asList("mailview_fragment"));
                value = object.getString(LOCATION);
                if (acceptableValues.contains(value.toLowerCase(Locale.ENGLISH))) {
                    mPromoFeatureConfig.setScreen(value);
                } else {
                    analyticsSender.sendEvent(LOCATION, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent(LOCATION, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(PROMOTED_VIEW_ID)) {
            String value;
            try {
                value = object.getString(PROMOTED_VIEW_ID);
                mPromoFeatureConfig.setLink(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(PROMOTED_VIEW_ID, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                throw new RequiredFieldException(PROMOTED_VIEW_ID);
            }
        } else {
            analyticsSender.sendEvent(PROMOTED_VIEW_ID, "bad_value", CONFIGURATION_NOT_ACCEPTED);
            throw new RequiredFieldException(PROMOTED_VIEW_ID);
        }
        if (object.has(PROMO_TEXT_DYNAMIC_STRING_KEY)) {
            String value;
            try {
                value = object.getString(PROMO_TEXT_DYNAMIC_STRING_KEY);
                mPromoFeatureConfig.setText(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(PROMO_TEXT_DYNAMIC_STRING_KEY, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                throw new RequiredFieldException(PROMO_TEXT_DYNAMIC_STRING_KEY);
            }
        } else {
            analyticsSender.sendEvent(PROMO_TEXT_DYNAMIC_STRING_KEY, "bad_value", CONFIGURATION_NOT_ACCEPTED);
            throw new RequiredFieldException(PROMO_TEXT_DYNAMIC_STRING_KEY);
        }
        if (object.has(ICON_URL)) {
            String value;
            try {
                value = object.getString(ICON_URL);
                mPromoFeatureConfig.setColor(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(ICON_URL, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(ARROW_ENABLED)) {
            Boolean value;
            try {
                value = object.getBoolean(ARROW_ENABLED);
                mPromoFeatureConfig.setEnabled(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(ARROW_ENABLED, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(PROMO_CONDITIONS)) {
            List<DTOConfiguration.Config.PromoFeatureConfig.PromoFeatureConditions> value;
            // Each condition requires three fields and throws on the first missing one.
            value = parsePromoFeatureConditionsList(object.getJSONArray(PROMO_CONDITIONS));
            mPromoFeatureConfig.setConditions(value);
        }
        return mPromoFeatureConfig;
    }

    private static final String PACKAGE_NAME = "package_name";

    /**
     * Both strings optional; a wrong type skips only that setter.
     */
    private DTOConfiguration.Config.InstalledPackages parseInstalledPackages(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.InstalledPackagesImpl mInstalledPackages = new DTOConfigurationImpl.ConfigImpl.InstalledPackagesImpl();
        if (object.has(NAME)) {
            String value;
            try {
                value = object.getString(NAME);
                mInstalledPackages.setVersion(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(NAME, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(PACKAGE_NAME)) {
            String value;
            try {
                value = object.getString(PACKAGE_NAME);
                mInstalledPackages.setPackageName(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(PACKAGE_NAME, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        return mInstalledPackages;
    }

    private static final String ACTIVE_CITIES = "active_cities";
    private static final String TEMPLATE_URL_ORDER_TAXI = "template_url_order_taxi";
    private static final String TEMPLATE_PARAMS_ORDER = "template_params_order";
    private static final String TEMPLATE_URL_OPEN_PLAY_MARKET = "template_url_open_play_market";
    private static final String TEMPLATE_PARAMS_OPEN = "template_params_open";
    private static final String APP_PACKAGE_NAME = "app_package_name";

    /**
     * Six optional keys: three strings and three string lists, two of which are filtered against
     * "latitude", "longitude" and "address".
     */
    private DTOConfiguration.Config.TaxiV2 parseTaxiV2(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.TaxiV2Impl mTaxiV2 = new DTOConfigurationImpl.ConfigImpl.TaxiV2Impl();
        if (object.has(ACTIVE_CITIES)) {
            List<String> value;
            // Plain string list; city names are not checked against any set.
            value = parseActiveCities(object.getJSONArray(ACTIVE_CITIES));
            mTaxiV2.setUrls(value);
        }
        if (object.has(TEMPLATE_URL_ORDER_TAXI)) {
            String value;
            try {
                value = object.getString(TEMPLATE_URL_ORDER_TAXI);
                mTaxiV2.setTitle(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(TEMPLATE_URL_ORDER_TAXI, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(TEMPLATE_PARAMS_ORDER)) {
            List<String> value;
            value = parseTemplateParamsOrder(object.getJSONArray(TEMPLATE_PARAMS_ORDER));
            mTaxiV2.setRoutes(value);
        }
        if (object.has(TEMPLATE_URL_OPEN_PLAY_MARKET)) {
            String value;
            try {
                value = object.getString(TEMPLATE_URL_OPEN_PLAY_MARKET);
                mTaxiV2.setSubtitle(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(TEMPLATE_URL_OPEN_PLAY_MARKET, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(TEMPLATE_PARAMS_OPEN)) {
            List<String> value;
            value = parseTemplateParamsOpen(object.getJSONArray(TEMPLATE_PARAMS_OPEN));
            mTaxiV2.setTags(value);
        }
        if (object.has(APP_PACKAGE_NAME)) {
            String value;
            try {
                value = object.getString(APP_PACKAGE_NAME);
                mTaxiV2.setFooter(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(APP_PACKAGE_NAME, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        return mTaxiV2;
    }

}
