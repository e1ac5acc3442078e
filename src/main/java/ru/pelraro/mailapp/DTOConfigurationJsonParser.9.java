package ru.pelraro.mailapp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns raw configuration JSON into DTOConfiguration section objects. Each section method follows
 * the same rules. Optional fields with the wrong type are skipped, left at the Impl default and
 * reported as "bad_type" with DEFAULT_SUBSTITUTED. Required fields that are missing or the wrong
 * type are reported as "bad_value" with CONFIGURATION_NOT_ACCEPTED, then a RequiredFieldException
 * rejects the whole section.
 */
public class DTOConfigurationJsonParser {
    /**
     * Used by every error branch below. It must be set before any parse method runs, or the first
     * malformed field fails with a NullPointerException instead of an analytics event.
     */
    private AnalyticsSender analyticsSender;

    /**
     * Outcome tag for a field that was ignored so the Impl default stays in place. Parsing of the
     * section goes on.
     */
    private static final String DEFAULT_SUBSTITUTED = "default_substituted";
    /**
     * Outcome tag for a value that was refused. For required fields it comes just before a
     * RequiredFieldException. For enum-like optional fields it only marks the value as dropped.
     */
    private static final String CONFIGURATION_NOT_ACCEPTED = "configuration_not_accepted";

    private static final String ENABLED_BY_DEFAULT = "enabled_by_default";
    private static final String SHOW_IN_SETTINGS = "show_in_settings";
    private static final String SECRET_PHRASES = "secret_phrases";
    private static final String ACCOUNTS_CHOOSER_CYCLE_ENABLED = "accounts_chooser_cycle_enabled";
    private static final String ENABLE_ON_TABLETS = "enable_on_tablets";

