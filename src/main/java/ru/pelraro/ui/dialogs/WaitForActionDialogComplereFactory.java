/*
 * Builds the wait-for-action move dialog by handing the folder id, editor factory, undo message
 * provider and listener straight to WaitForActionMoveCompleteDialog.newWaitForActionInstance.
 * Callers that accept a MoveCompleteDialogAbstractFactory can receive this variant this way.
 */
package ru.pelraro.ui.dialogs;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

public class WaitForActionDialogComplereFactory implements MoveCompleteDialogAbstractFactory {
    private static final long serialVersionUID = -8865714712434190084L;

    @Override
    public BaseCommandCompleteDialog createMoveCompleteDialog(long folderId, EditorFactory editorFactory, UndoStringProvider undoMessageProvider, UndoPreparedListener cancelRequestListener) {
        return WaitForActionMoveCompleteDialog.newWaitForActionInstance(folderId, editorFactory, undoMessageProvider, cancelRequestListener);
    }

}
