/*
 * Empties formatted_html_body in every mail_message_content row, as From123To124 does; the null
 * where clause makes the update cover every row.
 */
package ru.pelraro.data.migration;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From140To141 implements Migration {
	@Override
	public void migrate(final SQLiteDatabase db) throws SQLException {
		final ContentValues values = new ContentValues();
		values.put("formatted_html_body", "");
		db.update("mail_message_content", values, null, null);
	}
}
