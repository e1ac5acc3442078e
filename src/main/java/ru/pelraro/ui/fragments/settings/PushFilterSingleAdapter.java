/*
 * Backs a settings list where each row shows a push filter's title and a checkbox for its state.
 * Rows come from a private copy of the given items, which replaceItems swaps out as a whole.
 * getView recycles row views through a holder kept in the view's tag, and the holder also
 * remembers which filter the row currently shows. A tap on any row goes to one shared listener.
 * When the network is reachable and the adapter is enabled, that listener asks the push filter
 * editor to mark the opposite of the filter's current state, then redraws the list.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterEditor;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.utils.NetworkUtils;

public class PushFilterSingleAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private final List<PushFilterItem> items;
    private final View.OnClickListener itemClickListener;
    private boolean enabled = true;
    private PushFilterEditor filterEditor;

    public PushFilterSingleAdapter(Context context, @NotNull List<PushFilterItem> items) {
        inflater = LayoutInflater.from(context);
        // The items are copied into a new ArrayList, so later edits to the caller's list don't
        // change the rows; only replaceItems does.
        this.items = new ArrayList<>(items);
        // One listener instance serves every row, and it finds the tapped row's filter through the
        // view tag rather than through a captured position.
        itemClickListener = new ItemStateListener();
        filterEditor = CommonDataManager.getInstance(getInflater().getContext()).createPushFilterEditor();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id refers to whatever item sits at that index after
        // replaceItems.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PushFilterItem filter = items.get(position);
        PreferenceHolder h;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.push_filter_item, null);
            h = new PreferenceHolder();
            h.title = (TextView) convertView.findViewById(R.id.title);
            h.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            // The listener is attached only when the view is inflated; a recycled view keeps it
            // and only has its holder fields rebound below.
            convertView.setOnClickListener(itemClickListener);
            convertView.setTag(h);
        } else {
            h = (PreferenceHolder) convertView.getTag();
        }

        h.title.setText(filter.getTitle());

        // This must be rebound on every call, because a recycled view may have shown a different
        // filter, and the click listener reads this field to decide what to toggle.
        h.filter = filter;
        h.checkBox.setChecked(filter.getState());
        // The enabled flag is applied on each bind, so setEnabled reaches existing rows only
        // through the redraw that notifyDataSetChanged triggers.
        applyEnabledState(convertView);

        return convertView;
    }

    private void applyEnabledState(View view) {
        view.setEnabled(enabled);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    public void replaceItems(List<PushFilterItem> newData) {
        items.clear();
        items.addAll(newData);
        notifyDataSetChanged();
    }

    private LayoutInflater getInflater() {
        return inflater;
    }

    private static class PreferenceHolder {
        TextView title;
        CheckBox checkBox;
        PushFilter filter;
    }

    private class ItemStateListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Taps are ignored while offline or while the adapter is disabled, leaving the
            // checkbox unchanged.
            if (!NetworkUtils.isNetworkAvailable(getInflater().getContext()) || !enabled) {
                return;
            }
            PreferenceHolder holder = (PreferenceHolder) v.getTag();

            PushFilter filter = holder.filter;
            filterEditor.mark(filter, !filter.getState());

            // The redraw makes each checkbox read getState again after the edit.
            notifyDataSetChanged();
        }
    }
}
