/*
 * Holds the suggestion list as an unmodifiable view, in the order the request received it.
 */
package ru.pelraro.data.cmd.server;

import java.util.Collections;
import java.util.List;

import ru.pelraro.ui.fragments.mailbox.SearchSuggestion;

/**
 * Search words offered for a partly typed query, as both suggestion requests return them.
 */
public class GetSuggestionsCommandResult {

    private final List<SearchSuggestion> suggestions;

    public GetSuggestionsCommandResult(List<SearchSuggestion> suggestions) {
        // Wraps the list without copying it: callers cannot change it through this object, but the
        // list passed in still backs it.
        this.suggestions = Collections.unmodifiableList(suggestions);
    }

    public List<SearchSuggestion> getSuggestions() {
        return suggestions;
    }
}
