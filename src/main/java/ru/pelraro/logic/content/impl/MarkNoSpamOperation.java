/*
 * Shows a completion dialog once a no-spam result has been sent. onResultSent reads the undo
 * string provider and undo-prepared listener stored in the operation's arguments and builds a
 * MarkNoSpamCompleteDialog with the editor factory. It targets the dialog at the target fragment
 * with the UNSPAM action code for the entity and adds it through the fragment manager. The nested
 * Builder presets folder id 0 and creates instances through an overridable instantiate.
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
import ru.pelraro.ui.dialogs.MarkNoSpamCompleteDialog;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MarkNoSpamOperation")
public class MarkNoSpamOperation extends ImmediatelyMailboxContextOperationImpl {
    private static final Log log = Log.getLog(MarkNoSpamOperation.class);

    /**
     * Private, so instances come only through the nested Builder.
     */
    private MarkNoSpamOperation(@NotNull Bundle bundle,
                                @NotNull RequestCode requestCode,
                                @Nullable ImmediatelyMailboxContextOperationImpl.TargetFragAndCode targetFragBuilder,
                                @Nullable ResultReceiverDialog.DialogResultReceiver resultReceiver,
                                @Nullable FragmentManager fragmentManager) {
        super(bundle, requestCode, targetFragBuilder, resultReceiver, fragmentManager);
    }

    @Override
    protected void onResultSent() {
        log.d("submitInternal()");
        FragmentManager manager = getFragmentManager();
        // With no fragment manager, no dialog is shown and nothing else happens.
        if (manager == null) {
            return;
        }

        // Both values are read as Serializable under fixed keys. A missing key gives null, while a
        // stored value of another type throws ClassCastException at the cast.
        UndoStringProvider undoMessagesProvider = (UndoStringProvider) getArguments().getSerializable("undo_messages_provider");
        UndoPreparedListener prepareListener = (UndoPreparedListener) getArguments().getSerializable("extra_undo_prepared_listener");
        BaseCommandCompleteDialog dialog = MarkNoSpamCompleteDialog.newInstance(
                getEditorFactory(),
                undoMessagesProvider,
                prepareListener
        );
        // The request code sent back to the target fragment comes from the UNSPAM action for the
        // current entity.
        dialog.setTargetWithCode(getTargetFragment(), EntityAction.UNSPAM.getCode(getEntity()));
        // commitAllowingStateLoss lets the transaction commit even after the activity state was
        // saved. The cost is that the dialog may be lost if that state is restored.
        manager.beginTransaction().add(dialog, "MarkNoSpamComplete").commitAllowingStateLoss();
    }


    public static class Builder extends ImmediatelyMailboxContextOperationImpl.Builder {
        public Builder() {
            // Presets the builder's folder id to 0 at construction.
            super.setFolderId(0L);
        }

        @Override
        protected ImmediatelyMailboxContextOperationImpl createOperation(@NotNull Bundle arguments,
                                                                         @NotNull RequestCode requestCode,
                                                                         @Nullable ImmediatelyMailboxContextOperationImpl.TargetFragAndCode targetFragBuilder,
                                                                         @Nullable ResultReceiverDialog.DialogResultReceiver resultReceiver,
                                                                         @Nullable FragmentManager fragmentManager) {
            // Delegates to instantiate, which returns the concrete MarkNoSpamOperation type and
            // can be overridden by subclasses of this builder.
            return instantiate(arguments, requestCode, targetFragBuilder, resultReceiver, fragmentManager);
        }


        protected MarkNoSpamOperation instantiate(@NotNull Bundle arguments,
                                                  @NotNull RequestCode requestCode,
                                                  @Nullable ImmediatelyMailboxContextOperationImpl.TargetFragAndCode targetFragBuilder,
                                                  @Nullable ResultReceiverDialog.DialogResultReceiver resultReceiver,
                                                  @Nullable FragmentManager fragmentManager) {
            return new MarkNoSpamOperation(arguments, requestCode, targetFragBuilder, resultReceiver, fragmentManager);
        }
    }
}
