/*
 * Reads the single mailbox profile whose _id equals the given string. The response always reports
 * a count of 1, even when no row matched and the item is null.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailboxProfile;

public class SelectMailboxProfileCommand extends DatabaseCommandBase<String, MailboxProfile, String> {

    public SelectMailboxProfileCommand(Context context, String params) {
        super(context, MailboxProfile.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> execute(Dao<MailboxProfile, String> dbHandler) throws SQLException {
        QueryBuilder<MailboxProfile, String> queryBuilder = dbHandler.queryBuilder();
        queryBuilder.where().eq("_id", getParams());
        MailboxProfile mailboxProfile = queryBuilder.queryForFirst();
        return new AsyncDbHandler.CommonResponse<MailboxProfile, String>(mailboxProfile, 1);
    }
}
