/*
 * Rebuilds the contact table with a UNIQUE constraint on account and email. The steps are: create
 * the new table, add lastname to the old table so the copy can select it, copy every row keeping
 * its _id, drop the old table, then rename the new one into its place.
 */
package ru.pelraro.data.contact.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.data.migration.Migration;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "From2To3 Contacts DB", logLevel = Level.D)
class From2To3 implements Migration {
    private static final Log LOG = Log.getLog(From1To2.class);

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        updateContactTable(database);
    }

    private void updateContactTable(SQLiteDatabase database){
        try{
            LOG.i("start migration");
            String[] request = new String[]{
                    "CREATE TABLE IF NOT EXISTS `contact_new` (`account` VARCHAR , `_data` VARCHAR , `email` VARCHAR , `email_words` VARCHAR , `display_name` VARCHAR , `lastname` VARCHAR , `name` VARCHAR , `name_words` VARCHAR , `_id` INTEGER PRIMARY KEY AUTOINCREMENT , `priority` INTEGER , UNIQUE (`account`,`email`) );",
                    "ALTER TABLE 'contact' add column `lastname` VARCHAR;",
                    "INSERT INTO contact_new (_id, account, _data, email, email_words, display_name, lastname, name, name_words, priority) SELECT _id, account, _data, email, email_words, display_name, lastname, name, name_words, priority FROM contact;",
                    "DROP TABLE contact;",
                    "ALTER TABLE contact_new RENAME TO contact;"
            };

            // The statements must run in this order. If two old rows share account and email, the
            // INSERT fails the UNIQUE constraint, execSQL throws, and the drop and rename never
            // run.
            for (String query : request) {
                database.execSQL(query);
            }
        } finally {
            LOG.i("finish migration");
        }
    }
}
