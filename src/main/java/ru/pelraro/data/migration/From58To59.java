/*
 * Resets the google_archive preference to false, adds a last_message_id column to folder, and
 * fills it for every folder of every profile known to the DataManager. UpdateLastMessageID does
 * the work per account. loadFolderIds collects the folder ids, findMaxMessageId takes the largest
 * message _id in each folder, and updateFolderLastMessage writes it back. The column must exist
 * before the updates run. The finally block only logs, so any failure still reaches the caller.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;
import java.util.ArrayList;

import ru.pelraro.MailApplication;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From58To59")
public class From58To59 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From58To59.class);

    protected From58To59(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        try {
            log.d("start migration");
            // apply writes the preference asynchronously, and the change stays even if the SQL
            // below throws.
            PreferenceManager
                    .getDefaultSharedPreferences(getContext())
                    .edit()
                    .putBoolean("google_archive", false)
                    .apply();
            db.execSQL("ALTER TABLE 'folder' add column 'last_message_id' VARCHAR;");
            log.d("column added");

            // Profiles come from the application's DataManager, not from db, so the application
            // context must be a MailApplication for this cast to succeed.
            DataManager manager = ((MailApplication) getContext().getApplicationContext()).getDataManager();
            UpdateLastMessageID update = new UpdateLastMessageID(db);
            for (MailboxProfile profile : manager.getProfiles()) {
                update.updateLastMessageIds(profile.getLogin());
            }
            log.d("update lastid ok");
        } finally {
            log.d("finish migration");
        }
    }

    private static class UpdateLastMessageID {
        private final SQLiteDatabase db;

        private UpdateLastMessageID(SQLiteDatabase db) {
            this.db = db;
        }

        public void updateLastMessageIds(String account) {
            for (Long folderUid : loadFolderIds(account)) {
                // Example: folder 4 of account "a" gets MAX(_id) of its messages as
                // last_message_id; a folder with no messages is left alone.
                updateFolderLastMessage(folderUid, account, findMaxMessageId(folderUid, account));
            }
        }

        private void updateFolderLastMessage(Long uid, String account, String maxId) {
            // MAX over a folder with no messages still returns one row, holding NULL. maxId is
            // then null, and the folder's new column stays NULL.
            if (maxId != null) {
                db.execSQL("UPDATE folder SET last_message_id = ? WHERE _id = ? AND account = ? ;",
                        new Object[]{maxId, uid, account});
                log.d("update max id=" + maxId + "  folder=" + uid);
            }
        }

        private String findMaxMessageId(Long folderUid, String account) {
            String result = null;
            Cursor cursor = null;
            try {
                // Folder id and account are bound as strings; the single result column is
                // MAX(_id).
                cursor = db.query("mail_message", new String[]{"MAX(_id)"}, "mFolder = ? AND account = ?", new String[]{String.valueOf(folderUid), account}, null, null, null);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            log.d("max id=" + result + "  folder=" + folderUid);
            return result;
        }


        private ArrayList<Long> loadFolderIds(String account) {
            // The ids are gathered into a list so this cursor is closed before the per-folder
            // queries and updates run.
            ArrayList<Long> ids = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = db.query("folder", new String[]{"_id"}, "account=?", new String[]{account}, null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return ids;
        }
    }
}
