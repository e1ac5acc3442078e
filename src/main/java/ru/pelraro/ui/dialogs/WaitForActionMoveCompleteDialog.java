/*
 * Moves the edited items to a folder as an undoable action. newWaitForActionInstance builds the
 * undo arguments and adds the folder id. execute computes the undo message and posts a
 * MoveMailsInThreadEvent carrying that message, the sound and the undo listener. The event's
 * getUndoableAction builds an Editor with the access callback, the event as DataManager.Callback
 * and a composite of undo listeners, then returns the result of moveToFolder for the stored
 * folder.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import ru.pelraro.logic.cmd.UndoPreparedCompositeListener;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Editor;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.util.sound.Sound;

public class WaitForActionMoveCompleteDialog extends MoveCompleteDialog {

    public static BaseCommandCompleteDialog newWaitForActionInstance(long folderId, EditorFactory editorFactory, UndoStringProvider undoStringProvider, UndoPreparedListener undoPreparedListener) {
        BaseCommandCompleteDialog dialog = new WaitForActionMoveCompleteDialog();
        Bundle args = newUndoArguments(editorFactory, undoStringProvider, undoPreparedListener);
        args.putLong("folder_id", folderId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void execute() {
        // The undo message is resolved here on the dialog side, from the string provider, the data
        // manager and the folder id. The event therefore carries only the finished string.
        getAccessorComponent().postEvent(
                new MoveMailsInThreadEvent(this,
                        getUndoMessage(getUndoStringProvider(), getDataManager(), getFolderId()),
                        getSound(),
                        getUndoPreparedListener()));
    }

    private static class MoveMailsInThreadEvent extends UndoableDialogAccessEvent<MoveCompleteDialog> {
        private static final long serialVersionUID = 7710123174357416531L;

        protected MoveMailsInThreadEvent(MoveCompleteDialog owner, String undoString, Sound sound, UndoPreparedListener undoPreparedListener) {
            super(owner, undoString, sound, undoPreparedListener);
        }

        @Override
        Undoable getUndoableAction(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            MoveCompleteDialog owner = getOwnerOrThrow();

            // The cast to Editor comes right after withAccessCallBack, so the chained
            // withCallback, withUndoListener and moveToFolder calls are made on Editor. The
            // event's undo listeners are wrapped into one UndoPreparedCompositeListener.
            return ((Editor) owner.getEditorFactory()
                    .edit(getDataManagerOrThrow())
                    .withAccessCallBack(accessCallBackHolder))
                    .withCallback((DataManager.Callback) this)
                    .withUndoListener(new UndoPreparedCompositeListener(getUndoListeners()))
                    .moveToFolder(owner.getFolderId());
        }
    }
}
