/*
 * Reconciles each account's type between the accounts table and the user data of the matching
 * Account in AccountManager. migrate walks every row of accounts, and syncAccountType decides for
 * each login which side wins. A non-null AccountManager value that differs overwrites the table. A
 * table value fills in missing user data. When both are empty, the default type from Authenticator
 * is written to both.
 */
package ru.pelraro.data.migration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.sql.SQLException;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From55To56")
public class From55To56 extends MigrationWithContext implements Migration {
    private static final Log log = Log.getLog(From55To56.class);
    private AccountManager accountManager;

    protected From55To56(Context context) {
        super(context);
        accountManager = AccountManager.get(context.getApplicationContext());
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        Cursor cursor = null;
        try {
            cursor = db.query("accounts", null, null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                syncAccountType(db, cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void syncAccountType(SQLiteDatabase db, Cursor cursor) {
        final String login = cursor.getString(cursor.getColumnIndex("_id"));
        String accountTypeStr = cursor.getString(cursor.getColumnIndex("type"));
        // The Account is built from the row's login and a fixed account type, and its "type" user
        // data is read.
        Account account = new Account(login, "com.my.mail");
        String accountTypeUD = accountManager.getUserData(account, "type");

        ContentValues values = new ContentValues();
        // Worked cases: table null with user data "x" sets the table to "x"; table "a" with user
        // data "b" sets the table to "b"; table "a" with user data null falls to the next branch
        // and stores "a" as user data. Equal non-empty values match no branch, so nothing is
        // written.
        if ((TextUtils.isEmpty(accountTypeStr) && !TextUtils.isEmpty(accountTypeUD)) || accountTypeUD != null && !accountTypeUD.equals(accountTypeStr)) {
            values.put("type", accountTypeUD);
            db.update("accounts", values, "_id" + "=?", new String[]{login});
        } else if (!TextUtils.isEmpty(accountTypeStr) && TextUtils.isEmpty(accountTypeUD)) {
            accountManager.setUserData(account, "type", accountTypeStr);
        } else if (TextUtils.isEmpty(accountTypeStr) && TextUtils.isEmpty(accountTypeUD)) {
            final String defaultType = Authenticator.Type.DEFAULT.toString();
            values.put("type", defaultType);
            db.update("accounts", values, "_id" + "=?", new String[]{login});
            accountManager.setUserData(account, "type", defaultType);
        }
    }
}
