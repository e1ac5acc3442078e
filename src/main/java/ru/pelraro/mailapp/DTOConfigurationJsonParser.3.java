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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds configuration DTOs from JSON. Optional fields that are absent are never set, so the
 * Impl's default remains. An optional field of the wrong type is reported to analytics and also
 * left unset. Only required fields and nested objects of the wrong type abort parsing, by
 * throwing. analyticsSender must be non-null before any malformed input arrives, since every
 * recovery path reports through it.
 */
public class DTOConfigurationJsonParser {

    private AnalyticsSender analyticsSender;

    /**
     * Each scalar field is read in its own try block, so one bad value cannot stop the other
     * fields from being read. Nested objects are read with getJSONObject outside any try, so a
     * non-object "two_step_auth", "smartlock" or "account_manager" throws JSONException out of
     * this method and fails the whole parse.
     */
    private DTOConfiguration.Config.AuthFlow parseAuthFlow(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.AuthFlowImpl authFlow = new DTOConfigurationImpl.ConfigImpl.AuthFlowImpl();
        if (json.has("two_step_auth")) {
            authFlow.setTwoStepAuth(parseTwoStepAuth(json.getJSONObject("two_step_auth")));
        }
        if (json.has("email_services_locale_independent_enabled")) {
            try {
                authFlow.setEmailServicesLocaleIndependentEnabled(json.getBoolean("email_services_locale_independent_enabled"));
            } catch (JSONException e) {
                // The event carries only the leaf key name. The same name logged elsewhere cannot
                // be told apart by this event alone.
                analyticsSender.sendEvent("email_services_locale_independent_enabled", "bad_type", "default_substituted");
            }
        }
        if (json.has("code_auth_enabled")) {
            try {
                authFlow.setCodeAuthEnabled(json.getBoolean("code_auth_enabled"));
            } catch (JSONException e) {
                // "code_auth_enabled" also exists in parseTwoStepAuth and logs the identical event
                // there.
                analyticsSender.sendEvent("code_auth_enabled", "bad_type", "default_substituted");
            }
        }
        if (json.has("code_auth_url")) {
            try {
                authFlow.setCodeAuthUrl(json.getString("code_auth_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("code_auth_url", "bad_type", "default_substituted");
            }
        }
        if (json.has("oauth_enabled")) {
            try {
                authFlow.setOauthEnabled(json.getBoolean("oauth_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("oauth_enabled", "bad_type", "default_substituted");
            }
        }
        if (json.has("refresh_token_update_allowed")) {
            try {
                authFlow.setRefreshTokenUpdateAllowed(json.getBoolean("refresh_token_update_allowed"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("refresh_token_update_allowed", "bad_type", "default_substituted");
            }
        }
        // This field and the next are read as strings, not booleans. A JSON boolean here takes
        // whatever getString does with it.
        if (json.has("new_logins_suppress_oauth")) {
            try {
                authFlow.setNewLoginsSuppressOauth(json.getString("new_logins_suppress_oauth"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("new_logins_suppress_oauth", "bad_type", "default_substituted");
            }
        }
        if (json.has("existing_logins_suppress_oauth")) {
            try {
                authFlow.setExistingLoginsSuppressOauth(json.getString("existing_logins_suppress_oauth"));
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
     * Every field here is optional. A bad type or a value outside the allowed set is reported, and
     * the field keeps its default.
     */
    private DTOConfiguration.Config.AuthFlow.TwoStepAuth parseTwoStepAuth(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.AuthFlowImpl.TwoStepAuthImpl twoStepAuth = new DTOConfigurationImpl.ConfigImpl.AuthFlowImpl.TwoStepAuthImpl();
        if (json.has("skip_domain_chooser")) {
            try {
                twoStepAuth.setSkipDomainChooser(json.getBoolean("skip_domain_chooser"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("skip_domain_chooser", "bad_type", "default_substituted");
            }
        }
        if (json.has("enabled")) {
            try {
                twoStepAuth.setEnabled(json.getBoolean("enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }
        if (json.has("enter_btn_position")) {
            try {
                // The check is case-insensitive, but the original spelling is stored. For example,
                // "Top" passes and is saved as "Top", so consumers must compare without regard to
                // case. Locale.ENGLISH keeps lowercasing independent of the device locale.
                Set<String> possibleValues = new HashSet<>(Arrays.asList("top", "bottom"));
                String fieldValue = json.getString("enter_btn_position");
                if (possibleValues.contains(fieldValue.toLowerCase(Locale.ENGLISH))) {
                    twoStepAuth.setEnterBtnPosition(fieldValue);
                } else {
                    // An unlisted value is reported as bad_value and is simply dropped. Unlike
                    // parseCloseButton, it does not throw.
                    analyticsSender.sendEvent("enter_btn_position", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("enter_btn_position", "bad_type", "default_substituted");
            }
        }
        if (json.has("immediate_code_auth_enabled")) {
            try {
                twoStepAuth.setImmediateCodeAuthEnabled(json.getBoolean("immediate_code_auth_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("immediate_code_auth_enabled", "bad_type", "default_substituted");
            }
        }
        if (json.has("code_auth_enabled")) {
            try {
                twoStepAuth.setCodeAuthEnabled(json.getBoolean("code_auth_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("code_auth_enabled", "bad_type", "default_substituted");
            }
        }
        if (json.has("immediate_code_auth_url")) {
            try {
                twoStepAuth.setImmediateCodeAuthUrl(json.getString("immediate_code_auth_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("immediate_code_auth_url", "bad_type", "default_substituted");
            }
        }
        if (json.has("use_provider_info")) {
            try {
                twoStepAuth.setUseProviderInfo(json.getBoolean("use_provider_info"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("use_provider_info", "bad_type", "default_substituted");
            }
        }
        return twoStepAuth;
    }

    private DTOConfiguration.Config.AuthFlow.Smartlock parseSmartlock(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.AuthFlowImpl.SmartlockImpl smartlock = new DTOConfigurationImpl.ConfigImpl.AuthFlowImpl.SmartlockImpl();
        // This logs the same "enable" event as parseAccountManager, so failures in the two objects
        // look identical in analytics.
        if (json.has("enable")) {
            try {
                smartlock.setEnable(json.getBoolean("enable"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enable", "bad_type", "default_substituted");
            }
        }
        return smartlock;
    }

    private DTOConfiguration.Config.AuthFlow.AccountManager parseAccountManager(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.AuthFlowImpl.AccountManagerImpl accountManager = new DTOConfigurationImpl.ConfigImpl.AuthFlowImpl.AccountManagerImpl();
        if (json.has("enable")) {
            try {
                accountManager.setEnable(json.getBoolean("enable"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enable", "bad_type", "default_substituted");
            }
        }
        // A "domains" or "account_types" value that is not an array throws JSONException out of
        // this method. Only element-level errors are absorbed in the list parsers.
        if (json.has("domains")) {
            accountManager.setDomains(parseDomains(json.getJSONArray("domains")));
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
        // One Matcher is compiled once and reset for each element instead of being rebuilt per
        // entry.
        Matcher matcher = Pattern.compile("([^.]+?)\\.[a-zA-Z]{2,11}").matcher("");
        List<String> domains = new ArrayList<>();
        // The try wraps the whole loop, so a non-string element stops the scan there. Entries
        // accepted before it are kept, and later ones are never examined, even if valid.
        try {
            for (int i = 0; i < json.length(); i++) {
                String fieldValue = json.getString(i);
                if (matcher.reset(fieldValue).matches()) {
                    domains.add(fieldValue);
                } else {
                    // A rejected entry is dropped and the loop continues with the next one. One
                    // event is sent per rejected entry.
                    analyticsSender.sendEvent("domains", "bad_value", "configuration_not_accepted");
                }
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("domains", "bad_type", "default_substituted");
        }
        return domains;
    }

    /**
     * There is no validation of content. As in parseDomains, a failing element ends the loop and
     * keeps only the earlier entries.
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

    private DTOConfiguration.Config.Promo parsePromo(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl promo = new DTOConfigurationImpl.ConfigImpl.PromoImpl();
        if (json.has("common_rules")) {
            promo.setCommonRules(parseCommonRules(json.getJSONArray("common_rules")));
        }
        if (json.has("plates")) {
            promo.setPlates(parsePlates(json.getJSONArray("plates")));
        }
        return promo;
    }

    /**
     * This list parser and its siblings below have no try. Any element that is not an object, or
     * that fails its own parse, aborts the whole list by throwing.
     */
    private List<DTOConfiguration.Config.Promo.CommonRulesBase> parseCommonRules(JSONArray json) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.Promo.CommonRulesBase> commonRules = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            commonRules.add(parseCommonRulesBase(json.getJSONObject(i)));
        }
        return commonRules;
    }

    private List<DTOConfiguration.Config.Promo.PromoPlate> parsePlates(JSONArray json) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.Promo.PromoPlate> plates = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            plates.add(parsePromoPlate(json.getJSONObject(i)));
        }
        return plates;
    }

    private List<DTOConfiguration.Config.Promo.PromoPlate.RulesBase> parseRulesBaseList(JSONArray json) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.Promo.PromoPlate.RulesBase> rules = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            rules.add(parseRule(json.getJSONObject(i)));
        }
        return rules;
    }

    /**
     * This follows the same rules and the same event name ("domains") as parseDomains, so
     * analytics cannot tell the two sources apart.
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

    private List<DTOConfiguration.Config.Promo.PromoPlate.CustomPlateText> parseCustomPlateTexts(JSONArray json) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.Promo.PromoPlate.CustomPlateText> customPlateTexts = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            customPlateTexts.add(parseCustomPlateText(json.getJSONObject(i)));
        }
        return customPlateTexts;
    }

    private List<DTOConfiguration.Config.Promo.PromoPlate.CustomPlateButton> parseCustomPlateButtons(JSONArray json) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.Promo.PromoPlate.CustomPlateButton> buttons = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            buttons.add(parseCustomPlateButton(json.getJSONObject(i)));
        }
        return buttons;
    }

    /**
     * An action is accepted case-insensitively from the fixed set, and the original spelling is
     * stored. An unknown action is reported and left unset rather than failing the button.
     * "intent" is the only part that can throw here.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.CustomPlateButton.Payload parseCustomPlateButtonPayload(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CustomPlateButtonImpl.PayloadImpl payload = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CustomPlateButtonImpl.PayloadImpl();
        if (json.has("action")) {
            try {
                Set<String> possibleValues = new HashSet<>(Arrays.asList(
                        "mark_all_as_read", "postpone", "enable_metathreads", "unsubscribe_worst_karma",
                        "keep_newsletter", "enable_dark_theme", "enable_leeloo"));
                String fieldValue = json.getString("action");
                if (possibleValues.contains(fieldValue.toLowerCase(Locale.ENGLISH))) {
                    payload.setAction(fieldValue);
                } else {
                    analyticsSender.sendEvent("action", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("action", "bad_type", "default_substituted");
            }
        }
        if (json.has("url")) {
            try {
                payload.setUrl(json.getString("url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("url", "bad_type", "default_substituted");
            }
        }
        if (json.has("intent")) {
            payload.setIntent(parsePlateButtonIntent(json.getJSONObject("intent")));
        }
        return payload;
    }

    /**
     * "action" is required. If it is missing or not a string, the event is reported and
     * RequiredFieldException is thrown, which discards this intent and every enclosing object
     * being built. Any "action" string is accepted here, with no allowed-value set.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.CustomPlateButton.Payload.PlateButtonIntent parsePlateButtonIntent(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CustomPlateButtonImpl.PayloadImpl.PlateButtonIntentImpl intent = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CustomPlateButtonImpl.PayloadImpl.PlateButtonIntentImpl();
        if (!json.has("action")) {
            analyticsSender.sendEvent("action", "bad_value", "configuration_not_accepted");
            // The same event is sent for both a missing action and a badly typed one. Only the
            // exception distinguishes this case as required.
            throw new RequiredFieldException("action");
        }
        try {
            intent.setAction(json.getString("action"));
        } catch (JSONException e) {
            analyticsSender.sendEvent("action", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("action");
        }
        if (json.has("uri")) {
            try {
                intent.setUri(json.getString("uri"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("uri", "bad_type", "default_substituted");
            }
        }
        if (json.has("category")) {
            try {
                intent.setCategory(json.getString("category"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("category", "bad_type", "default_substituted");
            }
        }
        if (json.has("mime-type")) {
            try {
                intent.setMimeType(json.getString("mime-type"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("mime-type", "bad_type", "default_substituted");
            }
        }
        if (json.has("class-name")) {
            try {
                intent.setClassName(json.getString("class-name"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("class-name", "bad_type", "default_substituted");
            }
        }
        if (json.has("package")) {
            try {
                intent.setPackage(json.getString("package"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("package", "bad_type", "default_substituted");
            }
        }
        // A non-array "extras" throws JSONException. There is no fallback to the default.
        if (json.has("extras")) {
            intent.setExtras(parseStringMapList(json.getJSONArray("extras")));
        }
        return intent;
    }

    private List<Map<String, String>> parseStringMapList(JSONArray json) throws JSONException, RequiredFieldException {
        List<Map<String, String>> extras = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            extras.add(parseParamMap(json.getJSONObject(i)));
        }
        return extras;
    }

    /**
     * Keys come from a JSONObject, so they are unique. HashMap keeps no key order. A value that
     * getString cannot return propagates JSONException and fails the enclosing list. An empty
     * object yields an empty map.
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
     * "type" is required and must be one of the listed values, checked case-insensitively. A
     * missing, mistyped or unknown type sends bad_value and throws. This differs from the optional
     * enum fields elsewhere, which are only dropped.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.CloseButton parseCloseButton(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CloseButtonImpl close = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CloseButtonImpl();
        if (json.has("type")) {
            try {
                // Stores the original case. For example, "URL" is accepted and saved as "URL".
                Set<String> possibleValues = new HashSet<>(Arrays.asList("url", "android-intent", "action"));
                String fieldValue = json.getString("type");
                if (possibleValues.contains(fieldValue.toLowerCase(Locale.ENGLISH))) {
                    close.setType(fieldValue);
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
        // "payload" is optional. Its contents are not checked against "type", so a "url" button
        // may carry an action payload.
        if (json.has("payload")) {
            close.setPayload(parseClosePayload(json.getJSONObject("payload")));
        }
        return close;
    }

    /**
     * This follows the same rules as parseCustomPlateButtonPayload. An unknown action is dropped,
     * and only a bad "intent" can throw.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.CloseButton.ClosePayload parseClosePayload(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CloseButtonImpl.ClosePayloadImpl
                closePayload = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CloseButtonImpl.ClosePayloadImpl();
        if (json.has("action")) {
            try {
                Set<String> possibleValues = new HashSet<>(Arrays.asList(
                        "mark_all_as_read", "postpone", "enable_metathreads", "unsubscribe_worst_karma",
                        "keep_newsletter", "enable_dark_theme", "enable_leeloo"));
                String fieldValue = json.getString("action");
                if (possibleValues.contains(fieldValue.toLowerCase(Locale.ENGLISH))) {
                    closePayload.setAction(fieldValue);
                } else {
                    analyticsSender.sendEvent("action", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("action", "bad_type", "default_substituted");
            }
        }
        if (json.has("url")) {
            try {
                closePayload.setUrl(json.getString("url"));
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
     * This mirrors parsePlateButtonIntent. "action" is required, and failure throws and discards
     * the enclosing close button.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.CloseButton.ClosePayload.ClosePlateButtonIntent parseClosePlateButtonIntent(JSONObject json) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CloseButtonImpl.ClosePayloadImpl.ClosePlateButtonIntentImpl intent = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CloseButtonImpl.ClosePayloadImpl.ClosePlateButtonIntentImpl();
        if (!json.has("action")) {
            analyticsSender.sendEvent("action", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("action");
        }
        try {
            intent.setAction(json.getString("action"));
        } catch (JSONException e) {
            analyticsSender.sendEvent("action", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("action");
        }
        if (json.has("uri")) {
            try {
                intent.setUri(json.getString("uri"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("uri", "bad_type", "default_substituted");
            }
        }
        if (json.has("category")) {
            try {
                intent.setCategory(json.getString("category"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("category", "bad_type", "default_substituted");
            }
        }
        if (json.has("mime-type")) {
            try {
                intent.setMimeType(json.getString("mime-type"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("mime-type", "bad_type", "default_substituted");
            }
        }
        if (json.has("class-name")) {
            try {
                intent.setClassName(json.getString("class-name"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("class-name", "bad_type", "default_substituted");
            }
        }
        if (json.has("package")) {
            try {
                intent.setPackage(json.getString("package"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("package", "bad_type", "default_substituted");
            }
        }
        if (json.has("extras")) {
            intent.setExtras(parseExtrasList(json.getJSONArray("extras")));
        }
        return intent;
    }

    /**
     * This behaves the same as parseStringMapList. Any failing element aborts the whole extras
     * list.
     */
    private List<Map<String, String>> parseExtrasList(JSONArray json) throws JSONException, RequiredFieldException {
        List<Map<String, String>> extras = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            extras.add(parseStringMapCopy(json.getJSONObject(i)));
        }
        return extras;
    }

    /**
     * The contract matches parseParamMap: keys are unique, there is no order, and the first
     * unreadable value throws.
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

    private List<DTOConfiguration.Config.Promo.PromoPlate.Statistics> parseStatisticsList(JSONArray json) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.Promo.PromoPlate.Statistics> statistics = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            statistics.add(parseStatistics(json.getJSONObject(i)));
        }
        return statistics;
    }

    /**
     * A missing or non-string "type" throws JSONException directly, with no analytics event. The
     * comparisons are exact and case-sensitive, unlike the enum fields elsewhere, so "Counter"
     * counts as unknown.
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
            // An unknown rule type is reported and then thrown. Through parseRulesBaseList, this
            // fails the whole rules list.
            analyticsSender.sendEvent("rules", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("rules");
        }
    }
}
