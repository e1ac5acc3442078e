package ru.pelraro.mailapp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses configuration JSON into DTOConfigurationImpl objects. Every field is optional: a missing
 * key leaves the setter uncalled, so the object keeps its own default value. A value of the wrong
 * type is reported through analyticsSender and also keeps the default. Only array and
 * nested-object fields read outside a try block can throw JSONException to the caller.
 */
public class DTOConfigurationJsonParser {
    /**
     * Used only to report rejected values. It must be set before parsing, because a null sender
     * only fails once the first bad value arrives, not when parsing starts.
     */
    private AnalyticsSender analyticsSender;

    /**
     * A missing or mistyped "logging_enabled" or "analytics_regex" keeps the default. A non-array
     * "amp_fallback_log_tags" is not caught here and propagates to the caller.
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
        // getJSONArray runs outside any try, so a non-array value throws JSONException out of this
        // method instead of substituting a default.
        if (src.has("amp_fallback_log_tags")) {
            dst.setTrackedUrls(parseStringList(src.getJSONArray("amp_fallback_log_tags")));
        }
        return dst;
    }

    /**
     * The try wraps the whole loop, not each element. The first non-string element ends the loop,
     * and the strings before it are still returned. For example, ["a", {}, "b"] yields ["a"] and
     * sends one event. An empty array yields an empty list and sends no event.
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

    private DTOConfiguration.Config.MessageFromShortcutConfig parseMessageFromShortcutConfig(JSONObject src) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.MessageFromShortcutConfigImpl dst = new DTOConfigurationImpl.ConfigImpl.MessageFromShortcutConfigImpl();
        if (src.has("subject")) {
            try {
                dst.setMessage(src.getString("subject"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("subject", "bad_type", "default_substituted");
            }
        }
        // A "snackbar_config" that is not an object throws from getJSONObject, which is not caught
        // here.
        if (src.has("snackbar_config")) {
            dst.setSnackbar(parseSnackbarConfig(src.getJSONObject("snackbar_config")));
        }
        return dst;
    }

    private DTOConfiguration.Config.MessageFromShortcutConfig.SnackbarConfig parseSnackbarConfig(JSONObject src) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.MessageFromShortcutConfigImpl.SnackbarConfigImpl dst = new DTOConfigurationImpl.ConfigImpl.MessageFromShortcutConfigImpl.SnackbarConfigImpl();
        // Each of the three flags is caught separately, so one bad type does not stop the other
        // fields from being read.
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
     * There is no catch in this loop. A non-object element, or a JSONException from
     * parseAccountSettings, aborts the whole list and propagates. No partial list is returned.
     */
    private List<DTOConfiguration.Config.AccountSettings> parseAccountSettingsList(JSONArray src) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.AccountSettings> dst = new ArrayList<>();
        for (int i = 0; i < src.length(); i++) {
            dst.add(parseAccountSettings(src.getJSONObject(i)));
        }
        return dst;
    }

    /**
     * Stops at the first non-string element and keeps the strings read before it, the same as
     * parseStringList.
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
     * The "enabled" event name is also sent by the Clicker, RestoreAuthFlow and
     * NotificationSmartReplies parsers. The event alone cannot tell which section held the bad
     * value.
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
        // The value is checked case-insensitively but stored as written. For example, "Dark" is
        // accepted and stored as "Dark", not "dark". Any value outside light, dark or auto is
        // dropped with a "bad_value" event, and the default theme stays.
        if (src.has("default_state")) {
            try {
                // The set is rebuilt on every call. It only serves the membership test below.
                Set<String> allowedValues = new HashSet<>(Arrays.asList("light", "dark", "auto"));
                String value = src.getString("default_state");

                // Locale.ENGLISH keeps lowercasing independent of the device locale. Under a
                // Turkish locale, for example, "I" would not lowercase to "i".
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

    private DTOConfiguration.Config.RestoreAuthFlowConfig parseRestoreAuthFlowConfig(JSONObject src) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.RestoreAuthFlowConfigImpl dst = new DTOConfigurationImpl.ConfigImpl.RestoreAuthFlowConfigImpl();
        if (src.has("enabled")) {
            try {
                dst.setRestoreEnabled(src.getBoolean("enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }
        // minimum_delay and max_show_limit are read with getInt. No range check is made, so zero
        // or negative values are stored as given.
        if (src.has("minimum_delay")) {
            try {
                dst.setRestoreIntervalDays(src.getInt("minimum_delay"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("minimum_delay", "bad_type", "default_substituted");
            }
        }
        // A non-array "time_points" throws from getJSONArray and is not caught here. Bad elements
        // inside the array are handled in parseTimePoints.
        if (src.has("time_points")) {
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
     * A non-integer element ends the loop. The integers already read are kept, so [1, "x", 3]
     * gives [1].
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
     * Each string is checked case-insensitively against the four allowed plate names and added in
     * its original form. An unknown name is skipped with a "bad_value" event, and the loop goes on
     * to the next element. A non-string element ends the loop with a "bad_type" event, and the
     * earlier accepted names are kept.
     */
    private List<String> parsePayFromLetterPlates(JSONArray src) throws JSONException, RequiredFieldException {
        Set<String> allowedValues = new HashSet<>(Arrays.asList("dataset", "promo", "gibdd", "mobiles_payment"));
        List<String> dst = new ArrayList<>();
        try {
            for (int i = 0; i < src.length(); i++) {
                String value = src.getString(i);

                // Each rejected element sends its own event, so the event count equals the number
                // of unknown names.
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
     * Any failing element aborts the whole list, as in parseAccountSettingsList.
     */
    private List<DTOConfiguration.Config.PayFromLetterPlatesPulsarPromo> parsePayFromLetterPlatesPulsarPromoList(JSONArray src) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.PayFromLetterPlatesPulsarPromo> dst = new ArrayList<>();
        for (int i = 0; i < src.length(); i++) {
            dst.add(parsePayFromLetterPlatesPulsarPromo(src.getJSONObject(i)));
        }
        return dst;
    }

    /**
     * Partial result on the first non-string element, as in parseStringList.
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
     * The same allowed set and rules as parsePayFromLetterPlates, reported under its own key.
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
     * "enabled" here is an array of plate names, not a boolean as in the other sections. A
     * non-array value throws from getJSONArray.
     */
    private DTOConfiguration.Config.MailsListPaymentPlates parseMailsListPaymentPlates(JSONObject src) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.MailsListPaymentPlatesImpl dst = new DTOConfigurationImpl.ConfigImpl.MailsListPaymentPlatesImpl();
        if (src.has("enabled")) {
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
        // "map_zoom" is read with getInt and stored without a range check.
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
        // Both merchant arrays are read with getJSONArray outside a try, so a non-array value
        // propagates as JSONException.
        if (src.has("allowed_merchants")) {
            dst.setIgnoredPlates(parseAllowedMerchants(src.getJSONArray("allowed_merchants")));
        }
        if (src.has("excluded_merchants")) {
            dst.setPinnedPlates(parseExcludedMerchants(src.getJSONArray("excluded_merchants")));
        }
        return dst;
    }

    /**
     * The same allowed set as parsePayFromLetterPlates. Events are reported under "enabled", which
     * other sections also use for boolean fields.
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

    /**
     * Copies every key of the object. Neither getString nor the keys iteration is wrapped, so any
     * JSONException aborts the whole map. The HashMap does not keep key order. An empty object
     * gives an empty map.
     */
    private Map<String, String> parseStringMap3(JSONObject src) throws JSONException, RequiredFieldException {
        Map<String, String> dst = new HashMap<>();
        Iterator<String> keys = src.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            dst.put(key, src.getString(key));
        }
        return dst;
    }

    /**
     * Same behaviour as parseStringMap3.
     */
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
     * Aborts the whole list on any failing element. No partial result is returned.
     */
    private List<DTOConfiguration.Config.PushCategoryMap> parsePushCategoryMapList(JSONArray src) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.PushCategoryMap> dst = new ArrayList<>();
        for (int i = 0; i < src.length(); i++) {
            dst.add(parsePushCategoryMap(src.getJSONObject(i)));
        }
        return dst;
    }

    /**
     * Partial result on the first non-integer element, as in parseTimePoints.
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
     * Aborts the whole list on any failing element.
     */
    private List<DTOConfiguration.Config.PushTypes> parsePushTypesList(JSONArray src) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.PushTypes> dst = new ArrayList<>();
        for (int i = 0; i < src.length(); i++) {
            dst.add(parsePushTypes(src.getJSONObject(i)));
        }
        return dst;
    }

    /**
     * "no_categories" is one of the accepted values, so it passes the filter like any real
     * category. Matching is case-insensitive, and the original casing is stored.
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
     * Partial result on the first non-string element.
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
     * Partial result on the first non-string element.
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
        // Only "edit" or "send" are accepted, ignoring case. Any other string keeps the default
        // reply action and sends a "bad_value" event.
        if (src.has("action_on_select")) {
            try {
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
        // The retry count and delay are read with getInt and stored without a range check.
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
        // Read as a long, unlike the other numeric fields in this section.
        if (src.has("send_delay")) {
            try {
                dst.setReplyTimeoutMillis(src.getLong("send_delay"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("send_delay", "bad_type", "default_substituted");
            }
        }
        return dst;
    }

    private DTOConfiguration.Config.TechStats parseTechStats(JSONObject src) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.TechStatsImpl dst = new DTOConfigurationImpl.ConfigImpl.TechStatsImpl();
        // Both sizes are read with getInt, each in its own try, so one bad value does not block
        // the other.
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
     * Partial result on the first non-string element, reported under "forbidden_bundle_keys".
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
}
