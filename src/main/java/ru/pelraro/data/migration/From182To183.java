/*
 * Creates local_notification_filter, whose UNIQUE (account, sender) pair lets each sender appear
 * at most once per account.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From182To183 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_notification_filter` (`account` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `sender` VARCHAR , UNIQUE (`account`,`sender`) )");
    }
}
