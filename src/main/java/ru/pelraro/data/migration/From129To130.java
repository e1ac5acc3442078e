/*
 * None of the four DROP TABLE statements uses IF EXISTS, so a missing table throws and the
 * request-time reset is never reached; the reset needs the context held by MigrationWithContext.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.config.ConfigurationRepositoryImpl;

/**
 * Drops the old configuration tables and resets the last configuration request time to -1.
 */
public class From129To130 extends MigrationWithContext implements Migration {

	protected From129To130(Context context) {
		super(context);
	}

	@Override
	public void migrate(SQLiteDatabase database) throws SQLException {
		database.execSQL("DROP TABLE configuration;");
		database.execSQL("DROP TABLE config_plate;");
		database.execSQL("DROP TABLE string_entries;");
		database.execSQL("DROP TABLE drawable_entries;");
		ConfigurationRepositoryImpl.setLastConfigurationRequest(getContext(), -1L);
	}
}
