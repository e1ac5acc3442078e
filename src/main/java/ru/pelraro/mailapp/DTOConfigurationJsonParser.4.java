package ru.pelraro.mailapp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Turns JSON objects and arrays into rule, plate, button, statistics and common-rules configuration values.
// A missing or malformed required field is reported through the analytics sender and raised as a
// RequiredFieldException; a malformed optional field is only reported.
public class DTOConfigurationJsonParser {

    private AnalyticsSender analyticsSender;

    /**
     * Builds a counter rule. event and period are required, while min and max are optional ints.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.RulesCounter parseRulesCounter(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesCounterImpl rulesCounter = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesCounterImpl();
        if (jsonObject.has("event")) {
            try {
                // The value is lowercased before the lookup, so "Launch" is accepted, but the
                // string stored is the one as written, in its original case.
                Set<String> events = new HashSet<>(Arrays.asList("launch", "calendarday", "usageday", "impression", "abandoned", "postponed", "action"));
                String value = jsonObject.getString("event");
                if (events.contains(value.toLowerCase(Locale.ENGLISH))) {
                    rulesCounter.setEvent(value);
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
                // A period is accepted only if it is one of "session", "version", "ever", or one
                // or two "<digits>m"/"<digits>d" units; "30d" and "1d12m" match, "3d4d5d" does
                // not. A string that fails the pattern is dropped silently: no analytics event, no
                // exception, and the period stays unset even though the field is required.
                Matcher matcher = Pattern.compile("session|version|ever|((\\d+m)|(\\d+d)){1,2}").matcher("");
                String value = jsonObject.getString("period");
                if (matcher.reset(value).matches()) {
                    rulesCounter.setPeriod(value);
                }
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("period", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("period");
            }
        } else {
            analyticsSender.sendEvent("period", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("period");
        }
        // min and max are optional: a non-int value is reported as default_substituted and the
        // field keeps its default. Nothing checks that min does not exceed max.
        if (jsonObject.has("min")) {
            try {
                rulesCounter.setMin(jsonObject.getInt("min"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("min", "bad_type", "default_substituted");
            }
        }
        if (jsonObject.has("max")) {
            try {
                rulesCounter.setMax(jsonObject.getInt("max"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("max", "bad_type", "default_substituted");
            }
        }
        return rulesCounter;
    }

    private DTOConfiguration.Config.Promo.PromoPlate.RulesCalendarRange parseRulesCalendarRange(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesCalendarRangeImpl rulesCalendarRange = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesCalendarRangeImpl();
        if (jsonObject.has("begin")) {
            try {
                // Begin must be exactly two digits, a dot, two digits, a dot and four digits, e.g.
                // "01.02.2024". Only the shape is checked, so "99.99.0000" passes; a string of
                // another shape is skipped without an event or exception and begin stays unset.
                Matcher matcher = Pattern.compile("\\d\\d\\.\\d\\d\\.\\d\\d\\d\\d").matcher("");
                String value = jsonObject.getString("begin");
                if (matcher.reset(value).matches()) {
                    rulesCalendarRange.setBegin(value);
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
                // Same shape check as begin, with the same silent skip when the string does not
                // match.
                Matcher matcher = Pattern.compile("\\d\\d\\.\\d\\d\\.\\d\\d\\d\\d").matcher("");
                String value = jsonObject.getString("end");
                if (matcher.reset(value).matches()) {
                    rulesCalendarRange.setEnd(value);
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

    private DTOConfiguration.Config.Promo.PromoPlate.RulesDaySequence parseRulesDaySequence(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesDaySequenceImpl rulesDaySequence = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesDaySequenceImpl();
        if (jsonObject.has("begin")) {
            // A "begin" that is not an array throws a plain JSONException from getJSONArray, not a
            // RequiredFieldException, and no analytics event is sent for it.
            rulesDaySequence.setBegin(parseIntList(jsonObject.getJSONArray("begin")));
        } else {
            analyticsSender.sendEvent("begin", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("begin");
        }
        if (jsonObject.has("step")) {
            try {
                rulesDaySequence.setStep(jsonObject.getInt("step"));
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
                rulesDaySequence.setEnd(jsonObject.getInt("end"));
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
     * Any element that is not an int fails the whole list. The event and exception always name
     * "begin", because this helper is only called for the day sequence's begin array. An empty
     * array yields an empty list and is not rejected.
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

    private DTOConfiguration.Config.Promo.PromoPlate.RulesExpression parseRulesExpression(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesExpressionImpl rulesExpression = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesExpressionImpl();
        if (jsonObject.has("value")) {
            try {
                rulesExpression.setValue(jsonObject.getString("value"));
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

    private DTOConfiguration.Config.Promo.PromoPlate.RulesCondition parseRulesCondition(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesConditionImpl rulesCondition = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesConditionImpl();
        // conditions is optional. A missing key leaves the list unset, but a present one must be
        // an array of objects. A non-array or non-object element throws a plain JSONException, and
        // a bad element rejects the whole condition.
        if (jsonObject.has("conditions")) {
            rulesCondition.setConditions(parseRulesConditionsList(jsonObject.getJSONArray("conditions")));
        }
        return rulesCondition;
    }

    private List<DTOConfiguration.Config.Promo.PromoPlate.RulesCondition.RulesConditions> parseRulesConditionsList(JSONArray jsonArray) throws JSONException, RequiredFieldException {
        List<DTOConfiguration.Config.Promo.PromoPlate.RulesCondition.RulesConditions> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            result.add(parseRulesConditions(jsonArray.getJSONObject(i)));
        }
        return result;
    }

    private DTOConfiguration.Config.Promo.PromoPlate.RulesCondition.RulesConditions parseRulesConditions(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesConditionImpl.RulesConditionsImpl rulesConditions = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesConditionImpl.RulesConditionsImpl();
        if (jsonObject.has("variable")) {
            try {
                rulesConditions.setVariable(jsonObject.getString("variable"));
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
                // Operators are compared after English lowercasing. Only "match" contains letters,
                // so "MATCH" is accepted and stored with its original case.
                Set<String> events = new HashSet<>(Arrays.asList(">", "<", "==", "!=", "<=", ">=", "match"));
                String value = jsonObject.getString("clause");
                if (events.contains(value.toLowerCase(Locale.ENGLISH))) {
                    rulesConditions.setClause(value);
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
                rulesConditions.setValue(jsonObject.getString("value"));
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

    private DTOConfiguration.Config.Promo.PromoPlate.RulesHelper parseRulesHelper(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesHelperImpl rulesHelper = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.RulesHelperImpl();
        // All three helper fields are required ints; a missing or non-int value rejects the
        // helper.
        if (jsonObject.has("index")) {
            try {
                rulesHelper.setIndex(jsonObject.getInt("index"));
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
                rulesHelper.setShowIntervalSeconds(jsonObject.getInt("show_interval_seconds"));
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
                rulesHelper.setMaxShowCountInclusive(jsonObject.getInt("max_show_count_inclusive"));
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
     * Only color is required here; body, color-night, size, alignment and type are optional. A bad
     * optional value is reported and the field keeps its default.
     */
    private DTOConfiguration.Config.Promo.PromoPlate.CustomPlateText parseCustomPlateText(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CustomPlateTextImpl customPlateText = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CustomPlateTextImpl();
        if (jsonObject.has("body")) {
            try {
                customPlateText.setBody(jsonObject.getString("body"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("body", "bad_type", "default_substituted");
            }
        }
        if (jsonObject.has("color")) {
            try {
                customPlateText.setColor(jsonObject.getString("color"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("color", "bad_value", "configuration_not_accepted");
                throw new RequiredFieldException("color");
            }
        } else {
            analyticsSender.sendEvent("color", "bad_value", "configuration_not_accepted");
            throw new RequiredFieldException("color");
        }
        if (jsonObject.has("color-night")) {
            try {
                customPlateText.setColorNight(jsonObject.getString("color-night"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("color-night", "bad_type", "default_substituted");
            }
        }
        if (jsonObject.has("size")) {
            try {
                customPlateText.setSize(jsonObject.getInt("size"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("size", "bad_type", "default_substituted");
            }
        }
        if (jsonObject.has("alignment")) {
            try {
                // Only the integer codes 0, 1, 3 and 5 are accepted. Other ints are reported as
                // bad_value but do not reject the plate text; the alignment is just left unset.
                Set<Integer> events = new HashSet<>(Arrays.asList(1, 3, 5, 0));
                Integer value = jsonObject.getInt("alignment");
                if (events.contains(value)) {
                    customPlateText.setAlignment(value);
                } else {
                    analyticsSender.sendEvent("alignment", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("alignment", "bad_type", "default_substituted");
            }
        }
        if (jsonObject.has("type")) {
            try {
                // An unknown type is reported, but unlike the button and statistics types it is
                // optional and does not throw.
                Set<String> events = new HashSet<>(Arrays.asList("title", "content"));
                String value = jsonObject.getString("type");
                if (events.contains(value.toLowerCase(Locale.ENGLISH))) {
                    customPlateText.setType(value);
                } else {
                    analyticsSender.sendEvent("type", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("type", "bad_type", "default_substituted");
            }
        }
        return customPlateText;
    }

    private DTOConfiguration.Config.Promo.PromoPlate.CustomPlateButton parseCustomPlateButton(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CustomPlateButtonImpl customPlateButton = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.CustomPlateButtonImpl();
        if (jsonObject.has("type")) {
            try {
                // The button type is required and must be one of the three listed values, compared
                // case-insensitively.
                Set<String> events = new HashSet<>(Arrays.asList("url", "android-intent", "action"));
                String value = jsonObject.getString("type");
                if (events.contains(value.toLowerCase(Locale.ENGLISH))) {
                    customPlateButton.setType(value);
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
            // payload is optional, but when present it must be an object, or getJSONObject throws
            // a plain JSONException. Errors raised inside the payload parser propagate out of this
            // method.
            customPlateButton.setPayload(parseCustomPlateButtonPayload(jsonObject.getJSONObject("payload")));
        }
        if (jsonObject.has("title")) {
            try {
                customPlateButton.setTitle(jsonObject.getString("title"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("title", "bad_type", "default_substituted");
            }
        }
        // fill-color and text-color are required; the night and stroke colors are optional. None
        // of the color strings is checked for format.
        if (jsonObject.has("fill-color")) {
            try {
                customPlateButton.setFillColor(jsonObject.getString("fill-color"));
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
                customPlateButton.setFillColorNight(jsonObject.getString("fill-color-night"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("fill-color-night", "bad_type", "default_substituted");
            }
        }
        if (jsonObject.has("text-color")) {
            try {
                customPlateButton.setTextColor(jsonObject.getString("text-color"));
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
                customPlateButton.setTextColorNight(jsonObject.getString("text-color-night"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("text-color-night", "bad_type", "default_substituted");
            }
        }
        if (jsonObject.has("stroke-color")) {
            try {
                customPlateButton.setStrokeColor(jsonObject.getString("stroke-color"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("stroke-color", "bad_type", "default_substituted");
            }
        }
        if (jsonObject.has("stroke-color-night")) {
            try {
                customPlateButton.setStrokeColorNight(jsonObject.getString("stroke-color-night"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("stroke-color-night", "bad_type", "default_substituted");
            }
        }
        return customPlateButton;
    }

    private DTOConfiguration.Config.Promo.PromoPlate.Statistics parseStatistics(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.StatisticsImpl statistics = new DTOConfigurationImpl.ConfigImpl.PromoImpl.PromoPlateImpl.StatisticsImpl();
        if (jsonObject.has("url")) {
            try {
                statistics.setUrl(jsonObject.getString("url"));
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
                // The statistics type must be one of these three values after English lowercasing;
                // anything else rejects the statistics entry.
                Set<String> events = new HashSet<>(Arrays.asList("closedbyuser", "click", "shownonscroll"));
                String value = jsonObject.getString("type");
                if (events.contains(value.toLowerCase(Locale.ENGLISH))) {
                    statistics.setType(value);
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
     * Dispatches on an exact, case-sensitive match of "type". A missing or non-string type throws
     * a plain JSONException from getString with no analytics event. An unknown type is reported
     * under "common_rules".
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
     * Applies the same rules as parseRulesCounter, including the silent skip of a period that does
     * not match the pattern, but builds the common-rules type instead.
     */
    private DTOConfiguration.Config.Promo.CommonRulesCounter parseCommonRulesCounter(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.CommonRulesCounterImpl commonRulesCounter = new DTOConfigurationImpl.ConfigImpl.PromoImpl.CommonRulesCounterImpl();
        if (jsonObject.has("event")) {
            try {
                // The event list must be kept in step with the one in parseRulesCounter, since
                // both validate the same field.
                Set<String> events = new HashSet<>(Arrays.asList("launch", "calendarday", "usageday", "impression", "abandoned", "postponed", "action"));
                String value = jsonObject.getString("event");
                if (events.contains(value.toLowerCase(Locale.ENGLISH))) {
                    commonRulesCounter.setEvent(value);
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
                Matcher matcher = Pattern.compile("session|version|ever|((\\d+m)|(\\d+d)){1,2}").matcher("");
                String value = jsonObject.getString("period");
                if (matcher.reset(value).matches()) {
                    commonRulesCounter.setPeriod(value);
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
                commonRulesCounter.setMin(jsonObject.getInt("min"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("min", "bad_type", "default_substituted");
            }
        }
        if (jsonObject.has("max")) {
            try {
                commonRulesCounter.setMax(jsonObject.getInt("max"));
            } catch (JSONException javaE) {
                analyticsSender.sendEvent("max", "bad_type", "default_substituted");
            }
        }
        return commonRulesCounter;
    }

    /**
     * Applies the same rules as parseRulesCalendarRange: a missing or non-string date throws, and
     * a wrongly shaped date is skipped without an event.
     */
    private DTOConfiguration.Config.Promo.CommonRulesCalendarRange parseCommonRulesCalendarRange(JSONObject jsonObject) throws JSONException, RequiredFieldException {
        DTOConfigurationImpl.ConfigImpl.PromoImpl.CommonRulesCalendarRangeImpl commonRulesCalendarRange = new DTOConfigurationImpl.ConfigImpl.PromoImpl.CommonRulesCalendarRangeImpl();
        if (jsonObject.has("begin")) {
            try {
                Matcher matcher = Pattern.compile("\\d\\d\\.\\d\\d\\.\\d\\d\\d\\d").matcher("");
                String value = jsonObject.getString("begin");
                if (matcher.reset(value).matches()) {
                    commonRulesCalendarRange.setBegin(value);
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
                    commonRulesCalendarRange.setEnd(value);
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

}
