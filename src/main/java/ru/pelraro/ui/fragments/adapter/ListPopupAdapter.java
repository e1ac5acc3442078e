/*
 * BaseAdapter for a popup list of ArraySelectionDialog action values. Each row shows the value's
 * text, an optional icon, and an optional tag taken from the value. Row views are reused when the
 * list passes one back.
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

import java.util.List;

import ru.pelraro.ui.dialogs.ArraySelectionDialog;

public class ListPopupAdapter<T extends ArraySelectionDialog.ActionEnum> extends BaseAdapter {
    private final LayoutInflater inflater;

    private final List<T> items;

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public ListPopupAdapter(
            Context context,
            List<T> _items) {
        this.inflater = LayoutInflater.from(context);
        // The list is stored as given, so changes made to it by the caller show up in getCount and
        // getView.
        this.items = _items;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    public T getItemAt(int i) {
        return getItems().get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions are used as ids, so ids are not stable when items move.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // The row is inflated without a parent; recycled views from the list are reused
            // instead.
            view = getInflater().inflate(R.layout.add_attach_action, null);
        }
        final TextView action = (TextView) view.findViewById(R.id.add_attach_action);
        final ImageView icon = (ImageView) view.findViewById(R.id.add_attach_icon);
        T e = items.get(i);
        action.setText(e.toString(getInflater().getContext()));
        // Both branches set visibility, because a recycled row may still have its icon hidden from
        // an earlier item; only resource ids above 0 count as an icon.
        if (e.getIconResId() > 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(e.getIconResId());
        } else {
            icon.setVisibility(View.GONE);
        }
        // When getTag returns null, the view's existing tag is left unchanged.
        if (e.getTag(getInflater().getContext()) != null) {
            view.setTag(e.getTag(getInflater().getContext()));
        }
        return view;
    }
}
