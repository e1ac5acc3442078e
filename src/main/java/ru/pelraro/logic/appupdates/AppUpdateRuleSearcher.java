package ru.pelraro.logic.appupdates;

import androidx.annotation.Nullable;

/**
 * Finds the update rule that applies to the running version.
 */
public interface AppUpdateRuleSearcher {

    /**
     * @param versionCode    current version code
     * @param newVersionTime install time of the current version
     * @return the first matching rule or null
     */
    @Nullable
    AppUpdateRule findRule(int versionCode, long newVersionTime);
}
