/*
 * Shows a confirmation with a caller-supplied message before a MarkOperation is applied. The
 * message and operation are stored in the arguments next to the EditorFactory. Once the result is
 * sent, onResultSent adds a MarkCompleteDialog for the same factory and operation. It is targeted
 * at this dialog's target fragment with RequestCode.MARK_WITH_META_THREADS.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.RequestCode;

public class MarkWithMetaThreadsDialog extends RepeatingDialog {

    public static MarkWithMetaThreadsDialog newInstance(@NonNull String message, @NonNull EditorFactory editorFactory, MarkOperation operation) {
        MarkWithMetaThreadsDialog dialog = new MarkWithMetaThreadsDialog();
        dialog.setArguments(createArguments(message, editorFactory, operation));
        return dialog;
    }

    private static Bundle createArguments(String message, EditorFactory editorFactory, MarkOperation operation) {
        final Bundle arguments = createBuilder().withTitle(R.string.mapp_mark_dialog_title).withEditorFactory(editorFactory).build();
        arguments.putString("extra_message", message);
        // Kept as a Serializable in the fragment arguments so it survives recreation and can be
        // passed unchanged to MarkCompleteDialog.
        arguments.putSerializable("extra_operation", operation);
        return arguments;
    }

    private MarkOperation getOperation() {
        return (MarkOperation) getArguments().getSerializable("extra_operation");
    }

    @Override
    protected String getMessageText() {
        return getArguments().getString("extra_message");
    }

    @Override
    protected void onResultSent() {
        BaseCommandCompleteDialog dialog = MarkCompleteDialog.newInstance(getEditorFactory(), getOperation());
        dialog.setTargetWithCode(getTargetFragment(), RequestCode.MARK_WITH_META_THREADS);
        // commitAllowingStateLoss lets the add go through even if the host has already saved its
        // state.
        getFragmentManager().beginTransaction().add(dialog, "MarkWithMetaThreadsComplete").commitAllowingStateLoss();
    }

    @Override
    public boolean shouldShowCheckbox() {
        return false;
    }
}
