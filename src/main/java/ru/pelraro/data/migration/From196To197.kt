/*
 * Upgrades to 197 by adding meta_mail_payments to mail_message and mail_thread_representation,
 * then rebuilding mail_message_content. The rebuild creates a temp table with the target columns
 * and UNIQUE (account, _id), copies every row into it, drops the original, renames the copy and
 * recreates its index, and these steps must run in that order. ALTER TABLE in SQLite cannot add a
 * table constraint, so a rebuild is how the new definition takes effect.
 */
package ru.pelraro.data.migration

import android.database.sqlite.SQLiteDatabase
import java.sql.SQLException

class From196To197 : Migration {
    @Throws(SQLException::class)
    override fun migrate(database: SQLiteDatabase) {
        // Existing rows read the string '[]' in the new column rather than null, and the same
        // default is used on both tables.
        database.execSQL("ALTER TABLE `mail_message` ADD COLUMN `meta_mail_payments` VARCHAR DEFAULT '[]';")
        database.execSQL("ALTER TABLE `mail_thread_representation` ADD COLUMN `meta_mail_payments` VARCHAR DEFAULT '[]';")

        recreateMailMessageContentTable(database)
    }

    private fun recreateMailMessageContentTable(db: SQLiteDatabase) {
        // There is no IF NOT EXISTS here, so a mail_message_content_temp left over from an earlier
        // interrupted run makes this throw. `id` is the autoincrementing integer row key, while
        // `_id` is a text column that must be unique only together with account.
        db.execSQL(
                "CREATE TABLE `mail_message_content_temp` (" +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "`account` VARCHAR, " +
                        "`amp_body` VARCHAR, " +
                        "`attachlinks_duedate` VARCHAR, " +
                        "`attachlinks_group_id` VARCHAR, " +
                        "`blind_copy` VARCHAR, " +
                        "`copy` VARCHAR, " +
                        "`can_unsubscribe` SMALLINT, " +
                        "`meta_categories` VARCHAR, " +
                        "`meta` VARCHAR, " +
                        "`dkim` VARCHAR, " +
                        "`formatted_html_body` VARCHAR, " +
                        "`from` VARCHAR, " +
                        "`from_full` VARCHAR, " +
                        "`has_images` SMALLINT, " +
                        "`has_inline` SMALLINT, " +
                        "`is_flagged` SMALLINT, " +
                        "`is_forwarded` SMALLINT, " +
                        "`is_newsletter` SMALLINT, " +
                        "`is_replied` SMALLINT, " +
                        "`is_unreaded` SMALLINT, " +
                        "`let_body_html` VARCHAR, " +
                        "`let_body_plain` VARCHAR, " +
                        "`_id` VARCHAR, " +
                        "`date_full` BIGINT, " +
                        "`next_id` VARCHAR, " +
                        "`prev_id` VARCHAR, " +
                        "`reply_all_cc` VARCHAR, " +
                        "`reply_all_to` VARCHAR, " +
                        "`reply_to` VARCHAR, " +
                        "`send_date` BIGINT, " +
                        "`smart_reply` SMALLINT, " +
                        "`smart_reply_stage` SMALLINT, " +
                        "`subject` VARCHAR, " +
                        "`to` VARCHAR, " +
                        "`trusted_url_name` VARCHAR, " +
                        "`meta_taxi` VARCHAR default '', " +
                        "UNIQUE (`account`,`_id`))")

        // Both column lists name the same columns in the same order, so values land by position,
        // and copying `id` keeps the existing row keys. The SELECT needs meta_taxi to exist in the
        // old table, and a repeated (account, _id) pair makes the insert fail, since no conflict
        // clause is given.
        db.execSQL("INSERT INTO `mail_message_content_temp` (" +
                "`id`, " +
                "`account`, " +
                "`amp_body`, " +
                "`attachlinks_duedate`, " +
                "`attachlinks_group_id`, " +
                "`blind_copy`, " +
                "`copy`, " +
                "`can_unsubscribe`, " +
                "`meta_categories`, " +
                "`meta`, " +
                "`dkim`, " +
                "`formatted_html_body`, " +
                "`from`, " +
                "`from_full`, " +
                "`has_images`, " +
                "`has_inline`, " +
                "`is_flagged`, " +
                "`is_forwarded`, " +
                "`is_newsletter`, " +
                "`is_replied`, " +
                "`is_unreaded`, " +
                "`let_body_html`, " +
                "`let_body_plain`, " +
                "`_id`, " +
                "`date_full`, " +
                "`next_id`, " +
                "`prev_id`, " +
                "`reply_all_cc`, " +
                "`reply_all_to`, " +
                "`reply_to`, " +
                "`send_date`, " +
                "`smart_reply`, " +
                "`smart_reply_stage`, " +
                "`subject`, " +
                "`to`, " +
                "`trusted_url_name`, " +
                "`meta_taxi`) " +
                "SELECT " +
                "`id`, " +
                "`account`, " +
                "`amp_body`, " +
                "`attachlinks_duedate`, " +
                "`attachlinks_group_id`, " +
                "`blind_copy`, " +
                "`copy`, " +
                "`can_unsubscribe`, " +
                "`meta_categories`, " +
                "`meta`, " +
                "`dkim`, " +
                "`formatted_html_body`, " +
                "`from`, " +
                "`from_full`, " +
                "`has_images`, " +
                "`has_inline`, " +
                "`is_flagged`, " +
                "`is_forwarded`, " +
                "`is_newsletter`, " +
                "`is_replied`, " +
                "`is_unreaded`, " +
                "`let_body_html`, " +
                "`let_body_plain`, " +
                "`_id`, " +
                "`date_full`, " +
                "`next_id`, " +
                "`prev_id`, " +
                "`reply_all_cc`, " +
                "`reply_all_to`, " +
                "`reply_to`, " +
                "`send_date`, " +
                "`smart_reply`, " +
                "`smart_reply_stage`, " +
                "`subject`, " +
                "`to`, " +
                "`trusted_url_name`, " +
                "`meta_taxi` " +
                "FROM `mail_message_content`")

        // The drop comes only after the copy, so if anything above throws, the original data is
        // still in place; dropping the table also removes the indexes on it.
        db.execSQL("DROP TABLE `mail_message_content`")
        // Renaming gives the copy the old name, so existing queries on mail_message_content keep
        // resolving.
        db.execSQL("ALTER TABLE `mail_message_content_temp` RENAME TO `mail_message_content`")
        // The index was dropped with the old table, so it is created again on the renamed one.
        db.execSQL("CREATE INDEX IF NOT EXISTS `mail_message_content_id_index` ON `mail_message_content` ( `_id` )")
    }
}
