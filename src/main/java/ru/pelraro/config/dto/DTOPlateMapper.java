/*
 * Turns a parsed Promo config into presentation Plate objects. map walks the plate entries and
 * picks a PlateType from each entry's id, or from its title when the id is empty. It builds either
 * a CustomPlate or a PredefinedLegacyPlate, adds statistics, and gives each plate its own show
 * rules joined with the promo-wide common rules, which are built once up front. Both rule lists
 * come from visitors that forward every rule DTO to a RulesDelegate, which takes period and helper
 * storages from the StorageProvider and time from the TimeProvider. Bad colours, locations, text
 * types, periods and counter events throw out of map instead of skipping the entry.
 */
package ru.pelraro.config.dto;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.config.HelpersStorage;
import ru.pelraro.config.StorageProvider;
import ru.pelraro.data.cache.SortedUniqueList;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.logic.content.ShowDaysSequences;
import ru.pelraro.logic.markdown.Condition;
import ru.pelraro.logic.plates.BasePlate;
import ru.pelraro.logic.plates.CalendarRule;
import ru.pelraro.logic.plates.ConditionRule;
import ru.pelraro.logic.plates.CounterRule;
import ru.pelraro.logic.plates.CustomPlate;
import ru.pelraro.logic.plates.CustomPlateButtonAction;
import ru.pelraro.logic.plates.CustomPlateInfo;
import ru.pelraro.logic.plates.ExpressionRule;
import ru.pelraro.logic.plates.HelperRule;
import ru.pelraro.logic.plates.Period;
import ru.pelraro.logic.plates.PeriodStorage;
import ru.pelraro.logic.plates.PlateType;
import ru.pelraro.logic.plates.PredefinedLegacyPlate;
import ru.pelraro.logic.plates.ShowDaysSequenceRule;
import ru.pelraro.logic.plates.ShowRule;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.CommonRulesBase;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.CommonRulesCalendarRange;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.CommonRulesCondition;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.CommonRulesCondition.CommonRulesConditions;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.CommonRulesCounter;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.CommonRulesDaySequence;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.CommonRulesExpression;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.CommonRulesHelper;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.CloseButton;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.CloseButton.ClosePayload.ClosePlateButtonIntent;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.CustomPlateButton;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.CustomPlateButton.Payload;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.CustomPlateText;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.RulesCalendarRange;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.RulesCondition;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.RulesCondition.RulesConditions;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.RulesCounter;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.RulesDaySequence;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.RulesExpression;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.RulesHelper;
import ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.Statistics;
import ru.pelraro.ui.presentation.EventsAcceptor;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.utils.CollectionUtils;
import ru.pelraro.utils.TimeProvider;
import ru.pelraro.utils.streams.StringUtils;

/**
 * Holds only the two providers; each map call builds fresh visitors and lists, so nothing is
 * carried from one call to the next.
 */
public class DTOPlateMapper implements DTOMapper<Promo, Collection<Plate>> {

    /**
     * Handed down to every RulesDelegate, which asks it for period storages per owner key and
     * action and for the helpers storage.
     */
    private final StorageProvider storageProvider;
    private final TimeProvider timeProvider;

    public DTOPlateMapper(StorageProvider storageProvider, TimeProvider timeProvider) {
        this.storageProvider = storageProvider;
        this.timeProvider = timeProvider;
    }

