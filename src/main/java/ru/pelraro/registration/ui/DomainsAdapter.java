/*
 * The adapter keeps the selected position itself because it cannot see the spinner. The owner must
 * call setSelectedItemPosition whenever the selection changes, or the checked row in the drop-down
 * goes stale.
 */
package ru.pelraro.registration.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * The domains of the new mailbox ("@mail.ru" ...). The spinner tells it the selected position, and
 * the drop-down list marks that row as checked.
 */
public class DomainsAdapter extends ArrayAdapter<String> {

    /**
     * Starts at 0, so the first domain shows as checked until the owner says otherwise; an
     * out-of-range value checks no row.
     */
    private int mSelectedItemPosition;

    public DomainsAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public void setSelectedItemPosition(int position) {
        mSelectedItemPosition = position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // simple_spinner_dropdown_item is a CheckedTextView; other row layouts are left as they are.
        if (view instanceof android.widget.Checkable) {
            ((android.widget.Checkable) view).setChecked(position == mSelectedItemPosition);
        }
        return view;
    }
}
