/*
 * Auto-complete field that adds a SymbolsFilter to the end of every input-filter array set on it,
 * after the caller's own filters.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import java.util.Arrays;

import ru.pelraro.uikit.utils.SymbolsFilter;
import ru.pelraro.view.letterview.CompoundAutoCompleteTextView;

public class FilteredCompoundAutoCompleteTextView extends CompoundAutoCompleteTextView {

    public FilteredCompoundAutoCompleteTextView(final Context context) {
        super(context);
    }

    public FilteredCompoundAutoCompleteTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FilteredCompoundAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setFilters(final InputFilter[] filters) {
        // A null array is passed through as null, so no SymbolsFilter is added then. An empty
        // array becomes a one-element array holding only SymbolsFilter, and the caller's array is
        // copied, not modified.
        InputFilter[] newFilters = null;
        if (filters != null) {
            newFilters = Arrays.copyOf(filters, filters.length + 1);
            newFilters[newFilters.length - 1] = new SymbolsFilter();
        }
        super.setFilters(newFilters);
    }
}
