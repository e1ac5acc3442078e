/*
 * Creates mail_entity_reference. Its UNIQUE key covers all six descriptive columns, so one entity
 * can appear in the same container more than once only with different sort_token values.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From192To193 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {

        db.execSQL("CREATE TABLE IF NOT EXISTS `mail_entity_reference` (`account` VARCHAR , `container_id` VARCHAR , `container_type` VARCHAR , `entity_id` VARCHAR , `entity_type` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `sort_token` VARCHAR , UNIQUE (`account`,`container_id`,`container_type`,`entity_id`,`entity_type`,`sort_token`) )");
    }
}
