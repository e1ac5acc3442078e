/*
 * Immutable holder of two layout ids and two colour resource ids. LEGACY and LEELOO are the shared
 * instances for the two designs. Filter reads these ids when it inflates and colours its views.
 */
package ru.pelraro.ui.fragments.mailbox.filter.configuration;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;

import com.my.mail.R;

/**
 * The look of the filter spinner of a design: the layouts of its closed view and of its rows and
 * the text colours of a row.
 */
public final class FilterConfiguration {

    public static final FilterConfiguration LEGACY = new FilterConfiguration(
            R.layout.mails_filter_spinner_view, R.layout.mails_filter_spinner_dropdown_item,
            R.color.mails_filter_text, R.color.mails_filter_text_selected);

    public static final FilterConfiguration LEELOO = new FilterConfiguration(
            R.layout.leeloo_mails_filter_spinner_view, R.layout.leeloo_mails_filter_spinner_dropdown_item,
            R.color.leeloo_mails_filter_text, R.color.leeloo_mails_filter_text_selected);

    /**
     * Layout of the closed spinner; it must contain R.id.title and may contain R.id.subtitle,
     * which Filter looks up.
     */
    @LayoutRes
    private final int viewLayout;
    /**
     * Layout of a dropdown row; it must contain R.id.title.
     */
    @LayoutRes
    private final int dropDownLayout;
    /**
     * Colour of rows that are not selected; selectedTextColor colours the row of the current
     * filter.
     */
    @ColorRes
    private final int textColor;
    @ColorRes
    private final int selectedTextColor;

    public FilterConfiguration(@LayoutRes int viewLayout, @LayoutRes int dropDownLayout,
                               @ColorRes int textColor, @ColorRes int selectedTextColor) {
        this.viewLayout = viewLayout;
        this.dropDownLayout = dropDownLayout;
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
    }

    @LayoutRes
    public int getViewLayout() {
        return viewLayout;
    }

    @LayoutRes
    public int getDropDownLayout() {
        return dropDownLayout;
    }

    @ColorRes
    public int getTextColor() {
        return textColor;
    }

    @ColorRes
    public int getSelectedTextColor() {
        return selectedTextColor;
    }
}
