/*
 * Alert dialog whose title and message come from arguments, either as string resource ids or as
 * plain strings. Its buttons report ok or cancel through the inherited result methods. newInstance
 * stores only resource ids. The plain-string keys are read by resolveText as a fallback for
 * bundles built elsewhere. Button labels fall back to the standard ok and cancel strings when
 * their ids are 0. The dialog is set to cancel after a configuration change.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.uikit.dialog.AlertDialog;

public class AlertResultDialog extends ResultReceiverDialog {

    public static AlertResultDialog newInstance(int titleRes, int messageRes, int okButtonTextRes, int cancelButtonTextRes) {
        AlertResultDialog dialog = new AlertResultDialog();
        dialog.setArguments(createArgumentsWithButtons(titleRes, messageRes, okButtonTextRes, cancelButtonTextRes));
        return dialog;
    }

    protected static Bundle createBaseArguments(int titleRes, int messageRes) {
        Bundle args = new Bundle();
        args.putInt("extra_title_res", titleRes);
        args.putInt("extra_message_res", messageRes);
        return args;
    }

    protected static Bundle createArgumentsWithButtons(int titleRes, int messageRes, int okButtonTextRes, int cancelButtonTextRes) {
        // The button ids are added on top of the base title and message ids.
        Bundle args = createBaseArguments(titleRes, messageRes);
        args.putInt("extra_ok_res", okButtonTextRes);
        args.putInt("extra_cancel_res", cancelButtonTextRes);
        return args;
    }

    protected String getTitle() {
        return resolveText("extra_title", "extra_title_res");
    }


    protected String getMessage() {
        return resolveText("extra_message", "extra_message_res");
    }

    private String resolveText(String tag, String textResTag) {
        int textRes = getArguments().getInt(textResTag);
        // A nonzero resource id wins. An id of 0, which getInt also returns for a missing key,
        // falls back to the plain string under tag, which may be null. For example, title id 0
        // with "extra_title" = "Hi" gives "Hi".
        return textRes != 0 ? getString(textRes) : getArguments().getString(tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getTitle());
        builder.setMessage(getMessage());

        int okRes = getArguments().getInt("extra_ok_res");
        // A missing or 0 label id shows R.string.ok instead.
        builder.setPositiveButton(okRes == 0 ? R.string.ok : okRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendOkResult();
            }
        });

        int cancelRes = getArguments().getInt("extra_cancel_res");
        // The same fallback applies here, with R.string.cancel.
        builder.setNegativeButton(cancelRes == 0 ? R.string.cancel : cancelRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendCancelResult();
            }
        });

        builder.cancelAfterConfigChange();
        // The uikit builder wraps a platform Dialog, and getDialog unwraps it because the fragment
        // must return that type.
        return builder.create().getDialog();
    }
}
