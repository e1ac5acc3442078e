/*
 * Adds four columns to configuration: smart_lock_enabled and suggests_from_am as INTEGER, and
 * am_domains and am_types as TEXT. Existing rows hold NULL in each.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From80To81 implements Migration {

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("ALTER TABLE configuration ADD COLUMN smart_lock_enabled INTEGER;");
        database.execSQL("ALTER TABLE configuration ADD COLUMN suggests_from_am INTEGER;");
        database.execSQL("ALTER TABLE configuration ADD COLUMN am_domains TEXT;");
        database.execSQL("ALTER TABLE configuration ADD COLUMN am_types TEXT;");
    }
}
