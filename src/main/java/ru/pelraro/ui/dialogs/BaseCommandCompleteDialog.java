/*
 * Progress dialog that runs a subclass's command once and shows a message while it works. onAttach
 * fills in a request code from the target request code when none is set, then caches
 * CommonDataManager for subclasses. onCreate calls execute only when there is no saved state, so a
 * recreated fragment does not run the command a second time. The static helpers build the argument
 * Bundle that onCreateDialog reads.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.StringRes;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.uikit.dialog.ProgressDialog;

public abstract class BaseCommandCompleteDialog extends AbstractAccessDialogFragment {
    private CommonDataManager dataManager;

    @Override
    public void onAttach(Activity activity) {
        // Falls back to the target fragment's request code only when no code was set, and does
        // this before super.onAttach runs.
        if (getRequestCode() == RequestCode.UNKNOWN) {
            setRequestCode(RequestCode.from(getTargetRequestCode()));
        }
        super.onAttach(activity);
        dataManager = CommonDataManager.getInstance(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // -1 marks "message_id" as absent, and the text then comes from "message_text".
        // createArgumentsWithId sets only the id and createArgumentsWithText sets only the text.
        int messageId = getArguments().getInt("message_id", -1);
        String message = messageId == -1 ? getArguments().getString("message_text") : getString(messageId);
        progressDialog.setMessage(message);
        // The dialog is not cancelable unless the arguments set "cancelable" to true, and neither
        // helper sets it.
        setCancelable(getArguments().getBoolean("cancelable", false));
        return progressDialog.getDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            execute();
        }
    }

    protected static Bundle createArgumentsWithId(@StringRes int titleId, @StringRes int messageId) {
        Bundle bundle = new Bundle();
        bundle.putInt("title", titleId);
        bundle.putInt("message_id", messageId);
        return bundle;
    }

    protected static Bundle createArgumentsWithText(@StringRes int titleId, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("title", titleId);
        bundle.putString("message_text", message);
        return bundle;
    }

    protected CommonDataManager getDataManager() {
        return dataManager;
    }

    protected abstract void execute();
}
