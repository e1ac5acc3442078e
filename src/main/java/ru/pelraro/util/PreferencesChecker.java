/*
 * Reports that an upgrade is needed when the stored "app_version" is missing (read as 0) or below
 * 28299. For example, 28298 gives true and 28299 gives false.
 */
package ru.pelraro.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferencesChecker implements ApplicationUpgradeChecker {

    @Override
    public boolean needsUpgrade(Context context) {
        long lastSavedVersion = PreferenceManager.getDefaultSharedPreferences(context).getLong("app_version", 0);

        return lastSavedVersion == 0 || lastSavedVersion < 28299;
    }
}
