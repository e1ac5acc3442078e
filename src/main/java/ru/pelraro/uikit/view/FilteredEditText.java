/*
 * FontEditText whose setFilters adds a new SymbolsFilter after the given filters. The symbol
 * cleanup therefore runs alongside any other filter set, such as a length limit.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import java.util.Arrays;

import ru.pelraro.uikit.utils.SymbolsFilter;

/**
 * Font edit text that always appends a SymbolsFilter to the filters set on it.
 */
public class FilteredEditText extends FontEditText {

    public FilteredEditText(Context context) {
        super(context);
    }

    public FilteredEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilteredEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // Null stays null, so no SymbolsFilter is added in that case.
        InputFilter[] newFilters = null;
        if (filters != null) {
            newFilters = Arrays.copyOf(filters, filters.length + 1);
            // Each call adds a new instance, so passing back the array from getFilters would
            // append a second SymbolsFilter.
            newFilters[newFilters.length - 1] = new SymbolsFilter();
        }
        super.setFilters(newFilters);
    }
}
