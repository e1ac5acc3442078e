/*
 * Stores each theme id passed to setTheme in a field, then forwards it to ContextThemeWrapper.
 */
package ru.pelraro.util;

import android.view.ContextThemeWrapper;

public class ContextThemeWrapperPlus extends ContextThemeWrapper {

    private int theme;

    @Override
    public void setTheme(int theme) {
        this.theme = theme;
        super.setTheme(theme);
    }
}
