/*
 * Creates the advertising_whitelist_entity table if absent; IF NOT EXISTS makes a rerun on a
 * database that already holds it a no-op.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From142To143 implements Migration
{
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException
    {
        database.execSQL("CREATE TABLE IF NOT EXISTS `advertising_whitelist_entity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `rule` VARCHAR , `content` BIGINT)");
    }
}
