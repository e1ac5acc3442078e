/*
 * Renames cached attachment files for three kinds of mail attachment rows. Each file name changes
 * from a row hash followed by the attachment name to the same hash followed by the name's
 * extension. For each row of a configured table, runMigration hands the cursor to
 * processCursorRow. That method hashes the row with the subclass's computeRowHash, reads the name,
 * and fetches account, `from` and _id from mail_message_content through the foreign key. Those
 * values locate the directory, and renameAttachFile moves the file when it exists. The database is
 * only read; each AttachMigrationContext supplies one pass's table and column names.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.io.File;
import java.sql.SQLException;

import ru.pelraro.logic.content.ExternalStorageUnavailableException;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

@LogConfig(logLevel = Level.D, logTag = "From78To79")
public class From78To79 extends MigrationWithContext implements Migration {

    protected From78To79(Context context) {
        super(context);
    }

    private static final Log log = Log.getLog(From78To79.class);

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        migrateMailAttachments(database);
        migrateAttachLinks(database);
        migrateCloudAttachments(database);
    }

    private void migrateMailAttachments(SQLiteDatabase database) {
        final AttachMigrationContext migrationContext = buildMailAttachContext();
        runMigration(new MailAttachMigration(migrationContext), database);
    }


    private void migrateAttachLinks(SQLiteDatabase database) {
        final AttachMigrationContext migrationContext = buildAttachLinkContext();
        runMigration(new AttachLinkMigration(migrationContext), database);
    }

    private void migrateCloudAttachments(SQLiteDatabase database) {
        final AttachMigrationContext migrationContext = buildCloudAttachContext();
        runMigration(new CloudAttachMigration(migrationContext), database);
    }

    /**
     * Visits every row of the bridge's table with the cursor positioned on it. On an empty table
     * moveToFirst returns false and nothing happens. The finally block closes the cursor even when
     * a row throws.
     */
    private void runMigration(AttachMigrationBridgeBase attachMigration, SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            // The table name is concatenated rather than bound, because SQLite placeholders stand
            // only for values. It comes from the fixed strings in the build methods below.
            cursor = database.rawQuery("SELECT * FROM " + attachMigration.getTableName() + " ; ", null);
            if (cursor.moveToFirst()) {
                do {
                    processCursorRow(attachMigration, database, cursor);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Cloud rows keep their name in file_name and point to mail_message_content through
     * messageContent. The other two builders differ only in these three strings.
     */
    private AttachMigrationContext buildCloudAttachContext() {
        return new AttachMigrationContext.Builder()
                .setTableName("mails_cloud_attachments")
                .setNameColumn("file_name")
                .setForeignKeyColumn("messageContent")
                .build();
    }

    private AttachMigrationContext buildAttachLinkContext() {
        return new AttachMigrationContext.Builder()
                .setTableName("mais_attachlinks")
                .setNameColumn("name")
                .setForeignKeyColumn("messageContent_id")
                .build();
    }

    private AttachMigrationContext buildMailAttachContext() {
        return new AttachMigrationContext.Builder()
                .setTableName("mais_attachments")
                .setNameColumn("name")
                .setForeignKeyColumn("mMessageContent_id")
                .build();
    }

    /**
     * Computes the hash from the current cursor row, so it must run before runMigration advances
     * the cursor.
     */
    private void processCursorRow(AttachMigrationBridgeBase attachMigration, SQLiteDatabase database, Cursor cursor) {
        final int oldHash = attachMigration.computeRowHash(cursor);
        String name = attachMigration.getName(cursor);
        // queryMessageContent never returns null itself. When no message content row matches, all
        // three inner values are null and are passed on unchanged.
        final Pair<String, Pair<String, String>> messageContent = attachMigration.queryMessageContent(database, attachMigration.getForeignKeyId(cursor));
        // A storage failure is logged and swallowed so the remaining rows still get processed.
        try {
            renameAttachFile(oldHash, name, messageContent.first, messageContent.second.first, messageContent.second.second);
        } catch (ExternalStorageUnavailableException ignored) {
            log.d("error file update");
        }

    }

    // Files stored as "<hash><name>" are renamed to "<hash><extension of name>"
    private void renameAttachFile(int oldHash, String name, String nameWithoutDots, String account, String from) throws ExternalStorageUnavailableException {
        final Context context = getContext();
        // A null directory makes this row a silent no-op.
        File attachmentsDir = AttachPrefetchMigrationUtils.getCacheFile(context, account, from, nameWithoutDots);
        if (attachmentsDir != null) {
            // Example: with hash 1234 and name report.pdf the file sought is 1234report.pdf, and
            // the new name is 1234 followed by whatever FileUtils.getFileExtension returns for
            // report.pdf. Negative hashes print with a leading minus sign.
            final File oldFile = new File(attachmentsDir, oldHash + name);
            if (oldFile.exists()) {
                final File newFile = new File(attachmentsDir, oldHash + FileUtils.getFileExtension(name));
                // A failed rename shows only in this boolean, which is logged and otherwise
                // ignored. A file already present under the new name is not checked first.
                boolean result = oldFile.renameTo(newFile);
                log.d("result renaming : " + result);
            }
        }
    }

    private static class MailAttachMigration extends AttachMigrationBridgeBase {

        private MailAttachMigration(AttachMigrationContext migrationContext) {
            super(migrationContext);
        }

        @Override
        int computeRowHash(Cursor cursor) {
            return computeMailAttachHash(cursor);
        }

        /**
         * Folds eight columns: each step is 31 times the running value plus the next column's
         * hash, with null strings counting as 0 and int overflow wrapping. Since result starts at
         * 0, the first step is just idInt. Example: _id "1" hashes to 49; then account "a" (97)
         * gives 31*49+97 = 1616. Column order is part of the result, so reordering steps changes
         * every hash.
         */
        public int computeMailAttachHash(Cursor cursor) {
            int result = 0;
            final String idStr = getStringColumn(cursor, "_id");
            int idInt = idStr != null ? idStr.hashCode(): 0;
            int idLong = 31 * result + idInt;

            final String account = getStringColumn(cursor, "account");
            int accountInt = account != null ? account.hashCode() : 0;
            idLong = 31 * idLong + accountInt;

            final String name = getStringColumn(cursor, "name");
            int nameInt = name != null ? name.hashCode() : 0;
            idLong = 31 * idLong + nameInt;

            final String size = getStringColumn(cursor, "size");
            int sizeInt = size != null ? size.hashCode() : 0;
            idLong = 31 * idLong + sizeInt;

            final String urlName = getStringColumn(cursor, "url_name");
            int urlNameInt = urlName != null ? urlName.hashCode() : 0;
            idLong = 31 * idLong + urlNameInt;

            final String contentType = getStringColumn(cursor, "content_type");
            int contentTypeInt = contentType != null ? contentType.hashCode() : 0;
            idLong = 31 * idLong + contentTypeInt;

            final String host = getStringColumn(cursor, "host");
            int hostInt = host != null ? host.hashCode() : 0;
            idLong = 31 * idLong + hostInt;

            long blobLengthLong = getLongColumn(cursor, "original_body_len");

            // XOR of the long's high and low 32-bit halves, the same value Long.hashCode gives; a
            // length of 5 folds to 5.
            idLong = 31 * idLong + (int) (blobLengthLong ^ (blobLengthLong >>> 32));

            return idLong;
        }
    }

    /**
     * Hashes name, content_type, size and download_link in that order, using the same
     * 31-multiplier folding as the mail hash.
     */
    private static class AttachLinkMigration extends AttachMigrationBridgeBase {
        private AttachLinkMigration(AttachMigrationContext migrationContext) {
            super(migrationContext);
        }

        @Override
        int computeRowHash(Cursor cursor) {
            return computeAttachLinkHash(cursor);
        }

        private int computeAttachLinkHash(Cursor cursor) {
            int result = 0;
            final String name = getStringColumn(cursor, "name");
            int nameInt = name != null ? name.hashCode(): 0;
            result = 31 * result + nameInt;

            final String contentType = getStringColumn(cursor, "content_type");
            int contentTypeInt = contentType != null ? contentType.hashCode(): 0;
            result = 31 * result + contentTypeInt;

            // The primitive from getLongColumn is boxed here, and Long.hashCode folds its two
            // halves like the explicit fold in the mail hash.
            final Long size = getLongColumn(cursor, "size");
            int sizeInt = size != null ? size.hashCode(): 0;
            result = 31 * result + sizeInt;

            final String downloadLink = getStringColumn(cursor, "download_link");
            int downloadLinkInt = downloadLink != null ? downloadLink.hashCode(): 0;
            result = 31 * result + downloadLinkInt;

            return result;
        }
    }

    /**
     * Same four-step hash as attach links, except the name is read from file_name.
     */
    private static class CloudAttachMigration extends AttachMigrationBridgeBase {
        private CloudAttachMigration(AttachMigrationContext migrationContext) {
            super(migrationContext);
        }

        @Override
        int computeRowHash(Cursor cursor) {
            return computeCloudAttachHash(cursor);
        }

        private int computeCloudAttachHash(Cursor cursor) {
            int result = 0;
            final String name = getStringColumn(cursor, "file_name");
            int nameInt = name != null ? name.hashCode(): 0;
            result = 31 * result + nameInt;

            final String contentType = getStringColumn(cursor, "content_type");
            int contentTypeInt = contentType != null ? contentType.hashCode(): 0;
            result = 31 * result + contentTypeInt;

            final Long size = getLongColumn(cursor, "size");
            int sizeInt = size != null ? size.hashCode(): 0;
            result = 31 * result + sizeInt;

            final String downloadLink = getStringColumn(cursor, "download_link");
            int downloadLinkInt = downloadLink != null ? downloadLink.hashCode(): 0;
            result = 31 * result + downloadLinkInt;

            return result;
        }
    }

    /**
     * Holds one pass's names and the cursor reads shared by the three subclasses, which only
     * decide how a row is hashed.
     */
    abstract static class AttachMigrationBridgeBase {

        private final AttachMigrationContext context;

        AttachMigrationBridgeBase(AttachMigrationContext context) {
            this.context = context;
        }

        abstract int computeRowHash(Cursor cursor);

        String getName(Cursor cursor) {
            return getStringColumn(cursor, context.getNameColumn());
        }

        long getForeignKeyId(Cursor cursor) {
            return getLongColumn(cursor, context.getForeignKeyColumn());
        }

        String getTableName() {
            return context.getTableName();
        }

        /**
         * Returns a nested pair: first is the content row's _id string, and second holds account,
         * then `from`. The foreign key is bound through the ? placeholder.
         */
        Pair<String, Pair<String, String>> queryMessageContent(SQLiteDatabase database, long foreignKey) {
            Cursor cursor = null;
            try {
                cursor = database.query("mail_message_content",
                        new String[]{"_id", "account", "`from`"},
                        "id = ?",
                        new String[]{String.valueOf(foreignKey)},
                        null,
                        null,
                        null);
                String nameWithoutDots = null;
                String account = null;
                String from = null;
                // Only the first matching row is read. With no match all three values stay null,
                // and finally closes the cursor either way.
                if (cursor.moveToFirst()) {
                    account = getStringColumn(cursor, "account");
                    from = getStringColumn(cursor, "from");
                    nameWithoutDots = getStringColumn(cursor, "_id");
                }
                return new Pair<>(nameWithoutDots, new Pair<>(account, from));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Resolves the column index by name on every call. getColumnIndex returns -1 for a name
         * the cursor lacks.
         */
        protected static long getLongColumn(Cursor cursor, String columnName) {
            return cursor.getLong(cursor.getColumnIndex(columnName));
        }

        protected static String getStringColumn(Cursor cursor, String name) {
            return cursor.getString(cursor.getColumnIndex(name));
        }
    }

    /**
     * Immutable names for one pass, created only through Builder, whose build passes unset fields
     * on as null without checking.
     */
    static class AttachMigrationContext {
        private final String tableName;
        private final String nameColumn;
        private final String foreignKeyColumn;

        private AttachMigrationContext(String tableName, String nameColumn, String foreignKeyColumn) {
            this.tableName = tableName;
            this.nameColumn = nameColumn;
            this.foreignKeyColumn = foreignKeyColumn;
        }

        public String getTableName() {
            return tableName;
        }

        public String getNameColumn() {
            return nameColumn;
        }

        public String getForeignKeyColumn() {
            return foreignKeyColumn;
        }

        static class Builder {
            private String tableName;
            private String nameColumn;
            private String foreignKeyColumn;

            Builder setTableName(String tableName) {
                this.tableName = tableName;
                return this;
            }

            Builder setNameColumn(String nameColumn) {
                this.nameColumn = nameColumn;
                return this;
            }

            Builder setForeignKeyColumn(String foreignKeyColumn) {
                this.foreignKeyColumn = foreignKeyColumn;
                return this;
            }

            AttachMigrationContext build() {
                return new AttachMigrationContext(tableName, nameColumn, foreignKeyColumn);
            }
        }
    }
}
