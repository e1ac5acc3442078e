/*
 * Fills in a user id for each account of type "com.my.mail" that lacks one; the id is built by
 * BaseAuthDelegate.buildUserId from the account name and stored under "account_key_user_id". The
 * database is not touched.
 */
package ru.pelraro.data.migration;

import android.accounts.Account;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.sql.SQLException;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.logic.auth.BaseAuthDelegate;

public class From167To168 extends MigrationWithContext implements Migration {
    protected From167To168(Context applicationContext) {
        super(applicationContext);
    }


    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        AccountManagerWrapper amw = Authenticator.getAccountManagerWrapper(getContext());
        Account[] accounts = amw.getAccountsByType("com.my.mail");
        for (Account account : accounts) {
            final String userId = amw.peekAuthToken(account, "account_key_user_id");
            // TextUtils.isEmpty treats both a null and an empty token as missing, while accounts
            // that already have an id keep it, so running this again changes nothing.
            if (TextUtils.isEmpty(userId)) {
                amw.setAuthTokenAndUserData(account,
                        "account_key_user_id",
                        BaseAuthDelegate.buildUserId(account.name));
            }
        }
    }
}
