package ru.pelraro.ui.dialogs;

import java.io.Serializable;

import ru.pelraro.logic.cmd.UndoPreparedListener;

/**
 * Makes the undo listeners of the operations a screen offers to undo. Serializable, since it
 * travels in the folder dialog's arguments.
 */
public interface UndoListenerFabric extends Serializable {

    /**
     * The listener of a move of mails to the folder: deleting (-1), the trash, the archive, spam or
     * any other folder.
     */
    UndoPreparedListener getForFolder(long folderId);

    /**
     * The listener of marking mails as not spam.
     */
    UndoPreparedListener getNotSpamListener();
}
