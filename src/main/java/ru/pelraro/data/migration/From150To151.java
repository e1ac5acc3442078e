/*
 * Adds nine nullable VARCHAR columns to send_message_persist_parameters, one ALTER TABLE per
 * column, so existing rows hold NULL in each.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From150To151 implements Migration{

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException
    {
        // Each column needs its own statement because SQLite's ALTER TABLE adds one column at a
        // time; any column that already exists makes its statement throw.
        database.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_html_body VARCHAR;");
        database.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_cc VARCHAR;");
        database.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_bcc VARCHAR;");
        database.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_attach_meta VARCHAR;");
        database.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_date VARCHAR;");

        database.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_from VARCHAR;");

        database.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN html_body_factory VARCHAR;");
        database.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_to VARCHAR;");
        database.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_subj VARCHAR;");

    }
}
