/*
 * Builds an indeterminate, cancelable progress dialog whose text and theme come from the fragment
 * arguments. The factories write an optional message or theme into the bundle, and
 * createProgressDialog reads them back. cancelOperation reports a cancel to the target fragment.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.StyleRes;

import com.my.mail.R;

import ru.pelraro.ui.RequestCode;
import ru.pelraro.uikit.dialog.ProgressDialog;

public class SimpleProgressDialog extends ProgressDialogFragment {

    public static SimpleProgressDialog newInstanceWithMessage(String message) {
        SimpleProgressDialog dialog = new SimpleProgressDialog();
        dialog.setArguments(SimpleProgressDialog.buildMessageArgs(message));
        return dialog;
    }

    public static Bundle buildMessageArgs(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        return args;
    }

    /**
     * A null themeId leaves the key out, so createProgressDialog passes a null theme. No message
     * is set, so the loading text is shown.
     */
    public static SimpleProgressDialog newInstanceWithTheme(@StyleRes Integer themeId) {
        SimpleProgressDialog dialog = new SimpleProgressDialog();

        Bundle args = new Bundle();
        if (themeId != null) {
            args.putInt("extra_theme", themeId);
        }
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected ProgressDialog createProgressDialog(Bundle savedInstanceState) {
        Integer theme = null;
        // containsKey is needed because getInt returns 0 for a missing key, and that 0 would
        // otherwise be passed on as a theme.
        if (getArguments() != null && getArguments().containsKey("extra_theme")) {
            theme = getArguments().getInt("extra_theme");
        }
        ProgressDialog dialog = new ProgressDialog(getActivity(), 0, theme);
        dialog.setCancelable(true);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(true);
        applyMessage(dialog);
        return dialog;
    }
    @Override
    protected void cancelOperation() {
        if (getTargetFragment() != null) {
            // The target receives RESULT_OK with the CANCEL_LOADING request code, so the request
            // code, not the result code, marks a cancel. With no target fragment nothing is
            // reported.
            getTargetFragment().onActivityResult(RequestCode.CANCEL_LOADING.id(), Activity.RESULT_OK, null);
        }
    }

    private void applyMessage(ProgressDialog dialog) {
        // A missing, null or empty message falls back to the loading string.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("message"))) {
            dialog.setMessage(getArguments().getString("message"));
        } else {
            dialog.setMessage(getResources().getText(R.string.loading));
        }
    }
}
