/*
 * Upgrades the mail database and its shared preferences in one migrate call. A customized global
 * subscript is first copied to a per-login preference key for every profile. Then mail_message is
 * cut down per account and folder, and rows in mail_message_content and mais_attachments whose
 * message id is no longer in mail_message are deleted. Finally a snippet column is added and
 * mail_message_content is rebuilt by copy, drop and rename. Trimming runs before the orphan sweep,
 * so the content and attachments of trimmed messages are removed in the same run.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.my.mail.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.fragments.settings.AccountSubscriptPreference;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From41To43")
public class From41To43 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From41To43.class);

    public From41To43(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        log.v("start");
        // The default is the format resource filled in with the app name resource. When the user
        // never stored a subscript, getString returns this same default, the equality holds and no
        // profile keys are written.
        String defSubscript = getContext().getString(R.string.default_subscript, getContext().getString(R.string.default_subscript_app_name));
        String userSubscript = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("subscript", defSubscript);
        if (!userSubscript.equals(defSubscript)) {
            applySubscriptToProfiles(userSubscript, getContext());
        }
        trimMessagesPerFolder(getAccountIds(database), database);
        deleteOrphanMessages(database);
        // Existing rows get NULL in the new snippet column.
        database.execSQL("ALTER TABLE 'mail_message' ADD COLUMN snippet VARCHAR;");
        recreateMessageContent(database);
        log.v("end");
    }

    /**
     * Rebuilds mail_message_content with `id` as its primary key and keeps every listed column.
     * The old table is dropped before the rename so that the target name is free. A duplicate id
     * among the copied rows makes the INSERT fail on the key.
     */
    private void recreateMessageContent(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `mail_message_content_new` (`to_list` VARCHAR , `copy` VARCHAR , `to` VARCHAR , `from` VARCHAR , `from_full` VARCHAR , `subject_re` VARCHAR , `subject_fwd` VARCHAR , `subject` VARCHAR , `let_body_html` VARCHAR , `let_body_plain` VARCHAR , `_id` VARCHAR , `reply_to` VARCHAR , `next_id` VARCHAR , `prev_id` VARCHAR , `quote_string` VARCHAR , `resent_comment` VARCHAR , `resent_date` VARCHAR , `resent_from` VARCHAR , `resent_to` VARCHAR , `reply_all_cc` VARCHAR , `reply_all_to` VARCHAR , `date_full` BIGINT , `is_replied` SMALLINT , `is_forwarded` SMALLINT , `is_flagged` SMALLINT , `is_unreaded` SMALLINT , `id` INTEGER , `hasHtml` INTEGER , PRIMARY KEY (`id`) );");
        // Backticks make `to` and `from` column names in this SELECT, so those two columns
        // receive the stored addresses.
        database.execSQL("INSERT INTO mail_message_content_new (to_list, copy, `to`, `from`, from_full, subject_re, subject_fwd, subject, let_body_html, let_body_plain, _id, reply_to, next_id, prev_id, quote_string, resent_comment, resent_date, resent_from, resent_to, reply_all_cc, reply_all_to, date_full, is_replied, is_forwarded, is_flagged, is_unreaded, id, hasHtml) SELECT to_list, copy, `to`, `from`, from_full, subject_re, subject_fwd, subject, let_body_html, let_body_plain, _id, reply_to, next_id, prev_id, quote_string, resent_comment, resent_date, resent_from, resent_to, reply_all_cc, reply_all_to, date_full, is_replied, is_forwarded, is_flagged, is_unreaded, id, hasHtml FROM mail_message_content;");
        database.execSQL("DROP TABLE mail_message_content;");
        database.execSQL("ALTER TABLE mail_message_content_new RENAME TO mail_message_content;");
    }

    /**
     * Joins every id from mail_message into one comma list: ids 3, 7 and 9 give "3,7,9", and the
     * statement ends "NOT IN ( 3,7,9);". When mail_message is empty, the size check skips both
     * DELETEs, so no content or attachment rows are removed.
     */
    private void deleteOrphanMessages(SQLiteDatabase database) {
        final StringBuilder stringBuilder = new StringBuilder();
        List<String> mess = getMessageIds(database);
        if (mess.size() > 0) {
            stringBuilder.append(mess.get(0));
            for (int i = 1; i < mess.size(); i++) {
                stringBuilder.append(",");
                stringBuilder.append(mess.get(i));
            }
            database.execSQL("DELETE FROM mail_message_content WHERE id NOT IN ( " + stringBuilder.toString() + ");");
            database.execSQL("DELETE FROM mais_attachments WHERE mMessageContent_id NOT IN ( " + stringBuilder.toString() + ");");
        }
    }

    /**
     * Reads the id column of every mail_message row as a string, ordered by id. The null check in
     * finally closes the cursor only if the query returned one.
     */
    private List<String> getMessageIds(SQLiteDatabase database) {
        List<String> messageIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query("mail_message", null, null, null, null, null, "id");
            if (cursor.moveToFirst()) {
                do {
                    messageIds.add(cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageIds;
    }

    /**
     * Visits every folder of every account, so the limit applies to each pair of account and
     * folder, not to each account.
     */
    private void trimMessagesPerFolder(List<String> accountIds, SQLiteDatabase database) {
        for (String accountId : accountIds) {
            List<Long> folderIds = getFolderIds(accountId, database);
            for (Long folderId : folderIds) {
                deleteOldMessages(accountId, folderId, database);
            }
        }
    }

    // keeps only the 60 newest messages of the folder
    private void deleteOldMessages(String accountId, long folderId, SQLiteDatabase database) {
        // The subquery repeats the account and folder filters, so four bind values are passed in
        // pairs. A folder with 75 rows loses the 15 with the lowest _id; one with 40 rows loses
        // none.
        database.execSQL("DELETE FROM mail_message WHERE account = ? AND mFolder = ? AND _id NOT IN ( SELECT _id FROM mail_message WHERE account = ? AND mFolder = ? ORDER BY _id DESC LIMIT 60 );",
                new Object[]{accountId, folderId, accountId, folderId});
    }

    /**
     * Returns the _id of each folder row whose account matches, read as long and ordered by _id.
     * An account with no folders gives an empty list and therefore no deletes.
     */
    private List<Long> getFolderIds(String accountId, SQLiteDatabase database) {
        Cursor cursor = null;
        List<Long> folderIds = new ArrayList<>();
        try {
            cursor = database.query("folder",
                    new String[]{"_id"}, "account = ?", new String[]{accountId}, null, null, "_id");
            if (cursor.moveToFirst()) {
                do {
                    folderIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return folderIds;
    }

    /**
     * Returns the _id of every accounts row as a string; these strings become the account bind
     * values for trimming.
     */
    private List<String> getAccountIds(SQLiteDatabase database) {
        Cursor cursor = null;
        List<String> accountIds = new ArrayList<>();
        try {
            cursor = database.query("accounts",
                    null, null, null, null, null, "_id");
            if (cursor.moveToFirst()) {
                do {
                    accountIds.add(cursor.getString(cursor.getColumnIndex("_id")));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return accountIds;
    }


    /**
     * Writes the subscript under a key built from each profile's login, with one asynchronous
     * apply per profile. The profiles come from the application's data manager, so the cast
     * requires the application context to be a MailApplication.
     */
    private void applySubscriptToProfiles(String subscript, Context context) {
        for (final MailboxProfile profile : ((MailApplication) context.getApplicationContext()).getDataManager().getProfiles()) {
            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                    .edit()
                    .putString(AccountSubscriptPreference.buildSubscriptKey(profile.getLogin()), subscript)
                    .apply();
        }
    }
}
