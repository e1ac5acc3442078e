/*
 * Overrides setFilters so that every filter array passed in, by a caller or by the framework, gets
 * a fresh SymbolsFilter appended as its last entry.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.Arrays;

import ru.pelraro.uikit.utils.SymbolsFilter;

/**
 * Auto-complete text view that always appends a SymbolsFilter to the filters set on it.
 */
public class FilteredAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public FilteredAutoCompleteTextView(Context context) {
        super(context);
    }

    public FilteredAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilteredAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // A null array is passed through as null, with no SymbolsFilter added.
        InputFilter[] newFilters = null;
        if (filters != null) {
            // Copying leaves the caller's array untouched. A 1-element array becomes the caller's
            // filter then SymbolsFilter, so SymbolsFilter sees text the earlier filters already
            // let through.
            newFilters = Arrays.copyOf(filters, filters.length + 1);
            newFilters[newFilters.length - 1] = new SymbolsFilter();
        }
        super.setFilters(newFilters);
    }
}
