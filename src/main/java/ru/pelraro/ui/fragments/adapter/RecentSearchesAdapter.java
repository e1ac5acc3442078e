/*
 * Backs a list of recent mailbox searches; each row shows the search text, a label for the search
 * type and an icon. Rows come from one layout and are reused through a ViewHolder kept in the
 * view's tag. The icon depends on the isEmpty flag, which only setSearches updates.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.ui.fragments.mailbox.SearchMailsFragment;

public class RecentSearchesAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The constructor stores a copy of the list, but setSearches keeps the caller's list itself,
     * and neither calls notifyDataSetChanged.
     */
    private List<RecentMailboxSearch> searches = new ArrayList<>();
    /**
     * The flag starts true and is recomputed only in setSearches, so a list given to the
     * constructor leaves it true.
     */
    private boolean isEmpty = true;

    @Override
    public Object getItem(int position) {
        return getSearch(position);
    }

    public RecentSearchesAdapter(Context context, List<RecentMailboxSearch> searches) {
        this.context = context;
        this.searches = new ArrayList<>(searches);
    }

    @Override
    public int getCount() {
        return searches != null ? searches.size() : 0;
    }

    public RecentMailboxSearch getSearch(int position) {
        return searches != null ? searches.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the search's hashCode widened to long, so equal searches share an id.
        return searches.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // New rows inflate the layout and cache its three views in a ViewHolder tag; recycled rows
        // read that holder back instead of calling findViewById again.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.search_suggest_recent, parent, false);
            final TextView textView = (TextView) convertView.findViewById(R.id.text);
            final TextView typeView = (TextView) convertView.findViewById(R.id.type);
            final ImageView iconView = (ImageView) convertView.findViewById(R.id.search_icon);
            holder = new ViewHolder(textView, typeView, iconView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RecentMailboxSearch search = getSearch(position);
        holder.titleView.setText(search.getSearchText());
        holder.typeView.setText(getSearchTypeLabel(search.getSearchType()));
        // The icon follows the flag from the last setSearches call, not whether this row exists.
        holder.iconView.setImageResource(isEmpty ? R.drawable.ic_no_recent : R.drawable.ic_recent);
        return convertView;
    }

    /**
     * TEXT and any type not listed both map to the tab_all label.
     */
    private String getSearchTypeLabel(SearchMailsFragment.SearchType searchType) {
        switch (searchType) {
            case TEXT:
                return context.getString(R.string.tab_all);
            case FROM:
                return context.getString(R.string.tab_from);
            case TO:
                return context.getString(R.string.tab_to);
            case SUBJECT:
                return context.getString(R.string.tab_subject);
            default:
                return context.getString(R.string.tab_all);
        }
    }

    public void setSearches(List<RecentMailboxSearch> searches) {
        // Passing a null list throws here, because size is called on it before anything is stored.
        this.isEmpty = (searches.size() == 0);
        this.searches = searches;
    }

    private static final class ViewHolder {
        final TextView titleView;
        final TextView typeView;
        final ImageView iconView;

        private ViewHolder(TextView titleView, TextView typeView, ImageView iconView) {
            this.titleView = titleView;
            this.typeView = typeView;
            this.iconView = iconView;
        }
    }
}
