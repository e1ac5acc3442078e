/*
 * Runs the editor action of an EditorFactory through the undoable event machinery, using the
 * unspam undo text. execute takes that text from the UndoStringProvider and posts a
 * MarkNoSpamEvent with the stored undo listener. getUndoableAction supplies the action to the base
 * UndoableDialogAccessEvent. It builds an editor with the access callback, the event as callback
 * and a composite of the event's undo listeners, then calls performWithoutUndo.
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
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MarkNoSpamCompleteDialog")
public class MarkNoSpamCompleteDialog extends UndoableCompleteDialog {

    private static final Log LOG = Log.getLog(MarkNoSpamCompleteDialog.class);

    /**
     * newUndoArguments places the factory, undo string provider and undo listener in the arguments
     * that the getters used by execute read.
     */
    public static BaseCommandCompleteDialog newInstance(EditorFactory editorFactory, UndoStringProvider undoStringProvider, UndoPreparedListener undoPreparedListener) {
        MarkNoSpamCompleteDialog dialog = new MarkNoSpamCompleteDialog();
        dialog.setArguments(newUndoArguments(editorFactory, undoStringProvider, undoPreparedListener));
        return dialog;
    }

    @Override
    protected void execute() {
        getAccessorComponent().postEvent(new MarkNoSpamEvent(this, getUndoStringProvider().getUnspamMessage(getContext()), getUndoPreparedListener()));
    }

    private static class MarkNoSpamEvent extends UndoableDialogAccessEvent<MarkNoSpamCompleteDialog> {
        private static final long serialVersionUID = 79420433756377028L;

        protected MarkNoSpamEvent(MarkNoSpamCompleteDialog owner, String undoMessage, UndoPreparedListener undoPreparedListener) {
            super(owner, undoMessage, undoPreparedListener);
        }

        @Override
        Undoable getUndoableAction(AccessCallBackHolder accessCallbackHandler) throws AccessibilityException {
            // Every listener from getUndoListeners is wrapped in one composite listener. The
            // Undoable returned by performWithoutUndo is handed back to the base event.
            return ((Editor) getOwnerOrThrow().getEditorFactory().edit(getDataManagerOrThrow()).withAccessCallBack(accessCallbackHandler))
                    .withCallback(this)
                    .withUndoListener(new UndoPreparedCompositeListener(getUndoListeners()))
                    .performWithoutUndo();
        }
    }
}
