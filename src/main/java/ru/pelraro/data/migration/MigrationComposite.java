/*
 * Runs a list of migrations as one, in insertion order; addMigration appends further steps.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MigrationComposite implements Migration {

	private final Collection<Migration> migrations;

	public MigrationComposite() {
		migrations = new ArrayList<Migration>();
	}

	public MigrationComposite(List<Migration> migrations) {
		// Copies the list, so later changes to the caller's list do not affect this composite.
		this.migrations = new ArrayList<Migration>(migrations);
	}

	public void migrate(SQLiteDatabase db) throws SQLException {
		for (Migration migration : migrations) {
			// The first SQLException stops the loop and skips the remaining migrations.
			migration.migrate(db);
		}
	}

	public void addMigration(Migration migration) {
		migrations.add(migration);
	}


}
