/*
 * Counts an account's threads that have at least one representation in a given folder. The params'
 * id is the account login and its value is the folder id.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.network.AccountAndIDParams;

public class CountThreadsInFolderDbCmd extends BaseThreadsAndMailsDbCmd<
        AccountAndIDParams<Long>,
        MailThread,
        String
        > {

    public CountThreadsInFolderDbCmd(Context context, AccountAndIDParams<Long> params) {
        super(context, MailThread.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThread, String> execute(Dao<MailThread, String> template) throws SQLException {
        final QueryBuilder<MailThreadRepresentation, Integer> threadsQueryBuilder = this.<MailThreadRepresentation, Integer>getDao(MailThreadRepresentation.class).queryBuilder();
        // The raw clause mail_thread = mail_thread.id correlates this subquery with the outer
        // thread row, so EXISTS is true only for threads with a representation carrying that
        // folder_id.
        threadsQueryBuilder.where().raw("mail_thread = mail_thread.id")
                .and().eq("folder_id", getParams().getValue());

        final QueryBuilder<MailThread, String> queryBuilder = template.queryBuilder();
        final long count = queryBuilder
                .where()
                .eq("account", getParams().getId())
                .and()
                .exists(threadsQueryBuilder)
                .countOf();
        // The long count from countOf is narrowed to int for the response.
        return new AsyncDbHandler.CommonResponse<>((int)count);
    }
}
