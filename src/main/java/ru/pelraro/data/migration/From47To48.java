/*
 * Prepares storage for attachment links: a mais_attachlinks table is created, and
 * mail_message_content gains attachlinks_group_id and attachlinks_duedate columns. Host
 * preferences under "attach_preview" are cleared through PreferenceHostProvider before any SQL
 * runs, so that step stays done even if a later statement throws.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From47To48")
public class From47To48 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From47To48.class);

    public From47To48(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        log.v("start");
        // The statement is a plain create table without IF NOT EXISTS, so it fails if
        // mais_attachlinks already exists. _id autoincrements, and messageContent_id ties a link
        // row to its content row.
        final StringBuilder sbUpdateTable = new StringBuilder("create table ")
                .append("mais_attachlinks").append("(")
                .append("content_type").append(" VARCHAR,")
                .append("download_link").append(" VARCHAR,")
                .append("duedate").append(" VARCHAR,")
                .append("file_id").append(" BIGINT,")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("messageContent_id").append(" INTEGER,")
                .append("name").append(" VARCHAR,")
                .append("size").append(" BIGINT,")
                .append("static_file").append(" VARCHAR")
                .append(")");
        final StringBuilder sbGroupID = new StringBuilder("ALTER TABLE ").append("mail_message_content").append(" ADD COLUMN ").append("attachlinks_group_id").append(" VARCHAR;");
        final StringBuilder sbDueDate = new StringBuilder("ALTER TABLE ").append("mail_message_content").append(" ADD COLUMN ").append("attachlinks_duedate").append(" VARCHAR;");

        PreferenceHostProvider.clearHostPreferences(getContext(), "attach_preview");

        database.execSQL(sbUpdateTable.toString());
        // Each ALTER adds one nullable VARCHAR column, and existing content rows get NULL in both.
        database.execSQL(sbGroupID.toString());
        database.execSQL(sbDueDate.toString());
        log.v("end");
    }
}
