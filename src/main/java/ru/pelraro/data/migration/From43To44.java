/*
 * Adds storage for mail filters. filters_table holds each filter's target folder, sender, account
 * and flags, and filter_conditions_table holds name and value pairs tied to a filter through
 * filter_id. IF NOT EXISTS on both tables makes a repeated run leave existing tables and rows
 * untouched.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From43To44")
public class From43To44 implements Migration {

    private static final Log log = Log.getLog(From43To44.class);

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        log.v("start");
        database.execSQL("CREATE TABLE IF NOT EXISTS `filters_table` (`_id` VARCHAR , `dest_folder` BIGINT , `dest_folder_name` VARCHAR , `account` VARCHAR , `from` VARCHAR , `is_enabled` SMALLINT , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `mark_read` SMALLINT , UNIQUE (`id`, `account`) ) ");
        database.execSQL("CREATE TABLE IF NOT EXISTS `filter_conditions_table` (`value` VARCHAR , `filter_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `name` VARCHAR ) ");
        log.v("end");
    }
}
