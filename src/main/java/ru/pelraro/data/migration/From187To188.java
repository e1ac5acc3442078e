/*
 * Resets the advertising storage. It creates advertising_location, empties five advertising
 * tables, then drops and recreates advertising_settings, advertising_content and interstitial with
 * new columns. Content and interstitial rows refer to a location through an indexed BIGINT
 * location column. Verbose log lines mark the start and the successful end, so a missing "success
 * end" shows that a step threw.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "From187To188", logLevel = Level.D)
public class From187To188 implements Migration {

    private static final Log log = Log.getLog(From187To188.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        log.v("start");
        createAdvertisingLocationTable(db);
        clearAdvertisingData(db);
        recreateAdvertisingSettings(db);
        recreateAdvertisingContent(db);
        recreateInterstitial(db);
        log.v("success end");
    }

    private void createAdvertisingLocationTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `advertising_location` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `filter` VARCHAR, `exclude` VARCHAR, `type` VARCHAR NOT NULL )");
    }

    private void clearAdvertisingData(SQLiteDatabase db) {
        db.execSQL("DELETE FROM `ads_mail_category`");
        db.execSQL("DELETE FROM `advertising_settings`");
        db.execSQL("DELETE FROM `advertising_banner_stat`");
        db.execSQL("DELETE FROM `advertising_banners`");
        db.execSQL("DELETE FROM `advertising_whitelist_entity`");
    }

    /**
     * These DROP TABLE statements have no IF EXISTS. If advertising_settings, advertising_content
     * or interstitial is missing, the migration throws at that step.
     */
    private void recreateAdvertisingSettings(SQLiteDatabase db) {
        db.execSQL("DROP TABLE `advertising_settings`");
        db.execSQL("CREATE TABLE `advertising_settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `first` INTEGER, " +
                "`interval` INTEGER, `bold_title` SMALLINT, " +
                "`min_letters_for_injection` INTEGER, `allowed_folders` VARCHAR, " +
                "`close_duration` BIGINT, `prefetch_before` INTEGER, " +
                "`reload_enabled` SMALLINT, `last_refresh` BIGINT, `content` BIGINT)");
    }

    /**
     * Links to settings and location are plain BIGINT ids with no foreign key. The index on
     * location is built once the new table exists.
     */
    private void recreateAdvertisingContent(SQLiteDatabase db) {
        db.execSQL("DROP TABLE `advertising_content`");
        db.execSQL("CREATE TABLE `advertising_content` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `settings` BIGINT, " +
                "`frequency` INTEGER, `location` BIGINT, `sender_regex` VARCHAR )");
        db.execSQL("CREATE INDEX `banners_content_location_index` ON `advertising_content` ( `location` )");
    }

    private void recreateInterstitial(SQLiteDatabase db) {
        db.execSQL("DROP TABLE `interstitial`");
        db.execSQL("CREATE TABLE `interstitial` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "`timeout` BIGINT , `location` BIGINT)");
        db.execSQL("CREATE INDEX `interstitial_location_index` ON `interstitial` ( `location` )");
    }
}
