/*
 * Moves the long preference rating_dialog_appVersion to app_version, using 0 when it is absent,
 * and removes both that key and appVersion; the database is not touched.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;

public class From61To62 extends MigrationWithContext implements Migration {
    public From61To62(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        final long appVersion = prefs.getLong("rating_dialog_appVersion", 0L);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("app_version", appVersion);
        editor.remove("rating_dialog_appVersion");
        editor.remove("appVersion");
        // apply commits the put and both removals together, asynchronously.
        editor.apply();
    }
}
