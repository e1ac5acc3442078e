package ru.pelraro.mailapp;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the request-level values (server URL, extra params, device id, locale) and the parsed
 * Config tree. The first three start as null rather than empty, so a missing value and an empty
 * one can be told apart.
 */
public class DTOConfigurationImpl implements DTOConfiguration {

    private String serverUrl = null;

    /**
     * Starts as a mutable HashMap, so entries can be added in place without a setter; it is never
     * null unless replaced.
     */
    private Map<String, String> extraParams = new HashMap<String, String>();

    private String deviceId = null;

    private String locale = null;

    /**
     * Starts with a default ConfigImpl, so getting a config never yields null even if no config
     * was read.
     */
    private Config config = new ConfigImpl();

    /**
     * Each field has a default that stands when input leaves it out: empty lists, false flags, a
     * zero cache TTL and default child objects.
     */
    public static class ConfigImpl implements Config {

        private WebviewEvent webviewEvent = new WebviewEventImpl();

        private MessageFromShortcutConfig messageFromShortcutConfig = new MessageFromShortcutConfigImpl();

        /**
         * Collections.emptyList() is immutable. Code that wants to add to this list must replace
         * it with a mutable list first; adding to the default throws
         * UnsupportedOperationException.
         */
        private List<AccountSettings> accountSettings = Collections.emptyList();

        private List<String> tags = Collections.emptyList();

        private Prebid prebid = new PrebidImpl();

        /**
         * Boxed Boolean, unlike webDialogEnabled, so it can still be set to null. Unboxing a null
         * here throws NullPointerException.
         */
        private Boolean powerMenuShown = false;

        private Boolean profileV2Enabled = false;

        /**
         * A TTL of 0 is the value used when input gives none.
         */
        private Long cacheTtl = 0L;

        private Boolean creditListEventEnabled = false;

        private Boolean composeInWebView = false;

        private Boolean supportInWebView = false;

        /**
         * Unlike most flags here, these two default to true, so leaving them out of input turns
         * them on.
         */
        private Boolean gmsVersionSupported = true;

        private Boolean powerMenuHidden = true;

        private List<String> stickerPacks = Collections.emptyList();

        /**
         * Primitive boolean: it can never be null and always reads false unless set.
         */
        private boolean webDialogEnabled = false;

        /**
         * Holds common rules and the promo plates. Both lists default to the shared immutable
         * empty list.
         */
        public static class PromoImpl implements Promo {

            private List<CommonRulesBase> commonRules = Collections.emptyList();

            private List<PromoPlate> promoPlates = Collections.emptyList();

            // Every setter also records in the matching ...2Set flag that its value was given explicitly.
            public static class PromoPlateImpl implements PromoPlate {

                @Override
                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    title2Set = true;
                    this.title = title;
                }

                /**
                 * Has no initializer, so it stays null until set, unlike text and text2, which
                 * default to "".
                 */
                private String title;

                /**
                 * False until setTitle runs, even if it is called with null. A caller can use this
                 * to tell "given as null" from "never given".
                 */
                private boolean title2Set = false;

                @Override
                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    text2Set = true;
                    this.text = text;
                }

                /**
                 * The "" default means an unset text reads the same as an empty one; only text2Set
                 * tells them apart.
                 */
                private String text = "";

                private boolean text2Set = false;

                @Override
                public List<RulesBase> getRules() {
                    return rules;
                }

                /**
                 * The list is kept by reference, so later changes the caller makes to it show here
                 * too.
                 */
                public void setRules(List<RulesBase> rules) {
                    rules2Set = true;
                    this.rules = rules;
                }

                private List<RulesBase> rules = Collections.emptyList();

                private boolean rules2Set = false;

                @Override
                public Boolean getCloseButtonShown() {
                    return closeButtonShown;
                }

                public void setCloseButtonShown(Boolean closeButtonShown) {
                    closeButtonShown2Set = true;
                    this.closeButtonShown = closeButtonShown;
                }

                /**
                 * Defaults to hidden (false). A null can still be set and will throw if unboxed.
                 */
                private Boolean closeButtonShown = false;

