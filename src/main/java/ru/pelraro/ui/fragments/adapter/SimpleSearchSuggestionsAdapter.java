/*
 * Shows plain-text search suggestions, one row each, reusing recycled rows through a holder that
 * caches the text view. The list is swapped in through setSuggestions, and callers must notify the
 * adapter themselves afterwards.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.ui.fragments.mailbox.SearchSuggestion;

public class SimpleSearchSuggestionsAdapter extends BaseAdapter {

    private Context context;
    private List<SearchSuggestion> suggestions;

    public SimpleSearchSuggestionsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so getView isn't reached until setSuggestions
        // has supplied one.
        return suggestions != null ? suggestions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return suggestions != null ? suggestions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Assumes a non-null list, which holds whenever getCount reported a row for this position.
        SearchSuggestion suggestion = suggestions.get(position);
        String suggestionText = suggestion.getText();
        SuggestionHolder holder;

        if (convertView == null) {
            // Inflated without a parent, so the layout's own root layout parameters aren't
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.search_suggest_message, null);
            holder = new SuggestionHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.suggestion);
            convertView.setTag(holder);
        } else {
            holder = (SuggestionHolder) convertView.getTag();
        }

        // A null text leaves the view unchanged, so a recycled row keeps the text it showed
        // before.
        if (suggestionText != null) {
            holder.textView.setText(suggestionText);
        }

        return convertView;
    }

    /**
     * Stores the list by reference without notifying; SectionedSearchSuggestionsAdapter calls
     * notifyDataSetChanged after setting it.
     */
    public void setSuggestions(List<SearchSuggestion> suggestions) {
        this.suggestions = suggestions;
    }

    private static class SuggestionHolder {
        TextView textView;
    }
}
