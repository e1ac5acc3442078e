/*
 * Native Google sign-in is reported available only when Play Services is present and the
 * "use_native_signin_pref" preference is not false.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.preference.PreferenceManager;

import ru.pelraro.utils.GooglePlayServicesUtil;

public class GoogleNativeAuthUtil {
    public static boolean isNativeAuthAvailable(Context context) {
        // The && short-circuits, so preferences are read only when Play Services is available.
        return GooglePlayServicesUtil.isPlayServicesAvailable(context) && isNativeSignInEnabled(context);
    }

    private static boolean isNativeSignInEnabled(Context context) {
        // Defaults to true, so an unset preference enables native sign-in.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("use_native_signin_pref", true);
    }
}