                private boolean closeButtonShown2Set = false;

                @Override
                public List<String> getTags() {
                    return tags;
                }

                public void setTags(List<String> tags) {
                    tags2Set = true;
                    this.tags = tags;
                }

                private List<String> tags = Collections.emptyList();

                private boolean tags2Set = false;

                @Override
                public String getText2() {
                    return text2;
                }

                public void setText2(String text2) {
                    // The flag is named text22Set, that is text2 + "2Set". It is not a second flag
                    // for text.
                    text22Set = true;
                    this.text2 = text2;
                }

                private String text2 = "";

                private boolean text22Set = false;

                @Override
                public Boolean getHiddenAlertsDisabled() {
                    return hiddenAlertsDisabled;
                }

                public void setHiddenAlertsDisabled(Boolean hiddenAlertsDisabled) {
                    hiddenAlertsDisabled2Set = true;
                    this.hiddenAlertsDisabled = hiddenAlertsDisabled;
                }

                private Boolean hiddenAlertsDisabled = false;

                private boolean hiddenAlertsDisabled2Set = false;

                @Override
                public String getListHeader() {
                    return listHeader;
                }

                public void setListHeader(String listHeader) {
                    listHeader2Set = true;
                    this.listHeader = listHeader;
                }

                /**
                 * The non-empty default "message_list_header" is used whenever input gives no list
                 * header.
                 */
                private String listHeader = "message_list_header";

                private boolean listHeader2Set = false;

                @Override
                public List<CustomPlateText> getCustomTexts() {
                    return customTexts;
                }

                public void setCustomTexts(List<CustomPlateText> customTexts) {
                    customTexts2Set = true;
                    this.customTexts = customTexts;
                }

                private List<CustomPlateText> customTexts = Collections.emptyList();

                private boolean customTexts2Set = false;

                @Override
                public List<CustomPlateButton> getCustomButtons() {
                    return customButtons;
                }

                public void setCustomButtons(List<CustomPlateButton> customButtons) {
                    customButtons2Set = true;
                    this.customButtons = customButtons;
                }

                private List<CustomPlateButton> customButtons = Collections.emptyList();

                private boolean customButtons2Set = false;

                @Override
                public CloseButton getCloseButton() {
                    return closeButton;
                }

                public void setCloseButton(CloseButton closeButton) {
                    closeButton2Set = true;
                    this.closeButton = closeButton;
                }

                /**
                 * Starts with its own CloseButtonImpl, so getCloseButton() is not null unless null
                 * is set explicitly.
                 */
                private CloseButton closeButton = new CloseButtonImpl();

                private boolean closeButton2Set = false;

                @Override
                public String getSubtitle() {
                    return subtitle;
                }

                public void setSubtitle(String subtitle) {
                    subtitle2Set = true;
                    this.subtitle = subtitle;
                }

                /**
                 * These string fields default to null, not "", so callers must null-check them
                 * before use.
                 */
                private String subtitle = null;

                private boolean subtitle2Set = false;

                @Override
                public String getImageUrl() {
                    return imageUrl;
                }

                public void setImageUrl(String imageUrl) {
                    imageUrl2Set = true;
                    this.imageUrl = imageUrl;
                }

                private String imageUrl = null;

                private boolean imageUrl2Set = false;

                @Override
                public String getActionUrl() {
                    return actionUrl;
                }

                public void setActionUrl(String actionUrl) {
                    actionUrl2Set = true;
                    this.actionUrl = actionUrl;
                }

                private String actionUrl = null;

                private boolean actionUrl2Set = false;

                @Override
                public String getButtonText() {
                    return buttonText;
                }

                public void setButtonText(String buttonText) {
                    buttonText2Set = true;
                    this.buttonText = buttonText;
                }

                private String buttonText = null;

                private boolean buttonText2Set = false;

                @Override
                public String getAnalyticsId() {
                    return analyticsId;
                }

                public void setAnalyticsId(String analyticsId) {
                    analyticsId2Set = true;
                    this.analyticsId = analyticsId;
                }

                private String analyticsId = null;

                private boolean analyticsId2Set = false;

