/*
 * Generates a random identifier string once and stores it under udid_pref in the default shared
 * preferences, leaving any existing value untouched.
 */
package ru.pelraro.setup;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import ru.pelraro.MailApplication;
import ru.pelraro.utils.RandomStringGenerator;

class SetUpUdidParam implements SetUp {

    @Override
    public void register(MailApplication application) {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(application);
        // A missing value and an empty one both count as absent, so an empty stored string gets
        // replaced.
        if (!TextUtils.isEmpty(preferences.getString("udid_pref", ""))) {
            return;
        }
        String udidString = RandomStringGenerator.randomBytesString(32);
        preferences.edit()
                .putString("udid_pref", udidString)
                .apply();
    }
}
