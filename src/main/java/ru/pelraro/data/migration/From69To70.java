/*
 * Adds content_type to advertising_content and placement_id to advertising_banners, each with a
 * default, logging each SQL text before running it.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.logic.content.DistributorStore;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From69To70 migration")
public class From69To70 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From69To70.class);

    protected From69To70(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        log.d("start migration");
        // Because the ALTER carries a default, SQLite gives every existing advertising_content row
        // THREADS_ADS.
        String sql = "ALTER TABLE advertising_content add column content_type VARCHAR default 'THREADS_ADS' ;";
        log.d("sql : " + sql);
        db.execSQL(sql);
        // The default is the distributor value from DistributorStore concatenated into the
        // statement, so every existing banner row takes that one value, as do later inserts that
        // omit the column.
        sql = "ALTER TABLE advertising_banners add column placement_id VARCHAR default '" + DistributorStore.fromContext(getContext()).getDistributor(getContext()) + "';";
        log.d("sql : " + sql);
        db.execSQL(sql);
        log.d("columns added");
    }
}