                @Override
                public String getDeepLink() {
                    return deepLink;
                }

                public void setDeepLink(String deepLink) {
                    deepLink2Set = true;
                    this.deepLink = deepLink;
                }

                private String deepLink = null;

                private boolean deepLink2Set = false;

                @Override
                public List<Statistics> getStatistics() {
                    return statistics;
                }

                public void setStatistics(List<Statistics> statistics) {
                    statistics2Set = true;
                    this.statistics = statistics;
                }

                /**
                 * An immutable empty list by default. A caller that needs to add entries must
                 * first set a mutable list.
                 */
                private List<Statistics> statistics = Collections.emptyList();

                private boolean statistics2Set = false;

                /**
                 * A rule given as a day span plus a priority. All three Integers stay null until
                 * set, so callers must check before unboxing.
                 */
                public static class RulesHelperImpl implements RulesHelper {

                    @Override
                    public Integer getStartDay() {
                        return startDay;
                    }

                    public void setStartDay(Integer startDay) {
                        startDay2Set = true;
                        this.startDay = startDay;
                    }

                    private Integer startDay;

                    private boolean startDay2Set = false;

                    @Override
                    public Integer getEndDay() {
                        return endDay;
                    }

                    public void setEndDay(Integer endDay) {
                        endDay2Set = true;
                        this.endDay = endDay;
                    }

                    private Integer endDay;

                    private boolean endDay2Set = false;

                    @Override
                    public Integer getPriority() {
                        return priority;
                    }

                    public void setPriority(Integer priority) {
                        priority2Set = true;
                        this.priority = priority;
                    }

                    private Integer priority;

                    private boolean priority2Set = false;

                    /**
                     * Double dispatch: the visitor's overload for RulesHelper is chosen by the
                     * static type of this. Each rule class needs its own accept, or the wrong
                     * overload is picked.
                     */
                    @Override
                    public <T> T accept(Visitor<T> visitor) {
                        return visitor.visit(this);
                    }
                }

                /**
                 * Groups a list of from/to/value conditions. An empty list is the default.
                 */
                public static class RulesConditionImpl implements RulesCondition {

                    @Override
                    public List<RulesConditions> getConditions() {
                        return conditions;
                    }

                    public void setConditions(List<RulesConditions> conditions) {
                        conditions2Set = true;
                        this.conditions = conditions;
                    }

                    private List<RulesConditions> conditions = Collections.emptyList();

                    private boolean conditions2Set = false;

                    @Override
                    public <T> T accept(Visitor<T> visitor) {
                        return visitor.visit(this);
                    }

                    /**
                     * All three strings stay null until set; no default range is given.
                     */
                    public static class RulesConditionsImpl implements RulesConditions {

                        @Override
                        public String getConditionFrom() {
                            return conditionFrom;
                        }

                        public void setConditionFrom(String conditionFrom) {
                            conditionFrom2Set = true;
                            this.conditionFrom = conditionFrom;
                        }

                        private String conditionFrom;

                        private boolean conditionFrom2Set = false;

                        @Override
                        public String getConditionTo() {
                            return conditionTo;
                        }

                        public void setConditionTo(String conditionTo) {
                            conditionTo2Set = true;
                            this.conditionTo = conditionTo;
                        }

                        private String conditionTo;

                        private boolean conditionTo2Set = false;

                        @Override
                        public String getConditionValue() {
                            return conditionValue;
                        }

                        public void setConditionValue(String conditionValue) {
                            conditionValue2Set = true;
                            this.conditionValue = conditionValue;
                        }

                        private String conditionValue;

                        private boolean conditionValue2Set = false;

                    }

                }

                /**
                 * Holds one rule expression as a raw string, null until set.
                 */
                public static class RulesExpressionImpl implements RulesExpression {

                    @Override
                    public String getExpression() {
                        return expression;
                    }

                    public void setExpression(String expression) {
                        expression2Set = true;
                        this.expression = expression;
                    }

                    private String expression;

                    private boolean expression2Set = false;

                    @Override
                    public <T> T accept(Visitor<T> visitor) {
                        return visitor.visit(this);
                    }
                }

