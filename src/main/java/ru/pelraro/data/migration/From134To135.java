package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From134To135 implements Migration {

	@Override
	public void migrate(SQLiteDatabase db) throws SQLException {
		executeAlterTableAddBlindCopyEmail(db);
		executeInvalidateFolderCache(db);
	}

	/**
	 * Adds the blind_copy column to the mail_message_content table.
	 */
	private void executeAlterTableAddBlindCopyEmail(final SQLiteDatabase db) throws SQLException {
		db.execSQL(
				"ALTER TABLE mail_message_content "
						+ "ADD COLUMN blind_copy VARCHAR default '';");
	}

	/**
	 * Removes cached content of messages in folder 500001 and resets the has_content flag.
	 */
	private void executeInvalidateFolderCache(final SQLiteDatabase db) throws SQLException {
		// Deletes only content whose message is in folder 500001, matched on both _id and account
		// because _id alone can repeat across accounts.
		db.execSQL("DELETE FROM `mail_message_content` " +
				"WHERE EXISTS (SELECT * FROM `mail_message` " +
				"WHERE `mFolder` = 500001"
				+ " AND mail_message._id = "
				+ "mail_message_content._id"
				+ " AND mail_message.account = "
				+ "mail_message_content.account)");
		// Resets has_content only on messages that are in folder 500001.
		db.execSQL("UPDATE `mail_message` " +
				"SET `has_content` = 0 " +
				"WHERE mail_message.mFolder"
				+ " = 500001");
	}

}
