/*
 * Stores the current and the previous push token as two string entries in one private
 * SharedPreferences file. Edits use apply(), so they reach the in-memory preferences at once and
 * are written to disk in the background.
 */
package ru.pelraro.util.push.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

public class SharedPreferencesTokenStorage implements GcmPushTransport.TokenStorage{

    private static final String REG_ID_UNSUBSCRIBE = "regId_unsubscribe";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String STORAGE_NAME = "com.google.android.gcm";

    private final Context mContext;

    public SharedPreferencesTokenStorage(Context context) {
        mContext = context;
    }

    @Override
    public String loadToken() {
        return getPreferences().getString(PROPERTY_REG_ID, null);
    }

    @Override
    public void saveToken(String token) {
        getPreferences().edit().putString(PROPERTY_REG_ID, token).apply();
    }

    @Override
    public void clearToken() {
        getPreferences().edit().remove(PROPERTY_REG_ID).apply();
    }

    @Nullable
    @Override
    public String loadExpiredToken() {
        return getPreferences().getString(REG_ID_UNSUBSCRIBE, null);
    }

    @Override
    public void saveExpiredToken() {
        // Copies whatever regId holds at this moment; if it holds nothing, putString with null
        // removes the regId_unsubscribe entry instead of storing a value.
        getPreferences().edit().putString(REG_ID_UNSUBSCRIBE, loadToken()).apply();
    }

    @Override
    public void clearExpiredToken() {
        getPreferences().edit().remove(REG_ID_UNSUBSCRIBE).apply();
    }

    private SharedPreferences getPreferences() {
        // The file is opened again for each call rather than kept in a field; the lookup goes
        // through the context passed to the constructor.
        return mContext.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }
}
