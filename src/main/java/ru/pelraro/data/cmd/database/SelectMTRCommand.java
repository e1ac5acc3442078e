/*
 * Finds the representation of a thread within one folder in two steps. First the thread is looked
 * up in mail_thread by its _id. Then its generated id and the folder id select the representation
 * row. A miss at either step yields an empty response with count 0; a hit yields count 1.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

public class SelectMTRCommand extends DatabaseCommandBase<SelectMTRCommand.Params, MailThreadRepresentation, Integer> {

    public SelectMTRCommand(Context context, Params params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> execute(Dao<MailThreadRepresentation, Integer> dbHandler) throws SQLException {
        Dao<MailThread, ?> dao = MailContentProvider.getThreadDao(getContext());
        QueryBuilder<MailThread, ?> threadsQuery = dao.queryBuilder();
        // The accountName field is matched against the thread's _id column here.
        threadsQuery.where().eq("_id", getParams().accountName);
        MailThread mailThread = threadsQuery.queryForFirst();
        if (mailThread == null) {
            // The cast selects the item-and-count constructor for a null item.
            return new AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer>((MailThreadRepresentation) null, 0);
        }
        QueryBuilder<MailThreadRepresentation, Integer> queryBuilder = dbHandler.queryBuilder();
        // Representations link to threads by generated id, not by the _id string matched above.
        queryBuilder.where().eq("folder_id", getParams().folderId).and().eq("mail_thread", mailThread.getGeneratedId());
        MailThreadRepresentation queryForFirst = queryBuilder.queryForFirst();
        return new AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer>(queryForFirst, queryForFirst != null ? 1 : 0);
    }

    public static class Params {
        final String accountName;
        final long folderId;

        public Params(String accountName, long folderId) {
            this.accountName = accountName;
            this.folderId = folderId;
        }
    }
}
