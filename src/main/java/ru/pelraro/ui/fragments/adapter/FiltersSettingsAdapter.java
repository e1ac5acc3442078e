/*
 * Backs a list of mail filters, one row per filter, showing its senders and its action. Rows hold
 * a ViewHolder in their tag, and the filter itself is tagged onto the row's info, edit and delete
 * views so the shared click listeners can tell which filter was hit. The listeners are attached
 * only when a row is inflated, so they must be set before the list first draws.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.data.entities.MailBoxFolder;

public class FiltersSettingsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Context context;

    private List<Filter> filters = new ArrayList<>();

    private OnClickListener editListener;
    private OnClickListener itemClickListener;
    private OnClickListener deleteListener;

    private boolean showMetaFolderNames;

    public FiltersSettingsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Sorts the given list in place, so the caller's list changes order too, then refreshes the
     * rows.
     */
    public void setFilters(List<Filter> filters) {
        this.filters = filters;
        Collections.sort(filters, new Filter.UserComparator());
        notifyDataSetChanged();
    }

    public void setDeleteListener(OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Does not refresh rows; only later getView calls see the new value.
     */
    public void setShowMetaFolderNames(boolean showMetaFolderNames) {
        this.showMetaFolderNames = showMetaFolderNames;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
    }

    public void setEditListener(OnClickListener editListener) {
        this.editListener = editListener;
    }

    public void setItemClickListener(OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The action text reads as the move-to string, the folder label, and the mark-as-read string
     * appended only for filters that mark read.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;
        if (v == null) {
            v = inflater.inflate(R.layout.filters_settings_list_item, null);
            viewHolder = createViewHolder(v);
            v.setTag(viewHolder);
            v.setOnClickListener(itemClickListener);
        }

        viewHolder = (ViewHolder) v.getTag();
        viewHolder.filterView.setText(getSenderLabel(position));
        viewHolder.actionView.setText(context.getString(R.string.move_to) + " " +
                getDestFolderLabel(filters.get(position), parent.getContext()) +
                (filters.get(position).isRead() ? ", " + context.getString(R.string.mark_as_read) : ""));

        final Filter filter = filters.get(position);
        v.findViewById(R.id.filter_info).setTag(filter);

        viewHolder.editButton.setTag(filter);
        viewHolder.deleteButton.setTag(filter);
        return v;
    }

    /**
     * A meta destination folder is shown under the name for folder id 0 unless showMetaFolderNames
     * is set.
     */
    private String getDestFolderLabel(@NonNull Filter filter, @NonNull Context context) {
        if (!MailBoxFolder.isMetaFolder(filter.getDestFolder()) || showMetaFolderNames) {
            return filter.getDestFolderName(context);
        } else {
            return MailBoxFolder.getName(context, 0L);
        }
    }

    /**
     * Uses only the first sender; with three senders "a" the label is "a, +2 " plus the mass-from
     * string, and with none it is empty.
     */
    private String getSenderLabel(int position) {
        final String from;
        for (FilterCondition sender : filters.get(position).getFrom()) {
            if (filters.get(position).getFrom().size() == 1) {
                from = sender.getValue();
            } else {
                from = sender.getValue() +
                        ", +" + (filters.get(position).getFrom().size() - 1) +
                        " " + context.getString(R.string.filters_mass_from);
            }
            return from;
        }
        return "";
    }

    /**
     * Edit and delete listeners are read now, so recycled rows keep the listeners present when
     * they were inflated.
     */
    private ViewHolder createViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.filterView = (TextView) view.findViewById(R.id.filter);
        viewHolder.actionView = (TextView) view.findViewById(R.id.action);
        viewHolder.editButton = view.findViewById(R.id.edit);
        viewHolder.editButton.setOnClickListener(editListener);
        viewHolder.deleteButton = view.findViewById(R.id.delete);
        viewHolder.deleteButton.setOnClickListener(deleteListener);
        return viewHolder;
    }

    private static class ViewHolder {
        TextView filterView;
        TextView actionView;
        View editButton;
        View deleteButton;
    }
}
