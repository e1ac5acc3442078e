/*
 * An immediate mailbox operation whose Builder fixes the folder id to 500002. Once the result is
 * sent, it shows a move-complete dialog for that same folder. The dialog gets the undo string
 * provider and undo-prepared listener stored in the operation's arguments. It is targeted at the
 * target fragment with the REMOVE action code for the entity. Instances come only from the
 * Builder, because the constructor is private.
 */
package ru.pelraro.logic.content.impl;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.BaseCommandCompleteDialog;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

public class MoveTrashOperation extends ImmediatelyMailboxContextOperationImpl {
    private MoveTrashOperation(@NotNull Bundle arguments,
                               @NotNull RequestCode requestCode,
                               @Nullable TargetFragAndCode target,
                               @Nullable ResultReceiverDialog.DialogResultReceiver resultReceiver,
                               @Nullable FragmentManager fragmentManager) {
        super(arguments, requestCode, target, resultReceiver, fragmentManager);
    }

    @Override
    protected void onResultSent() {
        // Without a fragment manager the method does nothing and no dialog appears.
        if (getFragmentManager() != null) {
            // If either extra is missing, Bundle.getSerializable returns null and the null is
            // passed on to the dialog factory.
            final UndoStringProvider undoStringProvider = (UndoStringProvider) getArguments().getSerializable("undo_messages_provider");
            final UndoPreparedListener undoPreparedListener = (UndoPreparedListener) getArguments().getSerializable("extra_undo_prepared_listener");
            // Uses the same folder id the Builder sets, so the dialog describes a move into that
            // folder.
            BaseCommandCompleteDialog dialog = getMoveDialogFactory().createMoveCompleteDialog(500002L, getEditorFactory(), undoStringProvider, undoPreparedListener);
            dialog.setTargetWithCode(getTargetFragment(), EntityAction.REMOVE.getCode(getEntity()));
            // commitAllowingStateLoss lets the dialog be added even after the host saved its
            // state, at the cost that the dialog can be lost if that state is later restored.
            getFragmentManager().beginTransaction().add(dialog, "MoveTrashComplete").commitAllowingStateLoss();
        }
    }

    public static class Builder extends ImmediatelyMailboxContextOperationImpl.Builder {

        public Builder() {
            setFolderId(500002L);
        }

        @Override
        protected ImmediatelyMailboxContextOperationImpl createOperation(Bundle arguments,
                                                                         RequestCode requestCode,
                                                                         ImmediatelyMailboxContextOperationImpl.TargetFragAndCode target,
                                                                         ResultReceiverDialog.DialogResultReceiver resultReceiver,
                                                                         FragmentManager fragmentManager) {
            // Delegates to newOperation, whose narrower MoveTrashOperation return type lets
            // subclasses of this Builder get the concrete type without a cast.
            return newOperation(arguments, requestCode, target, resultReceiver, fragmentManager);
        }

        protected MoveTrashOperation newOperation(Bundle arguments,
                                                  RequestCode requestCode,
                                                  TargetFragAndCode target,
                                                  ResultReceiverDialog.DialogResultReceiver resultReceiver,
                                                  FragmentManager fragmentManager) {
            return new MoveTrashOperation(arguments, requestCode, target, resultReceiver, fragmentManager);
        }
    }
}
