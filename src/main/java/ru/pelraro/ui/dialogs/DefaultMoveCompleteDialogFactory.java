/*
 * Default MoveCompleteDialogAbstractFactory. It passes the folder id, editor factory, undo string
 * provider and undo listener straight to MoveCompleteDialog.newInstance, and it carries a
 * serialVersionUID for serialization.
 */
package ru.pelraro.ui.dialogs;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

public class DefaultMoveCompleteDialogFactory implements MoveCompleteDialogAbstractFactory {
    private static final long serialVersionUID = -1636604148578336902L;

    @Override
    public BaseCommandCompleteDialog createMoveCompleteDialog(long folderId, EditorFactory factory, UndoStringProvider undoStringProvider, UndoPreparedListener undoPreparedListener) {
        return MoveCompleteDialog.newInstance(folderId, factory, undoStringProvider, undoPreparedListener);
    }
}