                /**
                 * Holds days as a list plus a start/end pair. The days list has no initializer, so
                 * getDays() returns null, not an empty list, until set.
                 */
                public static class RulesDaySequenceImpl implements RulesDaySequence {

                    @Override
                    public List<Integer> getDays() {
                        return days;
                    }

                    public void setDays(List<Integer> days) {
                        days2Set = true;
                        this.days = days;
                    }

                    private List<Integer> days;

                    private boolean days2Set = false;

                    @Override
                    public Integer getDayStart() {
                        return dayStart;
                    }

                    public void setDayStart(Integer dayStart) {
                        dayStart2Set = true;
                        this.dayStart = dayStart;
                    }

                    private Integer dayStart;

                    private boolean dayStart2Set = false;

                    @Override
                    public Integer getDayEnd() {
                        return dayEnd;
                    }

                    public void setDayEnd(Integer dayEnd) {
                        dayEnd2Set = true;
                        this.dayEnd = dayEnd;
                    }

                    private Integer dayEnd;

                    private boolean dayEnd2Set = false;

                    @Override
                    public <T> T accept(Visitor<T> visitor) {
                        return visitor.visit(this);
                    }
                }

                /**
                 * Range bounds are kept as unparsed strings and stay null until set.
                 */
                public static class RulesCalendarRangeImpl implements RulesCalendarRange {

                    @Override
                    public String getRangeStart() {
                        return rangeStart;
                    }

                    public void setRangeStart(String rangeStart) {
                        rangeStart2Set = true;
                        this.rangeStart = rangeStart;
                    }

                    private String rangeStart;

                    private boolean rangeStart2Set = false;

                    @Override
                    public String getRangeEnd() {
                        return rangeEnd;
                    }

                    public void setRangeEnd(String rangeEnd) {
                        rangeEnd2Set = true;
                        this.rangeEnd = rangeEnd;
                    }

                    private String rangeEnd;

                    private boolean rangeEnd2Set = false;

                    @Override
                    public <T> T accept(Visitor<T> visitor) {
                        return visitor.visit(this);
                    }
                }

                /**
                 * The counter bounds default to the widest non-negative span, 0 through
                 * Integer.MAX_VALUE. With only counterMin = 3 given, any count of 3 or more is
                 * inside it.
                 */
                public static class RulesCounterImpl implements RulesCounter {

                    @Override
                    public String getCounterName() {
                        return counterName;
                    }

                    public void setCounterName(String counterName) {
                        counterName2Set = true;
                        this.counterName = counterName;
                    }

                    private String counterName;

                    private boolean counterName2Set = false;

                    @Override
                    public String getCounterKey() {
                        return counterKey;
                    }

                    public void setCounterKey(String counterKey) {
                        counterKey2Set = true;
                        this.counterKey = counterKey;
                    }

                    private String counterKey;

                    private boolean counterKey2Set = false;

                    @Override
                    public Integer getCounterMin() {
                        return counterMin;
                    }

                    public void setCounterMin(Integer counterMin) {
                        counterMin2Set = true;
                        this.counterMin = counterMin;
                    }

                    /**
                     * The lower bound defaults to 0, so an unset minimum admits any non-negative
                     * count.
                     */
                    private Integer counterMin = 0;

                    private boolean counterMin2Set = false;

                    @Override
                    public Integer getCounterMax() {
                        return counterMax;
                    }

                    public void setCounterMax(Integer counterMax) {
                        counterMax2Set = true;
                        this.counterMax = counterMax;
                    }

                    /**
                     * Integer.MAX_VALUE works as "no upper limit". Adding to it in int arithmetic
                     * would overflow to a negative.
                     */
                    private Integer counterMax = Integer.MAX_VALUE;

                    private boolean counterMax2Set = false;

                    @Override
                    public <T> T accept(Visitor<T> visitor) {
                        return visitor.visit(this);
                    }
                }

                /**
                 * A name/value pair, both null until set.
                 */
                public static class StatisticsImpl implements Statistics {

                    @Override
                    public String getStatisticsName() {
                        return statisticsName;
                    }

