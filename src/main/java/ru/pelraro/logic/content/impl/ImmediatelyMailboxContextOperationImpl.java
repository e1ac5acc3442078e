/*
 * Base for operations that keep their settings in an argument Bundle and report a result either to
 * a target fragment or to a result receiver. The nested Builder checks required values, packs them
 * into the Bundle through the chained create*Args helpers and hands everything to the subclass's
 * createOperation. sendResult reads the editor factory back from the Bundle, returns it in an
 * Intent with RESULT_OK and then calls the onResultSent hook.
 */
package ru.pelraro.logic.content.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.ImmediatelyMailboxContextOperation;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.MoveCompleteDialogAbstractFactory;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

public abstract class ImmediatelyMailboxContextOperationImpl implements ImmediatelyMailboxContextOperation {
    @Nullable
    private final FragmentManager fragmentManager;
    @NotNull
    private final Bundle args;
    @Nullable
    private final TargetFragAndCode target;
    @NotNull
    private final RequestCode requestCode;
    @Nullable
    private final ResultReceiverDialog.DialogResultReceiver resultReceiver;

    protected ImmediatelyMailboxContextOperationImpl(@NotNull Bundle args,
                                                     @NotNull RequestCode requestCode,
                                                     @Nullable TargetFragAndCode target,
                                                     @Nullable ResultReceiverDialog.DialogResultReceiver resultReceiver,
                                                     @Nullable FragmentManager fragmentManager) {
        this.args = args;
        this.requestCode = requestCode;
        this.target = target;
        this.resultReceiver = resultReceiver;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Each create*Args helper calls the previous one and adds one key, so
     * createMoveArgsWithListener ends with five: folder_id, editor_factory,
     * undo_messages_provider, move_dialog_factory and extra_undo_prepared_listener.
     */
    protected static Bundle createFolderArgs(long folderId) {
        Bundle args = new Bundle();
        args.putLong("folder_id", folderId);
        return args;
    }

    protected static Bundle createEditorArgs(long folderId, EditorFactory editorFactory) {
        Bundle args = createFolderArgs(folderId);
        args.putSerializable("editor_factory", editorFactory);
        return args;
    }

    protected static Bundle createUndoArgs(long folderId, EditorFactory editorFactory,
                                           UndoStringProvider undoStringProvider) {
        Bundle args = createEditorArgs(folderId, editorFactory);
        args.putSerializable("undo_messages_provider", undoStringProvider);
        return args;
    }

    protected static Bundle createMoveArgs(long folderId, EditorFactory editorFactory,
                                           UndoStringProvider undoStringProvider,
                                           MoveCompleteDialogAbstractFactory moveCompleteDialogFactory) {
        Bundle args = createUndoArgs(folderId, editorFactory, undoStringProvider);
        args.putSerializable("move_dialog_factory", moveCompleteDialogFactory);
        return args;
    }

    protected static Bundle createMoveArgsWithListener(long folderId, EditorFactory editorFactory,
                                                       UndoStringProvider undoStringProvider, UndoPreparedListener listener, MoveCompleteDialogAbstractFactory moveCompleteDialogFactory) {
        Bundle args = createMoveArgs(folderId, editorFactory, undoStringProvider, moveCompleteDialogFactory);
        args.putSerializable("extra_undo_prepared_listener", listener);
        return args;
    }

    protected EditorFactory getEditorFactory() {
        // Returns null if the key is absent. getEntity would then throw.
        return (EditorFactory) getArguments().getSerializable("editor_factory");
    }

    /**
     * Null when the builder's moveDialogFactory was never set, since build stores it without a
     * check.
     */
    protected MoveCompleteDialogAbstractFactory getMoveDialogFactory() {
        return (MoveCompleteDialogAbstractFactory) getArguments().getSerializable("move_dialog_factory");
    }

    protected EntityAction.Entity getEntity() {
        return getEditorFactory().getEntity();
    }

    /**
     * Final so every subclass returns the same payload: the value stored under "editor_factory",
     * echoed back under the same key. onResultSent runs after delivery, whether or not anyone
     * received it.
     */
    @Override
    public final void sendResult() {
        Serializable editorFactory = getArguments().getSerializable("editor_factory");
        deliverResult(Activity.RESULT_OK, new Intent().putExtra("editor_factory", editorFactory), resultReceiver);
        onResultSent();
    }

    @NonNull
    public Bundle getArguments() {
        return args;
    }

    /**
     * A target fragment takes precedence over the receiver: the fragment gets the request code
     * stored with the target, the receiver gets the operation's own requestCode. A target holding
     * a null fragment falls through to the receiver, and with neither present the result is
     * dropped.
     */
    protected void deliverResult(int resultCode, Intent result, ResultReceiverDialog.DialogResultReceiver resultReceiver) {
        if (getTargetFragment() == null) {
            if (resultReceiver != null) {
                resultReceiver.onDialogResult(requestCode, resultCode, result);
            }
        } else {
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, result);
        }
    }

