/*
 * View side of a toolbar with a title: its margins, typeface, title visibility, and the icon and
 * tint colors that ToolbarConfigurator sets.
 */
package ru.pelraro.ui.fragments.view.toolbar.base;

import android.graphics.Typeface;

public interface ToolbarWithTitleView {
    void setContentMargins(int start, int top, int end, int bottom);

    void setTypeface(Typeface typeface);

    void setTitleVisible(boolean visible);

    void setIconColor(int color);

    void setTintColor(int color);
}
