/*
 * Discards all stored message content and attachment rows. mail_message_content is dropped and
 * recreated empty, with the same columns and `id` primary key that From41To43 builds, and every
 * row of mais_attachments is deleted.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From42To43")
public class From42To43 implements Migration {

    private static final Log log = Log.getLog(From42To43.class);

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        log.v("start");
        // IF EXISTS lets the drop succeed whether or not the table is present, so the create that
        // follows always starts from an empty table.
        database.execSQL("DROP TABLE IF EXISTS mail_message_content;");
        database.execSQL("CREATE TABLE IF NOT EXISTS `mail_message_content` (`to_list` VARCHAR , `copy` VARCHAR , `to` VARCHAR , `from` VARCHAR , `from_full` VARCHAR , `subject_re` VARCHAR , `subject_fwd` VARCHAR , `subject` VARCHAR , `let_body_html` VARCHAR , `let_body_plain` VARCHAR , `_id` VARCHAR , `reply_to` VARCHAR , `next_id` VARCHAR , `prev_id` VARCHAR , `quote_string` VARCHAR , `resent_comment` VARCHAR , `resent_date` VARCHAR , `resent_from` VARCHAR , `resent_to` VARCHAR , `reply_all_cc` VARCHAR , `reply_all_to` VARCHAR , `date_full` BIGINT , `is_replied` SMALLINT , `is_forwarded` SMALLINT , `is_flagged` SMALLINT , `is_unreaded` SMALLINT , `id` INTEGER , `hasHtml` INTEGER , PRIMARY KEY (`id`) ) ");
        database.execSQL("DELETE FROM 'mais_attachments';");
        log.v("end");
    }
}
