/*
 * Clears thread data in two passes: first for each "com.my.mail" account with no stored thread
 * preference, then for threads whose id contains only zeros. Each pass deletes thread
 * representations, then threads, then unlinks messages by setting mail_thread_id to NULL. The
 * messages themselves stay but no longer point at a thread.
 */
package ru.pelraro.data.migration;

import android.accounts.Account;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public class From175To176 extends MigrationWithContext implements Migration {

    protected From175To176(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {


        //Delete thread data of accounts without a stored thread preference.
        AccountManagerWrapper amw = Authenticator.getAccountManagerWrapper(getContext());
        Account[] accounts = amw.getAccountsByType("com.my.mail");
        for (Account account : accounts) {
            final String accountName = account.name;
            if (!ThreadPreferenceActivity.isThreadPrefStored(getContext(), accountName)) {
                final String accountNamePredicate =
                        "SELECT * FROM `mail_thread" +
                                "` WHERE (mail_thread.id = `mail_thread_representation`.`mail_thread` AND `account` = ?)";
                final String threadRepPredicate =
                        "DELETE FROM `mail_thread_representation` WHERE EXISTS (" + accountNamePredicate + ")";
                // Representations go first because their EXISTS subquery finds them through
                // mail_thread rows, which the next statement deletes.
                db.execSQL(threadRepPredicate, new Object[]{accountName});
                final String threadPredicate =
                        "DELETE FROM `mail_thread` WHERE `account` = ?";
                db.execSQL(threadPredicate, new Object[]{accountName});
                final String messagePredicate =
                        "UPDATE `mail_message` SET `mail_thread_id` = NULL WHERE `account` = ?";
                db.execSQL(messagePredicate, new Object[]{accountName});
            }
        }

        //Remove threads whose id consists only of zeros.
        final String threadRepPredicate =
                "DELETE FROM `mail_thread_representation` WHERE EXISTS (" +
                        "SELECT * FROM `mail_thread` WHERE (mail_thread.id = `mail_thread_representation`.`mail_thread` AND length(replace(`mail_thread`.`_id`, '0', '')) = 0)" +
                        ")";

        // replace removes every '0' and length measures what is left: '000' leaves nothing, has
        // length 0 and is matched, while '100' leaves '1' and is kept. The same test selects
        // threads in mail_thread below and message links after that.
        db.execSQL(threadRepPredicate);
        final String threadPredicate =
                "DELETE FROM `mail_thread` WHERE length(replace(`_id`, '0', '')) = 0";


        db.execSQL(threadPredicate);

        final String messagePredicate =
                "UPDATE `mail_message` SET `mail_thread_id` = NULL WHERE length(replace(`mail_thread_id`, '0', '')) = 0";
        // Messages whose mail_thread_id is all zeros lose that link even when no thread row had
        // such an id.
        db.execSQL(messagePredicate);
    }
}
