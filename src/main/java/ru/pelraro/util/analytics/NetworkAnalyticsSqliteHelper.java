/*
 * Keeps, in a one-table SQLite database, the seconds each sample source spent at each quality
 * level, and reports them as a single analytics event per flush. incrementSample adds seconds to
 * the column named by the quality on the manager's row. flushSamples reads the counters with the
 * contract query, logs them as one event, and then clears the table with the contract command.
 */
package ru.pelraro.util.analytics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.util.log.Log;

class NetworkAnalyticsSqliteHelper extends SQLiteOpenHelper {

    private static final Log LOG = Log.getLog(NetworkAnalyticsSqliteHelper.class);

    private final Context context;

    public NetworkAnalyticsSqliteHelper(Context context) {
        super(context, "net_stat.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per manager, with quality columns that start at 0. The initial rows come from
        // the contract commands, so the UPDATE in incrementSample has a row to change. An UPDATE
        // with no matching row changes nothing.
        db.execSQL("CREATE TABLE stats ( manager TEXT PRIMARY KEY, poor INTEGER DEFAULT 0, moderate INTEGER DEFAULT 0, good INTEGER DEFAULT 0, excellent INTEGER DEFAULT 0 );");
        for (String command : NetworkAnalyticsContract.CREATE_INSERT_INITIAL_RECORD_COMMANDS) {
            db.execSQL(command);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    void flushSamples() {
        Cursor cursor = null;
        try {
            // The first two columns of each result row become key and value. A repeated key keeps
            // its last value.
            cursor = getReadableDatabase().rawQuery(NetworkAnalyticsContract.SELECT_COUNTERS_COMMAND, null);
            HashMap<String, String> args = new HashMap<>();
            while (cursor != null && cursor.moveToNext()) {
                args.put(cursor.getString(0), cursor.getString(1));
            }
            logSamplingEvent(args);
            // Counters are cleared only after logging returns. If the query or the logging throws,
            // the reset is skipped and the counters keep growing until the next flush.
            resetCounters();
        } catch (Exception e) {
            LOG.e("sampling query error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void resetCounters() {
        getWritableDatabase().execSQL(NetworkAnalyticsContract.CLEAR_TABLE_COMMAND);
    }

    @Analytics
    private void logSamplingEvent(@Analytics.Param Map<String, String> args) {
        final Context context = getContext();
        // The logger receives its own copy of the map.
        Map<String, String> tmp = new LinkedHashMap<>();
        tmp.putAll(args);
        // Only a real context sends the event. With a DummyContext nothing is logged, but the
        // caller still resets the counters.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Connection_Sampling_Event", tmp);
        }
    }

    void incrementSample(String quality, String manager, long seconds) {
        try {
            // Example: quality "good", manager "http_sample" and 63 seconds give UPDATE stats SET
            // good = good + 63 WHERE manager= 'http_sample'.
            getWritableDatabase().execSQL(String.format("UPDATE stats SET %1$s = %1$s + %3$d WHERE manager= '%2$s'", quality, manager, seconds));
        } catch (Exception e) {
            // A failed update is only logged, and those seconds are lost.
            LOG.e("failed to exec sql", e);
        }
    }

    Context getContext() {
        return context;
    }
}
