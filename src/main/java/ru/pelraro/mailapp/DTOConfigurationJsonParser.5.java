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

// Parses the JSON configuration into DTO objects.
public class DTOConfigurationJsonParser {
  private AnalyticsSender analyticsSender;

  /**
   * Builds a day sequence in which "begin", "step" and "end" are all required. A missing or
   * non-integer value sends a "configuration_not_accepted" event and throws, so no partly filled
   * sequence is ever returned.
   */
  private Config.Promo.CommonRulesDaySequence parseCommonRulesDaySequence(JSONObject object) throws JSONException, RequiredFieldException {
    final CommonRulesDaySequenceImpl parsedObject = new CommonRulesDaySequenceImpl();
    if (object.has("begin")) {
      // A "begin" value that is not an array, or an element that is not an integer, fails inside
      // parseIntegerList. That failure is reported under "begin" as well.
      parsedObject.setBegins(parseIntegerList(object.getJSONArray("begin")));
    } else {
      analyticsSender.sendEvent("begin", "bad_value", "configuration_not_accepted");
      throw new RequiredFieldException("begin");
    }
    if (object.has("step")) {
      try {
        parsedObject.setStep(object.getInt("step"));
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
        parsedObject.setEnds(object.getInt("end"));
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
   * Converts every element with getInt. The first element that fails stops the loop, and that
   * failure is reported as a bad "begin" field. This is why the list is only suited to the "begin"
   * array passed above. An empty array gives an empty list.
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
   * An expression is valid only when it has a "value" string. Without one, the event is sent and
   * the whole parse fails.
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
   * "conditions" is optional, so an object without it yields a condition whose list stays unset.
   * When the list is present, any bad entry aborts the whole condition.
   */
  private Config.Promo.CommonRulesCondition parseCommonRulesCondition(JSONObject object) throws JSONException, RequiredFieldException {
    final CommonRulesConditionImpl parsedObject = new CommonRulesConditionImpl();
    if (object.has("conditions")) {
      parsedObject.setConditions(parseCommonRulesConditionList(object.getJSONArray("conditions")));
    }
    return parsedObject;
  }

  private List<Config.Promo.CommonRulesCondition.CommonRulesConditions> parseCommonRulesConditionList(
      JSONArray array) throws JSONException, RequiredFieldException {
    List<Config.Promo.CommonRulesCondition.CommonRulesConditions> list = new ArrayList<Config.Promo.CommonRulesCondition.CommonRulesConditions>();
    for (int i = 0; i < array.length(); i++) {
      list.add(parseCommonRulesConditionEntry(array.getJSONObject(i)));
    }
    return list;
  }

  /**
   * Each entry needs "variable", "clause" and "value". The "clause" must be one of the listed
   * operators or "match".
   */
  private Config.Promo.CommonRulesCondition.CommonRulesConditions parseCommonRulesConditionEntry(
      JSONObject object) throws JSONException, RequiredFieldException {
    final CommonRulesConditionImpl.CommonRulesConditionsImpl parsedObject = new CommonRulesConditionImpl.CommonRulesConditionsImpl();
    if (object.has("variable")) {
      try {
        parsedObject.setVariable(object.getString("variable"));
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
        // The lowercased copy is used only for the membership test. The stored value keeps its
        // original case, so "MATCH" is accepted and stored as "MATCH".
        final Set<String> valid = new HashSet<String>((Arrays.asList(">", "<", "==", "!=", "<=", ">=", "match")));
        String value = object.getString("clause");
        // Locale.ENGLISH keeps lowercasing independent of the device locale. Under a Turkish
        // locale, "I" would lowercase to a dotless i and fail the check.
        if (valid.contains(value.toLowerCase(Locale.ENGLISH))) {
          parsedObject.setClause(value);
        } else {
          // An unknown operator is treated like a missing field: the event is sent and the
          // exception is thrown. Optional enum fields further down only report and skip.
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
   * All three fields are required integers. Each is checked in turn, so the first missing or
   * invalid one decides which field name the event and the exception carry.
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
   * Only "id" is required here. Every other field is optional: a wrong JSON type sends a
   * "bad_type"/"default_substituted" event and leaves the setter uncalled.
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
    // "type" is an optional enum. An unknown value reports "configuration_not_accepted" but does
    // not throw, so the plate is still returned without a type.
    if (object.has("type")) {
      try {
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
    // Nested arrays and objects are parsed outside any try block. A malformed "rules", "domains",
    // "texts", "buttons", "close_button" or "statistics" therefore propagates and aborts the whole
    // plate, unlike a bad scalar field.
    if (object.has("rules")) {
      parsedObject.setRules(parseRulesBaseList(object.getJSONArray("rules")));
    }
    if (object.has("appendGet")) {
      try {
        parsedObject.setFlagG(object.getBoolean("appendGet"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("appendGet", "bad_type", "default_substituted");
      }
    }
    if (object.has("domains")) {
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
        parsedObject.setFlagM(object.getBoolean("visible-close-button"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("visible-close-button", "bad_type", "default_substituted");
      }
    }
    // Only "message_list_header" and "message_list_popup" are accepted. The comparison ignores
    // case, but the value is stored as given.
    if (object.has("location")) {
      try {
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
    // Network codes are matched case-insensitively against the fixed set. A value outside it is
    // dropped with an event rather than failing the plate.
    if (object.has("network")) {
      try {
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
   * Every field of the resources object is optional, so an empty object yields resources with
   * nothing set. Only errors from the nested drawable and strings lists can abort it.
   */
  private Config.Resources parseResources(JSONObject object) throws JSONException, RequiredFieldException {
    final ResourcesImpl parsedObject = new ResourcesImpl();
    if (object.has("overridden")) {
      try {
        parsedObject.setOverridden(object.getBoolean("overridden"));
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

  private List<Config.Resources.Drawable> parseDrawableList(JSONArray array) throws JSONException, RequiredFieldException {
    List<Config.Resources.Drawable> list = new ArrayList<Config.Resources.Drawable>();
    for (int i = 0; i < array.length(); i++) {
      list.add(parseDrawable(array.getJSONObject(i)));
    }
    return list;
  }

  private List<Config.Resources.Drawable.DrawableValue> parseDrawableValueList(JSONArray array) throws JSONException, RequiredFieldException {
    List<Config.Resources.Drawable.DrawableValue> list = new ArrayList<Config.Resources.Drawable.DrawableValue>();
    for (int i = 0; i < array.length(); i++) {
      list.add(parseDrawableValue(array.getJSONObject(i)));
    }
    return list;
  }

  /**
   * Both "key" and "value" must be present and readable as strings. Otherwise the drawable value,
   * and with it the enclosing drawable list, is rejected.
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

  private List<Config.Resources.Strings> parseStringsList(JSONArray array) throws JSONException, RequiredFieldException {
    List<Config.Resources.Strings> list = new ArrayList<Config.Resources.Strings>();
    for (int i = 0; i < array.length(); i++) {
      list.add(parseStrings(array.getJSONObject(i)));
    }
    return list;
  }

  /**
   * Accepts a two-letter lowercase language code, optionally followed by an underscore and a
   * two-letter uppercase region. For example, "en" and "en_US" pass, while "EN" and "en-us" are
   * dropped with a "bad_value" event.
   */
  private List<String> parseLocales(JSONArray array) throws JSONException, RequiredFieldException {
    final Pattern locales = Pattern.compile("^[a-z]{2}$|^[a-z]{2}_[A-Z]{2}$");
    // A single Matcher is created once and reset for each element, so no new matcher is allocated
    // per entry.
    final Matcher localesMatcher = locales.matcher("");
    List<String> list = new ArrayList<String>();
    // The try block wraps the whole loop. An element that getString rejects ends the scan, and the
    // codes accepted before it are kept.
    try {
      for (int i = 0; i < array.length(); i++) {
        final String value = array.getString(i);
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
   * Copies every key of the object as a string. The getString failure is not caught here, so one
   * unreadable value fails the enclosing strings entry. Keys are unique because they come from a
   * single JSON object.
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
   * "values" is optional, but "size" is required and must be one of small, normal, large or
   * xlarge, compared without regard to case. A missing or unknown size rejects the drawable.
   */
  private Config.Resources.Drawable parseDrawable(JSONObject object) throws JSONException, RequiredFieldException {
    final DrawableImpl parsedObject = new DrawableImpl();
    if (object.has("values")) {
      parsedObject.setValues(parseDrawableValueList(object.getJSONArray("values")));
    }
    if (object.has("size")) {
      try {
        final Set<String> valid = new HashSet<String>((Arrays.asList("small", "normal", "large", "xlarge")));
        String value = object.getString("size");
        if (valid.contains(value.toLowerCase(Locale.ENGLISH))) {
          parsedObject.setSize(value);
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
   * Everything in a strings entry is optional. An unknown orientation is reported and left unset.
   * Non-string "width" or "height" values are reported as bad types and skipped.
   */
  private Config.Resources.Strings parseStrings(JSONObject object) throws JSONException, RequiredFieldException {
    final StringsImpl parsedObject = new StringsImpl();
    if (object.has("locales")) {
      parsedObject.setLocales(parseLocales(object.getJSONArray("locales")));
    }
    if (object.has("orientation")) {
      try {
        final Set<String> valid = new HashSet<String>((Arrays.asList("landscape", "portrait")));
        String value = object.getString("orientation");
        if (valid.contains(value.toLowerCase(Locale.ENGLISH))) {
          parsedObject.setOrientation(value);
        } else {
          analyticsSender.sendEvent("orientation", "bad_value", "configuration_not_accepted");
        }
      } catch (JSONException cause) {
        analyticsSender.sendEvent("orientation", "bad_type", "default_substituted");
      }
    }
    if (object.has("width")) {
      try {
        parsedObject.setWidth(object.getString("width"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("width", "bad_type", "default_substituted");
      }
    }
    if (object.has("height")) {
      try {
        parsedObject.setHeight(object.getString("height"));
      } catch (JSONException cause) {
        analyticsSender.sendEvent("height", "bad_type", "default_substituted");
      }
    }
    // A "values" entry that is not an object, or that holds an unreadable value, is not caught
    // here and propagates to the caller.
    if (object.has("values")) {
      parsedObject.setValues(parseStringValues(object.getJSONObject("values")));
    }
    return parsedObject;
  }

  private List<DynamicStrings> parseDynamicStringsList(JSONArray array) throws JSONException, RequiredFieldException {
    List<DynamicStrings> list = new ArrayList<DynamicStrings>();
    for (int i = 0; i < array.length(); i++) {
      list.add(parseDynamicStrings(array.getJSONObject(i)));
    }
    return list;
  }

  /**
   * Applies the same rule as parseLocales and reports under the same "locales" field name. The
   * first element that getString rejects ends the scan, and the codes already accepted are kept.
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
   * Each value must be readable with getString. Otherwise the JSONException escapes and the
   * enclosing dynamic strings entry fails.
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

  private List<Config.StickerPack> parseStickerPacks(JSONArray array) throws JSONException, RequiredFieldException {
    List<Config.StickerPack> list = new ArrayList<Config.StickerPack>();
    for (int i = 0; i < array.length(); i++) {
      list.add(parseStickerPack(array.getJSONObject(i)));
    }
    return list;
  }

  private List<Config.StickerPack.StickerEntry> parseStickerEntries(JSONArray array) throws JSONException, RequiredFieldException {
    List<Config.StickerPack.StickerEntry> list = new ArrayList<Config.StickerPack.StickerEntry>();
    for (int i = 0; i < array.length(); i++) {
      list.add(parseStickerEntry(array.getJSONObject(i)));
    }
    return list;
  }

  /**
   * A sticker entry consists only of its "imageUrl", which is required. A missing or unreadable
   * URL rejects the entry and, through parseStickerEntries, the whole list.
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
   * Each element must be a JSON object. getJSONObject throws for anything else, and a single bad
   * rule fails the whole list.
   */
  private List<LinksReplacementRule> parseLinksReplacementRules(JSONArray array) throws JSONException, RequiredFieldException {
    List<LinksReplacementRule> list = new ArrayList<LinksReplacementRule>();
    for (int i = 0; i < array.length(); i++) {
      list.add(parseLinksReplacementRule(array.getJSONObject(i)));
    }
    return list;
  }

  /**
   * Builds the replacement map from every key of the object. An unreadable value propagates
   * instead of being skipped.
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

  private List<LinksReplacementRule.LinksReplacementRuleConditions> parseLinksReplacementRuleConditionList(
      JSONArray array) throws JSONException, RequiredFieldException {
    List<LinksReplacementRule.LinksReplacementRuleConditions> list = new ArrayList<LinksReplacementRule.LinksReplacementRuleConditions>();
    for (int i = 0; i < array.length(); i++) {
      list.add(parseLinksReplacementRuleConditions(array.getJSONObject(i)));
    }
    return list;
  }
}
