/*
 * Alert dialog on the access-aware base fragment. It reads title, message and optional
 * button-label ids from its arguments, with plain strings as a fallback when a resource id is 0.
 * The three factories cover plain strings, resource ids, and resource ids with custom button
 * labels. Both buttons route through onDeletionConfirmed and onDeletionCanceled, which send ok and
 * cancel results by default, so subclasses can step in. Two hooks, both true by default, control
 * the rest. shouldCancelAfterConfigChange decides whether the builder cancels on configuration
 * change. shouldDismissOnConfirm decides whether the positive button is rebound after showing.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.uikit.dialog.AlertDialog;

public class AlertResultReceiverDialog extends AbstractAccessDialogFragment {
    /**
     * Only plain strings are stored. The resource keys are absent and read as 0, so resolveText
     * falls back to these strings.
     */
    public static AlertResultReceiverDialog newMessageDialog(String title, String message) {
        AlertResultReceiverDialog dialog = new AlertResultReceiverDialog();
        dialog.setArguments(createArguments(title, message));
        return dialog;
    }

    /**
     * Only resource ids are stored. The button keys are absent, so the default ok and cancel
     * labels are used.
     */
    public static AlertResultReceiverDialog newResourceDialog(int titleRes, int messageRes) {
        AlertResultReceiverDialog dialog = new AlertResultReceiverDialog();
        dialog.setArguments(createResArguments(titleRes, messageRes));
        return dialog;
    }

    public static AlertResultReceiverDialog newResourceDialogWithButtons(int titleRes, int messageRes, int okButtonTextRes, int cancelButtonTextRes) {
        AlertResultReceiverDialog dialog = new AlertResultReceiverDialog();
        dialog.setArguments(createResArgumentsWithButtons(titleRes, messageRes, okButtonTextRes, cancelButtonTextRes));
        return dialog;
    }

    /**
     * The keys must match the tags that getTitle and getMessage pass to resolveText.
     */
    protected static Bundle createArguments(String title, String message) {
        Bundle args = new Bundle();
        args.putString("extra_title", title);
        args.putString("extra_message", message);
        return args;
    }

    protected static Bundle createResArguments(int titleRes, int messageRes) {
        Bundle args = new Bundle();
        args.putInt("extra_title_res", titleRes);
        args.putInt("extra_message_res", messageRes);
        return args;
    }

    protected static Bundle createResArgumentsWithButtons(int titleRes, int messageRes, int okButtonTextRes, int cancelButtonTextRes) {
        Bundle args = createResArguments(titleRes, messageRes);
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
        // A nonzero resource id takes precedence over any plain string under tag. For example,
        // title id 0 with "extra_title" = "Delete?" shows "Delete?".
        return textRes != 0 ? getString(textRes) : getArguments().getString(tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getTitle());
        builder.setMessage(getMessage());

        int okRes = getArguments().getInt("extra_ok_res");
        // The default label is used when no id was stored, as with newMessageDialog and
        // newResourceDialog.
        builder.setPositiveButton(okRes == 0 ? R.string.ok : okRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDeletionConfirmed();
            }
        });

        int cancelRes = getArguments().getInt("extra_cancel_res");
        builder.setNegativeButton(cancelRes == 0 ? R.string.cancel : cancelRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDeletionCanceled();
            }
        });

        // Subclasses can return false so the builder does not apply cancelAfterConfigChange.
        if (shouldCancelAfterConfigChange()) {
            builder.cancelAfterConfigChange();
        }
        final AlertDialog alertDialog = builder.create();
        if (!shouldDismissOnConfirm()) {
            // The positive button is rebound once shown, so a confirm does not close the dialog.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface unused) {
                    // The button exists only once the dialog is shown, which is why the listener
                    // is set in onShow. It still calls onDeletionConfirmed, so subclasses see one
                    // hook on either path.
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDeletionConfirmed();
                        }
                    });
                }
            });
        }
        // The uikit builder wraps a platform Dialog, which the fragment must return.
        return alertDialog.getDialog();
    }

    /**
     * Override to change what confirming does. An override that skips super sends no ok result.
     */
    protected void onDeletionConfirmed() {
        sendOkResult();
    }

    /**
     * Override to change what cancelling does. An override that skips super sends no cancel
     * result.
     */
    protected void onDeletionCanceled() {
        sendCancelResult();
    }

    /**
     * Subclasses return false to keep the dialog open after the positive button.
     */
    protected boolean shouldDismissOnConfirm() {
        return true;
    }

    /**
     * The default true makes onCreateDialog call cancelAfterConfigChange on the builder.
     */
    protected boolean shouldCancelAfterConfigChange() {
        return true;
    }
}
