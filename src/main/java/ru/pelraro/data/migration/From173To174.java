/*
 * Creates two tables: pending_sync_actions, which records an action type and action_id per login,
 * and change_mail_category_sync_info, which holds a category change for one mail per login. All
 * columns except the auto-increment id are nullable, and IF NOT EXISTS makes each creation a no-op
 * when the table exists.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From173To174 implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS `pending_sync_actions` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "`action_type` VARCHAR , " +
                "`login` VARCHAR , " +
                "`action_id` INTEGER " +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS `change_mail_category_sync_info` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "`add_filter` BOOLEAN , " +
                "`category_name` VARCHAR , " +
                "`mail_id` VARCHAR , " +
                "`login` VARCHAR , " +
                "`drop_category` BOOLEAN " +
                ")");
    }
}