    /**
     * The result keeps the source order of plates, minus dropped entries. Common rules are built
     * before the loop, so a bad common rule makes map throw even for a promo with no plates.
     */
    @Override
    public Collection<Plate> map(Promo source) {
        // plate and the two flags are reused across iterations and reassigned before use in every
        // pass.
        BasePlate plate;
        List<Plate> result = new ArrayList<>();
        boolean isKnownType;
        boolean hasBaseRules;

        List<ShowRule> showRules = buildCommonRules(source.getRules());

        for (Promo.PromoPlate promoPlate : source.getPlates()) {
            final PlateType plateType;
            // TextUtils.isEmpty treats null and "" alike, so an entry with id "" and title
            // "promo1" is typed from "promo1".
            if (!TextUtils.isEmpty(promoPlate.getId())) {
                plateType = PlateType.create(promoPlate.getId());
            } else {
                plateType = PlateType.create(promoPlate.getTitle());
            }

            // Only CUSTOM takes the custom path. Every other type, UNKNOWN included, is built as a
            // predefined plate, so an unknown entry still has its rules and statistics built, and
            // can throw, before it is dropped below.
            if (plateType == PlateType.CUSTOM) {
                plate = buildCustomPlate(promoPlate);
            } else {
                plate = buildPredefinedPlate(promoPlate);
            }

            // For custom plates this repeats the title already set in buildCustomPlate; for
            // predefined plates this is where the id is set.
            plate.setPlateId(promoPlate.getTitle());
            plate.setType(plateType);
            plate.setStatistics(buildStatistics(promoPlate.getStatistics()));

            // Plate rules are built per entry with the title as owner key, and the shared common
            // rules are then concatenated in.
            List<ShowRule> localShowRules = buildPlateRules(promoPlate);
            localShowRules = CollectionUtils.concat(localShowRules, showRules);
            plate.setShowRules(localShowRules);
            // True for every recognised type, not just custom ones; plates with an unknown type
            // are dropped.
            isKnownType = plateType != PlateType.UNKNOWN;
            // A plate is kept only if the joined list is non-empty, so an entry with no rules of
            // its own survives when common rules exist: 0 plate rules plus 2 common rules gives
            // size 2, and the plate is added.
            hasBaseRules = !localShowRules.isEmpty();
            if (isKnownType && hasBaseRules) {
                result.add(plate);
            }
        }
        return result;
    }

    /**
     * All common rules share the fixed owner key "_common_rules_id", so their counter storages are
     * looked up under that key and the rule's action, not under any plate title.
     */
    private List<ShowRule> buildCommonRules(List<CommonRulesBase> rulesBase) {
        List<ShowRule> rules = new ArrayList<>();
        CommonRulesVisitor delegate = new CommonRulesVisitor("_common_rules_id", storageProvider, timeProvider);
        for (CommonRulesBase rule : rulesBase) {
            // accept returns Object; the cast holds because every visit method of
            // CommonRulesVisitor returns a ShowRule from the delegate.
            rules.add((ShowRule) rule.accept(delegate));
        }
        return rules;
    }

    /**
     * Fills a PredefinedLegacyPlate from fields with other names: link becomes the message,
     * imageUrl the footer text, footer the header text, background the subtitle and caption the
     * analytics text. The title is left null.
     */
    @NonNull
    private BasePlate buildPredefinedPlate(Promo.PromoPlate source) {
        PredefinedLegacyPlate plate;
        plate = new PredefinedLegacyPlate();
        plate.setTitle(null);
        plate.setMessage(source.getLink());
        plate.setFooterText(source.getImageUrl());
        plate.setHeaderText(source.getFooter());
        source.getFooter();
        plate.setSubtitle(source.getBackground());
        plate.setAnalyticsText(source.getCaption());
        // getHeader holds the "network" share code.
        plate.setShareType(source.getHeader());
        // The entry's tags become the plate's labels.
        plate.setLabels(source.getTags());
        return plate;
    }

    /**
     * The entry's enabled flag is stored as appendGet, and all visual data goes into the
     * CustomPlateInfo.
     */
    private BasePlate buildCustomPlate(Promo.PromoPlate source) {
        CustomPlate plate = new CustomPlate();
        plate.setPlateId(source.getTitle());
        plate.setPlateInfo(buildCustomPlateInfo(source));
        plate.setAppendGet(source.getEnabled());
        return plate;
    }

    /**
     * A new visitor is made per entry so that this plate's counter rules request their storages
     * under this plate's title.
     */
    private List<ShowRule> buildPlateRules(Promo.PromoPlate promoPlate) {
        List<ShowRule> rules = new ArrayList<>();
        PlateRulesVisitor delegate = new PlateRulesVisitor(promoPlate.getTitle(), storageProvider, timeProvider);

        for (Promo.PromoPlate.RulesBase rule : promoPlate.getRules()) {
            rules.add((ShowRule) rule.accept(delegate));
        }
        return rules;
    }

