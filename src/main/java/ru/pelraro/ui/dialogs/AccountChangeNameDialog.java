/*
 * Text input dialog for renaming an account. The login, the previous name and a serializable
 * validator travel in the fragment arguments, so they survive recreation. The input is prefilled
 * with the previous name, with the cursor at the end, and later edits are capped at 30 characters.
 * On positive, the trimmed text is validated. An error is shown as a snackbar through the target
 * fragment and no result is sent. Otherwise the target's onActivityResult gets every original
 * argument plus the new name under "arg_name".
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.my.mail.R;

import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.ContextResourceProvider;

public class AccountChangeNameDialog extends TextInputDialog {

    private EditText nameInput;

    public static AccountChangeNameDialog newInstance(int titleId, String login, String name, UserDataValidator validator) {
        // Rejected here because createContentView calls length() on this value to place the
        // cursor.
        if (name == null) {
            throw new IllegalArgumentException("name == null");
        }
        AccountChangeNameDialog dialog = new AccountChangeNameDialog();
        dialog.setArguments(createArguments(titleId, login, name, validator));
        return dialog;
    }

    protected static Bundle createArguments(int titleId, String login, String prevName, UserDataValidator validator) {
        Bundle args = buildArguments(titleId, 0);
        args.putSerializable("arg_login", login);
        args.putString("arg_prev_name", prevName);
        // The validator must be Serializable to go into the bundle. onPositive reads it back from
        // there rather than from a field.
        args.putSerializable("arg_validator", validator);
        return args;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View rootView = super.createContentView(inflater);
        String currentName = getArguments().getString("arg_prev_name");

        nameInput = (EditText) rootView.findViewById(R.id.text);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameInput.setText(currentName);
        // Places the cursor after the last character; for example "Work" puts it at index 4.
        nameInput.setSelection(currentName.length());
        // The dialog itself listens for focus changes. The listener is removed in onDestroyView.
        nameInput.setOnFocusChangeListener(this);
        // Set after setText, so the prefilled name is not cut by the filter; only later edits are
        // limited.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the listener so the destroyed view no longer references this dialog.
        nameInput.setOnFocusChangeListener(null);
    }

    @Override
    protected void onPositive() {
        Fragment target = getTargetFragment();
        // With no target fragment a positive click does nothing at all.
        if (target != null) {
            // Surrounding spaces are removed before validation, so "  Work " is checked and
            // returned as "Work".
            String name = nameInput.getText().toString().trim();
            final UserDataValidator validator = (UserDataValidator) getArguments().getSerializable("arg_validator");
            final UserDataValidator.Result result = validator.getValidationResult(name);
            if (result.isError()) {
                // The target must be a SnackbarHolder for this cast; the error message is resolved
                // against the activity's resources.
                ErrorReporter.getInstance(getContext()).snackbar().holder((SnackbarHolder) target)
                        .message(result.getErrorMessage(ContextResourceProvider.from(getActivity()))).show();
                return;
            }
            Intent intent = new Intent();
            // Copying the arguments gives the receiver arg_login, arg_prev_name and arg_validator
            // along with the new name.
            intent.putExtras(getArguments());
            intent.putExtra("arg_name", name);
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }
}
