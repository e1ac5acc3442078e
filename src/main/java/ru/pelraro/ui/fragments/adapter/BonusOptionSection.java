/*
 * A one-item settings section whose root view is activated while the highlight flag is set.
 * setHighlighted stores the flag and calls notifyDataSetChanged, so getView runs again and applies
 * it through setActivated.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;

/**
 * Section of the bonus option of the sidebar. While the bonuses are promoted the option is shown
 * highlighted.
 */
public class BonusOptionSection extends AccountSettingsSection {

    private boolean highlighted;

    public BonusOptionSection(Context context, OptionsAdapter.OptionItemInfo item) {
        super(context, Collections.singletonList(item));
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Set on every call, recycled views included, so a row reused after the flag cleared loses
        // the activated state.
        view.findViewById(getRootViewId()).setActivated(highlighted);
        return view;
    }
}
