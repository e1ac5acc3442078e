/*
 * Open helper that configures each connection with delete-mode journaling and secure_delete. It
 * also keeps per-database vacuum timestamps in private shared preferences, keyed by the
 * URI-encoded path. checkVacuum runs VACUUM on writable databases at most once per 24 hours. The
 * first check only records the current time; later checks vacuum once a full day has passed since
 * the stored time.
 */
package ru.pelraro.data.sqlitehelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SecureOrmLiteSqliteOpenHelper")
public abstract class SecureOrmLiteSqliteOpenHelper extends CachedDaoSqliteOpenHelper {

	private static final Log LOG = Log.getLog(SecureOrmLiteSqliteOpenHelper.class);
	private static final String PREFS_NAME = "vacuum_log";
	private static final long VACUUM_PERIOD_MS = TimeUnit.HOURS.toMillis(24);

	private final SharedPreferences mSharedPreferences;

	public SecureOrmLiteSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
		mSharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		// Runs in onConfigure, before the database is opened for use; a failure is only logged.
		setPragma(db, "journal_mode", "delete");
		setPragma(db, "secure_delete", "true");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	private void setPragma(SQLiteDatabase db, String key, String value) {
		try {
			runRawQuery(db, String.format("PRAGMA %s = %s", key, value));
			LOG.i(String.format("Pragma %s set to %s for %s", key, value, db.getPath()));
		} catch (SQLiteException e) {
			LOG.e(String.format("Pragma %s cannot be set to %s for %s due to exception", key, value, db.getPath()), e);
		}
	}

	private void checkVacuum(SQLiteDatabase db) {
		if (!db.isReadOnly() && isItTimeToPerformVacuum(db)) {
			performVacuum(db);
		} else {
			LOG.i(String.format("Vacuum in %s cancelled.", db.getPath()));
		}
	}

	private void performVacuum(SQLiteDatabase db) {
		final String dbPath = db.getPath();
		final long startExecutionTimestamp = System.currentTimeMillis();

		LOG.i(String.format("Vacuum started in %s", dbPath));

		try {
			runRawQuery(db, "VACUUM");

			final long executionTimeMs = System.currentTimeMillis() - startExecutionTimestamp;
			final float executionTimeS = (float) executionTimeMs / 1000;

			LOG.i(String.format("Vacuum in %s complete. Total execution time: %f seconds", dbPath, executionTimeS));
		} catch (SQLiteException e) {
			LOG.i(String.format("Vacuum in %s failed with exception %s", dbPath, e));
		} finally {
			// In finally, so a failed vacuum also restarts the 24-hour wait instead of retrying at
			// the next check.
			markVacuumAsDone(db);
		}
	}

	private boolean isItTimeToPerformVacuum(SQLiteDatabase db) {
		final long lastVacuumTimestamp = mSharedPreferences.getLong(getEncodedDbName(db), 0);
		// Zero means no entry yet: the time is stored and the vacuum skipped, so the first vacuum
		// comes at least a day after the first check.
		if (lastVacuumTimestamp == 0) {
			markVacuumAsDone(db);
			return false;
		}

		// Example: stored 1,000 and now 86,401,000 differ by exactly 86,400,000 ms, which is due.
		return System.currentTimeMillis() - lastVacuumTimestamp >= VACUUM_PERIOD_MS;
	}

	private void markVacuumAsDone(SQLiteDatabase db) {
		final long vacuumTimestamp = System.currentTimeMillis();
		mSharedPreferences.edit().putLong(getEncodedDbName(db), vacuumTimestamp).apply();
	}

	private String getEncodedDbName(SQLiteDatabase db) {
		return Uri.encode(db.getPath());
	}

	/**
	 * This method executes passed raw query.
	 */
	private void runRawQuery(SQLiteDatabase db, String raw) {
		Cursor cursor = db.rawQuery(raw, null);

		try {
	  		cursor.moveToFirst();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
