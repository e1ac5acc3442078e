/*
 * Pairs a filter Type with its title, its empty-list text and its design configuration, and builds
 * the spinner views from them. The Type also acts as the SearchFactory: the list asks
 * getSearchFactory for a search and gets null for ALL, meaning the folder is listed as it is.
 * Equality and hash go by the Type alone, so two filters of one type with different texts or
 * designs count as equal.
 */
package ru.pelraro.ui.fragments.mailbox.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.ui.fragments.mailbox.filter.configuration.FilterConfiguration;

/**
 * A filter of the mail list of a folder (all mails, unread, flagged, with attachments), as the
 * toolbar's spinner shows it. A filter other than "all" lists the folder through a search.
 */
public class Filter {

    private final Type type;
    @StringRes
    private final int titleResId;
    @StringRes
    private final int emptyTextResId;
    private final FilterConfiguration configuration;

    public Filter(Type type, @StringRes int titleResId, @StringRes int emptyTextResId,
                  FilterConfiguration configuration) {
        this.type = type;
        this.titleResId = titleResId;
        this.emptyTextResId = emptyTextResId;
        this.configuration = configuration;
    }

    public Type getType() {
        return type;
    }

    @StringRes
    public int getTitleResId() {
        return titleResId;
    }

    /**
     * The text the list shows when no mail of the folder passes the filter.
     */
    @StringRes
    public int getEmptyTextResId() {
        return emptyTextResId;
    }

    /**
     * The Type constant itself implements SearchFactory, so no separate object is made.
     */
    public SearchFactory getSearchFactory() {
        return type;
    }

    /**
     * The closed spinner: the folder's name and, under a filter other than "all", the filter's
     * name.
     */
    public View getView(Context context, LayoutInflater inflater, ViewGroup parent, MailBoxFolder folder) {
        View view = inflater.inflate(configuration.getViewLayout(), parent, false);
        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.subtitle);
        // A null folder leaves the title empty instead of failing.
        title.setText(folder != null ? folder.getName(context) : "");
        // A layout without a subtitle view gets only the title set.
        if (subtitle != null) {
            if (type == Type.ALL) {
                subtitle.setVisibility(View.GONE);
            } else {
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(titleResId);
            }
        }
        return view;
    }

    /**
     * A row of the open spinner; the row of the current filter is shown selected.
     */
    public View getDropDownView(LayoutInflater inflater, boolean selected, @Nullable View convertView,
                                 @Nullable ViewGroup parent) {
        // Reuses the recycled row when the spinner passes one; all filters from FiltersCreatorImpl
        // share one configuration, so the recycled row has the same layout.
        View view = convertView != null ? convertView
                : inflater.inflate(configuration.getDropDownLayout(), parent, false);
        TextView title = view.findViewById(R.id.title);
        title.setText(titleResId);
        view.setSelected(selected);
        // The colour is set on every bind because a recycled row may come from the selected one,
        // and the reverse.
        title.setTextColor(inflater.getContext().getResources().getColor(
                selected ? configuration.getSelectedTextColor() : configuration.getTextColor()));
        return view;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Only the type is compared; texts and configuration are ignored.
        return type == ((Filter) o).type;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the hash of the type alone.
        return type.hashCode();
    }

    /**
     * The analytics name of the filter.
     */
    @Override
    public String toString() {
        return type.getAnalyticsName();
    }

    /**
     * Makes the search that lists the mails of a folder passing the filter.
     */
    public interface SearchFactory {

        @Nullable
        MailboxSearch createSearch(@NonNull MailBoxFolder folder);
    }

    public enum Type implements SearchFactory {
        ALL("All") {
            @Nullable
            @Override
            public MailboxSearch createSearch(@NonNull MailBoxFolder folder) {
                // Null tells the caller to list the folder itself, with no search.
                return null;
            }
        },
        UNREAD("Unread") {
            @Override
            public MailboxSearch createSearch(@NonNull MailBoxFolder folder) {
                // Each search is limited to the given folder; UNREAD on the inbox gives a search
                // for the inbox's unread mails only.
                return new MailboxSearch.Builder().setUnread(true).setFolder(folder).build();
            }
        },
        FLAGGED("Flagged") {
            @Override
            public MailboxSearch createSearch(@NonNull MailBoxFolder folder) {
                return new MailboxSearch.Builder().setFlagged(true).setFolder(folder).build();
            }
        },
        WITH_ATTACHMENTS("WithAttachments") {
            @Override
            public MailboxSearch createSearch(@NonNull MailBoxFolder folder) {
                return new MailboxSearch.Builder().setWithAttachments().setFolder(folder).build();
            }
        };

        /**
         * Name sent to analytics; it is fixed apart from the constant's name and from the
         * localized title.
         */
        private final String analyticsName;

        Type(String analyticsName) {
            this.analyticsName = analyticsName;
        }

        public String getAnalyticsName() {
            return analyticsName;
        }
    }
}