                    public void setStatisticsName(String statisticsName) {
                        statisticsName2Set = true;
                        this.statisticsName = statisticsName;
                    }

                    private String statisticsName;

                    private boolean statisticsName2Set = false;

                    @Override
                    public String getStatisticsValue() {
                        return statisticsValue;
                    }

                    public void setStatisticsValue(String statisticsValue) {
                        statisticsValue2Set = true;
                        this.statisticsValue = statisticsValue;
                    }

                    private String statisticsValue;

                    private boolean statisticsValue2Set = false;

                }

                /**
                 * A button on a plate. label, style and icon default to null, while target, color,
                 * badge, tooltip and extraText default to "".
                 */
                public static class CustomPlateButtonImpl implements CustomPlateButton {

                    @Override
                    public String getLabel() {
                        return label;
                    }

                    public void setLabel(String label) {
                        label2Set = true;
                        this.label = label;
                    }

                    private String label;

                    private boolean label2Set = false;

                    @Override
                    public Payload getPayload() {
                        return payload;
                    }

                    public void setPayload(Payload payload) {
                        payload2Set = true;
                        this.payload = payload;
                    }

                    /**
                     * A null payload by default, so a button that has no payload must be
                     * null-checked before getPayload() is used.
                     */
                    private Payload payload = null;

                    private boolean payload2Set = false;

                    @Override
                    public String getTarget() {
                        return target;
                    }

                    public void setTarget(String target) {
                        target2Set = true;
                        this.target = target;
                    }

                    private String target = "";

                    private boolean target2Set = false;

                    @Override
                    public String getStyle() {
                        return style;
                    }

                    public void setStyle(String style) {
                        style2Set = true;
                        this.style = style;
                    }

                    private String style;

                    private boolean style2Set = false;

                    @Override
                    public String getColor() {
                        return color;
                    }

                    public void setColor(String color) {
                        color2Set = true;
                        this.color = color;
                    }

                    private String color = "";

                    private boolean color2Set = false;

                    @Override
                    public String getIcon() {
                        return icon;
                    }

                    public void setIcon(String icon) {
                        icon2Set = true;
                        this.icon = icon;
                    }

                    private String icon;

                    private boolean icon2Set = false;

                    @Override
                    public String getBadge() {
                        return badge;
                    }

                    public void setBadge(String badge) {
                        badge2Set = true;
                        this.badge = badge;
                    }

                    private String badge = "";

                    private boolean badge2Set = false;

                    @Override
                    public String getTooltip() {
                        return tooltip;
                    }

                    public void setTooltip(String tooltip) {
                        tooltip2Set = true;
                        this.tooltip = tooltip;
                    }

                    private String tooltip = "";

                    private boolean tooltip2Set = false;

                    @Override
                    public String getExtraText() {
                        return extraText;
                    }

                    public void setExtraText(String extraText) {
                        extraText2Set = true;
                        this.extraText = extraText;
                    }

                    private String extraText = "";

                    private boolean extraText2Set = false;

                    /**
                     * type, value and intent all default to null. Only the nested intent's string
                     * fields default to "".
                     */
                    public static class PayloadImpl implements Payload {

                        @Override
                        public String getType() {
                            return type;
                        }

                        public void setType(String type) {
                            type2Set = true;
                            this.type = type;
                        }

                        private String type = null;

                        private boolean type2Set = false;

                        @Override
                        public String getValue() {
                            return value;
                        }

                        public void setValue(String value) {
                            value2Set = true;
                            this.value = value;
                        }

                        private String value = null;

                        private boolean value2Set = false;

                        @Override
                        public PlateButtonIntent getIntent() {
                            return intent;
                        }

                        public void setIntent(PlateButtonIntent intent) {
                            intent2Set = true;
                            this.intent = intent;
                        }

                        private PlateButtonIntent intent = null;

                        private boolean intent2Set = false;

                        /**
                         * intentName stays null until set, while the other string fields default
                         * to "" and intentExtras to an immutable empty list.
                         */
                        public static class PlateButtonIntentImpl implements PlateButtonIntent {

                            @Override
                            public String getIntentName() {
                                return intentName;
                            }

