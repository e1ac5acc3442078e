/*
 * Adds a drawables_res column to configuration and creates drawable_entries, which maps drawable
 * keys to URLs per screen size type. The CREATE has no IF NOT EXISTS, so the table must not exist
 * yet.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From99To100 implements Migration {

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("ALTER TABLE configuration ADD COLUMN drawables_res BIGINT;");
        database.execSQL("CREATE TABLE `drawable_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `drawable_key` VARCHAR ,`drawable_url_value` VARCHAR ,`screen_size_type` VARCHAR ,`content_id` BIGINT ,UNIQUE (`id`) )");
    }
}
