/*
 * Query helpers for commands that work on MailThreadRepresentation rows keyed by Integer.
 * getThreadIdsQuery gives a one-column subquery of an account's thread ids.
 * buildRepresentationsQuery combines a folder filter with an IN over such a subquery. Together
 * they let a subclass select an account's representations in one folder without loading the thread
 * rows.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

/**
 * Base for commands working on thread representations. Representations carry only a reference to
 * their thread row, so the account is matched through a subquery on the threads table.
 */
public abstract class BaseThreadsDbCmd<P> extends BaseThreadsAndMailsDbCmd<P, MailThreadRepresentation, Integer> {

    public BaseThreadsDbCmd(Context context, P params) {
        super(context, MailThreadRepresentation.class, params);
    }

    /**
     * Ids (the "id" column that mail_thread refers to) of all threads of the account, as a
     * subquery for an IN clause.
     */
    protected QueryBuilder<MailThread, String> getThreadIdsQuery(String account) throws SQLException {
        final Dao<MailThread, String> threadsDao = getDao(MailThread.class);
        final QueryBuilder<MailThread, String> threadsQb = threadsDao.queryBuilder();
        // Only the id column is selected because ORMLite accepts a query builder as an IN argument
        // only when it selects exactly one column.
        threadsQb.selectColumns("id").where().eq("account", account);
        return threadsQb;
    }

    /**
     * Representations in the folder of the threads the given thread query selects.
     */
    protected QueryBuilder<MailThreadRepresentation, Integer> buildRepresentationsQuery(long folderId, QueryBuilder<MailThread, String> threadsQuery) throws SQLException {
        final Dao<MailThreadRepresentation, Integer> representationsDao = getDao(MailThreadRepresentation.class);
        final QueryBuilder<MailThreadRepresentation, Integer> representationsQb = representationsDao.queryBuilder();
        // Both conditions must hold, so a representation of the same thread in another folder is
        // not selected.
        representationsQb.where()
                .eq("folder_id", folderId)
                .and()
                .in("mail_thread", threadsQuery.selectColumns("id"));
        // The builder is returned without being run, so callers can still refine it or execute it.
        return representationsQb;
    }
}
