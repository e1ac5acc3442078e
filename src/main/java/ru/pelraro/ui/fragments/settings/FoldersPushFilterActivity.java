/*
 * Push filter screen that groups the loaded filter items by account and shows one list section per
 * account, each with a header titled by the account. After each load, the account set is compared
 * with the adapter's sections: a changed set rebuilds the whole adapter, and an unchanged one only
 * replaces the items inside the existing sections.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.collections4.Closure;
import org.apache.commons.collections4.IterableUtils;

import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.ui.fragments.adapter.SectionedListAdapter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "FoldersPushFilterActivity")
public class FoldersPushFilterActivity extends SocialPushFilterActivity {
    /**
     * Account name to that account's filter items, refilled by populateFilters on every load.
     */
    private Map<String, List<PushFilterItem>> filtersByAccount;

    private PushFilterSectionedAdapter sectionedAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The map is created before the parent's onCreate runs, so it already exists for any code
        // reached during parent setup.
        filtersByAccount = new HashMap<String, List<PushFilterItem>>();
        super.onCreate(savedInstanceState);
    }

    private void populateFilters(FilterAccessor filters) {
        // Uses the filter type of filter, which onFiltersLoaded has just replaced with the group
        // filter. Each item is cast to PushFilter, then PushFilterItem, and appended to its
        // account's list, which is created on the account's first item.
        List<PushFilterItem> allFilters = filters.get(filter.getFilterType());
        filtersByAccount.clear();
        IterableUtils.forEach(allFilters, new Closure<Object>() {
            @Override
            public void execute(Object input) {
                PushFilter pushFilter = (PushFilter) input;
                PushFilterItem filterItem = (PushFilterItem) pushFilter;
                List<PushFilterItem> filterItems = filtersByAccount.get(filterItem.getAccount());
                if (filterItems == null) {
                    filterItems = new ArrayList<PushFilterItem>();
                    filtersByAccount.put(filterItem.getAccount(), filterItems);
                }
                filterItems.add(filterItem);
            }
        });
    }

    @Override
    public void onFiltersLoaded(FilterAccessor filters) {
        // The group filter must be set before populateFilters, which reads its type.
        filter = filters.getGroupFilter(filter.getFilterType());

        populateFilters(filters);
        refreshSections();
        updateEmptyState();
    }

    @Override
    protected void setupListAdapter() {
        // The first adapter has no sections, so the first load with any accounts counts as changed
        // and rebuilds.
        sectionedAdapter = new PushFilterSectionedAdapter(this);
        setListAdapter(sectionedAdapter);
    }

    private void refreshSections() {
        // Set equality ignores order: old {a, b} and new {b, a} only replace items, while new {a}
        // rebuilds. Equal sets also ensure that setSectionFilters finds an adapter for every
        // account.
        boolean hasChanges = sectionedAdapter.sectionsChanged(filtersByAccount.keySet());
        if (hasChanges) {
            rebuildSections();
        } else {
            // reload the data
            replaceSectionFilters();
        }
        sectionedAdapter.notifyDataSetChanged();
    }

    private void rebuildSections() {
        // A fresh adapter is built and installed rather than editing sections in place; sections
        // are added in the HashMap's iteration order.
        sectionedAdapter = new PushFilterSectionedAdapter(this);
        for (Map.Entry<String, List<PushFilterItem>> accountFilters : filtersByAccount.entrySet()) {
            sectionedAdapter.addAccountSection(accountFilters.getKey(), accountFilters.getValue());
        }

        setListAdapter(sectionedAdapter);
    }

    private void replaceSectionFilters() {
        for (Map.Entry<String, List<PushFilterItem>> accountFilters : filtersByAccount.entrySet()) {
            sectionedAdapter.setSectionFilters(accountFilters.getKey(), accountFilters.getValue());
        }
    }

    private static class PushFilterSectionedAdapter extends SectionedListAdapter {
        private Map<String, PushFilterSingleAdapter> singleAdapters;

        private PushFilterSectionedAdapter(Context context) {
            super(context, true);
            // Keyed lookup of each section's adapter by account, used for refreshing items and for
            // comparing account sets.
            singleAdapters = new TreeMap<String, PushFilterSingleAdapter>();
        }

        private void setSectionFilters(String account, List<PushFilterItem> pushFilterItems) {
            PushFilterSingleAdapter singleAdapter = singleAdapters.get(account);
            singleAdapter.replaceItems(pushFilterItems);
        }

        private void addAccountSection(String account, List<PushFilterItem> pushFilterItems) {
            PushFilterSingleAdapter pushFilterSingleAdapter = new PushFilterSingleAdapter(getContext(), pushFilterItems);
            Section pushFilterSection = new Section(account, pushFilterSingleAdapter, true);
            singleAdapters.put(account, pushFilterSingleAdapter);
            addSection(pushFilterSection);
        }

        private boolean sectionsChanged(Set<String> newAccounts) {
            return !singleAdapters.keySet().equals(newAccounts);
        }

        @Override
        protected View getHeaderView(String account, int index, View convertView,
                                     ViewGroup parent) {
            // Recycled header views are reused; a new one is inflated only when none is given.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.folder_push_preference_header, parent, false);
            }

            TextView headerTitle = (TextView) convertView.findViewById(R.id.title);
            headerTitle.setText(account);

            return convertView;
        }
    }
}
