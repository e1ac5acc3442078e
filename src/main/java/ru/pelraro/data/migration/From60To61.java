/*
 * Rebuilds mail_message_content under a fixed schema. It copies all rows into a temporary table,
 * drops the original and renames the temporary table into its place. getColumnList supplies one
 * column list for both sides of the INSERT ... SELECT, so each value lands in the column of the
 * same name. This includes id, so every row keeps its id and references to it stay valid. Columns
 * outside that list, such as the webview width columns added by From57To58, are not carried over.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From60To61")
public class From60To61 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From60To61.class);

    protected From60To61(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        log.v("start");
        rebuildTable(db, MailMessageContent.class);
        log.v("end");
    }

    private void rebuildTable(SQLiteDatabase db, Class<?> dest) throws SQLException {
        String tableName = "mail_message_content";
        // The temporary name is the table name plus a fixed suffix; IF NOT EXISTS below reuses a
        // table of that name if one is already there.
        String tmpTableName = tableName + "_andmail_3670";

        // id stays the primary key and UNIQUE(account, _id) is kept. Source rows that break either
        // rule make the INSERT throw, and the original table is then still present because the
        // drop comes later.
        db.execSQL("CREATE TABLE IF NOT EXISTS `" + tmpTableName
                + "` (`to_list` VARCHAR , `account` VARCHAR , `attachlinks_duedate` VARCHAR , `attachlinks_group_id` VARCHAR , `copy` VARCHAR , `from` VARCHAR , `from_full` VARCHAR , `to` VARCHAR , `subject_re` VARCHAR , `subject_fwd` VARCHAR , `subject` VARCHAR , `let_body_html` VARCHAR , `let_body_plain` VARCHAR , `_id` VARCHAR , `reply_to` VARCHAR , `next_id` VARCHAR , `prev_id` VARCHAR , `quote_string` VARCHAR , `resent_comment` VARCHAR , `resent_date` VARCHAR , `resent_from` VARCHAR , `resent_to` VARCHAR , `reply_all_cc` VARCHAR , `reply_all_to` VARCHAR , `hasHtml` INTEGER , `date_full` BIGINT , `is_replied` SMALLINT , `is_forwarded` SMALLINT , `is_flagged` SMALLINT , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `is_unreaded` SMALLINT , UNIQUE (`account`,`_id`) ) ");

        String columnsListString = getColumnList();

        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(tmpTableName);
        sb.append(" (");
        sb.append(columnsListString);
        sb.append(") SELECT ");
        sb.append(columnsListString);
        sb.append(" FROM ");
        sb.append(tableName);
        sb.append(";");

        log.v("coping data from current table " + tableName + " to temp table " + tmpTableName +
                " with sql statement: " + sb);
        // The copy has to finish before the drop, or the rows would be lost.
        db.execSQL(sb.toString());

        log.v("droping table " + tableName);
        db.execSQL("DROP TABLE " + tableName + ";");

        log.v("renaming temp table " + tmpTableName + " to current table " + tableName);
        // The rename can only succeed once the drop has freed the name.
        db.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO " + tableName + ";");

    }

    /**
     * Backticks quote every name, which from and to need as SQL keywords. The same string names
     * both the target and the source columns, so their order only has to be the same on both
     * sides.
     */
    private String getColumnList() {
        return "`to_list`, "
                + "`account`, "
                + "`attachlinks_duedate`, "
                + "`attachlinks_group_id`, "
                + "`copy`, "
                + "`from`, "
                + "`from_full`, "
                + "`to`, "
                + "`subject_re`, "
                + "`subject_fwd`, "
                + "`subject`, "
                + "`let_body_html`, "
                + "`let_body_plain`, "
                + "`_id`, "
                + "`reply_to`, "
                + "`next_id`, "
                + "`prev_id`, "
                + "`quote_string`, "
                + "`resent_comment`, "
                + "`resent_date`, "
                + "`resent_from`, "
                + "`resent_to`, "
                + "`reply_all_cc`, "
                + "`reply_all_to`, "
                + "`hasHtml`, "
                + "`date_full`, "
                + "`is_replied`, "
                + "`is_forwarded`, "
                + "`is_flagged`, "
                + "`id`, "
                + "`is_unreaded`";
    }

}
