/*
 * Reads every MailboxProfile row with one query on the DATABASE executor and returns them as a
 * list in the response. The command takes no params.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class GetMailboxProfilesCommand extends DatabaseCommandBase<Void, MailboxProfile, String> {

    public GetMailboxProfilesCommand(Context context) {
        super(context, MailboxProfile.class, null);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> execute(Dao<MailboxProfile, String> dao) throws SQLException {
        QueryBuilder<MailboxProfile, String> queryBuilder = dao.queryBuilder();
        // No where clause or ordering is set, so every stored profile is returned in database
        // order, and an empty table gives an empty list.
        List<MailboxProfile> list = queryBuilder.query();
        return new AsyncDbHandler.CommonResponse<MailboxProfile, String>(list);
    }
}
