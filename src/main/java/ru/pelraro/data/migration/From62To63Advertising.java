/*
 * Creates six advertising tables: content, settings, statistic, banners, banner_stat and
 * advertising. It is one step of the schema migration chain, run through the Migration interface's
 * migrate method on an open SQLiteDatabase. Each statement uses CREATE TABLE IF NOT EXISTS, so a
 * table that is already present is left as it is. Its existing columns are not compared with the
 * ones listed here. Every table gets a text `_id` next to an auto-incrementing integer `id`
 * primary key.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From62To63Advertising")
public class From62To63Advertising extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From62To63Advertising.class);

    protected From62To63Advertising(Context context) {
        super(context);
    }

    /**
     * The six statements run in order with no transaction opened here, so if one throws, the
     * tables created before it remain unless the caller rolls back.
     */
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        log.v("start");
        // No FOREIGN KEY clause appears in any of these statements, so SQLite enforces no link
        // between integer columns such as `content`, `settings` or `banner_id` and rows of other
        // tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `advertising_content` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT ,`statistics` INTEGER , `settings` INTEGER ) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS `advertising_settings` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `first` INTEGER , `interval` INTEGER , `bold_title` SMALLINT , `min_letters_for_injection` INTEGER , `allowed_folders` VARCHAR , `banners_ttl` BIGINT , `close_duration` BIGINT , `prefetch_before` INTEGER , `reload_enabled` SMALLINT , `last_refresh` BIGINT , `content` BIGINT  ) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS `advertising_statistic` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `inject_fail` VARCHAR , `request_timeout_fail` VARCHAR , `external_provider_error` VARCHAR , `content` BIGINT  ) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS `advertising_banners` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `can_be_closed` SMALLINT , `call_to_action` VARCHAR , `mediation` VARCHAR , `title` VARCHAR , `description` VARCHAR , `extern_id` VARCHAR , `url_scheme` VARCHAR , `rating` BIGINT , `icon_url` VARCHAR , `type` VARCHAR , `tracking_link` VARCHAR , `invisible` SMALLINT , `content` BIGINT  ) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS `advertising_banner_stat` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `url` VARCHAR , `type` VARCHAR , `banner_id` BIGINT  ) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS `advertising` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `url` VARCHAR , `attempt_count` INTEGER , `action_message` VARCHAR  ) ");
        log.v("success end");
    }
}
