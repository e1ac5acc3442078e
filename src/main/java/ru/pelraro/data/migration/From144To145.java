/*
 * Adds a nullable trusted_url_name text column to mail_message_content; existing rows read NULL
 * there until written.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From144To145 implements Migration
{

	@Override
	public void migrate(SQLiteDatabase database) throws SQLException
	{
		database.execSQL("ALTER TABLE mail_message_content ADD COLUMN trusted_url_name VARCHAR;");
	}

}
