/*
 * Maps a rule's type name from the configuration to a constant by exact match.
 */
package ru.pelraro.logic.appupdates;

import androidx.annotation.Nullable;

/**
 * What a rule's bounds apply to: the current version code ("version") or the age in days of the
 * installed version ("date").
 */
public enum AppUpdateRuleType {
    VERSION("version"),
    DATE("date");

    private final String value;

    AppUpdateRuleType(String value) {
        this.value = value;
    }

    /**
     * Null for an unknown value; such a rule matches nothing.
     */
    @Nullable
    public static AppUpdateRuleType from(String value) {
        for (AppUpdateRuleType type : values()) {
            // The match is case-sensitive: "Version" matches nothing and returns null, as a null
            // value does.
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
