/*
 * Ties each account-settings entry from the configuration to a preference key and a URL string
 * resource. from maps a configuration item's type onto the constant with the same name, and getUrl
 * resolves the resource through the given Context each time it is called.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;

import androidx.annotation.StringRes;

import com.my.mail.R;

import ru.pelraro.config.Configuration;

enum AccountSettingsPreference {
    OAUTH("key_oauth",R.string.oauth_url),
    GARAGE("key_garage",R.string.garage_url),
    PASSWORD("key_password",R.string.password_change_url),
    RECOVERY("key_recovery",R.string.recovery_url),;

    private String mPreferenceKey;

    @StringRes
    private int mUrlRes;

    AccountSettingsPreference(String preferenceKey, @StringRes int url) {
        mPreferenceKey = preferenceKey;
        mUrlRes = url;
    }

    public String getPreferenceKey() {
        return mPreferenceKey;
    }

    public String getUrl(Context context) {
        return context.getString(mUrlRes);
    }

    static AccountSettingsPreference from(Configuration.AccountSettingsItem item) {
        switch (item.getType()) {
            case OAUTH:
                return OAUTH;
            case GARAGE:
                return GARAGE;
            case RECOVERY:
                return RECOVERY;
            case PASSWORD:
                return PASSWORD;
        }
        // Reached for any type that has no case above. A null type fails earlier, since a switch
        // on a null enum throws NullPointerException.
        throw new IllegalStateException("wrong type");
    }
}
