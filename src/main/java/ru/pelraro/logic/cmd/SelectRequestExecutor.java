/*
 * Loads stored new-mail push records, newest first by their time column, and wraps them in a
 * common database response. createBuilder supplies the ordered query, and executeWithBuilder
 * prepares and runs it through the same DAO.
 */
package ru.pelraro.logic.cmd;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseRequestExecutor;
import ru.pelraro.util.push.NewMailPush;

public final class SelectRequestExecutor extends DatabaseRequestExecutor<NewMailPush, String, QueryBuilder<NewMailPush, String>> {

	@Override
	protected AsyncDbHandler.CommonResponse<NewMailPush, String> executeWithBuilder(QueryBuilder<NewMailPush, String> statementBuilder) throws SQLException {
		return executeQuery(statementBuilder);
	}

	@Override
	protected QueryBuilder<NewMailPush, String> createBuilder() {
		return buildOrderedQuery();
	}

	protected QueryBuilder<NewMailPush, String> buildOrderedQuery() {
		return getDao().queryBuilder().orderBy("time", false);
	}

	protected AsyncDbHandler.CommonResponse<NewMailPush, String> executeQuery(QueryBuilder<NewMailPush, String> queryBuilder) throws SQLException {
		// The builder is prepared into a statement and run at once; it sets no limit, so every
		// record it matches is returned.
		List<NewMailPush> pushes = getDao().query(queryBuilder.prepare());
		return new AsyncDbHandler.CommonResponse<>(pushes);
	}
}
