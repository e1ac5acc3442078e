/*
 * A styled text field that, when asked, passes its current text and its context to a ValueChecker.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;

import ru.pelraro.registration.ui.Checkable;
import ru.pelraro.registration.ui.ValueChecker;
import ru.pelraro.uikit.view.FontEditText;

/**
 * Text field of a registration form (names, password) that checks its text.
 */
public class RegCheckEditText extends FontEditText implements Checkable<String> {

    /**
     * Must be set through setValueChecker before checkValue is called, since checkValue uses it
     * without a null check.
     */
    private ValueChecker<String> mValueChecker;

    public RegCheckEditText(Context context) {
        super(context);
    }

    public RegCheckEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegCheckEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setValueChecker(ValueChecker<String> checker) {
        mValueChecker = checker;
    }

    @Override
    public boolean checkValue() {
        // The text is read at call time, so the check always sees the latest edit.
        return mValueChecker.isValid(getContext(), getText().toString());
    }
}
