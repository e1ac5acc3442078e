/*
 * Asks for a new folder name and checks it. On success it closes itself and opens a
 * CreateFolderProgress, which creates the folder and reports back to this dialog's target fragment
 * under RequestCode.CREATE_FOLDER.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.FolderNameDialog;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.reporter.AppReporter;

public class CreateFolderDialog extends FolderNameDialog{

    public static CreateFolderDialog newInstance(String accountName, List<MailBoxFolder> folders) {
        CreateFolderDialog dialog = new CreateFolderDialog();
        Bundle args = buildArguments(R.string.add_folder, 0);
        args.putString("account_name", accountName);
        // The list is copied into an ArrayList, which is Serializable, so any List can be stored
        // in the Bundle.
        args.putSerializable("existFolders", new ArrayList<>(folders));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void onPositive() {
        String folderName = getInput().getText().toString();
        if (TextUtils.isEmpty(folderName)) {
            showError(getString(R.string.folder_need_input_name));
            return;
        }

        boolean folderNameExists = hasFolderWithName(folderName);
        if (folderNameExists) {
            showError(getString(R.string.folder_name_conflict, folderName));
            return;
        }
        if (folderName.trim().isEmpty()) {
            getInput().setText("");
            showError(getString(R.string.folder_need_input_name));
            return;
        }
        dismissAllowingStateLoss();

        // The folder takes the input text untrimmed and the id -1L, together with the account name
        // from the arguments.
        MailBoxFolder folder = new MailBoxFolder(getInput().getText().toString(), -1L);
        folder.setAccountName(getArguments().getString("account_name"));
        BaseCommandCompleteDialog progress = CreateFolderProgress.newInstance(folder);
        progress.setTargetWithCode(getTargetFragment(), RequestCode.CREATE_FOLDER);
        getFragmentManager().beginTransaction().add(progress, "create_folder_dialog").commitAllowingStateLoss();
    }

    public void showError(String message) {
        AppReporter.getInstance(getContext()).createBuilder().setMessage(message).markAsError().show();
    }
}
