/*
 * Loads one page of thread representations for a folder, newest first, limited to threads that
 * belong to the requested account. A subquery over the thread table selects the ids of that
 * account's threads. The representation query keeps only rows whose mail_thread is among those
 * ids, sorts by the last column in descending order, and applies the limit and offset from the
 * params.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.LoadMailsParams;

public class LoadThreadRepresentations extends DatabaseCommandBase<LoadMailsParams<Long>, MailThreadRepresentation, Integer> {

    public LoadThreadRepresentations(Context context, LoadMailsParams<Long> params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> execute(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        QueryBuilder<MailThread, Integer> threadQueryBuilder = this.<MailThread, Integer>getDao(MailThread.class).queryBuilder();
        // Only the id column is selected so the builder can serve as the right side of the IN
        // condition below.
        threadQueryBuilder.selectColumns("id").where().eq("account", getParams().getAccount());
        QueryBuilder<MailThreadRepresentation, Integer> threadRepresentation = dao.queryBuilder();
        threadRepresentation.orderBy("last", false)
                .limit(Long.valueOf(getParams().getLimit()))
                .offset(Long.valueOf(getParams().getOffset()))
                .where()
                .eq("folder_id", getParams().getContainerId())
                .and().in("mail_thread", threadQueryBuilder);

        List<MailThreadRepresentation> representation = dao.query(threadRepresentation.prepare());
        // The count in the response is the size of this page, not the number of all matching rows.
        return new AsyncDbHandler.CommonResponse<>(representation, representation.size());
    }
}
