/*
 * Creates the mails_cloud_stock_attachments table if it does not already exist. The UNIQUE pair
 * allows each file_id once per messageContent value, and _id is assigned by autoincrement. migrate
 * is overridden without calling super, so this one statement is all the step runs.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From141To142 extends MigrationComposite{

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS `mails_cloud_stock_attachments` ("
                        + "`bundle_id` VARCHAR , "
                        + "`content_type` VARCHAR , "
                        + "`download_link` VARCHAR , "
                        + "`file_id` VARCHAR , "
                        + "`_id` INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + "`messageContent` INTEGER , "
                        + "`file_name` VARCHAR , "
                        + "`size` BIGINT , "
                        + "`times_downloaded` INTEGER , "
                        + "`times_requested` INTEGER , "
                        + "UNIQUE (`file_id`,`messageContent`) )");
    }
}
