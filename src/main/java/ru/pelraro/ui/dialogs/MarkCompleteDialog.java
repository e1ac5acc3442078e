/*
 * Applies a stored MarkOperation to the entities of an EditorFactory and dismisses itself when the
 * data layer reports completion. newInstance stores the operation as a Serializable argument next
 * to the factory arguments. execute posts a MarkEvent to the accessor component. The event's
 * access builds an editor with the access callback and the event itself as callback, then calls
 * mark with the operation.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;

public class MarkCompleteDialog extends EntityEditorCompleteDialog {
    public static MarkCompleteDialog newInstance(@NonNull EditorFactory editorFactory, MarkOperation markOperation) {
        MarkCompleteDialog dialog = new MarkCompleteDialog();
        Bundle arguments = createArguments(editorFactory);
        arguments.putSerializable("extra_operation", markOperation);
        dialog.setArguments(arguments);
        return dialog;
    }

    private MarkOperation getOperation() {
        // Bundle.getSerializable returns null when the dialog was created without the
        // extra_operation argument.
        return (MarkOperation) getArguments().getSerializable("extra_operation");
    }

    @Override
    protected void execute() {
        //noinspection unchecked
        getAccessorComponent().postEvent(new MarkEvent(this));
    }

    private static class MarkEvent extends FragmentAccessEvent<MarkCompleteDialog, DataManager.OnCompleteListener> {

        private static final long serialVersionUID = -2750844330886274326L;

        protected MarkEvent(MarkCompleteDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallbackHandler) throws AccessibilityException {
            final MarkCompleteDialog owner = getOwnerOrThrow();
            // Passing the event as callback routes completion to the listener that getCallHandler
            // returns.
            owner.getEditorFactory().edit(getDataManagerOrThrow()).withAccessCallBack(accessCallbackHandler).withCallback(this).mark(owner.getOperation());
        }

        @Override
        public boolean onCancelled() {
            // The owner may already be gone, so dismissal is guarded; the method always returns
            // true.
            final MarkCompleteDialog owner = getOwner();
            if (owner != null) {
                owner.dismissAllowingStateLoss();
            }
            return true;
        }

        @NonNull
        @Override
        protected DataManager.OnCompleteListener getCallHandler(@NonNull final MarkCompleteDialog dialog) {
            return new DataManager.OnCompleteListener() {
                @Override
                public void onCompleted() {
                    // dismissAllowingStateLoss lets the dismissal go through even after the host
                    // has saved its state; onEventComplete then finishes the event.
                    dialog.dismissAllowingStateLoss();
                    onEventComplete();
                }
            };
        }
    }
}
