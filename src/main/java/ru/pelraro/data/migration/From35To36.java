/*
 * Adds show_thumbnail to mais_attachments, empties mail_message_content and mais_attachments, then
 * registers every accounts row with AccountManager. For each row, addAccount passes the password
 * and order number to AddAccountToAccountManager and stores active_session through
 * setAuthTokenAndUserData. It then enables automatic contacts sync and requests a manual contacts
 * sync.
 */
package ru.pelraro.data.migration;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.ContactsContract;

import java.sql.SQLException;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.account_manager.AddAccountToAccountManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "Migration_35_to_36")
public class From35To36 extends MigrationWithContext implements Migration {

	private static final Log log = Log.getLog(From35To36.class);

    public From35To36(Context context) {
        super(context);
    }

    /**
     * Adds the show_thumbnail column to attachments, clears message contents and
     * attachments, then copies accounts to AccountManager and makes their contacts
     * syncable.
	 */
	@Override
	public void migrate(SQLiteDatabase database) throws SQLException {
		// There is no catch, so a failing statement skips the account step and propagates; finally
		// only logs.
		try {
			database.execSQL("ALTER TABLE 'mais_attachments' ADD COLUMN show_thumbnail BOOLEAN;");

			database.execSQL("DELETE FROM 'mail_message_content';");
			database.execSQL("DELETE FROM 'mais_attachments';");

			migrateAccounts(database, getContext());
		} finally {
			log.i("finish migration from 35 to 36");
		}
	}


	private void migrateAccounts(SQLiteDatabase database, Context context) {
		Cursor cursor = null;
		try {
			// Rows are read in _id order, and the cursor is closed in finally even if adding an
			// account throws.
			cursor = database.query("accounts", null, null, null, null, null, "_id");
			if (cursor.moveToFirst()) {
				do {
					final String name = cursor.getString(cursor.getColumnIndex("_id"));
					String password = cursor.getString(cursor.getColumnIndex("password"));
					int order = cursor.getInt(cursor.getColumnIndex("order_number"));
					String synckey = cursor.getString(cursor.getColumnIndex("active_session"));
					addAccount(context, name, password, order, synckey);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	void addAccount(Context context, String name, String password, int order, String synckey) {
		log.i("addAccountToAccountManager" + name);
		AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context.getApplicationContext());
		// Each account gets the same fixed type string that From36To37 and From38To39 look up.
		final Account account = new Account(name, "com.my.mail");
		final AddAccountToAccountManager addAccountToAccountManager = new AddAccountToAccountManager(
				accountManager, account, password);
		addAccountToAccountManager.putExtra("order_number", String.valueOf(order));
		addAccountToAccountManager.addAccount();

		accountManager.setAuthTokenAndUserData(account, "ru.pelraro", synckey);
		ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
		Bundle b = new Bundle();
		// getContext() must be the MailApplication instance, or the cast below throws.
		b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		((MailApplication) getContext()).getDataManager().requestSync(account, ContactsContract.AUTHORITY, b);
	}


}
