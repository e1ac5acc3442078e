package ru.pelraro.logic.cmd;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseRequestExecutor;
import ru.pelraro.util.push.NewMailPush;

/**
 * Reads push records ordered from newest to oldest by time.
 */
public final class SelectRequestExecutor extends DatabaseRequestExecutor {

	@Override
	protected AsyncDbHandler.CommonResponse executeBuilder(StatementBuilder statementBuilder) throws SQLException {
		// The cast relies on createBuilder always producing a QueryBuilder.
		return executeQuery((QueryBuilder) statementBuilder);
	}

	@Override
	protected StatementBuilder createBuilder() {
		return buildOrderedQuery();
	}

	protected QueryBuilder<NewMailPush, String> buildOrderedQuery() {
		return getDao().queryBuilder().orderBy("time", false);
	}

	protected AsyncDbHandler.CommonResponse<NewMailPush, String> executeQuery(QueryBuilder<NewMailPush, String> queryBuilder) throws SQLException {
		List<NewMailPush> pushes = getDao().query(queryBuilder.prepare());
		return new AsyncDbHandler.CommonResponse<>(pushes);
	}
}
