/*
 * A Commons Collections predicate that accepts a Distributor whose BuildInfo matches the running
 * device's, with null fields acting as wildcards.
 */
package ru.pelraro.logic.content;

import org.apache.commons.collections4.Predicate;

public class DistributorPredicate implements Predicate {
	@Override
	public boolean evaluate(Object item) {
		return matchesBuild((Distributor) item);
	}

	public boolean matchesBuild(Distributor distributor) {
		Distributor.BuildInfo buildInfo = distributor.getBuildInfo();
		return buildInfo.equals(Distributor.BuildInfo.getCurrent());
	}
}
