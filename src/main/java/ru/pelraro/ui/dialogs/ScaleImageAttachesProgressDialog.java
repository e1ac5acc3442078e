/*
 * Shows an indeterminate progress message while image attachments are scaled, and cancels the
 * scaling task when the dialog is cancelled.
 */
package ru.pelraro.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.mailbox.cmd.Cancelable;
import ru.pelraro.uikit.dialog.ProgressDialog;

/**
 * Progress dialog for scaling images
 */
public class ScaleImageAttachesProgressDialog extends SimpleProgressDialog {

    /**
     * Stays null until setCancelTask is called, so a cancel before that stops nothing.
     */
    private Cancelable cancelTask;

    public static ScaleImageAttachesProgressDialog newInstance(Context context) {
        ScaleImageAttachesProgressDialog dialog = new ScaleImageAttachesProgressDialog();
        String message = context.getString(R.string.send_mail_scale_image_attachments_progress);
        dialog.setArguments(SimpleProgressDialog.buildMessageArgs(message));
        return dialog;
    }

    public void setCancelTask(Cancelable task) {
        this.cancelTask = task;
    }

    @Override
    protected ProgressDialog createProgressDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = super.createProgressDialog(savedInstanceState);
        // Overrides the true setting from SimpleProgressDialog. Since that class leaves the dialog
        // cancelable, the back key can still cancel it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelTask != null) {
            cancelTask.cancel();
        }
    }
}
