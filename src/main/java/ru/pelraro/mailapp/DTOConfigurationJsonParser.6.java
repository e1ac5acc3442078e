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

import ru.pelraro.mailapp.DTOConfiguration.Config;
import ru.pelraro.mailapp.DTOConfigurationImpl.ConfigImpl;

/**
 * Parses the JSON configuration into DTOConfiguration objects. Each field is either required or
 * optional, and the two kinds fail differently. If a required field is absent or has the wrong
 * type, the parser reports "configuration_not_accepted" and throws RequiredFieldException, which
 * rejects the whole enclosing object. If an optional field is bad, the parser reports
 * "default_substituted" or "bad_value" and leaves the field unset, so the setter is never called
 * and whatever the Impl was constructed with stays in place.
 */
public class DTOConfigurationJsonParser {
    /**
     * Every rejected or substituted field is reported through this sender. It must be set before
     * any parse method runs, because each error path calls it before throwing or moving on.
     */
    private AnalyticsSender analyticsSender;

    /**
     * All three keys are required. The method fails on the first key that is missing or not a
     * string, so a single bad key rejects the whole condition.
     */
    private Config.LinksReplacementRule.LinksReplacementRuleConditions parseLinksReplacementRuleConditions(JSONObject object) throws JSONException, RequiredFieldException {
        ConfigImpl.LinksReplacementRuleImpl.LinksReplacementRuleConditionsImpl value = new ConfigImpl.LinksReplacementRuleImpl.LinksReplacementRuleConditionsImpl();
        // The key is checked with has() before the value is read. This lets a missing key and a
        // wrong-typed value report the same event and throw the same exception.
        if (!object.has("variable")) {
            analyticsSender.sendEvent("variable", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("variable");
        } else {
            try {
                // The "variable" key is stored through setPattern. The JSON key names do not match
                // the setter names, so renaming either side means updating this mapping.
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
                // This is the only set of comparison operators accepted. Because the input is
                // lowercased before the lookup, "MATCH" passes, while a value outside the set,
                // such as "=", throws.
                final HashSet<String> availiableValues = new HashSet<>(
                        Arrays.asList(">", "<", "==", "!=", "<=", ">=", "match")
                );
                // The membership check uses the lowercased form, but the setter receives the value
                // exactly as written in the JSON. Consumers therefore have to compare
                // case-insensitively themselves.
                if (availiableValues.contains(valueReplacement.toLowerCase(Locale.ENGLISH))) {
                    // The "clause" key is stored through setReplacement.
                    value.setReplacement(valueReplacement);
                } else {
                    analyticsSender.sendEvent("clause", "bad_value", "configuration_not_accepted");
                    // This exception is thrown inside the try block, but it is not caught by the
                    // JSONException handler below. It propagates out as it is, so only one
                    // analytics event is sent.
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
                // The "value" key is stored through setDomain.
                value.setDomain(object.getString("value"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("value", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("value");
            }
        }
        return value;
    }

    /**
     * Parses each element as a rule, keeping the array order. A RequiredFieldException from any
     * element stops the loop and fails the whole list. An element that is not an object makes
     * getJSONObject throw JSONException, which goes to the caller rather than being reported here.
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
     * Parses deep links element by element, keeping the array order. The first element that fails
     * aborts the whole list.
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
     * Behaves the same as parseStringProperties. Any JSONException goes to the caller, and
     * iteration order is not kept because the result is a HashMap.
     */
    private Map<String, String> parseStringMap(JSONObject object) throws JSONException, RequiredFieldException {
        Map<String, String> result = new HashMap<>();
        for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            String stringValue = object.getString(key);
            result.put(key, stringValue);
        }
        return result;
    }

    /**
     * Values outside the allowed set are skipped one at a time, each with its own "bad_value"
     * event, and parsing continues. For example, ["folders", "x", "clear_folder"] returns
     * ["folders", "clear_folder"]. A JSONException instead ends the loop early and keeps only what
     * was collected up to that point.
     */
    private List<String> parseTornadoApiRequests(JSONArray array) throws JSONException, RequiredFieldException {
        final Set<String> availiableValues = new HashSet<>(
                Arrays.asList("messages_send", "messages_search", "people_search", "suggestions_search", "moving_messages", "clear_folder", "folders")
        );
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String tornadoApiRequest = array.getString(i);
                // The lookup is case-insensitive but the original spelling is stored. Duplicates
                // are not removed.
                if (availiableValues.contains(tornadoApiRequest.toLowerCase(Locale.ENGLISH))) {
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

    @SuppressWarnings("UnusedReturnValue")
    private List<String> parseSearchTransactionCategories(JSONArray array) throws JSONException, RequiredFieldException {
        final Set<String> availiableValues = new HashSet<>(
                Arrays.asList("order", "finance", "registration", "travel", "event", "fees")
        );
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String transactionCategories = array.getString(i);
                if (availiableValues.contains(transactionCategories.toLowerCase(Locale.ENGLISH))) {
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

    @SuppressWarnings("UnusedReturnValue")
    private List<String> parseEnabledSounds(JSONArray array) throws JSONException, RequiredFieldException {
        final Set<String> availiableValues = new HashSet<>(
                Arrays.asList("error", "send", "spam", "remove", "select")
        );
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String enabledSounds = array.getString(i);
                if (availiableValues.contains(enabledSounds.toLowerCase(Locale.ENGLISH))) {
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
     * Every field here is optional. The two list fields call their parsers without a try block, so
     * if the key holds something other than an array, getJSONArray throws JSONException, which
     * propagates up and fails this whole object. The boolean field, by contrast, falls back to its
     * default.
     */
    private Config.ChangeCategoryConfig parseChangeCategoryConfig(JSONObject object) throws JSONException, RequiredFieldException {
        Config.ChangeCategoryConfig value = new ConfigImpl.ChangeCategoryConfigImpl();
        // If the key is absent, the setter is never called and the Impl keeps its constructed
        // default. An explicitly empty array, on the other hand, sets an empty list.
        if (object.has("allow_change_existing_category_in")) {
            ((ConfigImpl.ChangeCategoryConfigImpl) value).setAllowChangeExistingCategoryIn(
                    parseAllowChangeExistingCategoryIn(object.getJSONArray("allow_change_existing_category_in"))
            );
        }
        if (object.has("allow_assign_category_in")) {
            ((ConfigImpl.ChangeCategoryConfigImpl) value).setAllowAssignCategoryIn(
                    parseAllowAssignCategoryIn(object.getJSONArray("allow_assign_category_in"))
            );
        }
        if (object.has("allow_filter_creation")) {
            try {
                ((ConfigImpl.ChangeCategoryConfigImpl) value).setAllowFilterCreation(object.getBoolean("allow_filter_creation"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("allow_filter_creation", "bad_type", "default_substituted");
            }
        }
        // The list keeps the order of the JSON array, which makes sense for a field named as an
        // order. Unknown categories are removed without shifting the relative order of the rest.
        if (object.has("transaction_categories_order")) {
            ((ConfigImpl.ChangeCategoryConfigImpl) value).setTransactionCategoriesOrder(
                    parseTransactionCategoriesOrder(object.getJSONArray("transaction_categories_order"))
            );
        }
        return value;
    }

    /**
     * Only "dots" and "plate" are accepted, compared case-insensitively. This is the same set used
     * by parseAllowAssignCategoryIn.
     */
    private List<String> parseAllowChangeExistingCategoryIn(JSONArray array) throws JSONException, RequiredFieldException {
        final Set<String> availiableValues = new HashSet<>(
                Arrays.asList("dots", "plate")
        );
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String allowChangeExistingCategoryIn = array.getString(i);
                if (availiableValues.contains(allowChangeExistingCategoryIn.toLowerCase(Locale.ENGLISH))) {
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

    private List<String> parseAllowAssignCategoryIn(JSONArray array) throws JSONException, RequiredFieldException {
        final Set<String> availiableValues = new HashSet<>(
                Arrays.asList("dots", "plate")
        );
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String allowAssignCategoryIn = array.getString(i);
                if (availiableValues.contains(allowAssignCategoryIn.toLowerCase(Locale.ENGLISH))) {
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

    private List<String> parseTransactionCategoriesOrder(JSONArray array) throws JSONException, RequiredFieldException {
        final Set<String> availiableValues = new HashSet<>(
                Arrays.asList("order", "finance", "registration", "travel", "event", "fees")
        );
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                String transactionCategoriesOrder = array.getString(i);
                if (availiableValues.contains(transactionCategoriesOrder.toLowerCase(Locale.ENGLISH))) {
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
     * All fields are optional and each one fails independently. For example, if "delay" has the
     * wrong type, "schedule_send" and "default_tab" are still applied.
     */
    private Config.ScheduleSendConfig parseScheduleSendConfig(JSONObject object) throws JSONException, RequiredFieldException {
        Config.ScheduleSendConfig value = new ConfigImpl.ScheduleSendConfigImpl();
        if (object.has("schedule_send")) {
            try {
                ((ConfigImpl.ScheduleSendConfigImpl) value).setScheduleSend(object.getBoolean("schedule_send"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("schedule_send", "bad_type", "default_substituted");
            }
        }
        if (object.has("default_tab")) {
            try {
                // The set of accepted tabs is "time" and "date". Any other string is reported as
                // "bad_value" and the default tab is kept. A non-string value is reported as
                // "bad_type" instead.
                final Set<String> availiableValues = new HashSet<>(
                        Arrays.asList("time", "date")
                );
                String defaultTab = object.getString("default_tab");
                if (availiableValues.contains(defaultTab.toLowerCase(Locale.ENGLISH))) {
                    ((ConfigImpl.ScheduleSendConfigImpl) value).setDefaultTab(defaultTab);
                } else {
                    analyticsSender.sendEvent("default_tab", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("default_tab", "bad_type", "default_substituted");
            }
        }
        if (object.has("delay")) {
            try {
                ((ConfigImpl.ScheduleSendConfigImpl) value).setDelay(object.getInt("delay"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("delay", "bad_type", "default_substituted");
            }
        }
        return value;
    }

    /**
     * Each of the six integer options is read independently with getInt, using the same coercion
     * described for "delay". The value range is not checked here, so a negative or zero value is
     * stored as it is.
     */
    private Config.AppSyncConfig parseAppSyncConfig(JSONObject object) throws JSONException, RequiredFieldException {
        Config.AppSyncConfig value = new ConfigImpl.AppSyncConfigImpl();
        if (object.has("meta_thread_option")) {
            try {
                ((ConfigImpl.AppSyncConfigImpl) value).setMetaThreadOption(object.getInt("meta_thread_option"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("meta_thread_option", "bad_type", "default_substituted");
            }
        }
        if (object.has("mail_check")) {
            try {
                ((ConfigImpl.AppSyncConfigImpl) value).setMailCheck(object.getInt("mail_check"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("mail_check", "bad_type", "default_substituted");
            }
        }
        if (object.has("helpers")) {
            try {
                ((ConfigImpl.AppSyncConfigImpl) value).setHelpers(object.getInt("helpers"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("helpers", "bad_type", "default_substituted");
            }
        }
        if (object.has("security")) {
            try {
                ((ConfigImpl.AppSyncConfigImpl) value).setSecurity(object.getInt("security"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("security", "bad_type", "default_substituted");
            }
        }
        if (object.has("filters")) {
            try {
                ((ConfigImpl.AppSyncConfigImpl) value).setFilters(object.getInt("filters"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("filters", "bad_type", "default_substituted");
            }
        }
        if (object.has("aliases")) {
            try {
                ((ConfigImpl.AppSyncConfigImpl) value).setAliases(object.getInt("aliases"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("aliases", "bad_type", "default_substituted");
            }
        }
        return value;
    }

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

    @SuppressWarnings("UnusedReturnValue")
    private Config.LicenseAgreement parseLicenseAgreement(JSONObject object) throws JSONException, RequiredFieldException {
        Config.LicenseAgreement value = new ConfigImpl.LicenseAgreementImpl();
        if (object.has("agreement_date")) {
            try {
                ((ConfigImpl.LicenseAgreementImpl) value).setAgreementDate(object.getString("agreement_date"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("agreement_date", "bad_type", "default_substituted");
            }
        }
        if (object.has("privacy_policy_url")) {
            try {
                ((ConfigImpl.LicenseAgreementImpl) value).setPrivacyPolicyUrl(object.getString("privacy_policy_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("privacy_policy_url", "bad_type", "default_substituted");
            }
        }
        if (object.has("terms_of_use_url")) {
            try {
                ((ConfigImpl.LicenseAgreementImpl) value).setTermsOfUseUrl(object.getString("terms_of_use_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("terms_of_use_url", "bad_type", "default_substituted");
            }
        }
        if (object.has("changes_high_level_summary_url")) {
            try {
                ((ConfigImpl.LicenseAgreementImpl) value).setChangesHighLevelSummaryUrl(object.getString("changes_high_level_summary_url"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("changes_high_level_summary_url", "bad_type", "default_substituted");
            }
        }
        return value;
    }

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
                ((ConfigImpl.AmpConfigImpl) value).setIframeSrc(object.getString("iframe_src"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("iframe_src", "bad_type", "default_substituted");
            }
        }
        if (object.has("cdn_host")) {
            try {
                ((ConfigImpl.AmpConfigImpl) value).setCdnHost(object.getString("cdn_host"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("cdn_host", "bad_type", "default_substituted");
            }
        }
        if (object.has("proxy_host")) {
            try {
                ((ConfigImpl.AmpConfigImpl) value).setProxyHost(object.getString("proxy_host"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("proxy_host", "bad_type", "default_substituted");
            }
        }
        if (object.has("debug")) {
            try {
                ((ConfigImpl.AmpConfigImpl) value).setDebug(object.getBoolean("debug"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("debug", "bad_type", "default_substituted");
            }
        }
        if (object.has("timeout")) {
            // The timeout goes through getInt coercion. Its unit and range are not checked here.
            try {
                ((ConfigImpl.AmpConfigImpl) value).setTimeout(object.getInt("timeout"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("timeout", "bad_type", "default_substituted");
            }
        }
        if (object.has("viewer_log_tag")) {
            try {
                ((ConfigImpl.AmpConfigImpl) value).setViewerLogTag(object.getString("viewer_log_tag"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("viewer_log_tag", "bad_type", "default_substituted");
            }
        }
        return value;
    }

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

    @SuppressWarnings("UnusedReturnValue")
    private Config.DistributorAnchores.BuildInfo parseBuildInfo(JSONObject object) throws JSONException, RequiredFieldException {
        Config.DistributorAnchores.BuildInfo value = new ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl();
        if (object.has("board")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setBoard(object.getString("board"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("board", "bad_type", "default_substituted");
            }
        }
        if (object.has("bootloader")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setBootloader(object.getString("bootloader"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("bootloader", "bad_type", "default_substituted");
            }
        }
        if (object.has("brand")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setBrand(object.getString("brand"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("brand", "bad_type", "default_substituted");
            }
        }
        if (object.has("device")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setDevice(object.getString("device"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("device", "bad_type", "default_substituted");
            }
        }
        if (object.has("fingerprint")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setFingerprint(object.getString("fingerprint"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("fingerprint", "bad_type", "default_substituted");
            }
        }
        if (object.has("hardware")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setHardware(object.getString("hardware"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("hardware", "bad_type", "default_substituted");
            }
        }
        if (object.has("manufacturer")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setManufacturer(object.getString("manufacturer"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("manufacturer", "bad_type", "default_substituted");
            }
        }
        if (object.has("model")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setModel(object.getString("model"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("model", "bad_type", "default_substituted");
            }
        }
        if (object.has("product")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setProduct(object.getString("product"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("product", "bad_type", "default_substituted");
            }
        }
        if (object.has("tags")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setTags(object.getString("tags"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("tags", "bad_type", "default_substituted");
            }
        }
        if (object.has("time")) {
            try {
                ((ConfigImpl.DistributorAnchoresImpl.BuildInfoImpl) value).setTime(object.getString("time"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("time", "bad_type", "default_substituted");
            }
        }
        return value;
    }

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
                // The "pattern" key is stored through setValue.
                value.setValue(object.getString("pattern"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("pattern", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("pattern");
            }
        }
        return value;
    }

}
