/*
 * Clears and rebuilds the five advertising tables during a schema upgrade. migrate drops them all,
 * then creates them again empty with fixed column layouts, and logs at debug level around each
 * phase. Any rows they held are lost. The drop step must run first because every create uses IF
 * NOT EXISTS and would otherwise keep the old layout.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From85To86DropAds")
public class From85To86DropAds implements Migration {

    private static final Log log = Log.getLog(From85To86DropAds.class);

    /**
     * Uses plain DROP TABLE without IF EXISTS, so each of the five tables must already exist. If
     * one is missing, execSQL throws and the drops after it do not run.
     */
    private void dropAdvertisingTables(SQLiteDatabase database) {
        database.execSQL("DROP TABLE `advertising_banners`");
        database.execSQL("DROP TABLE `advertising_settings`");
        database.execSQL("DROP TABLE `advertising_content`");
        database.execSQL("DROP TABLE `advertising_banner_stat`");
        database.execSQL("DROP TABLE `ads_mediation`");
    }

    /**
     * Every statement uses IF NOT EXISTS, so a table that survived the drop step would keep its
     * old columns rather than fail.
     */
    private void createAdvertisingTables(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `advertising_banners` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `can_be_closed` SMALLINT , `type` VARCHAR , `close_timestamp` BIGINT, `content` BIGINT ) ");
        database.execSQL("CREATE TABLE IF NOT EXISTS `advertising_settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `first` INTEGER , `interval` INTEGER , `bold_title` SMALLINT , `min_letters_for_injection` INTEGER , `allowed_folders` VARCHAR , `banners_ttl` BIGINT , `close_duration` BIGINT , `prefetch_before` INTEGER , `reload_enabled` SMALLINT , `last_refresh` BIGINT , `content` BIGINT  ) ");
        database.execSQL("CREATE TABLE IF NOT EXISTS `advertising_content` (`id` INTEGER PRIMARY KEY AUTOINCREMENT ,`settings` INTEGER , `content_type` VARCHAR ) ");
        database.execSQL("CREATE TABLE IF NOT EXISTS `advertising_banner_stat` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `url` VARCHAR , `type` VARCHAR , `provider_id` BIGINT, `banner_id` BIGINT, `content_id` BIGINT  ) ");
        database.execSQL("CREATE TABLE IF NOT EXISTS `ads_mediation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `content_bg_color` BIGINT , `stroke_color` BIGINT , `provider` VARCHAR , `placement_id` VARCHAR , `timeout` BIGINT , `call_to_action` BIGINT , `title` VARCHAR , `description` VARCHAR , `extern_id` VARCHAR , `url_scheme` VARCHAR , `rating` BIGINT , `icon_url` VARCHAR , `tracking_link` VARCHAR , `banner_id` BIGINT ) ");
    }

    /**
     * The debug lines bracket each phase, so a log that ends at "drop start" or "create start"
     * shows which phase threw.
     */
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        log.d("drop start");
        dropAdvertisingTables(database);
        log.d("drop finish");
        log.d("create start");
        createAdvertisingTables(database);
        log.d("create finish");
    }
}