    /**
     * Every field in this section is optional, so an empty object yields a LeelooDesignImpl
     * holding only its defaults.
     */
    private DTOConfiguration.Config.LeelooDesign parseLeelooDesign(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.LeelooDesignImpl mLeelooDesign = new DTOConfigurationImpl.ConfigImpl.LeelooDesignImpl();
        // The has() check keeps an absent key silent. Only a key that is present with a
        // non-boolean value produces an event.
        if (object.has(ENABLED_BY_DEFAULT)) {
            Boolean value;
            try {
                value = object.getBoolean(ENABLED_BY_DEFAULT);
                mLeelooDesign.setEnabledByDefault(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(ENABLED_BY_DEFAULT, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(SHOW_IN_SETTINGS)) {
            Boolean value;
            try {
                value = object.getBoolean(SHOW_IN_SETTINGS);
                mLeelooDesign.setShowInSettings(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(SHOW_IN_SETTINGS, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        // getJSONArray sits outside any try block. A secret_phrases value that is not an array
        // throws JSONException out of this method, rather than being substituted like the boolean
        // fields.
        if (object.has(SECRET_PHRASES)) {
            List<String> value;
            value = parseSecretPhrases(object.getJSONArray(SECRET_PHRASES));
            mLeelooDesign.setSecretPhrases(value);
        }
        if (object.has(ACCOUNTS_CHOOSER_CYCLE_ENABLED)) {
            Boolean value;
            try {
                value = object.getBoolean(ACCOUNTS_CHOOSER_CYCLE_ENABLED);
                mLeelooDesign.setAccountsChooserCycleEnabled(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(ACCOUNTS_CHOOSER_CYCLE_ENABLED, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(ENABLE_ON_TABLETS)) {
            Boolean value;
            try {
                value = object.getBoolean(ENABLE_ON_TABLETS);
                mLeelooDesign.setEnableOnTablets(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(ENABLE_ON_TABLETS, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        return mLeelooDesign;
    }

    /**
     * Parses the array into strings. The try wraps the whole loop, so the first bad element stops
     * parsing. Elements before it are kept and later ones are dropped. For example, with ["a", {},
     * "b"] the list is ["a"] and one event is sent.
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
        // Never null. An empty input array or a failure on the first element gives an empty list.
        return mSecretPhrases;
    }

    private static final String DROP_DOWN_LIST_ENABLED = "drop_down_list_enabled";
    private static final String ADDRESS_BOOK_ENABLED = "address_book_enabled";

    /**
     * Both flags are optional and independent. A bad type on one does not affect the other.
     */
    private DTOConfiguration.Config.EmailToMyselfSuggestions parseEmailToMyselfSuggestions(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.EmailToMyselfSuggestionsImpl mEmailToMyselfSuggestions = new DTOConfigurationImpl.ConfigImpl.EmailToMyselfSuggestionsImpl();
        if (object.has(DROP_DOWN_LIST_ENABLED)) {
            Boolean value;
            try {
                value = object.getBoolean(DROP_DOWN_LIST_ENABLED);
                mEmailToMyselfSuggestions.setDropDownListEnabled(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(DROP_DOWN_LIST_ENABLED, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(ADDRESS_BOOK_ENABLED)) {
            Boolean value;
            try {
                value = object.getBoolean(ADDRESS_BOOK_ENABLED);
                mEmailToMyselfSuggestions.setAddressBookEnabled(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(ADDRESS_BOOK_ENABLED, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        return mEmailToMyselfSuggestions;
    }

    private static final String ENABLED = "enabled";
    private static final String EMAIL_TO_MYSELF_ENABLED = "email_to_myself_enabled";
    private static final String CONTACTS_COUNT = "contacts_count";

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
                mNewEmailPopup.setEmailToMyselfEnabled(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(EMAIL_TO_MYSELF_ENABLED, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        // getInt is the only numeric read in this section. A non-numeric value is reported and
        // leaves the default count unchanged.
        if (object.has(CONTACTS_COUNT)) {
            Integer value;
            try {
                value = object.getInt(CONTACTS_COUNT);
                mNewEmailPopup.setContactsCount(value);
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
     * "id" is mandatory and limited to a fixed set. Callers must expect a RequiredFieldException
     * whenever it is missing, not a string, or outside the set.
     */
    private DTOConfiguration.Config.AccountSettings parseAccountSettings(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.AccountSettingsImpl mAccountSettings = new DTOConfigurationImpl.ConfigImpl.AccountSettingsImpl();
        if (object.has(ID)) {
            String value;
            try {
                // The set is lowercase and the candidate is lowercased with Locale.ENGLISH before
                // the lookup. This makes the match case-insensitive and independent of the device
                // locale, so "OAUTH" is accepted. The original casing is what gets stored.
                Set<String> acceptableValues = new HashSet<>(Arrays.asList("oauth", "password", "garage", "recovery"));
                value = object.getString(ID);
                if (acceptableValues.contains(value.toLowerCase(Locale.ENGLISH))) {
                    mAccountSettings.setId(value);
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
        // Checked only after id has passed. When id fails, url and domains are never read and no
        // events are sent for them.
        if (object.has(URL)) {
            String value;
            try {
                value = object.getString(URL);
                mAccountSettings.setUrl(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(URL, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(DOMAINS)) {
            String value;
            try {
                value = object.getString(DOMAINS);
                mAccountSettings.setDomains(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(DOMAINS, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        return mAccountSettings;
    }

    private static final String PLATE = "plate";
    private static final String MERCHANTS = "merchants";

    /**
     * "plate" is optional but restricted to a fixed set. An unknown value is reported and the
     * field stays unset, while the rest of the section is still parsed.
     */
    private DTOConfiguration.Config.PayFromLetterPlatesPulsarPromo parsePayFromLetterPlatesPulsarPromo(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PayFromLetterPlatesPulsarPromoImpl mPayFromLetterPlatesPulsarPromo = new DTOConfigurationImpl.ConfigImpl.PayFromLetterPlatesPulsarPromoImpl();
        if (object.has(PLATE)) {
            String value;
            try {
                // The comparison is case-insensitive through the English-locale lowercasing below,
                // and the caller's casing is kept. Entries added here must be lowercase or they
                // can never match.
                Set<String> acceptableValues = new HashSet<>(Arrays.asList("dataset", "promo", "gibdd", "mobiles_payment"));
                value = object.getString(PLATE);
                if (acceptableValues.contains(value.toLowerCase(Locale.ENGLISH))) {
                    mPayFromLetterPlatesPulsarPromo.setPlate(value);
                } else {
                    analyticsSender.sendEvent(PLATE, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent(PLATE, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(MERCHANTS)) {
            List<String> value;
            // Outside the try, so a "merchants" value that is not an array propagates
            // JSONException to the caller.
            value = parseMerchants(object.getJSONArray(MERCHANTS));
            mPayFromLetterPlatesPulsarPromo.setMerchants(value);
        }
        return mPayFromLetterPlatesPulsarPromo;
    }

    private static final String CATEGORY_NAME = "category_name";
    private static final String IDS = "ids";

    private DTOConfiguration.Config.PushCategoryMap parsePushCategoryMap(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PushCategoryMapImpl mPushCategoryMap = new DTOConfigurationImpl.ConfigImpl.PushCategoryMapImpl();
        if (object.has(CATEGORY_NAME)) {
            String value;
            try {
                value = object.getString(CATEGORY_NAME);
                mPushCategoryMap.setCategoryName(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(CATEGORY_NAME, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(IDS)) {
            // As with the other array fields, a non-array "ids" value throws JSONException out of
            // this method.
            mPushCategoryMap.setIds(parseIds(object.getJSONArray(IDS)));
        }
        return mPushCategoryMap;
    }

    private static final String TYPE = "type";
    private static final String CATEGORIES = "categories";
    private static final String BUTTONS = "buttons";
    private static final String BUTTONS_FOR_WEAR = "buttons_for_wear";

    /**
     * The three array fields are parsed by separate helpers. A non-array value for any of them
     * aborts the section with JSONException.
     */
    private DTOConfiguration.Config.PushTypes parsePushTypes(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PushTypesImpl mPushTypes = new DTOConfigurationImpl.ConfigImpl.PushTypesImpl();
        if (object.has(TYPE)) {
            String value;
            try {
                value = object.getString(TYPE);
                mPushTypes.setType(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(TYPE, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(CATEGORIES)) {
            mPushTypes.setCategories(parseCategories(object.getJSONArray(CATEGORIES)));
        }
        if (object.has(BUTTONS)) {
            mPushTypes.setButtons(parseButtons(object.getJSONArray(BUTTONS)));
        }
        if (object.has(BUTTONS_FOR_WEAR)) {
            mPushTypes.setButtonsForWear(parseButtonsForWear(object.getJSONArray(BUTTONS_FOR_WEAR)));
        }
        return mPushTypes;
    }

    private static final String LOCALES = "locales";
    private static final String ORIENTATION = "orientation";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String VALUES = "values";

    /**
     * Only orientation is value-checked. Width and height are kept as raw strings with no numeric
     * validation.
     */
    private DTOConfiguration.Config.DynamicStrings parseDynamicStrings(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.DynamicStringsImpl mDynamicStrings = new DTOConfigurationImpl.ConfigImpl.DynamicStringsImpl();
        if (object.has(LOCALES)) {
            List<String> value;
            // A "locales" value that is not an array throws JSONException out of this method.
            value = parseLocaleCodes(object.getJSONArray(LOCALES));
            mDynamicStrings.setLocales(value);
        }
        if (object.has(ORIENTATION)) {
            String value;
            try {
                // Matched case-insensitively, so "Portrait" is accepted and stored as written. Any
                // other string is dropped with a "bad_value" event and no exception.
                Set<String> acceptableValues = new HashSet<>(Arrays.asList("landscape", "portrait"));
                value = object.getString(ORIENTATION);
                if (acceptableValues.contains(value.toLowerCase(Locale.ENGLISH))) {
                    mDynamicStrings.setOrientation(value);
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
                mDynamicStrings.setWidth(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(WIDTH, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(HEIGHT)) {
            String value;
            try {
                value = object.getString(HEIGHT);
                mDynamicStrings.setHeight(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(HEIGHT, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(VALUES)) {
            Map<String, String> value;
            // getJSONObject is outside any try. A "values" entry that is not an object aborts the
            // section with JSONException.
            value = parseStringValueMap(object.getJSONObject(VALUES));
            mDynamicStrings.setValues(value);
        }
        return mDynamicStrings;
    }

    private static final String NAME = "name";
    private static final String THUMBNAIL_URL = "thumbnailUrl";
    private static final String STICKERS = "stickers";

    /**
     * All three fields are required. The checks run in order name, thumbnailUrl, stickers, and the
     * first failure throws, so later fields are neither read nor reported.
     */
    private DTOConfiguration.Config.StickerPack parseStickerPack(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.StickerPackImpl mStickerPack = new DTOConfigurationImpl.ConfigImpl.StickerPackImpl();
        if (object.has(NAME)) {
            String value;
            try {
                value = object.getString(NAME);
                mStickerPack.setName(value);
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
                mStickerPack.setThumbnailUrl(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(THUMBNAIL_URL, "bad_value", CONFIGURATION_NOT_ACCEPTED);
                throw new RequiredFieldException(THUMBNAIL_URL);
            }
        } else {
            analyticsSender.sendEvent(THUMBNAIL_URL, "bad_value", CONFIGURATION_NOT_ACCEPTED);
            throw new RequiredFieldException(THUMBNAIL_URL);
        }
        // Only presence is checked here. A value that is not an array throws JSONException rather
        // than RequiredFieldException and sends no analytics event.
        if (object.has(STICKERS)) {
            List<DTOConfiguration.Config.StickerPack.StickerEntry> value;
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
     * Here name is optional, unlike in parseStickerPack. The required url is checked last, so the
     * nested mapping and conditions are fully parsed before a missing url throws.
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
            // A non-object "attributes_mapping" throws JSONException out of this method.
            value = parseReplacementValueMap(object.getJSONObject(ATTRIBUTES_MAPPING));
            mLinksReplacementRule.setAttributesMapping(value);
        }
        if (object.has(CONDITIONS)) {
            List<DTOConfiguration.Config.LinksReplacementRule.LinksReplacementRuleConditions> value;
            value = parseLinksReplacementRuleConditionList(object.getJSONArray(CONDITIONS));
            mLinksReplacementRule.setConditions(value);
        }
        // The same URL key is optional in parseAccountSettings but required here.
        if (object.has(URL)) {
            String value;
            try {
                value = object.getString(URL);
                mLinksReplacementRule.setUrl(value);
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
     * The required fields are url_validation_pattern and target_url_location. A missing or
     * non-string value for either sends "bad_value" and then throws. The name, required_attributes
     * and query_params fields are optional.
     */
    private DTOConfiguration.Config.AppendingQueryParamsRule parseAppendingQueryParamsRule(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.AppendingQueryParamsRuleImpl mAppendingQueryParamsRule = new DTOConfigurationImpl.ConfigImpl.AppendingQueryParamsRuleImpl();
        if (object.has(NAME)) {
            String value;
            try {
                value = object.getString(NAME);
                mAppendingQueryParamsRule.setName(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(NAME, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(REQUIRED_ATTRIBUTES)) {
            List<String> value;
            value = parseRequiredAttributes(object.getJSONArray(REQUIRED_ATTRIBUTES));
            mAppendingQueryParamsRule.setRequiredAttributes(value);
        }
        // Validated only after required_attributes has been parsed. A non-array
        // required_attributes therefore throws JSONException before this required check is
        // reached.
        if (object.has(URL_VALIDATION_PATTERN)) {
            String value;
            try {
                value = object.getString(URL_VALIDATION_PATTERN);
                mAppendingQueryParamsRule.setUrlValidationPattern(value);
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
                mAppendingQueryParamsRule.setTargetUrlLocation(value);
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
            // A non-object "query_params" throws JSONException out of this method.
            value = parseStringProperties(object.getJSONObject(QUERY_PARAMS));
            mAppendingQueryParamsRule.setQueryParams(value);
        }
        return mAppendingQueryParamsRule;
    }

    private static final String PATTERN = "pattern";
    private static final String INTENT_ACTION = "intent_action";
    private static final String PARAMS_MAPPING = "params_mapping";

    /**
     * Both pattern and intent_action are mandatory. params_mapping is optional but must be a JSON
     * object when present.
     */
    private DTOConfiguration.Config.MailAppDeepLink parseMailAppDeepLink(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.MailAppDeepLinkImpl mMailAppDeepLink = new DTOConfigurationImpl.ConfigImpl.MailAppDeepLinkImpl();
        if (object.has(PATTERN)) {
            String value;
            try {
                value = object.getString(PATTERN);
                mMailAppDeepLink.setPattern(value);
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
                mMailAppDeepLink.setIntentAction(value);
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
            value = parseStringMap(object.getJSONObject(PARAMS_MAPPING));
            mMailAppDeepLink.setParamsMapping(value);
        }
        return mMailAppDeepLink;
    }

    private static final String NAME_RES_ID = "name_res_id";
    private static final String SLOT = "slot";

    /**
     * slot is the only required field, and it must be readable as an int. A missing slot or one
     * that is not an int rejects the section, even when name and name_res_id are valid.
     */
    private DTOConfiguration.Config.AppWallSectionInfo parseAppWallSectionInfo(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.AppWallSectionInfoImpl mAppWallSectionInfo = new DTOConfigurationImpl.ConfigImpl.AppWallSectionInfoImpl();
        if (object.has(NAME)) {
            String value;
            try {
                value = object.getString(NAME);
                mAppWallSectionInfo.setName(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(NAME, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(NAME_RES_ID)) {
            String value;
            try {
                value = object.getString(NAME_RES_ID);
                mAppWallSectionInfo.setNameResId(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(NAME_RES_ID, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        // Parsed last, so name and name_res_id events may already have been sent before a slot
        // failure throws.
        if (object.has(SLOT)) {
            Integer value;
            try {
                value = object.getInt(SLOT);
                mAppWallSectionInfo.setSlot(value);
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
     * name is required. build_info and variables are optional, but a wrong container type for
     * either throws JSONException instead of being substituted.
     */
    private DTOConfiguration.Config.DistributorAnchores parseDistributorAnchores(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.DistributorAnchoresImpl mDistributorAnchors = new DTOConfigurationImpl.ConfigImpl.DistributorAnchoresImpl();
        if (object.has(NAME)) {
            String value;
            try {
                value = object.getString(NAME);
                mDistributorAnchors.setName(value);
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
     * name, promoted_view_id and promo_text_dynamic_string_key are required. location is optional
     * and enum-like. icon_url, arrow_enabled and promo_conditions are optional. The required
     * checks interleave with optional ones, so events for earlier optional fields may already be
     * sent when a later required field fails.
     */
    private DTOConfiguration.Config.PromoFeatureConfig parsePromoFeatureConfig(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoFeatureConfigImpl mPromoFeatureConfig = new DTOConfigurationImpl.ConfigImpl.PromoFeatureConfigImpl();
        if (object.has(NAME)) {
            String value;
            try {
                value = object.getString(NAME);
                mPromoFeatureConfig.setName(value);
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
                // The set has a single allowed value. Matching is case-insensitive via
                // Locale.ENGLISH lowercasing. Anything else leaves location unset with a
                // "bad_value" event and no exception.
                Set<String> acceptableValues = new HashSet<>(Arrays.asList("mailview_fragment"));
                value = object.getString(LOCATION);
                if (acceptableValues.contains(value.toLowerCase(Locale.ENGLISH))) {
                    mPromoFeatureConfig.setLocation(value);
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
                mPromoFeatureConfig.setPromotedViewId(value);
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
                mPromoFeatureConfig.setPromoTextDynamicStringKey(value);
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
                mPromoFeatureConfig.setIconUrl(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(ICON_URL, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(ARROW_ENABLED)) {
            Boolean value;
            try {
                value = object.getBoolean(ARROW_ENABLED);
                mPromoFeatureConfig.setArrowEnabled(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(ARROW_ENABLED, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        // A "promo_conditions" value that is not an array throws JSONException out of this method.
        if (object.has(PROMO_CONDITIONS)) {
            List<DTOConfiguration.Config.PromoFeatureConfig.PromoFeatureConditions> value;
            value = parsePromoFeatureConditions(object.getJSONArray(PROMO_CONDITIONS));
            mPromoFeatureConfig.setPromoConditions(value);
        }
        return mPromoFeatureConfig;
    }

    private static final String PACKAGE_NAME = "package_name";

    /**
     * Both fields are optional strings, so an empty object gives an InstalledPackagesImpl with
     * only its defaults.
     */
    private DTOConfiguration.Config.InstalledPackages parseInstalledPackages(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.InstalledPackagesImpl mInstalledPackages = new DTOConfigurationImpl.ConfigImpl.InstalledPackagesImpl();
        if (object.has(NAME)) {
            String value;
            try {
                value = object.getString(NAME);
                mInstalledPackages.setName(value);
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
     * The string templates fall back to defaults when malformed. The three list fields throw
     * JSONException when their value is not an array.
     */
    private DTOConfiguration.Config.TaxiV2 parseTaxiV2(JSONObject object) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.TaxiV2Impl mTaxiV2 = new DTOConfigurationImpl.ConfigImpl.TaxiV2Impl();
        if (object.has(ACTIVE_CITIES)) {
            List<String> value;
            // A non-array "active_cities" aborts the whole TaxiV2 section, including fields that
            // would have parsed fine after it.
            value = parseActiveCities(object.getJSONArray(ACTIVE_CITIES));
            mTaxiV2.setActiveCities(value);
        }
        if (object.has(TEMPLATE_URL_ORDER_TAXI)) {
            String value;
            try {
                value = object.getString(TEMPLATE_URL_ORDER_TAXI);
                mTaxiV2.setTemplateUrlOrderTaxi(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(TEMPLATE_URL_ORDER_TAXI, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(TEMPLATE_PARAMS_ORDER)) {
            List<String> value;
            value = parseTemplateParamsOrder(object.getJSONArray(TEMPLATE_PARAMS_ORDER));
            mTaxiV2.setTemplateParamsOrder(value);
        }
        if (object.has(TEMPLATE_URL_OPEN_PLAY_MARKET)) {
            String value;
            try {
                value = object.getString(TEMPLATE_URL_OPEN_PLAY_MARKET);
                mTaxiV2.setTemplateUrlOpenPlayMarket(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(TEMPLATE_URL_OPEN_PLAY_MARKET, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        if (object.has(TEMPLATE_PARAMS_OPEN)) {
            List<String> value;
            value = parseTemplateParamsOpen(object.getJSONArray(TEMPLATE_PARAMS_OPEN));
            mTaxiV2.setTemplateParamsOpen(value);
        }
        if (object.has(APP_PACKAGE_NAME)) {
            String value;
            try {
                value = object.getString(APP_PACKAGE_NAME);
                mTaxiV2.setAppPackageName(value);
            } catch (JSONException e) {
                analyticsSender.sendEvent(APP_PACKAGE_NAME, "bad_type", DEFAULT_SUBSTITUTED);
            }
        }
        return mTaxiV2;
    }
}
