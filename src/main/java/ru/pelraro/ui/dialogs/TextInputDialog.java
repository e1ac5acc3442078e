/*
 * Shows an alert with a title from the arguments and one text field, and routes the buttons to
 * hooks that subclasses override. OK calls onPositive. Cancel, the builder's cancel listener and
 * the fragment's onCancel all call onNegative, so a back press and the Cancel button reach the
 * same hook. The field is kept through setInput so subclasses can read it with getInput, and
 * focusing it asks for the soft keyboard.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import ru.pelraro.uikit.dialog.AlertDialog;

public class TextInputDialog extends AbstractAccessDialogFragment implements View.OnFocusChangeListener {

    private EditText input;

    /**
     * Only the title id is read in this class; the message id is not read anywhere here.
     */
    protected static Bundle buildArguments(int titleId, int messageId) {
        Bundle arguments = new Bundle();
        arguments.putInt("title", titleId);
        arguments.putInt("message", messageId);
        return arguments;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View root = createContentView(LayoutInflater.from(builder.getContext()));
        builder.setTitle(getTitleText());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPositive();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onNegative();
            }
        }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                TextInputDialog.this.onCancel(dialog);
            }
        }).setView(root);
        return builder.create().getDialog();
    }

    protected View createContentView(LayoutInflater inflater) {
        // Passing a null parent with attach set to false returns the layout's own root view, which
        // setView then places in the dialog.
        View root = inflater.inflate(R.layout.dlg_folder_pass, null,
                false);
        EditText passInput = (EditText) root.findViewById(R.id.text);
        passInput.setOnFocusChangeListener(this);
        // Stored so that getInput returns this field. A subclass that overrides createContentView
        // without calling setInput leaves getInput returning null.
        setInput(passInput);
        return root;
    }

    protected void onNegative() {
        // to be overridden
    }

    protected void onPositive() {
        // to be overridden
    }

    public void setInput(EditText input) {
        this.input = input;
    }

    public EditText getInput() {
        return input;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onNegative();
    }

    public CharSequence getTitleText() {
        // Requires arguments that hold a title resource id. A missing key yields 0, which
        // getString cannot resolve, so it throws Resources.NotFoundException.
        return getString(getArguments().getInt("title"));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus acts, and the dialog and its window are checked for null before the
        // soft input mode is set.
        if (hasFocus) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    // Show the keyboard
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        }
    }
}
