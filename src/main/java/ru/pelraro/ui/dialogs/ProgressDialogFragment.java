/*
 * A retained dialog fragment that shows a FileSendingProgressDialog with a title from its
 * arguments, an optional maximum, and a message. Progress is saved in the instance state and
 * restored when the dialog is rebuilt. The maximum is written back into the arguments, so it
 * survives recreation too. Cancelling by back press or the dialog's button calls cancelOperation,
 * which by default sends RESULT_CANCELED to the target fragment. Subclasses change the dialog
 * through createProgressDialog and the cancel behaviour through cancelOperation.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.pelraro.uikit.dialog.ProgressDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.widget.FileSendingProgressDialog;

@LogConfig(logTag = "ProgressDialogFragment", logLevel = Level.D)
public class ProgressDialogFragment extends DialogFragment {
    /**
     * Starts empty and is passed to each newly built dialog, so a message set earlier reappears
     * after the retained fragment rebuilds its dialog.
     */
    private CharSequence message = "";
    private ProgressDialog progressDialog;
    private static final Log log = Log.getLog(ProgressDialogFragment.class);

    public static ProgressDialogFragment createWithTitle(String title) {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.setArguments(buildArguments(title));
        return dialog;
    }

    /**
     * Returns only the argument bundle, not a fragment; the caller must pass it to setArguments on
     * its own instance.
     */
    public static Bundle createWithMax(String title, int max) {
        Bundle arguments = buildArguments(title);
        arguments.putInt("extra_max", max);
        return arguments;
    }

    public static Bundle buildArguments(String title) {
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        return arguments;
    }

    protected void cancelOperation() {
        if (getTargetFragment() != null) {
            log.d("set cancel result for fragment " + getTargetFragment());
            // The target receives its request code, RESULT_CANCELED and null data; without a
            // target fragment, nothing is sent.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps message and state across configuration changes, while the
        // dialog itself is rebuilt each time.
        setRetainInstance(true);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = createProgressDialog(savedInstanceState);
        return progressDialog.getDialog();
    }

    protected ProgressDialog createProgressDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args.getString("title");
        ProgressDialog progressDialog = new FileSendingProgressDialog(getActivity(), title, message.toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelOperation();
            }
        });
        progressDialog.setIcon(0);
        progressDialog.setCanceledOnTouchOutside(false);
        // An absent "extra_max" reads as 0, which leaves the dialog indeterminate.
        applyMaxProgress(progressDialog, args.getInt("extra_max", 0));
        if (savedInstanceState != null) {
            // Restores progress saved by onSaveInstanceState; on a fresh show, progress is left at
            // its initial value.
            progressDialog.setProgress(savedInstanceState.getInt("extra_progress"));
        }
        return progressDialog;
    }

    private void applyMaxProgress(ProgressDialog progressDialog, int max) {
        // A positive maximum gives a determinate bar. For example, 0 or -1 gives an indeterminate
        // one.
        if (max > 0) {
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(max);
        } else {
            progressDialog.setIndeterminate(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The dialog may not have been created yet, in which case no progress is saved.
        if (progressDialog != null) {
            outState.putInt("extra_progress", progressDialog.getProgress());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelOperation();
    }

    public void setProgressMessage(CharSequence message) {
        this.message = message;
        // The setters act on progressDialog directly, so they need onCreateDialog to have run
        // first.
        progressDialog.setMessage(message);
    }

    public void setMaxProgress(int maxProgress) {
        applyMaxProgress(progressDialog, maxProgress);
        // Storing the maximum in the arguments lets createProgressDialog apply it again after
        // recreation.
        getArguments().putInt("extra_max", maxProgress);
    }

    public void setProgress(int value) {
        progressDialog.setProgress(value);
    }

    public TextView getMessageView() {
        return progressDialog.getMessageView();
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // Clearing the dismiss message stops the retained fragment's dialog from dismissing it
            // when its view is torn down during recreation.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Context getContext() {
        // Callers of getContext here get the application context rather than the activity.
        return super.getContext().getApplicationContext();
    }
}
