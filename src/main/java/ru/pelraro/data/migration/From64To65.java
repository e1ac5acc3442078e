/*
 * Rebuilds mais_attachments with an account column and a UNIQUE (account, _id) key. Rows are
 * copied into mais_attachments_new, and each row is tagged with the name of the account that owns
 * its mail_message_content row. Rows still without an account are removed, together with their
 * message content. Only then is the old table dropped and the new one renamed into its place.
 */
package ru.pelraro.data.migration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.auth.BypassAccountManagerWrapper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From63To64")
public class From64To65 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From64To65.class);

    protected From64To65(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        log.i("start");
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS mais_attachments_new (id INTEGER PRIMARY KEY AUTOINCREMENT , _id VARCHAR , account VARCHAR , name VARCHAR , show_name VARCHAR , size VARCHAR , url_name VARCHAR , content_type VARCHAR , host VARCHAR , show_thumbnail BOOLEAN , mMessageContent_id INTEGER , UNIQUE (account,_id) ) ");
            copyAttachmentsToNewTable(db);
            // Must follow the copy: the account tags it relies on are set there.
            deleteOrphanedAttachments(db);

            // Dropping first frees the name mais_attachments for the rename below.
            db.execSQL("DROP TABLE mais_attachments;");
            db.execSQL("ALTER TABLE mais_attachments_new RENAME TO mais_attachments;");

        } finally {
            log.i("finish migration");
        }
    }

    private void copyAttachmentsToNewTable(SQLiteDatabase db) {
        // The copy leaves account NULL and lets id be assigned afresh, so mMessageContent_id is
        // the only link back to the message; since NULLs count as distinct in a SQLite UNIQUE key,
        // these rows do not conflict yet.
        db.execSQL("INSERT INTO mais_attachments_new (_id, name, show_name, size, url_name, content_type, host, show_thumbnail, mMessageContent_id) " +
                "SELECT _id, name, show_name, size, url_name, content_type, host, show_thumbnail, mMessageContent_id FROM mais_attachments;");


        // Only accounts returned by filterValidAccounts are matched; an attachment whose message
        // belongs to any other account keeps a NULL account and is deleted later.
        final Account[] accounts = BypassAccountManagerWrapper.filterValidAccounts(AccountManager.get(getContext().getApplicationContext()).getAccountsByType("com.my.mail"));
        for (Account account : accounts) {
            // The account name is bound twice: first as the new value, then to match m.account in
            // the subquery.
            db.execSQL("UPDATE mais_attachments_new SET account =? WHERE id IN (" +
                    "SELECT a.id FROM mais_attachments_new a JOIN mail_message_content m ON a.mMessageContent_id = m.id AND m.account =?);",
                    new String[]{account.name, account.name});
        }
    }

    private void deleteOrphanedAttachments(SQLiteDatabase db) {
        // Must run before the next statement, because it finds message content through attachments
        // whose account is still NULL; once those attachments are deleted, this join would match
        // nothing.
        db.execSQL("DELETE FROM mail_message_content WHERE id IN (SELECT m.id FROM mail_message_content m JOIN mais_attachments_new a ON a.mMessageContent_id = m.id AND a.account IS NULL);");
        db.execSQL("DELETE FROM mais_attachments_new WHERE account IS NULL;");
    }

}
