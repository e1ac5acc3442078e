/*
 * Adds meta-thread storage: it creates the meta_threads table, then adds system and metathread
 * flags, both defaulting to 0, to the folder table.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From160To161 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        // The table is created with IF NOT EXISTS, so that step tolerates an existing table, but
        // the ALTER TABLE ADD COLUMN statements fail if the columns already exist.
        createTableForMetaThreads(db);
        addNewColumnsToExistingTables(db);
    }

    private void addNewColumnsToExistingTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE `folder` ADD COLUMN `system` BOOLEAN DEFAULT 0;");
        db.execSQL("ALTER TABLE `folder` ADD COLUMN `metathread` BOOLEAN DEFAULT 0;");
    }

    private void createTableForMetaThreads(SQLiteDatabase db) {
        // Every column except id and the two time columns is NOT NULL, so inserts must supply
        // them; mark_time and move_time are removed again by the meta_threads rebuild in
        // From163To164.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS `meta_threads` (" +
                        "`account` VARCHAR NOT NULL , " +
                        "`category` VARCHAR NOT NULL , " +
                        "`date` BIGINT NOT NULL , " +
                        "`folder_id` BIGINT NOT NULL , " +
                        "`folder_name` VARCHAR NOT NULL , " +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        "`last_domains` VARCHAR NOT NULL , " +
                        "`local_last_message_id` VARCHAR NOT NULL , " +
                        "`mark_time` BIGINT , " +
                        "`move_time` BIGINT , " +
                        "`messages_count` INTEGER NOT NULL , " +
                        "`new_emails_count` INTEGER NOT NULL , " +
                        "`priority` VARCHAR NOT NULL , " +
                        "`server_last_message_id` VARCHAR NOT NULL , " +
                        "`unread_count` BIGINT NOT NULL ) ");
    }
}
