/*
 * Rebuilds send_message_persist_parameters through a temp table that adds generated_param_id,
 * filled from the old unique_message_id. Any old column not named in the copy is lost.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From127To128 implements Migration {
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("CREATE TABLE `send_message_persist_parameters_temp` ("
                + "`id` INTEGER PRIMARY KEY AUTOINCREMENT , "
                + "`generated_param_id` VARCHAR , "
                + "`bcc` VARCHAR , "
                + "`bundle_message_id` VARCHAR , "
                + "`cc` VARCHAR , "
                + "`state` VARCHAR , "
                + "`from` VARCHAR , "
                + "`has_inline_attaches` SMALLINT , "
                + "`account` VARCHAR , "
                + "`message_body_html` VARCHAR , "
                + "`message_body_plain` VARCHAR , "
                + "`send_message_reason` VARCHAR , "
                + "`send_message_type` VARCHAR , "
                + "`sending_mode_message_id` VARCHAR , "
                + "`subject` VARCHAR , "
                + "`to` VARCHAR)");

		// The two lists pair by position: each column keeps its name, except the last SELECT
		// entry, unique_message_id, which lands in generated_param_id.
		database.execSQL("INSERT INTO `send_message_persist_parameters_temp` "
					+ "(`id`, `bcc`, `bundle_message_id`, `cc`, `state`, `from`, `has_inline_attaches`, "
					+ "`account`, `message_body_html`, `message_body_plain`, `send_message_reason`, `send_message_type`, "
					+ "`sending_mode_message_id`, `subject`, `to`, `generated_param_id`) "

					+ "SELECT `id`, `bcc`, `bundle_message_id`, `cc`, `state`, `from`, `has_inline_attaches`, "
					+ "`account`, `message_body_html`, `message_body_plain`, `send_message_reason`, `send_message_type`, "
					+ "`sending_mode_message_id`, `subject`, `to`, `unique_message_id` FROM send_message_persist_parameters;");
		// The old table must be dropped before the rename, because the temp table can only take a
		// name that is free.
		database.execSQL("DROP TABLE send_message_persist_parameters;");
		database.execSQL("ALTER TABLE send_message_persist_parameters_temp RENAME TO send_message_persist_parameters;");
	}
}