    /**
     * Each Statistics entry becomes one AdsStatistic, with its name as the URL and its value
     * turned into an action type by AdsStatistic.ActionType.from. An empty list gives an empty
     * result.
     */
    private List<AdsStatistic> buildStatistics(List<Statistics> source) {
        List<AdsStatistic> result = new ArrayList<>();
        for (Statistics data : source) {
            AdsStatistic adsStatistic = new AdsStatistic();
            adsStatistic.setUrl(data.getName());
            adsStatistic.setActionType(AdsStatistic.ActionType.from(data.getValue()));
            result.add(adsStatistic);
        }
        return result;
    }

    /**
     * imageUrl comes from type, the raw avatar email from footer, and close-button visibility from
     * dismissable. Location is read from the color field, upper-cased with Locale.ENGLISH so that
     * "bottom" is looked up as "BOTTOM" whatever the device locale. An unknown name makes valueOf
     * throw IllegalArgumentException and aborts map.
     */
    private CustomPlateInfo buildCustomPlateInfo(Promo.PromoPlate source) {
        CustomPlateInfo info = new CustomPlateInfo();
        info.setType(source.getTitle());
        info.setImageUrl(source.getType());
        info.setRawAvatarEmail(source.getFooter());
        info.setVisibleCloseButton(source.getDismissable());
        info.setLocation(Plate.Location.valueOf(source.getColor().toUpperCase(Locale.ENGLISH)));
        info.setButtons(buildButtons(source.getButtons()));
        // May be null when the close button has no payload or an unrecognised label.
        info.setCloseButton(buildCloseButton(source.getCloseButton()));
        info.setTexts(buildTexts(source.getTexts()));
        return info;
    }

    /**
     * For each text, alignment comes from size, size from maxLines, the required day colour from
     * id, the optional night colour from style, and the type from align, upper-cased. A null align
     * throws NullPointerException, and an unknown one throws IllegalArgumentException.
     */
    private List<CustomPlateInfo.TextInfo> buildTexts(List<CustomPlateText> source) {
        List<CustomPlateInfo.TextInfo> list = new ArrayList<>();
        for (CustomPlateText item : source) {
            CustomPlateInfo.TextInfo info = new CustomPlateInfo.TextInfo();
            info.setAlignment(item.getSize());
            info.setSize(item.getMaxLines());
            info.setTextColor(validateTextColor(item.getId()));
            info.setTextColorNight(validateOptionalColor(item.getStyle()));
            info.setText(item.getText());
            info.setType(CustomPlateInfo.TextInfo.Type.valueOf(item.getAlign().toUpperCase(Locale.ENGLISH)));
            list.add(info);
        }
        return list;
    }

    /**
     * The button's label picks which payload field is filled: "android-intent" sets the intent
     * info, "url" the URL and "action" a CustomPlateButtonAction. Fill and text colours are
     * required; their night variants and both stroke colours may be empty, in which case they
     * become null.
     */
    private List<CustomPlateInfo.StyledButton> buildButtons(List<CustomPlateButton> source) {
        List<CustomPlateInfo.StyledButton> result = new ArrayList<>();
        for (CustomPlateButton button : source) {
            CustomPlateInfo.StyledButton plateButton = new CustomPlateInfo.StyledButton();
            String plateButtonAction = button.getLabel();
            plateButton.setFillColor(validateTextColor(button.getStyle()));
            plateButton.setFillColorNight(validateOptionalColor(button.getColor()));
            plateButton.setTextColor(validateTextColor(button.getIcon()));
            plateButton.setTextColorNight(validateOptionalColor(button.getUrl()));
            plateButton.setStrokeColor(validateOptionalColor(button.getTooltip()));
            plateButton.setStrokeColorNight(validateOptionalColor(button.getAction()));
            plateButton.setTitle(button.getId());
            CustomPlateInfo.ButtonPayload payload = new CustomPlateInfo.ButtonPayload();
            Payload buttonPayload = button.getPayload();
            // A button with no payload is still added, with an empty ButtonPayload. A button that
            // has a payload but any other label is skipped by continue. For example, label "share"
            // with a payload is skipped, while label "share" with a null payload is kept.
            if (buttonPayload != null) {
                if ("android-intent".equals(plateButtonAction)) {
                    payload.setIntentInfo(buildIntentInfo(buttonPayload.getIntent()));
                } else if ("url".equals(plateButtonAction)) {
                    payload.setUrl(buttonPayload.getValue());
                } else if ("action".equals(plateButtonAction)) {
                    // An unknown or null type leaves the action null rather than failing.
                    payload.setAction(toButtonAction(buttonPayload.getType()));
                } else {
                    continue;
                }
            }
            plateButton.setPayload(payload);
            result.add(plateButton);
        }
        return result;
    }