                            public void setIntentName(String intentName) {
                                intentName2Set = true;
                                this.intentName = intentName;
                            }

                            private String intentName;

                            private boolean intentName2Set = false;

                            @Override
                            public String getIntentUrl() {
                                return intentUrl;
                            }

                            public void setIntentUrl(String intentUrl) {
                                intentUrl2Set = true;
                                this.intentUrl = intentUrl;
                            }

                            private String intentUrl = "";

                            private boolean intentUrl2Set = false;

                            @Override
                            public String getIntentPackage() {
                                return intentPackage;
                            }

                            public void setIntentPackage(String intentPackage) {
                                intentPackage2Set = true;
                                this.intentPackage = intentPackage;
                            }

                            private String intentPackage = "";

                            private boolean intentPackage2Set = false;

                            @Override
                            public String getIntentAction() {
                                return intentAction;
                            }

                            public void setIntentAction(String intentAction) {
                                intentAction2Set = true;
                                this.intentAction = intentAction;
                            }

                            private String intentAction = "";

                            private boolean intentAction2Set = false;

                            @Override
                            public String getIntentData() {
                                return intentData;
                            }

                            public void setIntentData(String intentData) {
                                intentData2Set = true;
                                this.intentData = intentData;
                            }

                            private String intentData = "";

                            private boolean intentData2Set = false;

                            @Override
                            public String getIntentCategory() {
                                return intentCategory;
                            }

                            public void setIntentCategory(String intentCategory) {
                                intentCategory2Set = true;
                                this.intentCategory = intentCategory;
                            }

                            private String intentCategory = "";

                            private boolean intentCategory2Set = false;

                            @Override
                            public List<Map<String, String>> getIntentExtras() {
                                return intentExtras;
                            }

                            public void setIntentExtras(List<Map<String, String>> intentExtras) {
                                intentExtras2Set = true;
                                this.intentExtras = intentExtras;
                            }

                            /**
                             * Each entry is a separate string map. The default list is immutable,
                             * so extras have to be supplied through setIntentExtras.
                             */
                            private List<Map<String, String>> intentExtras = Collections.emptyList();

                            private boolean intentExtras2Set = false;

                        }

                    }

                }

                /**
                 * A text item on a plate. textId has no default and stays null, while text and
                 * textColor default to "".
                 */
                public static class CustomPlateTextImpl implements CustomPlateText {

                    @Override
                    public String getText() {
                        return text;
                    }

                    public void setText(String text) {
                        text2Set = true;
                        this.text = text;
                    }

                    private String text = "";

                    private boolean text2Set = false;

                    @Override
                    public String getTextId() {
                        return textId;
                    }

                    public void setTextId(String textId) {
                        textId2Set = true;
                        this.textId = textId;
                    }

                    private String textId;

                    private boolean textId2Set = false;

                    @Override
                    public String getTextColor() {
                        return textColor;
                    }

                    public void setTextColor(String textColor) {
                        textColor2Set = true;
                        this.textColor = textColor;
                    }

                    private String textColor = "";

                    private boolean textColor2Set = false;

                    @Override
                    public Integer getMaxLines() {
                        return maxLines;
                    }

                    public void setMaxLines(Integer maxLines) {
                        maxLines2Set = true;
                        this.maxLines = maxLines;
                    }

                    /**
                     * -1 is the value used when no maximum line count is given. It must not be
                     * passed as a real count without checking it.
                     */
                    private Integer maxLines = -1;

                    private boolean maxLines2Set = false;

                    @Override
                    public Integer getMinLines() {
                        return minLines;
                    }

                    public void setMinLines(Integer minLines) {
                        minLines2Set = true;
                        this.minLines = minLines;
                    }

                    /**
                     * 0 is the value used when no minimum line count is given.
                     */
                    private Integer minLines = 0;

                    private boolean minLines2Set = false;

                    @Override
                    public String getContentType() {
                        return contentType;
                    }

                    public void setContentType(String contentType) {
                        contentType2Set = true;
                        this.contentType = contentType;
                    }

                    /**
                     * The content type defaults to "content" when input gives none.
                     */
                    private String contentType = "content";

