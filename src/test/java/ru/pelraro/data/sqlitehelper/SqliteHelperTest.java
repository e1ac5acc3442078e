/*
 * Checks the main SQLite database helper three ways under Robolectric: a fresh database, a
 * hand-built old database with rows, and a broken old database. Each old database is written with
 * raw SQL under its own file name, set to version 27 and closed, so opening it through
 * SqliteHelper runs the upgrade path. assertSchema compares each entity's ORMLite table config
 * with the columns actually present, and the row checks read the account, folder and mail back
 * through DAOs.
 */
package ru.pelraro.data.sqlitehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;

import ru.pelraro.AppTestRunner;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.dao.OrmContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxProfile;

/**
 * The main database as the app opens it: created at the current version with every entity table, and upgraded
 * from the oldest version the migrations start at (27) without losing what was stored.
 */
@RunWith(AppTestRunner.class)
public class SqliteHelperTest {

    /**
     * The login of the account row in the old database, and the account name of its folder and
     * mail.
     */
    private static final String LOGIN = "user@example.com";

    /** The tables of a version 27 database that the migrations read, with one account, folder and mail. */
    private static final String[] VERSION_27 = {
            "CREATE TABLE accounts (_id VARCHAR PRIMARY KEY, password VARCHAR, active_session VARCHAR, unread_count INTEGER)",
            "CREATE TABLE sessions (_id INTEGER PRIMARY KEY AUTOINCREMENT)",
            "CREATE TABLE folder (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, account VARCHAR, parent_id BIGINT,"
                    + " _id BIGINT, `index` INTEGER, has_sub_folders SMALLINT, msg_count INTEGER, order_n INTEGER,"
                    + " access_type VARCHAR, unread_count INTEGER)",
            "CREATE TABLE mail_message (id INTEGER PRIMARY KEY AUTOINCREMENT, account VARCHAR, from_full VARCHAR,"
                    + " author VARCHAR, date BIGINT, mFolder BIGINT, has_attach SMALLINT, _id VARCHAR, is_flagged SMALLINT,"
                    + " is_forwarded SMALLINT, is_new SMALLINT, is_replied SMALLINT, priority VARCHAR, theme VARCHAR,"
                    + " letter_date VARCHAR, content VARCHAR)",
            "CREATE TABLE mail_message_content (id INTEGER PRIMARY KEY, _id VARCHAR, to_list VARCHAR, copy VARCHAR,"
                    + " `to` VARCHAR, `from` VARCHAR, from_full VARCHAR, subject_re VARCHAR, subject_fwd VARCHAR, subject VARCHAR,"
                    + " let_body_html VARCHAR, let_body_plain VARCHAR, let_body_re_plain VARCHAR, let_body_fwd_plain VARCHAR,"
                    + " reply_to VARCHAR, next_id VARCHAR, prev_id VARCHAR, quote_string VARCHAR, resent_comment VARCHAR,"
                    + " resent_date VARCHAR, resent_from VARCHAR, resent_to VARCHAR, reply_all_cc VARCHAR, reply_all_to VARCHAR,"
                    + " date_full BIGINT, is_replied SMALLINT, is_forwarded SMALLINT, is_flagged SMALLINT, is_unreaded SMALLINT,"
                    + " hasHtml INTEGER)",
            "CREATE TABLE mais_attachments (_id VARCHAR, name VARCHAR, show_name VARCHAR, size BIGINT, url_name VARCHAR,"
                    + " content_type VARCHAR, host VARCHAR, mMessageContent_id INTEGER)",
            "INSERT INTO accounts (_id, password, unread_count) VALUES ('" + LOGIN + "', 'secret', 1)",
            "INSERT INTO folder (name, account, parent_id, _id, `index`, has_sub_folders, msg_count, order_n, access_type,"
                    + " unread_count) VALUES ('Inbox', '" + LOGIN + "', -1, 0, 0, 0, 1, 0, 'ALL', 1)",
            "INSERT INTO mail_message (account, _id, mFolder, theme, from_full, date, is_new, has_attach, is_flagged,"
                    + " is_forwarded, is_replied, priority) VALUES ('" + LOGIN + "', '15001', 0, 'Hello', 'a@example.com',"
                    + " 1000, 1, 0, 0, 0, 0, '3')",
    };

