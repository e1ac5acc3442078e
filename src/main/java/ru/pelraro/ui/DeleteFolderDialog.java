/*
 * Asks the user to confirm deleting a mail folder. On confirmation it starts a
 * DeleteFolderProgress dialog and passes on its own target fragment and request code, so the
 * result goes back to whoever opened this dialog. The folder travels in the arguments under
 * "folder".
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.dialogs.AlertResultReceiverDialog;
import ru.pelraro.ui.dialogs.DeleteFolderProgress;

public class DeleteFolderDialog extends AlertResultReceiverDialog {
    private MailBoxFolder folder;

    public static DeleteFolderDialog newInstance(final MailBoxFolder folder) {
        DeleteFolderDialog dialog = new DeleteFolderDialog();
        dialog.setArguments(createArguments(folder));
        return dialog;
    }

    protected static Bundle createArguments(final MailBoxFolder folder) {
        Bundle args = createResArguments(R.string.delete_folder, R.string.delete_folder_confirmation);
        args.putSerializable("folder", folder);
        return args;
    }

    @Override
    protected String getMessage() {
        // The confirmation string is a format pattern that takes the folder's display name; folder
        // must already have been read in onAttach.
        return String.format(super.getMessage(), folder.getName(getActivity()));
    }

    @Override
    protected void onDeletionConfirmed() {
        DeleteFolderProgress progressDialog =  DeleteFolderProgress.newInstance(folder);
        progressDialog.setTargetWithCode(getTargetFragment(), RequestCode.from(getTargetRequestCode()));
        // The commit allows state loss, so the progress dialog is still added if the confirmation
        // arrives after state has been saved.
        getFragmentManager().beginTransaction().add(progressDialog, "delete_folder_dialog").commitAllowingStateLoss();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Read again from the arguments on every attach, so the folder is available after the
        // fragment is recreated.
        folder = (MailBoxFolder) getArguments().getSerializable("folder");
    }
}