                    private boolean contentType2Set = false;

                }

                /**
                 * The close button of a plate. Both label and payload stay null until set.
                 */
                public static class CloseButtonImpl implements CloseButton {

                    @Override
                    public String getLabel() {
                        return label;
                    }

                    public void setLabel(String label) {
                        label2Set = true;
                        this.label = label;
                    }

                    private String label;

                    private boolean label2Set = false;

                    @Override
                    public ClosePayload getPayload() {
                        return payload;
                    }

                    public void setPayload(ClosePayload payload) {
                        payload2Set = true;
                        this.payload = payload;
                    }

                    private ClosePayload payload = null;

                    private boolean payload2Set = false;

                    /**
                     * Laid out like PayloadImpl, but with a separate intent type, so close and
                     * plate-button intents cannot be mixed up.
                     */
                    public static class ClosePayloadImpl implements ClosePayload {

                        @Override
                        public String getType() {
                            return type;
                        }

                        public void setType(String type) {
                            type2Set = true;
                            this.type = type;
                        }

                        private String type = null;

                        private boolean type2Set = false;

                        @Override
                        public String getValue() {
                            return value;
                        }

                        public void setValue(String value) {
                            value2Set = true;
                            this.value = value;
                        }

                        private String value = null;

                        private boolean value2Set = false;

                        @Override
                        public ClosePlateButtonIntent getIntent() {
                            return intent;
                        }

                        public void setIntent(ClosePlateButtonIntent intent) {
                            intent2Set = true;
                            this.intent = intent;
                        }

                        private ClosePlateButtonIntent intent = null;

                        private boolean intent2Set = false;

                        /**
                         * Mirrors PlateButtonIntentImpl field for field and default for default. A
                         * change in one will usually need the same change in the other.
                         */
                        public static class ClosePlateButtonIntentImpl
                                implements ClosePlateButtonIntent {

                            @Override
                            public String getIntentName() {
                                return intentName;
                            }

                            public void setIntentName(String intentName) {
                                intentName2Set = true;
                                this.intentName = intentName;
                            }

                            private String intentName;

                            private boolean intentName2Set = false;

                            @Override
                            public String getIntentUrl() {
                                return intentUrl;
                            }

                            public void setIntentUrl(String intentUrl) {
                                intentUrl2Set = true;
                                this.intentUrl = intentUrl;
                            }

                            private String intentUrl = "";

                            private boolean intentUrl2Set = false;

                            @Override
                            public String getIntentPackage() {
                                return intentPackage;
                            }

                            public void setIntentPackage(String intentPackage) {
                                intentPackage2Set = true;
                                this.intentPackage = intentPackage;
                            }

                            private String intentPackage = "";

                            private boolean intentPackage2Set = false;

                            @Override
                            public String getIntentAction() {
                                return intentAction;
                            }

                            public void setIntentAction(String intentAction) {
                                intentAction2Set = true;
                                this.intentAction = intentAction;
                            }

                            private String intentAction = "";

                            private boolean intentAction2Set = false;

                            @Override
                            public String getIntentData() {
                                return intentData;
                            }

                            public void setIntentData(String intentData) {
                                intentData2Set = true;
                                this.intentData = intentData;
                            }

                            private String intentData = "";

                            private boolean intentData2Set = false;

                            @Override
                            public String getIntentCategory() {
                                return intentCategory;
                            }

                            public void setIntentCategory(String intentCategory) {
                                intentCategory2Set = true;
                                this.intentCategory = intentCategory;
                            }

                            private String intentCategory = "";

                            private boolean intentCategory2Set = false;

                            @Override
                            public List<Map<String, String>> getIntentExtras() {
                                return intentExtras;
                            }

                            public void setIntentExtras(List<Map<String, String>> intentExtras) {
                                intentExtras2Set = true;
                                this.intentExtras = intentExtras;
                            }

                            /**
                             * Shared immutable empty list by default. Replace it before adding
                             * entries.
                             */
                            private List<Map<String, String>> intentExtras = Collections.emptyList();

                            private boolean intentExtras2Set = false;

                        }

                    }

                }

            }

        }

    }

}
