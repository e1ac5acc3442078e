/*
 * Sets messages_last_modified to 1 for one folder row of one account through a single ORMLite
 * UPDATE. The params carry the account in getId() and the folder _id in getValue(). The response
 * wraps the number of rows changed, so 0 means no folder matched.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.network.AccountAndIDParams;

public class DropLastModifiedCommand extends DatabaseCommandBase<AccountAndIDParams<Long>, MailBoxFolder, Integer> {

    public DropLastModifiedCommand(Context context, AccountAndIDParams<Long> params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> execute(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        UpdateBuilder<MailBoxFolder, Integer> updateBuilder = dao.updateBuilder();
        Where<MailBoxFolder, Integer> where = updateBuilder.where();
        where
                .eq("_id", getParams().getValue())
                .and()
                .eq("account", getParams().getId());
        // The two where clauses are joined with and(), so a folder with the same _id under another
        // account is left unchanged.
        updateBuilder.updateColumnValue("messages_last_modified", 1);
        return new AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>(updateBuilder.update());
    }
}
