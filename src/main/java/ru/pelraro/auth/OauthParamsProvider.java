/*
 * Base for the objects that turn an account type into OauthParams. Subclasses can read feature
 * flags through the preference helper.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.preference.PreferenceManager;

import ru.pelraro.OauthParams;
import ru.pelraro.util.log.Log;

public abstract class OauthParamsProvider {

    private static final Log log = Log.getLog(OauthParamsProvider.class);

    public abstract OauthParams getOauthParams(String accountType, Context context);

    /**
     * Reads the default shared preferences and returns false when the key is absent.
     */
    protected boolean getBooleanPreference(Context context, String preferenceName) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(preferenceName, false);
    }
}
