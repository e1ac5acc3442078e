/*
 * Runs the editor action of an EditorFactory with undo support and the spam sound. execute posts a
 * MarkSpamEvent with the spam undo text from the UndoStringProvider. The event passes
 * Sounds.spamSound to the base UndoableDialogAccessEvent. getUndoableAction builds the editor with
 * the event as callback, the access callback and a composite undo listener, then calls perform.
 */
package ru.pelraro.ui.dialogs;

import ru.pelraro.logic.cmd.UndoPreparedCompositeListener;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.Editor;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.util.sound.Sounds;

public class MarkSpamCompleteDialog extends UndoableCompleteDialog {

    public static BaseCommandCompleteDialog newInstance(EditorFactory editorFactory, UndoStringProvider undoStringProvider, UndoPreparedListener undoPreparedListener) {
        MarkSpamCompleteDialog dialog = new MarkSpamCompleteDialog();
        dialog.setArguments(newUndoArguments(editorFactory, undoStringProvider, undoPreparedListener));
        return dialog;
    }

    @Override
    protected void execute() {
        getAccessorComponent().postEvent(new MarkSpamEvent(this, getUndoStringProvider().getSpamMessage(getContext()), getUndoPreparedListener()));
    }

    private static class MarkSpamEvent extends UndoableDialogAccessEvent<MarkSpamCompleteDialog> {

        private static final long serialVersionUID = -3272148085021006818L;

        protected MarkSpamEvent(MarkSpamCompleteDialog owner, String undoMessage, UndoPreparedListener undoPreparedListener) {
            // Unlike the no-spam event, this one hands a sound to the base constructor.
            super(owner, undoMessage, Sounds.spamSound(), undoPreparedListener);
        }

        @Override
        Undoable getUndoableAction(AccessCallBackHolder accessCallbackHandler) throws AccessibilityException {
            // The action is started with perform, and the returned Undoable is given back to the
            // base event.
            return ((Editor) getOwnerOrThrow().getEditorFactory().edit(getDataManagerOrThrow())
                    .withCallback(this)
                    .withAccessCallBack(accessCallbackHandler))
                    .withUndoListener(new UndoPreparedCompositeListener(getUndoListeners()))
                    .perform();
        }
    }
}