    /**
     * Unlike buildButtons, this returns null both when the payload is missing and when the label
     * is unrecognised. Only the payload is set on the returned button; it gets no title or
     * colours.
     */
    private CustomPlateInfo.Button buildCloseButton(CloseButton source) {
        final CustomPlateInfo.Button button = new CustomPlateInfo.Button();
        String action = source.getLabel();
        CustomPlateInfo.ButtonPayload payload = new CustomPlateInfo.ButtonPayload();
        CloseButton.ClosePayload closePayload = source.getPayload();
        if (closePayload != null) {
            if ("android-intent".equals(action)) {
                payload.setIntentInfo(buildIntentInfo(closePayload.getIntent()));
            } else if ("url".equals(action)) {
                payload.setUrl(closePayload.getValue());
            } else if ("action".equals(action)) {
                payload.setAction(toButtonAction(closePayload.getType()));
            } else {
                return null;
            }
            button.setPayload(payload);
            return button;
        }
        return null;
    }

    /**
     * Returns null for null or for any string not listed, so a config with an action name not
     * listed here maps without error but carries no action.
     */
    private CustomPlateButtonAction toButtonAction(String action) {
        CustomPlateButtonAction result = null;
        if (action == null) {
            return result;
        }
        switch (action) {
            case "unsubscribe_worst_karma":
                result = CustomPlateButtonAction.UNSUBSCRIBE_WORST;
                break;

            case "keep_newsletter":
                result = CustomPlateButtonAction.KEEP_NEWS_LETTER_SENDER;
                break;

            case "enable_metathreads":
                result = CustomPlateButtonAction.ENABLE_META_THREADS;
                break;

            case "enable_leeloo":
                result = CustomPlateButtonAction.ENABLE_LEELOO;
                break;

            case "enable_dark_theme":
                result = CustomPlateButtonAction.ENABLE_DARK_THEME;
                break;

            case "mark_all_as_read":
                result = CustomPlateButtonAction.MARK_ALL_AS_READ;
                break;

            case "postpone":
                result = CustomPlateButtonAction.POSTPONE;
                break;
        }
        return result;
    }

    /**
     * A null source gives null intent info. Fields are copied under other names: packageName into
     * uri, component into category, data into type, mimeType into the component class name and
     * category into the component package.
     */
    private CustomPlateInfo.ButtonPayload.IntentInfo buildIntentInfo(Payload.PlateButtonIntent source) {
        CustomPlateInfo.ButtonPayload.IntentInfo intentInfo = null;
        if (source != null) {
            intentInfo = new CustomPlateInfo.ButtonPayload.IntentInfo();
            intentInfo.setAction(source.getAction());
            intentInfo.setUri(source.getPackageName());
            intentInfo.setCategory(source.getComponent());
            intentInfo.setType(source.getData());
            intentInfo.setComponentClassName(source.getMimeType());
            intentInfo.setComponentPackage(source.getCategory());
            intentInfo.setExtras(mergeExtras(source.getExtras()));
        }

        return intentInfo;
    }

