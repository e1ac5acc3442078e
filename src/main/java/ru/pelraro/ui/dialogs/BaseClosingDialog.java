/*
 * Yes/no confirmation dialog whose title, message and button actions come from subclasses.
 * onCreateDialog builds the alert with the shared yes/no labels and routes each button to
 * onPositiveClick or onNegativeClick.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.my.mail.R;

import ru.pelraro.uikit.dialog.AlertDialog;

public abstract class BaseClosingDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getTitleResId());
        builder.setMessage(getMessageResId());
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPositiveClick();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onNegativeClick();
            }
        });
        // Called once all buttons are set and just before create().
        builder.prepare();
        return builder.create().getDialog();
    }

    /**
     * The abstract methods are package-private, so only subclasses in this package can implement
     * them.
     */
    abstract int getTitleResId();

    abstract int getMessageResId();

    abstract void onPositiveClick();

    abstract void onNegativeClick();
}
