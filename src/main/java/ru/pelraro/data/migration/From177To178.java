/*
 * Sets key_refresh_page to true in the default shared preferences on each upgrade through this
 * step; the database is not used, and apply() saves the value asynchronously.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;

public class From177To178 extends MigrationWithContext implements Migration {


    protected From177To178(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit()
                .putBoolean("key_refresh_page", true)
                .apply();
    }
}
