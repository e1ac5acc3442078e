/*
 * Adds three nullable call-to-action columns to ads_mediation: a text title, an integer border
 * color and a boolean visibility. It uses one ALTER per column because SQLite adds one column per
 * statement.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From107To108 implements Migration {

	@Override
	public void migrate(SQLiteDatabase db) throws SQLException {
		String sql = "ALTER TABLE ads_mediation ADD COLUMN call_to_action_title TEXT;";
		db.execSQL(sql);

		sql = "ALTER TABLE ads_mediation ADD COLUMN call_to_action_border_color INTEGER;";
		db.execSQL(sql);

		sql = "ALTER TABLE ads_mediation ADD COLUMN call_to_action_visibility BOOLEAN;";
		db.execSQL(sql);
	}

}
