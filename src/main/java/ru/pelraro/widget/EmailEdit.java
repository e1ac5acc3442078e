package ru.pelraro.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import ru.pelraro.Authenticator.R;
import ru.pelraro.registration.ui.Checkable;
import ru.pelraro.registration.ui.ValueChecker;
import ru.pelraro.uikit.dialog.AlertDialog;
import ru.pelraro.uikit.view.FilteredAutoCompleteTextView;

/**
 * The login field of the registration form: rejects Cyrillic input, checks its text, and shows its
 * error state through the activated state.
 */
public class EmailEdit extends FilteredAutoCompleteTextView implements RegViewInterface, Checkable<String> {

    private ValueChecker<String> mValueChecker;

    public EmailEdit(Context context) {
        this(context, null);
    }

    public EmailEdit(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EmailEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        installFilters();
    }

    /**
     * setFilters replaces any filters set earlier, including ones from layout attributes.
     */
    void installFilters() {
        setFilters(new InputFilter[] { new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    Character c = source.charAt(i);
                    // Basic Cyrillic letters, upper and lower case.
                    if ((((c >= 0x430) && (c <= 0x44F))) || (((c >= 0x410) && (c <= 0x42F)))) {
                        String errorString = getContext().getResources().getString(
                                R.string.az);
                        String title = getContext().getResources().getString(
                                R.string.aB);
                        // The alert appears for every rejected edit.
                        showAlert(getContext(), errorString, title);
                        // The whole inserted chunk is discarded, not just the offending character.
                        // A paste containing one such letter is dropped entirely. Returning null
                        // keeps the input as typed.
                        return "";
                    }
                }
                return null;
            }

        } });
    }

    public static void showAlert(Context context, String message, String title) {
        AlertDialog dlg = (new AlertDialog.Builder(context)).create();
        dlg.setMessage(message);
        dlg.setTitle(title);
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.aN),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int which) {
                    }
                });
        // Back and outside taps don't close it. The positive button's listener does nothing
        // itself.
        dlg.setCancelable(false);
        dlg.show();
    }

    @Override
    public void setError(boolean error) {
        setActivated(error);
    }

    @Override
    public String getTextAsString() {
        return getText().toString();
    }

    @Override
    public void setValueChecker(ValueChecker<String> checker) {
        mValueChecker = checker;
    }

    @Override
    public boolean checkValue() {
        return mValueChecker.isValid(getContext(), getText().toString());
    }
}
