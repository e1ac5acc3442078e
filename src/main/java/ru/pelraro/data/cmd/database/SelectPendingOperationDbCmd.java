/*
 * Loads every PendingOperation row whose account column equals the account string given to the
 * constructor, and wraps the list in a CommonResponse. The base class keeps that account as the
 * command's params, and getParams reads it back when execute runs against the DAO.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.PendingOperation;

public class SelectPendingOperationDbCmd extends DatabaseCommandBase<String, PendingOperation, Integer>
{
	public SelectPendingOperationDbCmd(final Context context, final String account)
	{
		super(context, PendingOperation.class, account);
	}

	@Override
	public AsyncDbHandler.CommonResponse<PendingOperation, Integer> execute(final Dao<PendingOperation, Integer> dao) throws SQLException
	{
		QueryBuilder<PendingOperation, Integer> builder = dao.queryBuilder();
		Where<PendingOperation, Integer> where = builder.where();
		// The match is exact equality on the stored account value. An account with no pending
		// operations gives an empty list.
		List<PendingOperation> result = where.eq("account", getParams())
				.query();

		return new AsyncDbHandler.CommonResponse<PendingOperation, Integer>(result);
	}
}
