/*
 * Builds a set of folder ids from the folder push filters that match the given login, adds a fixed
 * list of ids to it, and answers membership queries against that set.
 */
package ru.pelraro.logic.content;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;

import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterItem;

public class FilterChecker {

	private final Set<Long> itemIds = new HashSet<>();

	public FilterChecker(FilterAccessor filterAccessor, String login) {
		List<PushFilterItem> pushFilters = filterAccessor.get(PushFilter.Type.FOLDER);
		// Keeps only the items accepted by PushFilterByParams for this login and false, then maps
		// each kept item to its item id.
		List<PushFilterItem> selected = ListUtils.select(pushFilters, new FilterAccessor.PushFilterByParams(login, false));
		Collection<Long> ids = CollectionUtils.collect(selected, FilterAccessor.CONVERTER_FILTERS_TO_ITEM_ID);
		itemIds.addAll(ids);
		addDefaultIds();
	}

	// ID папок, которые учитываются всегда, независимо от фильтров
	private void addDefaultIds() {
		// These are added after the filter ids and the set drops duplicates, so containsId is true
		// for them whatever the filters say.
		itemIds.add(500001L);
		itemIds.add(500000L);
		itemIds.add(950L);
		itemIds.add(500002L);
		itemIds.add(500006L);
		itemIds.add(500009L);
	}

	public boolean containsId(long id) {
		return itemIds.contains(id);
	}
}
