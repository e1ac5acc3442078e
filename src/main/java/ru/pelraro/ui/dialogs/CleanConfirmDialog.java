/*
 * Asks for confirmation before clearing a folder; the folder id and two text resources are kept in
 * the arguments. The message shows the folder name in quotes between the two text parts.
 * Confirming dismisses this dialog and opens CleanFolderDialog for the same folder id.
 */
package ru.pelraro.ui.dialogs;

import androidx.fragment.app.FragmentManager;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;

public class CleanConfirmDialog extends RepeatingDialog {

    public static CleanConfirmDialog createForFolder(long folderId) {
        CleanConfirmDialog dialog = new CleanConfirmDialog();
        dialog.setArguments(createBuilder()
                .withFolderId(folderId)
                .setFirstTextPart(R.string.mailbox_clean_dialog_text_part_1)
                .setSecondTextPart(R.string.mailbox_clean_dialog_text_part_2)
                .build());
        return dialog;
    }

    /**
     * The folder name stands between the two text parts.
     */
    @Override
    protected String getMessageText() {
        String folderName = MailBoxFolder.getName(getActivity(), getArguments().getLong("folder_id"));
        // For example, the parts "Clear" and "folder?" with the name Inbox give: Clear "Inbox"
        // folder?
        return getString(getArguments().getInt("first_text_part")) + " \"" + folderName + "\" "
                + getString(getArguments().getInt("second_text_part"));
    }

    @Override
    protected void confirm() {
        dismissAllowingStateLoss();
        FragmentManager fragmentManager = getFragmentManager();
        // getFragmentManager can be null once the fragment is detached, and then no follow-up
        // dialog is shown.
        if (fragmentManager != null) {
            CleanFolderDialog.createForFolder(getArguments().getLong("folder_id"))
                    .show(fragmentManager, "clean_folder_dialog_tag");
        }
    }

    @Override
    public boolean shouldShowCheckbox() {
        // Hides the RepeatingDialog checkbox for this confirmation.
        return false;
    }
}
