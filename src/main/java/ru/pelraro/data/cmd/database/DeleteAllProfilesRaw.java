/*
 * Empties the accounts table with one raw DELETE statement. The command takes no params, and the
 * response carries 0 rather than the number of rows removed.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailboxProfile;

public class DeleteAllProfilesRaw extends DatabaseCommandBase<Void, MailboxProfile, String> {
    public DeleteAllProfilesRaw(Context context) {
        super(context, MailboxProfile.class, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> execute(Dao<MailboxProfile, String> dao) throws SQLException {
        dao.executeRaw("DELETE FROM `accounts`;");
        return new AsyncDbHandler.CommonResponse<>(0);
    }
}
