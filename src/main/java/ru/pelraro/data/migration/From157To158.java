/*
 * Creates the mails_money_attachments table if absent, so a rerun is a no-op. Rows are keyed on an
 * autoincrement _id. message_content and send_mail_persist_params are plain INTEGER columns with
 * no foreign key constraint, and every column but _id is nullable.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From157To158 implements Migration
{
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException
    {
        database.execSQL("CREATE TABLE IF NOT EXISTS `mails_money_attachments` "
                + "(`_id` INTEGER PRIMARY KEY AUTOINCREMENT "
                + ", `tr_id` VARCHAR "
                + ", `tr_state` VARCHAR "
                + ", `message_content` INTEGER "
                + ", `send_mail_persist_params` INTEGER"
                + ", `int_state` VARCHAR"
                + ", `amount` VARCHAR "
                + ", `account` VARCHAR "
                + ", `phone` VARCHAR "
                + ", `expires` INTEGER "
                + ", `currency` VARCHAR "
                + ", `card_type` VARCHAR "
                + ")"
        );
    }
}
