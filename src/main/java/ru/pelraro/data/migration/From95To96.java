/*
 * Resets configuration and config_plate to empty tables with the same layouts as before. It also
 * adds a string_entries table holding keyed string values tagged with locale, country code,
 * height, width and orientation.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From95To96 implements Migration {
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("DROP TABLE configuration");
        database.execSQL("DROP TABLE config_plate");
        database.execSQL("CREATE TABLE IF NOT EXISTS `configuration` (`id` BIGINT , `suggests_from_am` SMALLINT , `am_types` VARCHAR , `am_domains` VARCHAR , `smart_lock_enabled` SMALLINT , PRIMARY KEY (`id`) ) ");
        database.execSQL("CREATE TABLE `config_plate` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `type` VARCHAR ,`non_unique_type_id` VARCHAR ,`img_url` VARCHAR ,`summary` VARCHAR ,`btn_text` VARCHAR ,`domains_string` VARCHAR ,`custom_plate_info` BLOB ,`index` BIGINT , `counter` BIGINT , `content_id` BIGINT ,UNIQUE (`id`) )");
        // Created without IF NOT EXISTS, so string_entries must not exist yet; otherwise execSQL
        // throws and the migration stops here.
        database.execSQL("CREATE TABLE `string_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `string_key` VARCHAR ,`string_value` VARCHAR ,`string_locale` VARCHAR ,`country_code` VARCHAR ,`height` VARCHAR ,`width` VARCHAR ,`orientation` VARCHAR ,`content_id` BIGINT ,UNIQUE (`id`) )");
    }
}
