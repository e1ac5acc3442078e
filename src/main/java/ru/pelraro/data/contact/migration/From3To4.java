/*
 * Creates the contact_phone table (_id, contact, type, phone_number); existing tables and rows are
 * left untouched.
 */
package ru.pelraro.data.contact.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.data.migration.Migration;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "From3To4 Contacts DB", logLevel = Level.D)
class From3To4 implements Migration{
    private static final Log LOG = Log.getLog(From1To2.class);

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        updateContactTable(database);
    }

    private void updateContactTable(SQLiteDatabase database){
        try{
            LOG.i("start migration");
            // IF NOT EXISTS makes a rerun do nothing. No foreign key is declared, so the database
            // does not check that contact matches a contact row.
            database.execSQL("CREATE TABLE IF NOT EXISTS `contact_phone` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT , `contact` BIGINT , `type` INTEGER , `phone_number` VARCHAR );");
        } finally {
            LOG.i("finish migration");
        }
    }
}
