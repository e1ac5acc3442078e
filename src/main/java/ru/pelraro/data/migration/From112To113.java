/*
 * Converts each account's notification setting from a set of folders without notifications into a
 * set of folders with notifications, kept in the default shared preferences. For each account id
 * it reads all of that account's folder ids. It removes those in the old exclusion set and the
 * fixed ids, then writes the result under both the current key and the reserved key.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.logic.content.AccountFoldersPushFiltersKeyStore;

public class From112To113 extends MigrationWithContext implements Migration {
    protected From112To113(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        final List<String> accountIds = getAccountIds(db);
        for (String accountId : accountIds) {
            final List<String> foldersIds = getFolderIds(db, accountId);
            final AccountFoldersPushFiltersKeyStore foldersPushFiltersKeyStore = new AccountFoldersPushFiltersKeyStore(accountId);
            // When the old key is absent, the empty default set keeps every folder of the account.
            final Set<String> foldersWithoutNotifications = prefs.getStringSet(foldersPushFiltersKeyStore.getFoldersKey(), new HashSet<String>());
            for (String folderId : foldersWithoutNotifications) {
                foldersIds.remove(folderId);
            }
            // special folders never get notifications
            foldersIds.remove("950");
            foldersIds.remove("500000");
            foldersIds.remove("500001");
            foldersIds.remove("500002");
            // Each key gets its own editor. apply updates the in-memory preferences at once and
            // writes to disk asynchronously.
            prefs.edit().putStringSet(foldersPushFiltersKeyStore.getFoldersWithNotificationsKey(), new HashSet<>(foldersIds)).apply();
            prefs.edit().putStringSet(foldersPushFiltersKeyStore.getReservedFoldersWithNotificationsKey(), new HashSet<>(foldersIds)).apply();
        }
    }

    /**
     * Ids are read as longs and turned back into strings, so they compare equal to the numeric
     * strings removed in migrate. An account with no folders yields an empty list, because the
     * loop ends at once.
     */
    private List<String> getFolderIds(SQLiteDatabase db, String accountId) {
        List<String> accounts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select _id from folder where account = ?", new String[] { accountId });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                accounts.add(String.valueOf(cursor.getLong(0)));
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return accounts;
    }

    /**
     * Reads every _id from accounts as a string, matching the key format used by
     * AccountFoldersPushFiltersKeyStore. An empty table gives an empty list.
     */
    private List<String> getAccountIds(SQLiteDatabase db) {
        List<String> accounts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select _id from accounts", new String[]{});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                accounts.add(cursor.getString(0));
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return accounts;
    }
}
