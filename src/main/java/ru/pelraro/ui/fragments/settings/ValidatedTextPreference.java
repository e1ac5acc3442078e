/*
 * A text preference whose OK button closes the dialog only when the entered path is not blank;
 * otherwise it shows a short toast and keeps the dialog open.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.uikit.dialog.AlertDialog;

public class ValidatedTextPreference extends EditTextPreference {

    public ValidatedTextPreference(Context context) {
        super(context);
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        // Set after super.showDialog has shown the dialog, replacing the button's default
        // handling. It assumes the dialog is one of the two AlertDialog types, since otherwise
        // getPositiveButton returns null.
        getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputText = getInputText();
                if (isValidPath(inputText)) {
                    getDialog().dismiss();
                    // Closes the dialog and reports a positive close itself, because the replaced
                    // click handling no longer does.
                    onDialogClosed(true);
                } else {
                    String message = getContext().getString(R.string.file_log_wrong_path);
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private Button getPositiveButton() {
        if (getDialog() instanceof AlertDialog) {
            return ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        } else if (getDialog() instanceof android.app.AlertDialog) {
            return ((android.app.AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        } else {
            return null;
        }
    }

    boolean isValidPath(String inputText) {
        // Blank input such as "   " trims to empty and fails, and null fails too.
        String path = inputText != null ? inputText.trim() : inputText;
        return !TextUtils.isEmpty(path);
    }
}