    @Nullable
    public Fragment getTargetFragment() {
        TargetFragAndCode targetAndCode = target;
        return targetAndCode == null ? null : targetAndCode.fragment;
    }

    /**
     * Only reached on the fragment path, where target is known to be non-null.
     */
    private int getTargetRequestCode() {
        return target.requestCode.id();
    }

    @Nullable
    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * Hook for subclasses, called after each sendResult; does nothing by default.
     */
    protected void onResultSent() {
    }

    /**
     * Pairs a fragment with the request code it expects; either may be null, since setTarget wraps
     * whatever it is given.
     */
    protected static class TargetFragAndCode {
        private final Fragment fragment;
        private final RequestCode requestCode;

        private TargetFragAndCode(Fragment fragment, RequestCode requestCode) {
            this.fragment = fragment;
            this.requestCode = requestCode;
        }
    }

    /**
     * folderId defaults to 0, and undoListener and moveDialogFactory may stay null; the remaining
     * values are checked in build.
     */
    public static abstract class Builder<T extends ImmediatelyMailboxContextOperationImpl> {
        @Nullable
        private TargetFragAndCode target;
        private long folderId;
        private EditorFactory editorFactory;
        private UndoStringProvider undoProvider;
        private UndoPreparedListener undoListener;
        @NotNull
        private RequestCode requestCode;
        @Nullable
        private ResultReceiverDialog.DialogResultReceiver resultReceiver;
        @Nullable
        private FragmentManager fragmentManager;
        private MoveCompleteDialogAbstractFactory moveDialogFactory;

        /**
         * Creates a TargetFragAndCode even for two nulls, so a non-null target does not mean a
         * fragment is set.
         */
        public Builder<T> setTarget(@Nullable Fragment target, @Nullable RequestCode requestCode) {
            this.target = new TargetFragAndCode(target, requestCode);
            return this;
        }

        public Builder<T> setFolderId(long folderId) {
            this.folderId = folderId;
            return this;
        }

        public Builder<T> setEditorFactory(EditorFactory editorFactory) {
            this.editorFactory = editorFactory;
            return this;
        }

        public Builder<T> setUndoProvider(UndoStringProvider undoProvider) {
            this.undoProvider = undoProvider;
            return this;
        }

        public Builder<T> setUndoListener(UndoPreparedListener undoListener) {
            this.undoListener = undoListener;
            return this;
        }

        public Builder<T> setMoveDialogFactory(MoveCompleteDialogAbstractFactory moveDialogFactory) {
            this.moveDialogFactory = moveDialogFactory;
            return this;
        }

        public Builder<T> setRequestCode(@NotNull RequestCode requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder<T> setResultReceiver(@Nullable ResultReceiverDialog.DialogResultReceiver resultReceiver) {
            this.resultReceiver = resultReceiver;
            return this;
        }

        public Builder<T> setFragmentManager(@Nullable FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        /**
         * Checks run in this order and each throws NullPointerException: a receiver or a target
         * carrying a request code; then fragmentManager, editorFactory and undoProvider; then a
         * request code on the builder or on the target. Example: receiver and requestCode set with
         * no target passes both code checks, while no receiver and a target whose code is null
         * fails the first check.
         */
        public final ImmediatelyMailboxContextOperation build() {
            checkReceiver(resultReceiver, target);
            checkNotNull(fragmentManager);
            checkNotNull(editorFactory);
            checkNotNull(undoProvider);
            checkRequestCode(requestCode, target);
            Bundle args = createMoveArgsWithListener(folderId, editorFactory, undoProvider, undoListener, moveDialogFactory);
            return createOperation(args, requestCode, target, resultReceiver, fragmentManager);
        }

        private static void checkRequestCode(RequestCode requestCode, TargetFragAndCode target) {
            if (requestCode == null && (target == null || target.requestCode == null)) {
                throw new NullPointerException("");
            }
        }

        /**
         * Subclasses supply the concrete operation from the packed Bundle and the values that
         * passed the checks in build.
         */
        protected abstract T createOperation(Bundle args,
                                             RequestCode requestCode,
                                             TargetFragAndCode target,
                                             ResultReceiverDialog.DialogResultReceiver resultReceiver,
                                             FragmentManager fragmentManager);

        private static boolean checkReceiver(ResultReceiverDialog.DialogResultReceiver resultReceiver, TargetFragAndCode target) {
            if (resultReceiver == null && (target == null || target.requestCode == null)) {
                throw new NullPointerException("");
            }
            return true;
        }

        private static <T> boolean checkNotNull(T variable) {
            if (variable == null) {
                throw new NullPointerException("variable must be not null");
            }
            return true;
        }
    }
}
