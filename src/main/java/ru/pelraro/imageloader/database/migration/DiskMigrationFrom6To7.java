/*
 * Reads the column names from the cursor of a query on image_parameters and checks them against
 * ten expected names. If any name is missing, the table is dropped and created again with all ten
 * columns, which loses its rows.
 */
package ru.pelraro.imageloader.database.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.migration.Migration;
import ru.pelraro.data.migration.MigrationWithContext;

/**
 * Recreates the image table when any of the expected columns is missing.
 */
public class DiskMigrationFrom6To7 extends MigrationWithContext implements Migration {

	/**
	 * Must match the columns in the create statement of recreateTable; a name listed here but not
	 * created there would make every run recreate the table.
	 */
	private static final List<String> expectedColumns = Arrays.asList("_id", "account", "size",
			"_data", "avatar_email", "avatar_name", "expired_date", "is_local_avatar", "etag", "max_age");

	protected DiskMigrationFrom6To7(Context context) {
		super(context);
	}

	@Override
	public void migrate(SQLiteDatabase db) throws SQLException {
		Cursor cursor = null;
		try {
			// Only the cursor's column names are used; no rows are read.
			cursor = db.query("image_parameters", null, null, null, null, null, null);
			if (hasMissingColumns(cursor)) {
				recreateTable(db);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void recreateTable(SQLiteDatabase db) {
		// IF EXISTS keeps the drop from failing when the table is absent.
		db.execSQL("DROP TABLE IF EXISTS image_parameters");
		String createTable = "CREATE TABLE image_parameters (`_id` TEXT PRIMARY KEY,`account` TEXT,`size` INTEGER,`_data` TEXT,`avatar_email` TEXT,`avatar_name` TEXT,`expired_date` INTEGER,`is_local_avatar` INTEGER,`etag` VARCHAR,`max_age` INTEGER DEFAULT 0);";
		db.execSQL(createTable);
	}

	private boolean hasMissingColumns(Cursor cursor) {
		for (String colName : expectedColumns) {
			int columnIndex = cursor.getColumnIndex(colName);
			// getColumnIndex returns -1 for an unknown name, and the first miss ends the scan.
			if (columnIndex == -1) {
				return true;
			}
		}
		return false;
	}
}
