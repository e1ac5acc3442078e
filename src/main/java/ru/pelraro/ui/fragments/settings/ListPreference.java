/*
 * Shows a list preference's single-choice dialog with the ui-kit AlertDialog and drives the
 * platform preference's close flow itself. A tapped entry records its index and counts as a
 * positive click; the dismiss listener then calls onDialogClosed, which stores the value if the
 * change listener accepts it. The context must implement ActivityDestroyObservable. While the
 * dialog shows, the preference listens for activity destruction so it can dismiss the dialog, and
 * it stops listening on dismiss.
 */
package ru.pelraro.ui.fragments.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;

import ru.pelraro.uikit.dialog.AlertDialog;

/**
 * List preference that shows its choices in the ui-kit's AlertDialog instead of the platform one.
 * Picking an entry closes the dialog and stores its value; the dialog goes with the activity.
 */
public class ListPreference extends android.preference.ListPreference {

    private Dialog dialog;
    private int clickedEntryIndex;
    private int clickedButton;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreference(Context context) {
        super(context);
    }

    @Override
    protected void showDialog(Bundle state) {
        // The same requirement as the platform ListPreference, checked before any state is
        // touched.
        if (getEntries() == null || getEntryValues() == null) {
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
        }
        // Defaults to negative, so closing the dialog without a choice counts as a cancel.
        clickedButton = DialogInterface.BUTTON_NEGATIVE;
        // This is -1 when the current value is not among the entry values; no item then starts
        // checked, and nothing is stored unless one is picked.
        clickedEntryIndex = findIndexOfValue(getValue());

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getDialogTitle())
                .setIcon(getDialogIcon())
                .setSingleChoiceItems(getEntries(), clickedEntryIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        clickedEntryIndex = which;
                        // a choice counts as the positive button
                        ListPreference.this.onClick(dialogInterface, DialogInterface.BUTTON_POSITIVE);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getNegativeButtonText(), this);

        ((ActivityDestroyObservable) getContext()).addOnActivityDestroyListener(this);

        // Every way of closing goes through onDismiss once the dismiss listener is set: a choice,
        // the negative button, back, or onActivityDestroy.
        dialog = builder.create().getDialog();
        if (state != null) {
            dialog.onRestoreInstanceState(state);
        }
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Records which button closed the dialog; onDismiss reads it afterwards.
        clickedButton = which;
    }

    @Override
    public void onActivityDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        ((ActivityDestroyObservable) getContext()).removeOnActivityDestroyListener(this);
        dialog = null;
        // Example: tapping entry 2 sets clickedEntryIndex to 2 and clickedButton to POSITIVE, so
        // onDialogClosed(true) stores entry value 2. After back, the button stays NEGATIVE and
        // nothing is stored.
        onDialogClosed(clickedButton == DialogInterface.BUTTON_POSITIVE);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && clickedEntryIndex >= 0 && getEntryValues() != null) {
            String value = getEntryValues()[clickedEntryIndex].toString();
            // The change listener may refuse the value, and subclasses override this to act
            // instead of storing.
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }
}
