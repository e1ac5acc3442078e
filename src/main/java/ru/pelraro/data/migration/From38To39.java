/*
 * Enables sync of the mailbox content authority for every valid account of the app's type, marking
 * each syncable and setting it to sync automatically. The database is unused, and failures
 * propagate because finally only logs.
 */
package ru.pelraro.data.migration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.auth.BypassAccountManagerWrapper;
import ru.pelraro.util.log.Log;

public class From38To39 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From38To39.class);

	public From38To39(Context context) {
		super(context);
	}

	@Override
	public void migrate(SQLiteDatabase database) {
		try {
			AccountManager accountManager = AccountManager.get(getContext().getApplicationContext());
			Account[] validAccounts = BypassAccountManagerWrapper.filterValidAccounts(accountManager.getAccountsByType("com.my.mail"));
			for (Account account : validAccounts) {
				ContentResolver.setIsSyncable(account, "com.my.mailbox.content", 1);
				ContentResolver.setSyncAutomatically(account, "com.my.mailbox.content", true);
			}
		} finally {
			log.i("finish migration From38To39");
		}
	}
}
