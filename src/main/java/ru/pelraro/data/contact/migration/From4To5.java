/*
 * Empties the contact_phone table while keeping its schema, so after this step the table holds no
 * rows; start and finish are logged even if the delete throws.
 */
package ru.pelraro.data.contact.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.data.migration.Migration;
import ru.pelraro.util.log.Log;

public class From4To5 implements Migration{
    private static final Log LOG = Log.getLog(From4To5.class);

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        try{
            LOG.i("start migration");
            String clearTable = "DELETE FROM 'contact_phone';";
            database.execSQL(clearTable);
        } finally {
            LOG.i("finish migration");
        }
    }
}
