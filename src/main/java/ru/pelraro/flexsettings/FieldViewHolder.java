/*
 * Bundles a row view with its click handler and an enabled flag, which FieldAdapter reads when
 * binding the row.
 */
package ru.pelraro.flexsettings;

import android.view.View;

class FieldViewHolder {
    private final View view;
    private final View.OnClickListener clickListener;
    private final boolean enabled;

    public FieldViewHolder(View view, boolean enabled, View.OnClickListener clickListener) {
        this.view = view;
        this.clickListener = clickListener;
        this.enabled = enabled;
    }

    /**
     * Without an explicit flag the row counts as enabled.
     */
    public FieldViewHolder(View view, View.OnClickListener clickListener) {
        this.view = view;
        this.clickListener = clickListener;
        this.enabled = true;
    }

    public View getView() {
        return view;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
