/*
 * Clears every table through the SqliteHelper of the "com.my.mailbox.content" database. The DAO
 * and params passed in are not used.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.SqliteHelper;

/**
 * Clears all tables of the mail content database
 */
public class ClearMailContentCmd extends DatabaseCommandBase<Void, MailboxProfile, Integer> {

    public ClearMailContentCmd(Context context, Void params) {
        super(context, MailboxProfile.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, Integer> execute(Dao<MailboxProfile, Integer> dao) throws SQLException {
        // The helper is cast to SqliteHelper, so any other helper type would throw
        // ClassCastException here.
        SqliteHelper sqliteHelper = (SqliteHelper) MailContentProvider.getDataBaseHelper(getContext(),
                "com.my.mailbox.content");
        sqliteHelper.clearTables();
        // Always returns 1, whatever number of rows was cleared.
        return new AsyncDbHandler.CommonResponse<>(1);
    }
}
