/*
 * Resets the advertising schema: five advertising tables are dropped, losing all their rows, then
 * recreated with new columns alongside a new ads_mediation table. Each created table carries a
 * VARCHAR _id next to an autoincrementing integer id key, and debug log lines mark the start and
 * end.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From83To84")
public class From83To84 implements Migration {

    private static final Log log = Log.getLog(From83To84.class);

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        log.d("start From83To84");

        // DROP TABLES
        dropTable(database, "advertising_content");
        // Drops run in sequence before any create. If one throws, the tables dropped before it
        // stay gone and none is recreated.
        dropTable(database, "advertising_settings");
        dropTable(database, "advertising_statistic");
        dropTable(database, "advertising_banners");
        dropTable(database, "advertising_banner_stat");

        // Every table created here except ads_mediation was just dropped. IF NOT EXISTS therefore
        // matters only for ads_mediation, whose existing definition would be kept unchanged.
        executeSql(database, "CREATE TABLE IF NOT EXISTS `advertising_content` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT ,`statistics` INTEGER , `settings` INTEGER , `content_type` VARCHAR ) ");
        executeSql(database, "CREATE TABLE IF NOT EXISTS `advertising_settings` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `first` INTEGER , `interval` INTEGER , `bold_title` SMALLINT , `min_letters_for_injection` INTEGER , `allowed_folders` VARCHAR , `banners_ttl` BIGINT , `close_duration` BIGINT , `prefetch_before` INTEGER , `reload_enabled` SMALLINT , `last_refresh` BIGINT , `content` BIGINT  ) ");
        executeSql(database, "CREATE TABLE IF NOT EXISTS `advertising_banners` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `can_be_closed` SMALLINT , `mediations_list` BIGINT , `type` VARCHAR , `close_timestamp` BIGINT, `content` BIGINT, `statistic` BIGINT  ) ");
        executeSql(database, "CREATE TABLE IF NOT EXISTS `ads_mediation` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `content_bg_color` BIGINT , `stroke_color` BIGINT , `provider` VARCHAR , `placement_id` VARCHAR , `timeout` BIGINT , `call_to_action` BIGINT , `title` VARCHAR , `description` VARCHAR , `extern_id` VARCHAR , `url_scheme` VARCHAR , `rating` BIGINT , `icon_url` VARCHAR , `tracking_link` VARCHAR , `banner_id` BIGINT, `statistic` BIGINT  ) ");
        executeSql(database, "CREATE TABLE IF NOT EXISTS `advertising_banner_stat` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `url` VARCHAR , `type` VARCHAR , `provider_id` BIGINT, `banner_id` BIGINT, `content_id` BIGINT  ) ");

        log.d("end From83To84");
    }

    /**
     * Without IF EXISTS, a table that is absent makes execSQL throw and ends the migration.
     */
    private void dropTable(SQLiteDatabase database, String tableName) {
        database.execSQL("DROP TABLE `" + tableName + "`");
    }

    private void executeSql(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

}