    /** Every entity class has its table, and the table every column the entity reads and writes. */
    private static void assertSchema(SQLiteDatabase db, ConnectionSource source) throws Exception {
        // Each entity the helper manages is checked under the table name ORMLite derives from its
        // class.
        for (Class<?> clazz : SqliteHelper.getEntityClasses()) {
            DatabaseTableConfig<?> config = DatabaseTableConfig.fromClass(source, clazz);
            // A missing table gives an empty column set, which the next check catches.
            Set<String> columns = SqliteDatabases.getQuotedColumnNames(db, config.getTableName());
            assertTrue("no table " + config.getTableName(), !columns.isEmpty());
            for (FieldType field : config.getFieldTypes(source.getDatabaseType())) {
                // Foreign collections are filled by a query on another table and have no column of
                // their own, so they are skipped.
                if (!field.isForeignCollection()) {
                    // Column names come back in backticks, so each field's name is quoted the same
                    // way before the lookup.
                    assertTrue(config.getTableName() + " lacks " + field.getColumnName(),
                            columns.contains("`" + field.getColumnName() + "`"));
                }
            }
        }
    }

    @Test
    public void createsCurrentVersion() throws Exception {
        // Takes the helper the content provider uses, so the app's own database file is created on
        // first open.
        SqliteHelper helper = (SqliteHelper) OrmContentProvider.getDataBaseHelper(RuntimeEnvironment.getApplication(),
                MailContentProvider.AUTHORITY);
        SQLiteDatabase db = helper.getWritableDatabase();
        // A freshly created database must be at 203; a change to the helper's version must update
        // this and the two upgrade tests.
        assertEquals(203, db.getVersion());
        assertSchema(db, helper.getConnectionSource());
    }

    /** onUpgrade rebuilds an empty database when a migration fails, so the stored rows must come through. */
    @Test
    public void upgradesOldestVersionKeepingRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A separate file name keeps this database apart from the app's main one.
        SQLiteDatabase old = app.openOrCreateDatabase("mailbox_v27", Context.MODE_PRIVATE, null);
        for (String sql : VERSION_27) {
            old.execSQL(sql);
        }
        // Marking the file as version 27 makes the helper run onUpgrade from 27 when it opens it.
        old.setVersion(27);
        // Closed so the helper opens the file afresh and reads version 27.
        old.close();

        // getWritableDatabase on this helper triggers the upgrade from 27 to the current version.
        SqliteHelper helper = new SqliteHelper(app, "mailbox_v27");
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(203, db.getVersion());
        assertSchema(db, helper.getConnectionSource());

        Dao<MailboxProfile, String> accounts = helper.getDao(MailboxProfile.class);
        // The account row is found by its login as the id, so the key survives the migrations.
        assertNotNull(accounts.queryForId(LOGIN));
        List<MailBoxFolder> folders = helper.<Dao<MailBoxFolder, Integer>, MailBoxFolder>getDao(MailBoxFolder.class).queryForAll();
        // Exactly one folder, so the upgrade neither dropped nor duplicated the stored row.
        assertEquals(1, folders.size());
        assertEquals("Inbox", folders.get(0).getName());
        assertEquals(LOGIN, folders.get(0).getAccountName());
        List<MailMessage> mails = helper.<Dao<MailMessage, Integer>, MailMessage>getDao(MailMessage.class).queryForAll();
        assertEquals(1, mails.size());
        // The server id "15001" stays a string, and mFolder 0 still points at the inbox's _id 0.
        assertEquals("15001", mails.get(0).getMailMessageId());
        assertEquals("Hello", mails.get(0).getSubject());
        assertEquals(0L, mails.get(0).getFolderId());
        helper.close();
    }

    /** A database the migrations cannot read is rebuilt empty at the current version rather than left broken. */
    @Test
    public void failedUpgradeRebuildsEmptyDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = app.openOrCreateDatabase("mailbox_broken", Context.MODE_PRIVATE, null);
        // only the accounts table and its row: the step from 28 to 29 finds no mail_message_content
        old.execSQL(VERSION_27[0]);
        // Index 6 is the accounts row, so the rebuild check below has a row to lose.
        old.execSQL(VERSION_27[6]);
        old.setVersion(27);
        old.close();

        // Opening this file runs the same upgrade from 27; the missing tables make a migration
        // step fail.
        SqliteHelper helper = new SqliteHelper(app, "mailbox_broken");
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(203, db.getVersion());
        assertSchema(db, helper.getConnectionSource());
        // Zero accounts shows the database was rebuilt empty: the row inserted above is gone,
        // unlike after the successful upgrade.
        assertEquals(0, helper.getDao(MailboxProfile.class).countOf());
        helper.close();
    }
}
