/*
 * Excludes advertising content that is whitelisted by any of the given rules. apply adds a NOT
 * EXISTS subquery on AdsWhitelistEntity rows whose rule is in rules and whose content equals the
 * outer advertising_content.id.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;

import ru.pelraro.data.entities.AdsWhitelistEntity;

public class ParticipantsAdsQueryFilter implements AdsQueryFilter {

	private final Collection<String> rules;

	public ParticipantsAdsQueryFilter(Collection<String> rules) {
		this.rules = rules;
	}

	@Override
	public void apply(DaoProvider daoProvider, Where where) throws SQLException {
		final Dao<AdsWhitelistEntity, ?> whiteListDao = daoProvider.getDao(AdsWhitelistEntity.class);
		QueryBuilder<AdsWhitelistEntity, ?> whiteListSubQuery = whiteListDao.queryBuilder();
		whiteListSubQuery.where().in("rule", rules)
				.and()
				.raw(String.format("%s = `%s`.%s", "content", "advertising_content", "id"));
		where.not().exists(whiteListSubQuery);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ParticipantsAdsQueryFilter filter = (ParticipantsAdsQueryFilter) o;

		// Two filters are equal when their rule collections are equal, null included, which
		// matches hashCode.
		return rules != null ? rules.equals(filter.rules) : filter.rules == null;

	}

	@Override
	public int hashCode() {
		return rules != null ? rules.hashCode() : 0;
	}
}