    /**
     * Same mapping for the close-button intent DTO, a separate type with the same getters, so the
     * two overloads have to be kept in step.
     */
    private CustomPlateInfo.ButtonPayload.IntentInfo buildIntentInfo(ClosePlateButtonIntent source) {
        CustomPlateInfo.ButtonPayload.IntentInfo intentInfo = null;
        if (source != null) {
            intentInfo = new CustomPlateInfo.ButtonPayload.IntentInfo();
            intentInfo.setAction(source.getAction());
            intentInfo.setUri(source.getPackageName());
            intentInfo.setCategory(source.getComponent());
            intentInfo.setType(source.getData());
            intentInfo.setComponentClassName(source.getMimeType());
            intentInfo.setComponentPackage(source.getCategory());
            intentInfo.setExtras(mergeExtras(source.getExtras()));
        }
        return intentInfo;
    }

    /**
     * Flattens a list of maps into one map, and for a repeated key the later entry wins: [{a=1},
     * {a=2, b=3}] gives {a=2, b=3}. A null list throws NullPointerException.
     */
    private Map<String, String> mergeExtras(List<Map<String, String>> rawExtras) {
        Map<String, String> result = new HashMap<>();

        for (Map<String, String> item : rawExtras) {
            for (Map.Entry<String, String> entry : item.entrySet()) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * Parses only to validate: the parsed int is dropped and the original string is returned, so
     * "#FF0000" comes back unchanged. Null or "" throws IllegalStateException. An unparseable
     * value is rethrown as IllegalArgumentException with the same message but without the cause.
     */
    private String validateTextColor(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalStateException("text color is empty");
        }
        try {
            Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return value;
    }

    /**
     * Same check as validateTextColor, except that null or "" returns null, so an empty night or
     * stroke colour means not set instead of failing.
     */
    @Nullable
    private String validateOptionalColor(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return value;
    }

    /**
     * Shared builder for both visitors. ownerKey scopes the period storages requested for counter
     * rules, either per plate title or under the common key.
     */
    private static class RulesDelegate {

        private final String ownerKey;
        private final StorageProvider storageProvider;
        private final TimeProvider timeProvider;

        RulesDelegate(String ownerKey, StorageProvider storageProvider, TimeProvider timeProvider) {
            this.ownerKey = ownerKey;
            this.storageProvider = storageProvider;
            this.timeProvider = timeProvider;
        }

        /**
         * Fetches two storages for the same owner key and action. persistentStorage serves "ever",
         * "version" and date periods; sessionStorage serves "session" periods and is also handed
         * to CounterRule itself. The action must be a known event and the period a known keyword
         * or date form, or this throws.
         */
        ShowRule counterRule(int min, int max, String action, String period) {
            PeriodStorage persistentStorage = storageProvider.getPeriodStorage(ownerKey, action);
            PeriodStorage sessionStorage = storageProvider.getPeriodStorageFor(ownerKey, action);
            return new CounterRule(min, max, toEvent(action), parsePeriod(period, persistentStorage, sessionStorage), timeProvider, sessionStorage);
        }

        ShowRule calendarRule(String startDate, String endDate) {
            return new CalendarRule(startDate, endDate, timeProvider);
        }

        /**
         * rawSequence is wrapped in a SortedUniqueList before ShowDaysSequences builds the
         * sequence from it with the start index and start day.
         */
        ShowRule daySequenceRule(Collection<Integer> rawSequence, int startIndex, int startDay) {
            return new ShowDaysSequenceRule(ShowDaysSequences.createSequence(new SortedUniqueList<>(rawSequence), startIndex, startDay));
        }

        ShowRule conditionRule(List<RulesConditions> rawConditions) {
            return new ConditionRule(toConditions(rawConditions));
        }

        ShowRule expressionRule(String expression) {
            return new ExpressionRule(expression);
        }

        /**
         * Same as conditionRule but for the common-rules condition DTO.
         */
        ShowRule commonConditionRule(List<CommonRulesConditions> rawConditions) {
            return new ConditionRule(toCommonConditions(rawConditions));
        }

        /**
         * For example, a turnoff of 86400 reaches HelperRule as 86400000; pause and count are
         * passed unchanged.
         */
        ShowRule helperRule(int pause, long turnoff, int count) {
            HelpersStorage helpersStorage = storageProvider.getHelpersStorage();
            // turnoff comes in seconds
            return new HelperRule(helpersStorage, pause, turnoff * 1000L, count);
        }


        /**
         * Kept separate from toConditions only because the two condition DTOs are different types;
         * both copy type, key and value per item, in list order.
         */
        private List<Condition> toCommonConditions(List<CommonRulesConditions> rawConditions) {
            List<Condition> list = new ArrayList<>();
            for (CommonRulesConditions item : rawConditions) {
                list.add(new Condition(item.getType(), item.getKey(), item.getValue()));
            }
            return list;
        }

        private List<Condition> toConditions(List<RulesConditions> rawConditions) {
            List<Condition> list = new ArrayList<>();
            for (RulesConditions item : rawConditions) {
                list.add(new Condition(item.getType(), item.getKey(), item.getValue()));
            }
            return list;
        }

        /**
         * "ever" and "version" use persistentStorage, "session" uses sessionStorage, and anything
         * else is read as a date period on persistentStorage. A null period throws
         * NullPointerException from the string switch.
         */
        private Period parsePeriod(String period, PeriodStorage persistentStorage, PeriodStorage sessionStorage) {
            switch (period) {
                case "ever":
                    return new Period.EverPeriod(persistentStorage);
                case "version":
                    return new Period.VersionPeriod(persistentStorage);
                case "session":
                    return new Period.SessionPeriod(sessionStorage);
                default:
                    return parseDatePeriod(persistentStorage, period);
            }
        }

        // period like "2m", "10d" or "1m15d"
        private Period parseDatePeriod(PeriodStorage storage, String period) {
            // Trace for "1m15d": find matches the whole text, the first repetition fills group 1
            // with "1m" and the second fills group 2 with "15d", which gives 1 month and 15 days.
            // This pattern always has two groups, so only a failed find throws. find is not
            // anchored, so "x3dy" yields 0 months and 3 days. With "2m3m", group 1 keeps the last
            // capture, "3m".
            Matcher matcher = Pattern.compile("(?:(\\d+m)|(\\d+d)){1,2}").matcher(period);
            if (!matcher.find() || matcher.groupCount() != 2) {
                throw new IllegalStateException("wrong date regex " + period);
            }

            int month = 0;
            int day = 0;
            // A group that took no part in the match is null, which TextUtils.isEmpty treats as
            // empty, so that part stays 0. A number too big for int makes parseInt throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(matcher.group(1))) {
                month = Integer.parseInt(StringUtils.removeLastChar(matcher.group(1)));
            }

            if (!TextUtils.isEmpty(matcher.group(2))) {
                day = Integer.parseInt(StringUtils.removeLastChar(matcher.group(2)));
            }
            return new Period.DatePeriod(storage, month, day);
        }

        /**
         * Any other string, including a case variant such as "Launch", throws
         * IllegalArgumentException, and null throws NullPointerException from the switch.
         */
        private EventsAcceptor.Event toEvent(String event) {
            EventsAcceptor.Event result;
            switch (event) {
                case "usageDay":
                    result = EventsAcceptor.Event.USAGE_DAY;
                    break;

                case "calendarDay":
                    result = EventsAcceptor.Event.CALENDAR_DAY;
                    break;

                case "impression":
                    result = EventsAcceptor.Event.IMPRESSION;
                    break;

                case "launch":
                    result = EventsAcceptor.Event.LAUNCH;
                    break;

                case "abandoned":
                    result = EventsAcceptor.Event.ABANDONED;
                    break;

                case "postponed":
                    result = EventsAcceptor.Event.POSTPONED;
                    break;

                case "action":
                    result = EventsAcceptor.Event.ACTION;
                    break;

                default:
                    throw new IllegalArgumentException("wrong action");
            }
            return result;
        }
    }

    /**
     * Maps plate rule DTOs to rules through the delegate. Getters are paired like this: a counter
     * takes min from limit, max from count, action from name and period from key. A day sequence
     * takes its start index from start and its start day from end. A helper takes pause from min,
     * turnoff from max and count from step.
     */
    private static class PlateRulesVisitor implements Promo.PromoPlate.RulesBase.Visitor {

        private final RulesDelegate delegate;

        private PlateRulesVisitor(String ownerKey, StorageProvider storageProvider, TimeProvider timeProvider) {
            delegate = new RulesDelegate(ownerKey, storageProvider, timeProvider);
        }

        /**
         * Each visit returns Object only because the Visitor interface says so; the value is
         * always a ShowRule, which buildPlateRules casts to.
         */
        @Override
        public Object visit(RulesDaySequence source) {
            return toDaySequenceRule(source);
        }

        @Override
        public Object visit(RulesHelper source) {
            return toHelperRule(source);
        }

        @Override
        public Object visit(RulesCalendarRange source) {
            return toCalendarRule(source);
        }

        @Override
        public Object visit(RulesCondition source) {
            return toConditionRule(source);
        }

        @Override
        public Object visit(RulesCounter source) {
            return toCounterRule(source);
        }

        @Override
        public Object visit(RulesExpression source) {
            return toExpressionRule(source);
        }

        public ShowRule toCounterRule(RulesCounter source) {
            return delegate.counterRule(source.getLimit(), source.getCount(), source.getName(), source.getKey());
        }

        public ShowRule toCalendarRule(RulesCalendarRange source) {
            return delegate.calendarRule(source.getFrom(), source.getTo());
        }

        public ShowRule toDaySequenceRule(RulesDaySequence source) {
            return delegate.daySequenceRule(source.getDays(), source.getStart(), source.getEnd());
        }

        public ShowRule toExpressionRule(RulesExpression source) {
            return delegate.expressionRule(source.getExpression());
        }

        public ShowRule toConditionRule(RulesCondition source) {
            return delegate.conditionRule(source.getConditions());
        }

        public ShowRule toHelperRule(RulesHelper source) {
            return delegate.helperRule(source.getMin(), source.getMax(), source.getStep());
        }
    }

    /**
     * Mirror of PlateRulesVisitor for the common-rule DTO types, with the same getter pairing.
     * Only the condition rule differs, going through commonConditionRule because its condition DTO
     * is a different type.
     */
    private static class CommonRulesVisitor implements CommonRulesBase.Visitor {

        private final RulesDelegate delegate;


        private CommonRulesVisitor(String ownerKey, StorageProvider storageProvider, TimeProvider timeProvider) {
            delegate = new RulesDelegate(ownerKey, storageProvider, timeProvider);
        }

        @Override
        public Object visit(CommonRulesDaySequence source) {
            return toDaySequenceRule(source);
        }

        @Override
        public Object visit(CommonRulesHelper source) {
            return toHelperRule(source);
        }

        @Override
        public Object visit(CommonRulesCalendarRange source) {
            return toCalendarRule(source);
        }

        @Override
        public Object visit(CommonRulesCondition source) {
            return toConditionRule(source);
        }

        @Override
        public Object visit(CommonRulesCounter source) {
            return toCounterRule(source);
        }

        @Override
        public Object visit(CommonRulesExpression source) {
            return toExpressionRule(source);
        }

        public ShowRule toCounterRule(CommonRulesCounter source) {
            return delegate.counterRule(source.getLimit(), source.getCount(), source.getName(), source.getKey());
        }

        public ShowRule toCalendarRule(CommonRulesCalendarRange source) {
            return delegate.calendarRule(source.getFrom(), source.getTo());
        }

        public ShowRule toDaySequenceRule(CommonRulesDaySequence source) {
            return delegate.daySequenceRule(source.getDays(), source.getStart(), source.getEnd());
        }

        public ShowRule toExpressionRule(CommonRulesExpression source) {
            return delegate.expressionRule(source.getExpression());
        }

        public ShowRule toConditionRule(CommonRulesCondition source) {
            return delegate.commonConditionRule(source.getConditions());
        }

        public ShowRule toHelperRule(CommonRulesHelper source) {
            return delegate.helperRule(source.getMin(), source.getMax(), source.getStep());
        }
    }
}
