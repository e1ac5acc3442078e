/*
 * Creates a one-column configuration table holding start_show_threads_question_counter as INTEGER,
 * assembling the CREATE statement with a StringBuilder.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Log;

public class From67To68 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From67To68.class);

    protected From67To68(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        log.i("Start migration");

        // Without IF NOT EXISTS, execSQL throws if configuration already exists; the new table
        // starts with no rows, so there is no counter value until a row is inserted.
        db.execSQL(new StringBuilder()
                .append("create table ")
                .append("configuration")
                .append("(")
                .append("start_show_threads_question_counter")
                .append(" INTEGER")
                .append(")")
                .toString());
    }
}
