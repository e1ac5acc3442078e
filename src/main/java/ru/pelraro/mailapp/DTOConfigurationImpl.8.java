package ru.pelraro.mailapp;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DTOConfigurationImpl implements DTOConfiguration {

    private String serverUrl = null;
    /**
     * Each "Set" flag records whether its field was assigned, which a null or default value alone
     * cannot show.
     */
    private boolean titleSet = false;
    private Map<String, String> extraParams = new HashMap<String, String>();
    private boolean extraParamsSet = false;
    private String deviceId = null;
    private boolean configChanged = false;
    private String locale = null;

    public static class ConfigImpl implements DTOConfiguration.Config {

        private WebviewEvent webviewEvent = new WebviewEventImpl();
        private boolean webviewEventSet = false;
        private MessageFromShortcutConfig messageFromShortcutConfig = new MessageFromShortcutConfigImpl();
        private boolean messageFromShortcutConfigSet = false;
        /**
         * Collections.emptyList() is immutable, so adding to the default list throws
         * UnsupportedOperationException; replace it with a new list instead of changing it in
         * place. The same holds for every list field that starts empty.
         */
        private List<AccountSettings> accountSettings = Collections.emptyList();
        private boolean accountSettingsSet = false;
        private List<String> tags = Collections.emptyList();
        private boolean tagsSet = false;

        public static class PromoImpl implements Promo {

            private List<CommonRulesBase> commonRules = Collections.emptyList();
            private boolean commonRulesSet = false;
            private List<PromoPlate> promoPlates = Collections.emptyList();
            private boolean promoPlatesSet = false;

            // Takes over the values that are set in the other promo but not in this one.
            @Override
            public void mergeFrom(Promo partnerResponse) {
                // A set flag wins even when its value is null or an empty list, so an explicit
                // empty value here is never replaced by the partner's; only a field this promo
                // never touched is filled.
                if (!commonRulesSet && partnerResponse.isCommonRulesSet()) {
                    setCommonRules(partnerResponse.getCommonRules());
                }
                // Each field is merged on its own, so the result can mix commonRules from this
                // promo with promoPlates from the partner.
                if (!promoPlatesSet && partnerResponse.isPromoPlatesSet()) {
                    setPromoPlates(partnerResponse.getPromoPlates());
                }
            }

            public static class CommonRulesHelperImpl implements CommonRulesHelper {

                /**
                 * The start day, end day and priority are boxed, so each stays null until it is
                 * set.
                 */
                private Integer startDay;
                private Integer endDay;
                private Integer priority;
                private boolean startDaySet = false;
                private boolean endDaySet = false;
                private boolean prioritySet = false;

                @Override
                public Integer getStartDay() {
                    return startDay;
                }

                /**
                 * Every setter marks its field as set before storing the value, so passing null
                 * still counts as set. That keeps an explicit null apart from a value that was
                 * never assigned.
                 */
                public void setStartDay(Integer startDay) {
                    startDaySet = true;
                    this.startDay = startDay;
                }

                @Override
                public Integer getEndDay() {
                    return endDay;
                }

                public void setEndDay(Integer endDay) {
                    this.endDaySet = true;
                    this.endDay = endDay;
                }

                @Override
                public Integer getPriority() {
                    return priority;
                }

                public void setPriority(Integer priority) {
                    this.prioritySet = true;
                    this.priority = priority;
                }

                @Override
                public <T> T accept(CommonRulesBase.Visitor<T> visitor) {
                    return visitor.visit(this);
                }
            }

            public static class CommonRulesConditionImpl implements CommonRulesCondition {

                private List<CommonRulesConditions> conditions = Collections.emptyList();
                private boolean conditionsSet = false;

                @Override
                public List<CommonRulesConditions> getConditions() {
                    return conditions;
                }

                public void setConditions(List<CommonRulesConditions> conditions) {
                    this.conditionsSet = true;
                    this.conditions = conditions;
                }

                @Override
                public <T> T accept(CommonRulesBase.Visitor<T> visitor) {
                    return visitor.visit(this);
                }

                /**
                 * One entry of a condition rule. Its from, to and value are stored as strings as
                 * given, with no parsing or checks here.
                 */
                public static class CommonRulesConditionsImpl implements CommonRulesConditions {

                    private String conditionFrom;
                    private String conditionTo;
                    private String conditionValue;
                    private boolean conditionFromSet = false;
                    private boolean conditionToSet = false;
                    private boolean conditionValueSet = false;

                    @Override
                    public String getConditionFrom() {
                        return conditionFrom;
                    }

                    public void setConditionFrom(String conditionFrom) {
                        this.conditionFromSet = true;
                        this.conditionFrom = conditionFrom;
                    }

                    @Override
                    public String getConditionTo() {
                        return conditionTo;
                    }

                    public void setConditionTo(String conditionTo) {
                        this.conditionToSet = true;
                        this.conditionTo = conditionTo;
                    }

                    @Override
                    public String getConditionValue() {
                        return conditionValue;
                    }

                    public void setConditionValue(String conditionValue) {
                        this.conditionValueSet = true;
                        this.conditionValue = conditionValue;
                    }
                }
            }

            public static class CommonRulesExpressionImpl implements CommonRulesExpression {

                private String expression;
                private boolean expressionSet = false;

                @Override
                public String getExpression() {
                    return expression;
                }

                public void setExpression(String expression) {
                    this.expressionSet = true;
                    this.expression = expression;
                }

                @Override
                public <T> T accept(CommonRulesBase.Visitor<T> visitor) {
                    return visitor.visit(this);
                }
            }

            public static class CommonRulesDaySequenceImpl implements CommonRulesDaySequence {

                /**
                 * Unlike the other list fields, days starts as null, so getDays() can return null
                 * until setDays is called.
                 */
                private List<Integer> days;
                private Integer dayStart;
                private Integer dayEnd;
                private boolean daysSet = false;
                private boolean dayStartSet = false;
                private boolean dayEndSet = false;

                @Override
                public List<Integer> getDays() {
                    return days;
                }

                public void setDays(List<Integer> days) {
                    this.daysSet = true;
                    this.days = days;
                }

                @Override
                public Integer getDayStart() {
                    return dayStart;
                }

                public void setDayStart(Integer dayStart) {
                    this.dayStartSet = true;
                    this.dayStart = dayStart;
                }

                @Override
                public Integer getDayEnd() {
                    return dayEnd;
                }

                public void setDayEnd(Integer dayEnd) {
                    this.dayEndSet = true;
                    this.dayEnd = dayEnd;
                }

                @Override
                public <T> T accept(CommonRulesBase.Visitor<T> visitor) {
                    return visitor.visit(this);
                }
            }

            public static class CommonRulesCalendarRangeImpl implements CommonRulesCalendarRange {

                /**
                 * The range bounds are kept as strings, and nothing here checks their format or
                 * that the start comes before the end.
                 */
                private String rangeStart;
                private String rangeEnd;
                private boolean rangeStartSet = false;
                private boolean rangeEndSet = false;

                @Override
                public String getRangeStart() {
                    return rangeStart;
                }

                public void setRangeStart(String rangeStart) {
                    this.rangeStartSet = true;
                    this.rangeStart = rangeStart;
                }

                @Override
                public String getRangeEnd() {
                    return rangeEnd;
                }

                public void setRangeEnd(String rangeEnd) {
                    this.rangeEndSet = true;
                    this.rangeEnd = rangeEnd;
                }

                @Override
                public <T> T accept(CommonRulesBase.Visitor<T> visitor) {
                    return visitor.visit(this);
                }
            }

            public static class CommonRulesCounterImpl implements CommonRulesCounter {

                private String counterName;
                private String counterKey;
                private boolean counterNameSet = false;
                private boolean counterKeySet = false;
                /**
                 * When no minimum is set, the range starts at 0 and is open at the top, so a
                 * counter with only a name and key spans 0 to Integer.MAX_VALUE. For example,
                 * setting only counterMax to 5 gives 0 to 5.
                 */
                private Integer counterMin = 0;
                /**
                 * The getters return the defaults whether or not these flags are set, so the
                 * flags, not the values, tell an explicit 0 or Integer.MAX_VALUE apart from the
                 * default.
                 */
                private boolean counterMinSet = false;
                private Integer counterMax = Integer.MAX_VALUE;
                private boolean counterMaxSet = false;

                @Override
                public String getCounterName() {
                    return counterName;
                }

                public void setCounterName(String counterName) {
                    this.counterNameSet = true;
                    this.counterName = counterName;
                }

                @Override
                public String getCounterKey() {
                    return counterKey;
                }

                public void setCounterKey(String counterKey) {
                    this.counterKeySet = true;
                    this.counterKey = counterKey;
                }

                @Override
                public Integer getCounterMin() {
                    return counterMin;
                }

                public void setCounterMin(Integer counterMin) {
                    this.counterMinSet = true;
                    this.counterMin = counterMin;
                }

                @Override
                public Integer getCounterMax() {
                    return counterMax;
                }

                public void setCounterMax(Integer counterMax) {
                    this.counterMaxSet = true;
                    this.counterMax = counterMax;
                }

                @Override
                public <T> T accept(CommonRulesBase.Visitor<T> visitor) {
                    return visitor.visit(this);
                }
            }

        }



    }
}
