/*
 * Replaces the configuration table with a fresh empty one and adds the config_plate table, so
 * configuration rows are lost. config_plate is created without IF NOT EXISTS, so it must not exist
 * yet or execSQL throws.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From87To88 implements Migration {
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("DROP TABLE configuration");
        database.execSQL("CREATE TABLE IF NOT EXISTS `configuration` (`id` BIGINT , `suggests_from_am` SMALLINT , `am_types` VARCHAR , `am_domains` VARCHAR , `smart_lock_enabled` SMALLINT , PRIMARY KEY (`id`) ) ");
        database.execSQL("CREATE TABLE `config_plate` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `type` VARCHAR , `index` BIGINT , `counter` BIGINT , `content_id` BIGINT ,UNIQUE (`id`) )");
    }
}
