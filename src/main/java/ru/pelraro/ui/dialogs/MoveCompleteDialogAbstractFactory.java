/*
 * An implementation chooses which BaseCommandCompleteDialog to return for the folder id; the
 * editor factory, the undo texts and the undo listener are handed to it together with the id.
 */
package ru.pelraro.ui.dialogs;

import java.io.Serializable;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

/**
 * Builds the dialog that completes a move of the selected mails to a folder. Serializable, so it
 * can be passed inside dialog arguments.
 */
public interface MoveCompleteDialogAbstractFactory extends Serializable {

    BaseCommandCompleteDialog createMoveCompleteDialog(long folderId, EditorFactory editorFactory,
            UndoStringProvider undoStringProvider, UndoPreparedListener undoPreparedListener);
}
