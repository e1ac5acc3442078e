package ru.pelraro.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.Authenticator.R;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D , logTag = "DomainSuggestionsAdapter")
public class DomainSuggestionsAdapter extends ArrayAdapter<Object> {

    private Filter filter;
    @NonNull
    private List<String> suggestions;
    private int maxSuggestions;
    @NonNull
    private List<String> allSuggestions;
    @NonNull
    private final ContextThemeWrapper themeWrapper;
    private final String viewTag;

    @Override
    public Object getItem(final int position) {
        // Items come from the current filtered list, not the full one.
        return getSuggestion(position);
    }

    public DomainSuggestionsAdapter(@NonNull Context context, @NotNull List<String> suggestions, Integer maxSuggestions) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
        this.themeWrapper = new ContextThemeWrapper(context, R.style.b);
        this.suggestions = suggestions;
        // Unboxed here, so a null maxSuggestions throws.
        this.maxSuggestions = maxSuggestions;
        // A read-only view of the caller's list, not a copy. Later changes to that list show up in
        // filtering.
        this.allSuggestions = Collections.unmodifiableList(this.suggestions);
        this.viewTag = context.getResources().getString(R.string.cl);
    }

    public String getSuggestion(final int position) {
        return suggestions.get(position);
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(themeWrapper);
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        }
        // The tag is reapplied on every bind, so recycled views carry it too.
        convertView.setTag(viewTag);
        final TextView view = (TextView) convertView;
        view.setText(getSuggestion(position));
        view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }

    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {

            final FilterResults result = new FilterResults();
            // Filtering works on snapshots, since it runs off the UI thread while the adapter may
            // be reading suggestions.
            final List<String> savedSuggestions = new ArrayList<>(allSuggestions);
            final String filter = constraint.toString().toLowerCase();
            final List<String> copy = new ArrayList<>(savedSuggestions);
            final int count = copy.size();
            final List<String> nusuggestions = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                final String suggestion = copy.get(i);
                final String str = suggestion.toLowerCase();
                // Case-insensitive match on the whole string or on any space-separated word. For
                // example, "ma" matches "Mail ru" and "my mail". An empty filter matches
                // everything.
                if (str.startsWith(filter)) {
                    nusuggestions.add(suggestion);
                } else {
                    final String[] words = str.split(" ");
                    for (final String word : words) {
                        if (word.startsWith(filter)) {
                            // The break keeps a suggestion from being added once per matching
                            // word.
                            nusuggestions.add(suggestion);
                            break;
                        }
                    }
                }
            }
            limitResults(nusuggestions);
            result.values = nusuggestions;
            result.count = nusuggestions.size();
            return result;
        }

        private void limitResults(final List<String> data) {
            if (data.size() > maxSuggestions) {
                // Keeps the first maxSuggestions in their original order. The copy is needed
                // because a subList of data would break once data is cleared.
                final List<String> subList = new ArrayList<>(data).subList(0, maxSuggestions);
                data.clear();
                data.addAll(subList);
            }
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            suggestions = (List<String>) results.values;
            // An empty result invalidates the list instead of just reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }
}
