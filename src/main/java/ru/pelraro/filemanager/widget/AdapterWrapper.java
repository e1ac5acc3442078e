/*
 * A BaseAdapter that answers each overridden query (item, id, count, view types, enabled state and
 * row view) by calling the same method on the wrapped ListAdapter in its adapter field. The
 * wrapper adds no state or logic of its own, so its rows are exactly the wrapped adapter's rows.
 */
package ru.pelraro.filemanager.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AdapterWrapper<T", logLevel = Level.V)
public class AdapterWrapper<T extends ListAdapter> extends BaseAdapter {

    private static final Log log = Log.getLog(AdapterWrapper.class);
    /**
     * Every overridden method dereferences this delegate, so it must be non-null before the
     * wrapper is attached to a list.
     */
    private T adapter;

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // convertView is passed through unchanged, so view recycling follows the wrapped adapter's
        // own view types.
        return adapter.getView(position, view, parent);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }
}
