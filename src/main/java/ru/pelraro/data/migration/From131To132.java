/*
 * Sets letter_date to NULL in every mail_message row.
 */
package ru.pelraro.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class From131To132 implements Migration {
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("UPDATE `mail_message` SET `letter_date`=NULL;");
    }
}
