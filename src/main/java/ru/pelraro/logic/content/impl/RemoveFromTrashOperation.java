/*
 * An immediate mailbox operation that, once its result is sent, shows a move-complete dialog for
 * the folder named by the arguments' folder_id. The dialog is targeted at the target fragment with
 * the REMOVE_FROM_TRASH action code for the entity. It is added under the tag
 * "MoveFromTrashComplete". Its Builder sets folder id -1 rather than a fixed folder. Unlike
 * MoveTrashOperation, the dialog's folder therefore comes from the arguments, not from a constant.
 * Instances come only from the Builder, because the constructor is private.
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
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "RemoveFromTrashOperation", logLevel = Level.D)
public class RemoveFromTrashOperation extends ImmediatelyMailboxContextOperationImpl {
    private static final Log LOG = Log.getLog(RemoveFromTrashOperation.class);

    private RemoveFromTrashOperation(@NotNull Bundle arguments,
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
            // Bundle.getLong returns 0 when folder_id is absent, and that 0 is then passed to the
            // dialog factory.
            long folderId = getArguments().getLong("folder_id");
            // Missing extras come back as null from getSerializable and are passed on as null.
            final UndoStringProvider undoStringProvider = (UndoStringProvider) getArguments().getSerializable("undo_messages_provider");
            final UndoPreparedListener undoPreparedListener = (UndoPreparedListener) getArguments().getSerializable("extra_undo_prepared_listener");
            BaseCommandCompleteDialog dialog = getMoveDialogFactory().createMoveCompleteDialog(folderId, getEditorFactory(), undoStringProvider, undoPreparedListener);
            // REMOVE_FROM_TRASH, not REMOVE, so the target fragment can tell this result from a
            // move to trash.
            dialog.setTargetWithCode(getTargetFragment(), EntityAction.REMOVE_FROM_TRASH.getCode(getEntity()));
            // commitAllowingStateLoss lets the dialog be added after the host saved its state, at
            // the risk of losing it on restore.
            getFragmentManager().beginTransaction().add(dialog,
                    "MoveFromTrashComplete").commitAllowingStateLoss();
        }
    }

    public static class Builder extends ImmediatelyMailboxContextOperationImpl.Builder {

        public Builder() {
            setFolderId(-1L);
        }

        @Override
        protected ImmediatelyMailboxContextOperationImpl createOperation(Bundle arguments,
                                                                         RequestCode requestCode,
                                                                         TargetFragAndCode target,
                                                                         ResultReceiverDialog.DialogResultReceiver resultReceiver,
                                                                         FragmentManager fragmentManager) {
            // Delegates to newOperation, whose narrower return type lets subclasses of this
            // Builder get a RemoveFromTrashOperation without a cast.
            return newOperation(arguments, requestCode, target, resultReceiver, fragmentManager);
        }

        protected RemoveFromTrashOperation newOperation(Bundle arguments,
                                                        RequestCode requestCode,
                                                        TargetFragAndCode target,
                                                        ResultReceiverDialog.DialogResultReceiver resultReceiver,
                                                        FragmentManager fragmentManager) {
            return new RemoveFromTrashOperation(arguments, requestCode, target, resultReceiver, fragmentManager);
        }
    }
}
