/*
 * Adds a send_date column, default 0, to mail_message_content and then to mail_message; the second
 * ALTER runs only if the first succeeds.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From138To139 extends MigrationComposite {
	@Override
	public void migrate(SQLiteDatabase database) throws SQLException {
		database.execSQL("ALTER TABLE mail_message_content"
				+ " ADD COLUMN send_date INTEGER default 0;");

		database.execSQL("ALTER TABLE mail_message"
				+ " ADD COLUMN send_date INTEGER default 0;");
	}
}
