/*
 * Read-only view of one update rule: match type and bounds, flow type, and dialog show limits.
 */
package ru.pelraro.logic.appupdates;

public interface AppUpdateRule {

    String getName();

    AppUpdateRuleType getType();

    AppUpdateFlowType getFlowType();

    long getIntervalDays();

    long getMaxShowCount();

    int getMinValue();

    int getMaxValue();
}
