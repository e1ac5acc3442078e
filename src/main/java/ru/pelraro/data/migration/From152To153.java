/*
 * Adds two nullable VARCHAR columns, linked_html_body_plain and linked_from_short, to
 * send_message_persist_parameters with one ALTER TABLE statement apiece.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From152To153 implements Migration{

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException
    {
        database.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_html_body_plain VARCHAR;");
        database.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_from_short VARCHAR;");
    }
}
