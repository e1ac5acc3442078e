/*
 * Adds a nullable image_url VARCHAR column to ads_mediation; rows that existed before the upgrade
 * hold NULL.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From155To156 implements Migration
{
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("ALTER TABLE `ads_mediation` ADD COLUMN `image_url` VARCHAR");
    }
}
