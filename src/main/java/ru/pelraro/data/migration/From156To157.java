/*
 * Adds a mail_check_disabled SMALLINT column to accounts defaulting to 0, so every existing
 * account starts with 0.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From156To157 implements Migration
{
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("ALTER TABLE `accounts` ADD COLUMN `mail_check_disabled` SMALLINT DEFAULT 0;");
    }
}
