/*
 * Shows the spam-completion dialog after the result is sent. onResultSent pulls the undo string
 * provider and undo-prepared listener out of the arguments bundle and builds a
 * MarkSpamCompleteDialog with the editor factory. It targets the dialog at the target fragment
 * with the SPAM action code for the entity and adds it under the MarkSpamComplete tag. Its Builder
 * presets folder id -1 and builds through instantiate.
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
import ru.pelraro.ui.dialogs.MarkSpamCompleteDialog;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

public class MarkSpamOperation extends ImmediatelyMailboxContextOperationImpl {

    /**
     * Private; the nested Builder is the only way to create one.
     */
    private MarkSpamOperation(@NotNull Bundle bundle,
                                @NotNull RequestCode requestCode,
                                @Nullable ImmediatelyMailboxContextOperationImpl.TargetFragAndCode targetFragBuilder,
                                @Nullable ResultReceiverDialog.DialogResultReceiver resultReceiver,
                                @Nullable FragmentManager fragmentManager) {
        super(bundle, requestCode, targetFragBuilder, resultReceiver, fragmentManager);
    }

    @Override
    protected void onResultSent() {
        FragmentManager manager = getFragmentManager();
        // No fragment manager means no dialog, and the method returns with no other effect.
        if (manager == null) {
            return;
        }

        // A missing key yields null, which the casts accept. A stored value of another type throws
        // ClassCastException.
        UndoStringProvider undoMessagesProvider = (UndoStringProvider) getArguments().getSerializable("undo_messages_provider");
        UndoPreparedListener prepareListener = (UndoPreparedListener) getArguments().getSerializable("extra_undo_prepared_listener");
        BaseCommandCompleteDialog dialog = MarkSpamCompleteDialog.newInstance(
                getEditorFactory(),
                undoMessagesProvider,
                prepareListener
        );
        // The code returned to the target fragment is the SPAM action's code for the current
        // entity.
        dialog.setTargetWithCode(getTargetFragment(), EntityAction.SPAM.getCode(getEntity()));
        // State loss is allowed, so the dialog is added even after the activity saved its state,
        // but it may not survive a restore.
        manager.beginTransaction().add(dialog, "MarkSpamComplete").commitAllowingStateLoss();
    }

    public static class Builder extends ImmediatelyMailboxContextOperationImpl.Builder {
        public Builder() {
            // Presets the builder's folder id to -1 at construction.
            super.setFolderId(-1L);
        }

        @Override
        protected ImmediatelyMailboxContextOperationImpl createOperation(@NotNull Bundle arguments,
                                                                         @NotNull RequestCode requestCode,
                                                                         @Nullable ImmediatelyMailboxContextOperationImpl.TargetFragAndCode targetFragBuilder,
                                                                         @Nullable ResultReceiverDialog.DialogResultReceiver resultReceiver,
                                                                         @Nullable FragmentManager fragmentManager) {
            // instantiate gives the concrete MarkSpamOperation type and is the hook for subclasses
            // of this builder.
            return instantiate(arguments, requestCode, targetFragBuilder, resultReceiver, fragmentManager);
        }


        protected MarkSpamOperation instantiate(@NotNull Bundle arguments,
                                                  @NotNull RequestCode requestCode,
                                                  @Nullable ImmediatelyMailboxContextOperationImpl.TargetFragAndCode targetFragBuilder,
                                                  @Nullable ResultReceiverDialog.DialogResultReceiver resultReceiver,
                                                  @Nullable FragmentManager fragmentManager) {
            return new MarkSpamOperation(arguments, requestCode, targetFragBuilder, resultReceiver, fragmentManager);
        }
    }
}
