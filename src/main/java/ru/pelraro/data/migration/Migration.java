/*
 * Defines one schema step applied to an open SQLite database.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public interface Migration {

	public void migrate(SQLiteDatabase db) throws SQLException;
}
