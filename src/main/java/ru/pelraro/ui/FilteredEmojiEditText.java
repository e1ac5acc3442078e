/*
 * EmojiEditText variant that adds a SymbolsFilter to the end of every input-filter array set on
 * it, keeping the caller's filters ahead of it.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import github.ankushsachdeva.emojicon.EmojiEditText;

import java.util.Arrays;

import ru.pelraro.uikit.utils.SymbolsFilter;

public class FilteredEmojiEditText extends EmojiEditText {

    public FilteredEmojiEditText(final Context context) {
        super(context);
    }

    public FilteredEmojiEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FilteredEmojiEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FilteredEmojiEditText(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setFilters(final InputFilter[] filters) {
        // Example: filters [a, b] become [a, b, SymbolsFilter]. Each call appends one fresh
        // SymbolsFilter to whatever array is passed, and a null array stays null with nothing
        // added.
        InputFilter[] newFilters = null;
        if (filters != null) {
            newFilters = Arrays.copyOf(filters, filters.length + 1);
            newFilters[newFilters.length - 1] = new SymbolsFilter();
        }
        super.setFilters(newFilters);
    }
}
