package ru.pelraro.mailapp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the remote configuration JSON into DTOConfigurationImpl objects. Most optional fields are
 * lenient: a wrong type or an unknown value is reported through analyticsSender and the field is
 * left unset, so the Impl keeps its own default. Only the three fields of a promo feature
 * condition are strict and throw RequiredFieldException.
 */
public class DTOConfigurationJsonParser {
    private AnalyticsSender analyticsSender;

    /**
     * "messages_in_thread" must be an object when present. If it is not, getJSONObject throws and
     * the exception is not caught here.
     */
    private DTOConfiguration.Config.BarActions parseBarActions(JSONObject jSONObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.BarActionsImpl barActionsImpl = new DTOConfigurationImpl.ConfigImpl.BarActionsImpl();
        if (jSONObject.has("messages_in_thread")) {
            barActionsImpl.setMessagesInThread(parseMessagesInThread(jSONObject.getJSONObject("messages_in_thread")));
        }
        return barActionsImpl;
    }

    /**
     * Each missing key leaves that tag list unset. A present key always sets a list, which may be
     * empty when every item was rejected.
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
     * Whitelist filter: items are compared case-insensitively, but the original string is kept.
     * For example, ["Move","foo","spam"] gives ["Move","spam"] and one bad_value event. Duplicates
     * are kept.
     */
    private List<String> parseAlwaysShown(JSONArray jSONArray) throws JSONException, RequiredFieldException {
        HashSet hashSet = new HashSet(Arrays.asList("move", "spam", "archive", "delete", "flag"));
        ArrayList arrayList = new ArrayList();
        // The try wraps the whole loop, so a non-string element stops the scan. Items accepted
        // before it are still returned, and a single bad_type event is sent.
        try {
            for (int i = 0; i < jSONArray.length(); i++) {
                String string = jSONArray.getString(i);
                // Locale.ENGLISH keeps lowercasing stable on devices with Turkish-style case
                // rules, where "I" would not map to "i".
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
     * Same rules as parseAlwaysShown, with "ifRoom" as the analytics key.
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
     * Same rules as parseAlwaysShown, with "alwaysHidden" as the analytics key.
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
     * "enabled" is reported under the bare key name, the same key several other sections use.
     * Analytics alone cannot tell which section failed.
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
        // An unknown design name leaves the style unset instead of storing it. Only a wrong JSON
        // type counts as bad_type.
        if (jSONObject.has("tutorial_design_name")) {
            try {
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
     * No whitelist: every element is kept as given. A non-string element ends the loop, keeps the
     * items before it and sends one bad_type event.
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
     * Integer fields go through getInt, which per org.json can also coerce numeric strings.
     * Whatever it rejects is reported and left unset.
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
     * Each key maps to a setter whose name differs from the key. For example,
     * "min_time_in_minutes" feeds setMaxReminders and "default_custom_offset" feeds
     * setSnoozeMinutes. Keep the pairs as they are when editing.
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
     * "item_id" is stored through setText and "level" through setBadge. "level" must be one of
     * none, fullscreen or badge, compared case-insensitively.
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
     * Like the other object-list parsers, this does not catch errors per element. A
     * RequiredFieldException or a non-object entry aborts the entire array.
     */
    private List<DTOConfiguration.Config.PromoFeatureConfig> parsePromoFeatureConfigs(JSONArray jSONArray) throws JSONException, RequiredFieldException {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            arrayList.add(parsePromoFeatureConfig(jSONArray.getJSONObject(i)));
        }
        return arrayList;
    }

    /**
     * Fails as a whole: one bad element throws out of the loop, and the partial list is dropped.
     */
    private List<DTOConfiguration.Config.PromoFeatureConfig.PromoFeatureConditions> parsePromoFeatureConditionsList(JSONArray jSONArray) throws JSONException, RequiredFieldException {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            arrayList.add(parsePromoFeatureConditions(jSONArray.getJSONObject(i)));
        }
        return arrayList;
    }

    /**
     * Strict parser: variable, clause and value must all be present and well-typed. Any failure
     * sends a "configuration_not_accepted" event and throws RequiredFieldException. No partial
     * condition is ever returned.
     */
    private DTOConfiguration.Config.PromoFeatureConfig.PromoFeatureConditions parsePromoFeatureConditions(JSONObject jSONObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoFeatureConfigImpl.PromoFeatureConditionsImpl promoFeatureConditionsImpl = new DTOConfigurationImpl.ConfigImpl.PromoFeatureConfigImpl.PromoFeatureConditionsImpl();
        if (jSONObject.has("variable")) {
            try {
                promoFeatureConditionsImpl.setVariable(jSONObject.getString("variable"));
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
                // Lowercasing with Locale.ENGLISH only matters for "match"; the operator symbols
                // have no case. The original casing is what gets stored.
                HashSet hashSet = new HashSet(Arrays.asList(">", "<", "==", "!=", "<=", ">=", "match"));
                String string = jSONObject.getString("clause");
                // Unlike the lenient enum fields elsewhere, an unknown clause rejects the whole
                // condition instead of being skipped.
                if (!hashSet.contains(string.toLowerCase(Locale.ENGLISH))) {
                    this.analyticsSender.sendEvent("clause", "bad_value", "configuration_not_accepted");
                    // This throw is not a JSONException, so the catch below does not take it and
                    // no second analytics event is sent.
                    throw new RequiredFieldException("clause");
                }
                promoFeatureConditionsImpl.setClause(string);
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
     * Same all-or-nothing rule as the other list parsers: any element that fails stops parsing and
     * propagates the exception.
     */
    private List<DTOConfiguration.Config.InstalledPackages> parseInstalledPackagesList(JSONArray jSONArray) throws JSONException, RequiredFieldException {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            arrayList.add(parseInstalledPackages(jSONArray.getJSONObject(i)));
        }
        return arrayList;
    }

    /**
     * The JSON keys and setter names differ, for example "promo_in_toolbar_enabled" feeds
     * setShowBanner. The two URL strings are stored without any format check.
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
     * "period" feeds setKarmaWindowDays and "recognizable_delete_actions_amount" feeds
     * setKarmaThreshold. A wrong type leaves the value unset.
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
     * "rules" is not wrapped in a try. A non-array value, or a malformed rule element, throws out
     * of this method.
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
     * Rules keep the array order; nothing here sorts or deduplicates them. An element that is not
     * an object throws JSONException to the caller.
     */
    private List<DTOConfiguration.Config.AppUpdate.UpdateRule> parseUpdateRules(JSONArray jSONArray) throws JSONException, RequiredFieldException {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            arrayList.add(parseUpdateRule(jSONArray.getJSONObject(i)));
        }
        return arrayList;
    }

    /**
     * Every rule field is optional. No check relates "min" to "max" here, so an inverted range
     * passes through unchanged.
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
                // An unknown rule_type is dropped, not stored. The rule then has no type set at
                // all.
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
                // flow_type is stored through setAcceptMode, and only immediate, flexible_accept
                // or flexible_bg are accepted.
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
     * Same all-or-nothing rule as the other list parsers: any failing element stops the loop and
     * propagates.
     */
    private List<DTOConfiguration.Config.TaxiV2> parseTaxiV2List(JSONArray jSONArray) throws JSONException, RequiredFieldException {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            arrayList.add(parseTaxiV2(jSONArray.getJSONObject(i)));
        }
        return arrayList;
    }

    /**
     * Same partial-result rule as parseSendHttpRequestFilters: items parsed before a type error
     * are kept.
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
     * Order in the array is preserved in the result. Values outside latitude, longitude or address
     * are dropped one at a time with a bad_value event.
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
     * Same filtering and partial-result rules as parseTemplateParamsOrder, with its own analytics
     * key.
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
     * "enabled_with_check_was_login" feeds setShowOnStart, and "icon_type" feeds setLayout from a
     * fixed set of six names.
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
}
