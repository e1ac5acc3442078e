/*
 * Upgrades the mail attachment schema. It adds an unsubscribe flag to message content and a
 * download link to attachments, fills byte sizes and links from the existing columns, and renames
 * each cached attachment file from its old row hash to its new one. It then rebuilds
 * mails_attachments with only the kept columns. The order is required: legacy_body_len must be
 * copied before migrateAttachSize overwrites zero lengths, because the legacy hash reads that
 * copy. The file renames must also run before the rebuild, since the rebuild drops size, url_name,
 * host and legacy_body_len, which the legacy hash reads.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.io.File;
import java.sql.SQLException;

import ru.pelraro.logic.content.ExternalStorageUnavailableException;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.FileUtils;

public class From101To102 extends MigrationWithContext implements Migration {
	
	private static final Log log = Log.getLog(From95To96.class);

	/**
	 * Needs a Context because renameAttachFile resolves the attachment cache directory through
	 * getContext().
	 */
	protected From101To102(Context context) {
		super(context);
	}

	@Override
	public void migrate(SQLiteDatabase db) throws SQLException {
		log.v("migration From101To102 started");
		
		String sql = "ALTER TABLE 'mail_message_content' ADD COLUMN can_unsubscribe INTEGER DEFAULT 0;";
		db.execSQL(sql);
		
		sql = "ALTER TABLE 'mails_attachments' ADD COLUMN download_link VARCHAR;";
		db.execSQL(sql);
		
		// Keeps the pre-migration body length so that computeLegacyHash can still reproduce the
		// hash the cached files were named with, even after original_body_len is rewritten below.
		db.execSQL("ALTER TABLE 'mails_attachments' ADD COLUMN legacy_body_len BIGINT;");
		db.execSQL("UPDATE 'mails_attachments' SET legacy_body_len = original_body_len;");
		migrateAttachSize(db);
		migrateAttachLinks(db);
		migrateAttachFiles(new MailAttachMigration(createAttachMigrationContext()), db);
		rebuildAttachmentsTable(db);
		
		log.v("migration From101To102 finished successfully");
	}

	private void migrateAttachSize(SQLiteDatabase db) {
		log.v("attach size migration started");
		// Only rows whose length is still 0 are filled, from size scaled by 1024: a size of '12'
		// becomes 12288. Under SQLite CAST rules, a non-numeric size yields 0.
		String sql = "UPDATE 'mails_attachments' SET original_body_len = (CAST(size AS INTEGER) * 1024) WHERE original_body_len = 0";
		db.execSQL(sql);
		log.v("attach size migration finished");
	}
	
	/**
	 * Builds a filter requiring every named column to be non-null and non-blank. For
	 * ("host","name") it gives "WHERE `host` IS NOT NULL and trim(`host`)!='' and `name` IS NOT
	 * NULL and trim(`name`)!=''". The final delete strips the trailing "and", so callers must pass
	 * at least one column, or it would cut into "WHERE".
	 */
	private String buildWhereClause(String... values) {
		StringBuilder sb = new StringBuilder("WHERE");
		String templatePart1 = " `";
		String templatePart2 = "` IS NOT NULL and trim(`";
		String templatePart3 = "`)!='' and";
		for (String value : values) {
			sb.append(templatePart1).append(value).append(templatePart2).append(value).append(templatePart3);
		}
		sb.delete(sb.length() - 3, sb.length());
		return sb.toString();
		
	}
	
	private void migrateAttachLinks(SQLiteDatabase db) {
		log.v("attach link migration started");
		StringBuilder sb = new StringBuilder("UPDATE `mails_attachments` SET download_link = ");
		sb.append("'https://' || `host` || '/cgi-bin/readmsg/' || `name` || '?' || 'id=' || `_id` || '&mode=attachment&notype=1' ");
		sb.append(buildWhereClause("host", "name", "_id"));
		db.execSQL(sb.toString());
		log.v("attach link migration finished");
	}

	/**
	 * Visits every row of the bridge's table. The cursor is closed in finally, so it is released
	 * even if a row throws.
	 */
	private void migrateAttachFiles(AttachMigrationBridgeBase bridge, SQLiteDatabase db) {
		String select = "SELECT * FROM " + bridge.getTableName() + " ; ";
		Cursor c = null;
		try {
			c = db.rawQuery(select, null);

			if (c.moveToFirst()) {
				do {
					migrateAttachRow(bridge, db, c);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * The nested pair supplies the message id, the account name and the logon account, in that
	 * order, for locating the cache directory. Storage being unavailable is only logged, so the
	 * remaining rows are still processed.
	 */
	private void migrateAttachRow(AttachMigrationBridgeBase bridge, SQLiteDatabase db, Cursor c) {
		String attachName = bridge.getName(c);
		long refId = bridge.getForeignKeyId(c);
		Pair<String, Pair<String, String>> messageInfo = bridge.queryMessageContent(db, refId);
		String ext = FileUtils.getFileExtension(attachName);
		try {
			renameAttachFile(bridge.computeRowHash(c), bridge.getDownloadHash(c), ext, messageInfo.first, messageInfo.second.first, messageInfo.second.second);
		} catch (ExternalStorageUnavailableException e) {
			log.d("error file update");
		}
	}
	
	/**
	 * Renames "<oldHash><ext>" to "<newHash><ext>" inside the message's cache directory. A null
	 * directory or a missing source file is skipped silently, and a failed rename is only logged,
	 * not raised.
	 */
	private void renameAttachFile(int oldHash, int newHash, String ext, String messageId, String accName, String logonToAccount) throws ExternalStorageUnavailableException {
		File directory = AttachPrefetchMigrationUtils.getCacheFile(getContext(), accName, logonToAccount, messageId);
		if (directory != null) {
			File source = new File(directory, oldHash + ext);
			if (source.exists()) {
				File dest = new File(directory, newHash + ext);
				boolean result = source.renameTo(dest);
				log.d("result renaming : " + result);
			}
		}
	}
	
	/**
	 * Tells the inherited bridge which table to scan, which column holds the file name and which
	 * column references the message content row.
	 */
	private From78To79.AttachMigrationContext createAttachMigrationContext() {
		return new From78To79.AttachMigrationContext.Builder()
				.setTableName("mails_attachments")
				.setNameColumn("name")
				.setForeignKeyColumn("mMessageContent_id")
				.build();
	}

	/**
	 * SQLite cannot drop columns here, so the table is copied into a new one, the original is
	 * dropped, and the copy is renamed. Columns not listed in getAttachmentsColumns are lost.
	 * UNIQUE(account,_id) makes the INSERT fail if two existing rows share that pair.
	 */
	private void rebuildAttachmentsTable(SQLiteDatabase db) {
		log.v("column deleting started");
		String tmpTable = "mails_attachments" + "_andmail_4004";
		db.execSQL("CREATE TABLE IF NOT EXISTS `" + tmpTable + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
				"`account` VARCHAR , " +
				"`original_body_len` BIGINT , " +
				"`content_type` VARCHAR , " +
				"`name` VARCHAR , " +
				"`download_link` VARCHAR , " +
				"`mMessageContent_id` INTEGER , " +
				"`_id` VARCHAR , " +
				"`show_thumbnail` SMALLINT , " +
				"`cid` VARCHAR , " +
				"`disposition` VARCHAR , " +
				"`times_downloaded` INTEGER , " +
				"`times_requested` INTEGER , " +
				"UNIQUE (`account`,`_id`) ) ");
		String columns = getAttachmentsColumns();
		final String copyingRowsSql = "INSERT INTO " + tmpTable +
				" (" + columns + ") SELECT " + columns + " FROM mails_attachments;";
		log.v("coping data from current table mails_attachments to temp table " + tmpTable + " with sql statement: " + copyingRowsSql);
		db.execSQL(copyingRowsSql);
		log.v("table deleting" + "mails_attachments");
		db.execSQL("DROP TABLE " + "mails_attachments" + ";");
		log.v("rename " + tmpTable + " to mails_attachments");
		db.execSQL("ALTER TABLE " + tmpTable + " RENAME TO mails_attachments;");
		log.v("column deleted finished");
	}

	/**
	 * Used for both the INSERT target list and the SELECT list, so values line up by position.
	 * Every name must exist in both the old table and the new one.
	 */
	private String getAttachmentsColumns(){
		return "`id`, " +
				"`account`, " +
				"`original_body_len`, " +
				"`content_type`, " +
				"`name`, " +
				"`download_link`, " +
				"`mMessageContent_id`, " +
				"`_id`, " +
				"`show_thumbnail`, " +
				"`cid`, " +
				"`disposition`, " +
				"`times_downloaded`, " +
				"`times_requested`";
	}

	/**
	 * Pairs the old file-name hash, used as the row hash, with the new download hash, which gives
	 * the rename source and target for each attachment row.
	 */
	private static class MailAttachMigration extends AttachMigrationBridgeBase {

		private MailAttachMigration(
				From78To79.AttachMigrationContext context) {
			super(context);
		}

		@Override
		int getDownloadHash(Cursor c) {
			return computeDownloadHash(c);
		}

		@Override
		int computeRowHash(Cursor cursor) {
			return computeLegacyHash(cursor);
		}

		/**
		 * Combines the fields with the usual 31-multiplier scheme, where a null string contributes
		 * 0. The long is folded by XOR-ing its two halves: for 4294967297 (2^32+1), 4294967297 ^ 1
		 * = 2^32, which casts to int 0.
		 */
		public int computeLegacyHash(Cursor cursor) {
			String id = getStringColumn(cursor, "_id");
			int result = (id != null ? id.hashCode() : 0);
			String account = getStringColumn(cursor, "account");
			result = 31 * result + (account != null ? account.hashCode() : 0);
			String name = getStringColumn(cursor, "name");
			result = 31 * result + (name != null ? name.hashCode() : 0);
			String size = getStringColumn(cursor, "size");
			result = 31 * result + (size != null ? size.hashCode() : 0);
			String urlName = getStringColumn(cursor, "url_name");
			result = 31 * result + (urlName != null ? urlName.hashCode() : 0);
			String contentType = getStringColumn(cursor, "content_type");
			result = 31 * result + (contentType != null ? contentType.hashCode() : 0);
			String host = getStringColumn(cursor, "host");
			result = 31 * result + (host != null ? host.hashCode() : 0);
			long originalLen = getLongColumn(cursor, "legacy_body_len");
			result = 31 * result + (int) (originalLen ^ (originalLen >>> 32));
			return result;
		}

		/**
		 * Differs from the legacy hash by dropping size, url_name and host. It reads the rewritten
		 * original_body_len and the new download_link, so it depends on migrateAttachSize and
		 * migrateAttachLinks having run first.
		 */
		public int computeDownloadHash(Cursor cursor) {
			String id = getStringColumn(cursor, "_id");
			int result = (id != null ? id.hashCode() : 0);
			String account = getStringColumn(cursor, "account");
			result = 31 * result + (account != null ? account.hashCode() : 0);
			String name = getStringColumn(cursor, "name");
			result = 31 * result + (name != null ? name.hashCode() : 0);
			String contentType = getStringColumn(cursor, "content_type");
			result = 31 * result + (contentType != null ? contentType.hashCode() : 0);
			long originalLen = getLongColumn(cursor, "original_body_len");
			result = 31 * result + (int) (originalLen ^ (originalLen >>> 32));
			String downloadLink = getStringColumn(cursor, "download_link");
			result = 31 * result + (downloadLink != null ? downloadLink.hashCode() : 0);
			return result;
		}
	}

	/**
	 * Extends the inherited bridge with the new-name hash used as the rename target.
	 */
	private static abstract class AttachMigrationBridgeBase extends From78To79.AttachMigrationBridgeBase {

		AttachMigrationBridgeBase(
				From78To79.AttachMigrationContext context) {
			super(context);
		}

		abstract int getDownloadHash(Cursor c);

	}

}
