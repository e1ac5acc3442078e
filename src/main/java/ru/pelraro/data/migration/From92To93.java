/*
 * Drops and recreates configuration and config_plate as empty tables, giving config_plate its new
 * text columns and the custom_plate_info BLOB. All stored rows in both tables are lost. Both
 * tables must exist beforehand because the drops lack IF EXISTS.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From92To93 implements Migration {
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("DROP TABLE configuration");
        database.execSQL("DROP TABLE config_plate");
        database.execSQL("CREATE TABLE IF NOT EXISTS `configuration` (`id` BIGINT , `suggests_from_am` SMALLINT , `am_types` VARCHAR , `am_domains` VARCHAR , `smart_lock_enabled` SMALLINT , PRIMARY KEY (`id`) ) ");
        database.execSQL("CREATE TABLE `config_plate` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `type` VARCHAR ,`non_unique_type_id` VARCHAR ,`img_url` VARCHAR ,`summary` VARCHAR ,`btn_text` VARCHAR ,`domains_string` VARCHAR ,`custom_plate_info` BLOB , `index` BIGINT , `counter` BIGINT , `content_id` BIGINT ,UNIQUE (`id`) )");
    }
}
