/*
 * Adds a send_date integer column, default 0, to send_message_persist_parameters; migrate is
 * overridden and no child migrations are added.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From137To138 extends MigrationComposite {

	@Override
	public void migrate(final SQLiteDatabase db) throws SQLException {

		db.execSQL("ALTER TABLE send_message_persist_parameters"
				+ " ADD COLUMN send_date INTEGER default 0;");
	}
}
