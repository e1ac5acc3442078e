/*
 * Query builder that remembers the value passed to limit and builds its own statement type,
 * FixedMappedPreparedStmt. prepare routes through prepareStatement with that stored value, and
 * reset clears it along with the parent state.
 */
package ru.pelraro.data.sqlitehelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.ArgumentHolder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.mapped.MappedPreparedStmt;
import com.j256.ormlite.table.TableInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.dao.FixedMappedPreparedStmt;

/**
 * QueryBuilder that hands the row limit to the prepared statement
 * when {@code DatabaseType.isLimitSqlSupported()} is false.
 */
public class FixedQueryBuilder<T, ID> extends QueryBuilder<T, ID> {

	/**
	 * Null means no limit was set; reset returns it to null.
	 */
	private Long limitValue = null;

	public FixedQueryBuilder(DatabaseType databaseType, TableInfo<T, ID> tableInfo, Dao<T, ID> dao) {
		super(databaseType, tableInfo, dao);
	}

	@Override
	public void reset() {
		super.reset();
		limitValue = null;
	}

	@Override
	public QueryBuilder<T, ID> limit(Long maxRows) {
		super.limit(maxRows);
		limitValue = maxRows;
		return this;
	}

	@Override
	public PreparedQuery<T> prepare() throws SQLException {
		// Uses the limit stored by limit(), so it reaches the statement.
		return prepareStatement(limitValue);
	}


	@Override
	protected MappedPreparedStmt<T, ID> prepareStatement(Long limit) throws SQLException {
		List<ArgumentHolder> list = new ArrayList<ArgumentHolder>();
		String statement = buildStatementString(list);
		// Holders gathered while building the SQL, in placeholder order; their field types fill
		// argFieldTypes index by index.
		ArgumentHolder[] selectArgs = list.toArray(new ArgumentHolder[list.size()]);
		FieldType[] resultFieldTypes = getResultFieldTypes();
		FieldType[] argFieldTypes = new FieldType[list.size()];
		for (int i = 0; i < selectArgs.length; i++) {
			argFieldTypes[i] = selectArgs[i].getFieldType();
		}

		if (!type.isOkForStatementBuilder()) {
			throw new IllegalStateException("Building a statement from a " + type + " statement is not allowed");
		}
		// When the database supports LIMIT in SQL the statement gets null; otherwise it gets the
		// stored row count, for example 20 after limit(20L).
		return new FixedMappedPreparedStmt<T,ID>(tableInfo, statement, argFieldTypes, resultFieldTypes, selectArgs,
				databaseType.isLimitSqlSupported() ? null : limit, type);
	}

}
