/*
 * Backs a search box with three sections: recent searches, matching people and server search
 * suggestions. Filtering runs two commands and waits for each to finish, then picks up to five
 * people from a stored list, and bundles the three lists in that order. Publishing hands each list
 * to its child adapter by section index and refreshes everything. It relies on sections 0, 1 and 2
 * holding a RecentSearchesAdapter, a PeopleSearchSuggestionsAdapter and a
 * SimpleSearchSuggestionsAdapter; the typed getters and notifyDataSetChanged fail with any other
 * layout.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.logic.cmd.GetSearchSuggestionsCmd;
import ru.pelraro.logic.cmd.SelectRecentSearchesCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.ui.fragments.mailbox.PeopleSearchSuggestion;
import ru.pelraro.ui.fragments.mailbox.SearchSuggestion;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.Locator;

public class SectionedSearchSuggestionsAdapter extends SectionedListAdapter implements Filterable {

    private static final Log log = Log.getLog(SectionedSearchSuggestionsAdapter.class);

    /**
     * Orders suggestions by getCount() descending, so higher counts come first, and equal counts
     * keep their relative order under the stable Collections.sort.
     */
    final static Comparator<SearchSuggestion> suggestionComparator = new Comparator<SearchSuggestion>() {

        @Override
        public int compare(SearchSuggestion object1, SearchSuggestion object2) {
            return compareSuggestions(object1, object2);
        }

        public int compareSuggestions(SearchSuggestion object1, SearchSuggestion object2) {
            if (object1.getCount() < object2.getCount()) {
                return 1;
            } else if (object1.getCount() > object2.getCount()) {
                return -1;
            }
            return 0;
        }
    };
    private final Context context;
    private final MailboxContext mailboxContext;
    private final Filter filter;
    /**
     * Source list for people matching. It is set once, here or on the first non-null call to
     * setPeopleSuggestions, and later calls don't replace it.
     */
    private List<PeopleSearchSuggestion> peopleSuggestions;

    public SectionedSearchSuggestionsAdapter(Context context, List<PeopleSearchSuggestion> peopleSuggestions, final MailboxContext mailboxContext) {
        super(context);
        this.context = context;
        this.mailboxContext = mailboxContext;
        this.peopleSuggestions = peopleSuggestions;
        filter = new ArrayFilter();
    }

    /**
     * Keeps people whose getPhotoUrl() contains the query, matched case-sensitively, and stops
     * once 5 have been collected. A null list or empty query gives an empty result.
     */
    private List<PeopleSearchSuggestion> filterPeopleSuggestions(final String query) {
        List<PeopleSearchSuggestion> matchedSuggestions = new ArrayList<>();
        if (peopleSuggestions != null && !TextUtils.isEmpty(query)) {
            for (PeopleSearchSuggestion suggestion : peopleSuggestions) {
                if (suggestion.getPhotoUrl().contains(query) && matchedSuggestions.size() < 5) {
                    matchedSuggestions.add(suggestion);
                } else if (matchedSuggestions.size() >= 5) {
                    break;
                }
            }
        }
        return matchedSuggestions;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public void setPeopleSuggestions(List<PeopleSearchSuggestion> peopleSuggestions) {
        // Only the first list is stored for later filtering, but the people adapter always shows
        // the latest list.
        if (this.peopleSuggestions == null) {
            this.peopleSuggestions = peopleSuggestions;
        }
        getPeopleAdapter().setSuggestions(peopleSuggestions);
    }

    @Override
    protected View getHeaderView(String title, int sectionOffset, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_suggest_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(title);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Child adapters are refreshed before this one so the flattened counts read fresh data.
        getSimpleAdapter().notifyDataSetChanged();
        getPeopleAdapter().notifyDataSetChanged();
        getRecentAdapter().notifyDataSetChanged();
        super.notifyDataSetChanged();
    }

    private SimpleSearchSuggestionsAdapter getSimpleAdapter() {
        return (SimpleSearchSuggestionsAdapter) sections.get(2).adapter;
    }

    private PeopleSearchSuggestionsAdapter getPeopleAdapter() {
        return (PeopleSearchSuggestionsAdapter) sections.get(1).adapter;
    }

    private RecentSearchesAdapter getRecentAdapter() {
        return (RecentSearchesAdapter) sections.get(0).adapter;
    }

    /**
     * performFiltering runs on the Filter's worker thread, so blocking on the commands there keeps
     * the UI thread free; publishResults runs back on the UI thread.
     */
    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            if (prefix == null) {
                return emptyResults();
            }

            // Lowercased and trimmed before use, so "  Foo " is sent as "foo".
            prefix = prefix.toString().toLowerCase().trim();
            if (TextUtils.isEmpty(prefix.toString())) {
                return emptyResults();
            }
            Context applicationContext = context.getApplicationContext();
            GetSearchSuggestionsCmd cmd = mailboxContext.getTransport()
                    .getSearchSuggestions(applicationContext, mailboxContext, prefix.toString());
            try {
                // Blocks until the command completes. On failure the error is only logged, and
                // whatever getSuggestions() holds is still used.
                cmd.execute(Locator.locate(applicationContext, RequestArbiter.class)).get();
            } catch (InterruptedException | ExecutionException e) {
                log.i("Unable to execute GetSearchSuggestions command", e);
            }

            List<SearchSuggestion> suggestions = cmd.getSuggestions();

            SelectRecentSearchesCommand selectRecentSearchesCommand = new SelectRecentSearchesCommand(getContext(),
                    TextUtils.isEmpty(prefix) ? null : prefix.toString());
            try {
                selectRecentSearchesCommand.execute(Locator.locate(getContext(), RequestArbiter.class)).get();
            } catch (ExecutionException | InterruptedException e) {
                log.i("Unable to execute SelectRecentSearchesCommand command", e);
            }

            // A failed or unsuccessful database read falls back to an empty list of recent
            // searches.
            List<RecentMailboxSearch> recentMailboxSearches = DatabaseCommandBase
                    .isSuccessful(selectRecentSearchesCommand.getResult()) ? selectRecentSearchesCommand.getResult().getItems() : new ArrayList<RecentMailboxSearch>();

            if (!suggestions.isEmpty()) {
                Collections.sort(suggestions, suggestionComparator);
            }

            return buildResults(filterPeopleSuggestions(prefix.toString()), suggestions, recentMailboxSearches);
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<List> values = (List<List>) results.values;
            // Values list indices match the order set in buildResults: recent searches, then
            // people, then simple suggestions.
            if (values != null && values.size() > 1) {
                getRecentAdapter().setSearches(values.get(0));
                setPeopleSuggestions(values.get(1));
                getSimpleAdapter().setSuggestions(values.get(2));
            }
            // Runs even when values is null, so the list redraws with its current data.
            notifyDataSetChanged();
        }

        private FilterResults buildResults(List<PeopleSearchSuggestion> peopleSuggestions,
                                           List<SearchSuggestion> simpleSuggestions,
                                           List<RecentMailboxSearch> recentMailboxSearches) {
            List results = new ArrayList();
            results.add(recentMailboxSearches);
            results.add(peopleSuggestions);
            results.add(simpleSuggestions);

            FilterResults resultsList = new FilterResults();
            resultsList.values = results;
            // Recent searches are left out of the count; for example, 2 people, 3 suggestions and
            // 4 recent searches give a count of 5.
            resultsList.count = peopleSuggestions.size() + simpleSuggestions.size();
            return resultsList;
        }

        private FilterResults emptyResults() {
            // Three empty lists, so publishing them clears every section rather than keeping old
            // rows.
            return buildResults(new ArrayList<PeopleSearchSuggestion>(), new ArrayList<SearchSuggestion>(), new ArrayList<RecentMailboxSearch>());
        }
    }

}
