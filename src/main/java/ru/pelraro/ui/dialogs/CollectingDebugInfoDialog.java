/*
 * Progress spinner shown while debug information for an outgoing mail is collected. Cancelling it
 * forwards to a Cancelable supplied by the caller. newInstance puts the message from a string
 * resource into the arguments. createProgressDialog stops touches outside the dialog from closing
 * it.
 */
package ru.pelraro.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.mailbox.cmd.Cancelable;
import ru.pelraro.uikit.dialog.ProgressDialog;

public class CollectingDebugInfoDialog extends SimpleProgressDialog {

    /**
     * Held only in this field and not in the arguments. When it is null, onCancel does nothing
     * further.
     */
    private Cancelable cancelTarget;

    public static CollectingDebugInfoDialog newInstance(Context context) {
        CollectingDebugInfoDialog dialog = new CollectingDebugInfoDialog();
        Bundle arguments = buildMessageArgs(context.getString(R.string.send_mail_collecting_debug_info));
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setCancelTarget(Cancelable cancelTarget) {
        this.cancelTarget = cancelTarget;
    }

    @Override
    protected ProgressDialog createProgressDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = super.createProgressDialog(savedInstanceState);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelTarget != null) {
            cancelTarget.cancel();
        }
    }
}
