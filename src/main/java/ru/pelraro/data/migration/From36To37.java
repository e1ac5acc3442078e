/*
 * Copies each accounts row's order_number and active_session onto the AccountManager account with
 * the same name, as user data and auth token. migrate only wraps migrateAccounts in a logging
 * finally, and migrateAccounts passes every row to updateAccount in _id order.
 */
package ru.pelraro.data.migration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.auth.BypassAccountManagerWrapper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From36To37")
public class From36To37 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From36To37.class);

    public From36To37(Context context) {
        super(context);
    }

    /**
     * Copies the order number and session of each stored account to its AccountManager account.
     */
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        try {
            migrateAccounts(database, getContext());
        } finally {
            log.i("finish migration from 35 to 36");
        }
    }

    private void migrateAccounts(SQLiteDatabase database, Context context) {
        Cursor cursor = null;
        try {
            // The cursor is closed in finally, so it is released even if an AccountManager call
            // throws.
            cursor = database.query("accounts", null, null, null, null, null, "_id");
            if (cursor.moveToFirst()) {
                do {
                    final String name = cursor.getString(cursor.getColumnIndex("_id"));
                    String password = cursor.getString(cursor.getColumnIndex("password"));
                    int order = cursor.getInt(cursor.getColumnIndex("order_number"));
                    String synckey = cursor.getString(cursor.getColumnIndex("active_session"));
                    updateAccount(context, name, password, order, synckey);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The account list is fetched and filtered again for each row. A row whose name matches no
     * valid account changes nothing. The order number is stored as a decimal string such as "3".
     */
    static void updateAccount(Context context, String name, String password, int order, String synckey) {
        log.i("alter accounts" + name);
        AccountManager accountManager = AccountManager.get(context.getApplicationContext());
        Account[] validAccounts = BypassAccountManagerWrapper.filterValidAccounts(accountManager.getAccountsByType("com.my.mail"));
        for (Account validAccount : validAccounts) {
            if (validAccount.name.equals(name)) {
                accountManager.setUserData(validAccount, "order_number", String.valueOf(order));
                accountManager.setAuthToken(validAccount, "ru.pelraro", synckey);
            }
        }
    }
}
