/*
 * Maps the configuration's names of update flows to constants. from() is the only lookup and it
 * never returns null.
 */
package ru.pelraro.logic.appupdates;

import androidx.annotation.NonNull;

/**
 * How an update found by a rule is offered: installed at once, downloaded in the background and
 * installed when the user accepts, or downloaded and installed in the background. The configuration
 * names them "immediate", "flexible_accept" and "flexible_bg".
 */
public enum AppUpdateFlowType {
    IMMEDIATE("immediate"),
    FLEXIBLE_ACCEPT("flexible_accept"),
    FLEXIBLE_BG("flexible_bg");

    private final String value;

    AppUpdateFlowType(String value) {
        this.value = value;
    }

    /**
     * An unknown or missing value gives FLEXIBLE_ACCEPT, the configuration's default.
     */
    @NonNull
    public static AppUpdateFlowType from(String value) {
        for (AppUpdateFlowType type : values()) {
            // Matching is exact and case-sensitive, and a null value equals no name, so
            // "Immediate" and null both end at FLEXIBLE_ACCEPT.
            if (type.value.equals(value)) {
                return type;
            }
        }
        return FLEXIBLE_ACCEPT;
    }
}
