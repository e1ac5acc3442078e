/*
 * Fetches the newest thread representations for one folder, capped at a limit chosen by the
 * caller. Params carries the id, the account and that limit. execute builds a single query that
 * sorts by date descending and filters folder_id by the params value. It also keeps only rows for
 * which the subquery from buildThreadsWithRepresentationsQuery, built from the params id, finds a
 * match.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.network.AccountAndIDParams;

public class SelectThreadsInFolderDbCmd extends BaseThreadsAndMailsDbCmd<SelectThreadsInFolderDbCmd.Params, MailThreadRepresentation, Integer>
{

	public static class Params extends AccountAndIDParams<Long>
	{
		/**
		 * The row cap, widened to long before it is handed to the query's LIMIT.
		 */
		private final int limit;

		public Params(Long id, String account, int limit)
		{
			super(id, account);
			this.limit = limit;
		}

		public int getLimit()
		{
			return limit;
		}

		/**
		 * Adds limit to the superclass comparison, so two Params for the same folder and account
		 * but different limits are not equal wherever Params equality is used.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			if (o == null || getClass() != o.getClass())
			{
				return false;
			}
			if (!super.equals(o))
			{
				return false;
			}

			Params params = (Params) o;

			if (limit != params.limit)
			{
				return false;
			}

			return true;
		}

		@Override
		public int hashCode()
		{
			// Mixes limit into the superclass hash so hashCode stays consistent with equals.
			int result = super.hashCode();
			result = 31 * result + limit;
			return result;
		}
	}

	public SelectThreadsInFolderDbCmd(final Context context, Params id)
	{
		super(context, MailThreadRepresentation.class, id);
	}

	@Override
	public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> execute(final Dao<MailThreadRepresentation, Integer> dao) throws SQLException
	{
		QueryBuilder<MailThreadRepresentation, Integer> threadsQueryBuilder = dao.queryBuilder();
		// orderBy with false sorts descending, so the limit keeps the most recent threads, for
		// example the 50 newest when limit is 50.
		List<MailThreadRepresentation> result = threadsQueryBuilder.limit((long) getParams().getLimit())
				.orderBy("date", false)
				.where()
				.eq("folder_id", getParams().getValue())
				.and()
				.exists(buildThreadsWithRepresentationsQuery(getParams().getId()))
				.query();

		return new AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer>(result);
	}
}
