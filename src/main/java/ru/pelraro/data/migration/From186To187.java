/*
 * Adds advertizing_correlator to ads_mediation; rows already present take the default string
 * 'NONE'.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From186To187 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE ads_mediation ADD COLUMN advertizing_correlator VARCHAR default 'NONE';");
    }
}
