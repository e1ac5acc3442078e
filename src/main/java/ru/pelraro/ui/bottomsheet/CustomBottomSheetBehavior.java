/*
 * Sets up the Material bottom sheet behaviour the same way from both constructors: the one called
 * in code and the one used when a layout declares the behaviour.
 */
package ru.pelraro.ui.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet behaviour of the app's bottom sheets: a sheet opens at its full height (no
 * half-open peek state) and can be swiped away.
 */
public class CustomBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public CustomBottomSheetBehavior() {
        super();
        init();
    }

    public CustomBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Together these let a swipe down hide the sheet and move it straight from expanded to hidden.
     */
    private void init() {
        setHideable(true);
        setSkipCollapsed(true);
        setState(STATE_EXPANDED);
    }
}
