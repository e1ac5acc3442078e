/*
 * A settings section holding exactly one option item.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import java.util.Collections;

public class FeedbackOptionSection extends AccountSettingsSection {

    public FeedbackOptionSection(Context context, OptionsAdapter.OptionItemInfo i) {
        super(context, Collections.singletonList(i));
    }

    /**
     * 0 is the value of View.VISIBLE.
     */
    @Override
    protected int getBottomPlaceholderVisibility() {
        return 0;
    }

}
