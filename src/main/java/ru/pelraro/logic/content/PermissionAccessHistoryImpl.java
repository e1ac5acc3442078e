/*
 * Stores one requested flag per permission in a private shared-preferences file named permissions,
 * keyed by the Android permission name; a missing key reads as not requested.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.content.SharedPreferences;

public class PermissionAccessHistoryImpl implements PermissionAccess.History {

    private SharedPreferences preferences;

    public PermissionAccessHistoryImpl(Context context) {
        super();
        preferences = context.getSharedPreferences("permissions", Context.MODE_PRIVATE);
    }

    @Override
    public boolean isRequested(Permission permission) {
        return preferences.getBoolean(permission.getName(), false);
    }

    @Override
    public void markRequested(Permission permission) {
        // apply writes to disk asynchronously, but later reads through the same preferences see
        // the flag at once.
        preferences.edit().putBoolean(permission.getName(), true).apply();
    }
}
