/*
 * Read-only access to the two lists a search-suggestions command gathers: people matches and
 * recent searches.
 */
package ru.pelraro.logic.cmd;

import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.ui.fragments.mailbox.PeopleSearchSuggestion;

public interface SearchSuggestionsCmdResolver {
	@NonNull
	List<PeopleSearchSuggestion> getSuggestions();

	@NonNull
	List<RecentMailboxSearch> getRecentSearches();
}
