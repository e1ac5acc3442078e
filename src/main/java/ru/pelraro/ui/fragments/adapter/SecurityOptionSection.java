/*
 * A single-item AccountSettingsSection that overrides one hook, making the bottom placeholder
 * VISIBLE; the row view and all else come from the base section.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;

import java.util.Collections;

/**
 * Section of one security option of the sidebar (the security settings entry, the access restore
 * entry), laid out as an account setting with a gap below it.
 */
public class SecurityOptionSection extends AccountSettingsSection {

    public SecurityOptionSection(Context context, OptionsAdapter.OptionItemInfo item) {
        super(context, Collections.singletonList(item));
    }

    @Override
    protected int getBottomPlaceholderVisibility() {
        return View.VISIBLE;
    }
}
