/*
 * Runs an invisible command that marks the edited content as unsubscribed and then reports the
 * result. newInstance keeps a serializable EditorFactory in the arguments, and execute posts an
 * UnsubscribeMailEvent that holds this dialog as its owner. When the event is delivered, access
 * builds an Editor from that factory and the data manager and calls markUnsubscribed. On
 * completion the handler dismisses the dialog and returns RESULT_OK with the same factory; on
 * cancel it only dismisses.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Editor;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UnsubscribeCompleteDialog")
public class UnsubscribeCompleteDialog extends InvisibleCompleteDialog {

    private static final Log log = Log.getLog(UnsubscribeCompleteDialog.class);

    /**
     * The factory is the only argument. getEditorFactory reads it back under the same
     * "editor_factory" key, so the two keys must stay in step.
     */
    public static BaseCommandCompleteDialog newInstance(EditorFactory editorFactory) {
        BaseCommandCompleteDialog dialog = new UnsubscribeCompleteDialog();
        Bundle args = new Bundle();
        args.putSerializable("editor_factory", editorFactory);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Assumes the arguments bundle exists, which holds only for instances created through
     * newInstance.
     */
    private EditorFactory getEditorFactory() {
        return (EditorFactory) getArguments().getSerializable("editor_factory");
    }

    @Override
    protected void execute() {
        // No editing happens here; the work runs later, in the event's access, once the accessor
        // component delivers the event.
        getAccessorComponent().postEvent(new UnsubscribeMailEvent(this));
    }

    private static class UnsubscribeMailEvent extends FragmentAccessEvent<UnsubscribeCompleteDialog, DataManager.OnCompleteListener> {

        private static final long serialVersionUID = -7140088876642732299L;

        protected UnsubscribeMailEvent(UnsubscribeCompleteDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // Stops with an error, instead of editing, when the owning dialog is no longer
            // available.
            UnsubscribeCompleteDialog owner = getOwnerOrThrow();
            // The event itself is the callback, so completion is routed to the handler from
            // getCallHandler; the cast to Editor is needed to call markUnsubscribed.
            Editor editor = (Editor) owner.getEditorFactory()
                    .edit(getDataManagerOrThrow())
                    .withCallback(this)
                    .withAccessCallBack(accessCallBackHolder);
            editor.markUnsubscribed();
        }

        @NonNull
        @Override
        protected DataManager.OnCompleteListener getCallHandler(@NonNull UnsubscribeCompleteDialog owner) {
            return new DataManager.OnCompleteListener() {
                @Override
                public void onCompleted() {
                    // Dismissal allowing state loss still works after the host has saved its
                    // state; the result is sent afterwards and echoes the factory back to the
                    // receiver.
                    owner.dismissAllowingStateLoss();
                    owner.sendResult(Activity.RESULT_OK, new Intent().putExtra("editor_factory", owner.getEditorFactory()));
                }
            };
        }

        @Override
        public boolean onCancelled() {
            // Unlike access, this path tolerates a missing owner: there is nothing to dismiss, and
            // it still returns true.
            UnsubscribeCompleteDialog owner = getOwner();
            if (owner != null) {
                owner.dismissAllowingStateLoss();
            }
            return true;
        }
    }
}
