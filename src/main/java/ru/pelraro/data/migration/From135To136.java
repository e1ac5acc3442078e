/*
 * Builds a MigrationComposite from three DropColumnMigration steps added in order. Each step
 * passes a table name to its parent and returns, from createTableSql, the complete CREATE TABLE IF
 * NOT EXISTS statement for that table. Those statements list the columns each table keeps. A
 * column left out of a list does not appear in that definition, so any column a later step or
 * query needs must be listed there.
 */
package ru.pelraro.data.migration;

public class From135To136 extends MigrationComposite {

	public From135To136() {

		addMigration(new DropFromField());
		addMigration(new DropCountersField());
		addMigration(new DropLetterDateField());
	}

	/**
	 * filters_table keeps eight columns; id is the integer autoincrement key, while _id is text
	 * and, with account, forms the unique pair.
	 */
	private static class DropFromField extends DropColumnMigration {

		public DropFromField() {
			super("filters_table");
		}

		@Override
		public String createTableSql() {
			return "CREATE TABLE IF NOT EXISTS `filters_table` ("
					+ "`id` INTEGER PRIMARY KEY AUTOINCREMENT , "
					+ "`account` VARCHAR , "
					+ "`dest_folder` BIGINT , "
					+ "`dest_folder_name` VARCHAR , "
					+ "`is_enabled` SMALLINT , "
					+ "`_id` VARCHAR , "
					+ "`mark_read` SMALLINT , "
					+ "`order_index` INTEGER , UNIQUE (`account`,`_id`) ) ";
		}
	}

	/**
	 * Notification rows stay unique per message_id and profile_id pair.
	 */
	private static class DropCountersField extends DropColumnMigration {

		public DropCountersField() {
			super("notification");
		}

		@Override
		public String createTableSql() {
			return "CREATE TABLE IF NOT EXISTS `notification` ("
					+ "`folder_id` BIGINT , "
					+ "`has_attachments` SMALLINT , "
					+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT , "
					+ "`important` SMALLINT , "
					+ "`message_id` VARCHAR , "
					+ "`sender` VARCHAR , "
					+ "`snippet` VARCHAR , "
					+ "`subject` VARCHAR , "
					+ "`thread_has_multiple_messages` SMALLINT , "
					+ "`thread_id` VARCHAR , "
					+ "`time` BIGINT , "
					+ "`profile_id` VARCHAR , UNIQUE (`message_id`,`profile_id`) ) ";
		}
	}

	/**
	 * This list includes transaction_category, which From133To134 added, and has no letter_date
	 * column, which From131To132 cleared.
	 */
	private static class DropLetterDateField extends DropColumnMigration {

		public DropLetterDateField() {
			super("mail_message");
		}

		@Override
		public String createTableSql() {
			return "CREATE TABLE IF NOT EXISTS `mail_message` ("
					+ "`id` INTEGER PRIMARY KEY AUTOINCREMENT , "
					+ "`account` VARCHAR , "
					+ "`from_full` VARCHAR , "
					+ "`author` VARCHAR , "
					+ "`date` BIGINT , "
					+ "`mFolder` BIGINT , "
					+ "`from_full_index` VARCHAR , "
					+ "`has_attach` SMALLINT , "
					+ "`has_content` SMALLINT , "
					+ "`_id` VARCHAR , "
					+ "`is_flagged` SMALLINT , "
					+ "`is_forwarded` SMALLINT , "
					+ "`is_new` SMALLINT , "
					+ "`is_replied` SMALLINT , "
					+ "`changes` INTEGER , "
					+ "`mail_thread_id` VARCHAR , "
					+ "`priority` VARCHAR , "
					+ "`snippet` VARCHAR , "
					+ "`snippet_index` VARCHAR , "
					+ "`theme` VARCHAR , "
					+ "`theme_index` VARCHAR , "
					+ "`transaction_category` VARCHAR , "
					+ "`to_full_index` VARCHAR , "
					+ "`to_full` VARCHAR , UNIQUE (`account`,`_id`) ) ";
		}
	}
}
