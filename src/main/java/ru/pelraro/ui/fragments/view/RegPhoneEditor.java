/*
 * A phone field that adds nothing to PhoneEditor; its three constructors pass creation from code,
 * from XML attributes and with a default style attribute straight to the matching superclass
 * constructors, so it can stand in layouts.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;

import ru.pelraro.widget.PhoneEditor;

/**
 * The phone number field of the account phone screens, which works as the phone field of the
 * registration and sign-in screens.
 */
public class RegPhoneEditor extends PhoneEditor {

    public RegPhoneEditor(Context context) {
        super(context);
    }

    public RegPhoneEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegPhoneEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
