/*
 * Adds a path_to_prefetch column to four attachment tables and fills it for every existing row
 * with a relative file path. migrate walks the AttachMigration constants in declaration order.
 * Each constant names its table and columns and supplies its own row query and hash rule, while
 * the shared alterTable and update do the work. alterTable adds the column and reads every row.
 * For each row, update looks up the owning mail_message_content row and writes a path built from
 * that row, the attachment name and the hash.
 */
package ru.pelraro.data.migration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.sql.SQLException;

import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.MD5;

public class From146To147 extends MigrationWithContext implements Migration
{
    public From146To147(Context context)
    {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException
    {
        for (AttachMigration migration : AttachMigration.values()) {
            migration.alterTable(database);
        }
    }

    /**
     * Each constant carries the id, table, attachment-name and message-content-id column names
     * that the shared methods splice into SQL; the constant bodies differ only in which columns
     * they read and how they hash a row.
     */
    enum AttachMigration
    {
        ATTACH("id", "mails_attachments", "name", "mMessageContent_id")
                {
                    @Override
                    int getHashcode(Cursor cursor)
                    {
                        // Hashes download_link when present, otherwise account text joined to _id;
                        // string concatenation turns a null part into "null", so account null and
                        // _id "7" hash "null7".
                        String downloadlink = cursor.getString(cursor.getColumnIndex("download_link"));
                        if (downloadlink != null) {
                            return downloadlink.hashCode();
                        } else {
                            String account = cursor.getString(cursor.getColumnIndex("account"));
                            String id = cursor.getString(cursor.getColumnIndex("_id"));
                            return ((account + id).hashCode());
                        }
                    }

                    @Override
                    Cursor queryForAll(SQLiteDatabase database)
                    {
                        return database.query(mTableName, new String[]{mIdColumn, mAttachNameColumnName, mMsgContentIdColumnName, "download_link", "account", "_id"}, null, null, null, null, null);
                    }
                },
        ATTACH_LINK("_id", "mais_attachlinks", "name", "messageContent_id")
                {
                    @Override
                    int getHashcode(Cursor cursor)
                    {
                        String downloadlink = cursor.getString(cursor.getColumnIndex("download_link"));
                        if (downloadlink != null) {
                            return downloadlink.hashCode();
                        } else {
                            // With no download_link the hash is 0, so the file name is "0"
                            // followed by the extension.
                            return 0;
                        }
                    }

                    @Override
                    Cursor queryForAll(SQLiteDatabase database)
                    {
                        return database.query(mTableName, new String[]{mIdColumn, mAttachNameColumnName, mMsgContentIdColumnName, "download_link"}, null, null, null, null, null);
                    }
                },
        ATTACH_CLOUD("_id", "mails_cloud_attachments", "file_name", "messageContent")
                {
                    @Override
                    int getHashcode(Cursor cursor)
                    {
                        String downloadlink = cursor.getString(cursor.getColumnIndex("download_link"));
                        if (downloadlink != null) {
                            return downloadlink.hashCode();
                        } else {
                            return 0;
                        }
                    }

                    @Override
                    Cursor queryForAll(SQLiteDatabase database)
                    {
                        return database.query(mTableName, new String[]{mIdColumn, mAttachNameColumnName, mMsgContentIdColumnName, "download_link"}, null, null, null, null, null);
                    }
                },
        ATTACH_CLOUD_STOCK("_id", "mails_cloud_stock_attachments", "file_name", "messageContent")
                {
                    @Override
                    int getHashcode(Cursor cursor)
                    {
                        // Stock cloud attachments hash the storage file_id instead of a link; a
                        // null file_id yields 0.
                        String storagefileid = cursor.getString(cursor.getColumnIndex("file_id"));
                        if (storagefileid != null) {
                            return storagefileid.hashCode();
                        } else {
                            return 0;
                        }
                    }

                    @Override
                    Cursor queryForAll(SQLiteDatabase database)
                    {
                        return database.query(mTableName, new String[]{mIdColumn, mAttachNameColumnName, mMsgContentIdColumnName, "file_id"}, null, null, null, null, null);
                    }
                };
        /**
         * Table and column names are spliced verbatim into the generated SQL and cursor lookups.
         */
        protected final String mIdColumn;
        protected final String mTableName;
        protected final String mAttachNameColumnName;
        protected final String mMsgContentIdColumnName;

        AttachMigration(String idColumn, String tableName, String attachNameColumnName, String msgContentIdColumnName)
        {
            mIdColumn = idColumn;
            mTableName = tableName;
            mAttachNameColumnName = attachNameColumnName;
            mMsgContentIdColumnName = msgContentIdColumnName;
        }

        /**
         * The column must exist before update writes to it, so the ALTER runs first; a
         * path_to_prefetch column that is already present makes it throw. The outer cursor stays
         * open while update runs its own query and write for each row, and finally closes it even
         * when update throws.
         */
        public void alterTable(SQLiteDatabase database)
        {
            database.execSQL("ALTER TABLE `" + mTableName + "` ADD COLUMN `path_to_prefetch` VARCHAR default NULL;");
            Cursor cursor = null;
            try {
                cursor = queryForAll(database);
                while (cursor.moveToNext()) {
                    int hashcode = getHashcode(cursor);
                    int mgcId = cursor.getInt(cursor.getColumnIndex(mMsgContentIdColumnName));
                    int attachId = cursor.getInt(cursor.getColumnIndex(mIdColumn));
                    String attachName = cursor.getString(cursor.getColumnIndex(mAttachNameColumnName));
                    update(database, attachId, attachName, mgcId, hashcode);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Reads the single content row whose id equals mgcId, then stores the relative path on the
         * attachment row whose id column equals attachId.
         */
        public void update(SQLiteDatabase database, Integer attachId, String attachName, Integer mgcId, int hashcode)
        {
            Cursor cursor = null;
            try {
                // The limit "1" returns at most one row, so getCount below is 0 or 1; `from` is
                // backticked because FROM is an SQL keyword.
                cursor = database.query("mail_message_content", new String[]{"`from`", "account", "_id"}, "id = ?", new String[]{mgcId.toString()}, null, null, null, "1");
                cursor.moveToFirst();
                // A missing content row aborts the whole migration with IllegalStateException
                // rather than leaving the path NULL.
                if (cursor.getCount() != 1)
                    throw new IllegalStateException("No msg content for an attachment");

                String account = cursor.getString(cursor.getColumnIndex("account"));
                String from = cursor.getString(cursor.getColumnIndex("from"));
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
                // The directory is
                // accounts/<md5OrNull(account)>/attachments/<md5OrNull(from)>/<_id>/, followed by
                // the hash text and extension. With hash -42 and an extension of ".pdf", the file
                // name is "-42.pdf", since String.valueOf keeps the sign.
                String path = resolveAttachmentFile(new StringBuilder().append("accounts").append(File.separator).append(MD5.md5OrNull(account)).append(File.separator).append("attachments").append(File.separator).append(MD5.md5OrNull(from)).append(File.separator).append(_id).append(File.separator).toString(), attachName, String.valueOf(hashcode)).getPath();
                ContentValues contentValues = new ContentValues();
                contentValues.put("path_to_prefetch", path);
                database.update(mTableName, contentValues, "`" + mIdColumn + "` = ?", new String[]{String.valueOf(attachId)});
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Returns null only for a null directory; the extension is appended directly to the given
         * name, with no separator added.
         */
        private static File resolveAttachmentFile(String directory, String attachName, String mFileName) {
            if (directory != null) {
                final String extension = FileUtils.getFileExtension(attachName);
                return new File(directory, String.format("%s%s", String.valueOf(mFileName), extension));
            } else {
                return null;
            }
        }

        /**
         * Per-table hash that becomes the stored file name; it may be negative.
         */
        abstract int getHashcode(Cursor cursor);

        /**
         * Per-table query that returns every row with the columns alterTable and getHashcode read.
         */
        abstract Cursor queryForAll(SQLiteDatabase database);
    }

}
