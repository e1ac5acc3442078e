/*
 * Creates the notification table, with one row per notified message holding its subject, snippet,
 * sender, time, folder, counters and profile. UNIQUE(message_id, profile_id) lets a message id
 * appear once per profile, and an insert that repeats a pair fails under the default conflict
 * rule.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From48To49")
public class From48To49 implements Migration {

    private static final Log log = Log.getLog(From48To49.class);

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        log.v("start");
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`subject` VARCHAR , `snippet` VARCHAR , `sender` VARCHAR , `message_id` VARCHAR , `time` BIGINT , `folder_id` BIGINT , `has_attachments` SMALLINT , `_id` INTEGER PRIMARY KEY AUTOINCREMENT , `counter` INTEGER , `counter_account` INTEGER , `important` SMALLINT , `profile_id` VARCHAR , UNIQUE (`message_id`,`profile_id`) )");
        } finally {
            log.v("finish");
        }
    }
}
