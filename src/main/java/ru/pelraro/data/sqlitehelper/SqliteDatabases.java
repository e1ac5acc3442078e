package ru.pelraro.data.sqlitehelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public class SqliteDatabases {

	/**
	 * @return Modifiable set of SQL-quoted column names for specified table. Quote is "`", not "'".
	 */
	public static Set<String> getQuotedColumnNames(SQLiteDatabase db, String tableName) {
		Cursor cursor = db.rawQuery("PRAGMA table_info(`" + tableName + "`)", null);
		try {
			HashSet<String> columns = new HashSet<String>();
			// The name column is looked up once; each table_info row describes one column.
			int columnIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				columns.add("`" + cursor.getString(columnIndex) + "`");
			}
			return columns;
		} finally {
			// In finally, so the cursor is released even if reading fails.
			cursor.close();
		}
	}

}
