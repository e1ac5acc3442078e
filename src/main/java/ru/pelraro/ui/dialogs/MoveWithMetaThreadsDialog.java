/*
 * A repeating dialog that asks the user to confirm moving meta threads into a folder. It shows a
 * caller-given message, has no checkbox, and keeps the title, folder id and editor factory in its
 * arguments. Once its result is sent, it opens a MoveToFolderCompleteDialog for the same factory
 * and folder, which performs the move.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.RequestCode;

public class MoveWithMetaThreadsDialog extends RepeatingDialog {
    public static MoveWithMetaThreadsDialog createWithMessage(@NonNull String message, @NonNull EditorFactory editorFactory, long folderId) {
        MoveWithMetaThreadsDialog dialog = new MoveWithMetaThreadsDialog();
        dialog.setArguments(buildArguments(message, editorFactory, folderId));
        return dialog;
    }

    /**
     * Title, folder id and editor factory go through the base builder; the message is added
     * afterwards under its own key.
     */
    private static Bundle buildArguments(String message, EditorFactory editorFactory, long folderId) {
        Bundle bundle = createBuilder()
                .withTitle(R.string.mapp_move_dialog_title)
                .withFolderId(folderId)
                .withEditorFactory(editorFactory)
                .build();
        bundle.putString("extra_message", message);
        return bundle;
    }

    @Override
    protected String getMessageText() {
        return getArguments().getString("extra_message");
    }

    private long getFolderId() {
        // Reads the "folder_id" key; Bundle.getLong yields 0 if it is absent.
        return getArguments().getLong("folder_id");
    }

    @Override
    protected void onResultSent() {
        // The follow-up dialog reports to this dialog's target fragment with request code
        // MOVE_WITH_META_THREADS. It is committed allowing state loss, so it is still added when
        // the result arrives after state has been saved.
        BaseCommandCompleteDialog dialog = MoveToFolderCompleteDialog.createForFolder(getEditorFactory(), getFolderId());
        dialog.setTargetWithCode(getTargetFragment(), RequestCode.MOVE_WITH_META_THREADS);
        getFragmentManager().beginTransaction()
                .add(dialog, "MoveWithMetaThreadsComplete")
                .commitAllowingStateLoss();
    }

    @Override
    public boolean shouldShowCheckbox() {
        return false;
    }
}
