/*
 * Adds an allow_disable_ad integer column to configuration, which existing rows read as 1.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From121To122 implements Migration {

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("ALTER TABLE configuration ADD COLUMN "
                + "`allow_disable_ad` INTEGER DEFAULT 1");
    }
}
