/*
 * A radio group whose checkValue passes the id of the checked button to a ValueChecker.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import ru.pelraro.registration.ui.Checkable;
import ru.pelraro.registration.ui.ValueChecker;

/**
 * Radio group of a registration form (the gender) that checks the id of its checked button; -1
 * while none is checked.
 */
public class RegCheckRadioGroup extends RadioGroup implements Checkable<Integer> {

    /**
     * Must be set before checkValue runs, since checkValue uses it without a null check.
     */
    private ValueChecker<Integer> mValueChecker;

    public RegCheckRadioGroup(Context context) {
        super(context);
    }

    public RegCheckRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setValueChecker(ValueChecker<Integer> checker) {
        mValueChecker = checker;
    }

    @Override
    public boolean checkValue() {
        // The int id is autoboxed to Integer; with nothing checked the checker receives -1 and
        // decides whether that fails.
        return mValueChecker.isValid(getContext(), getCheckedRadioButtonId());
    }
}
