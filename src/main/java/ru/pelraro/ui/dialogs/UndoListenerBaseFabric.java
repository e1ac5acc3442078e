/*
 * Turns each undoable operation into a fixed action name and asks the subclass for the listener
 * built from that name.
 */
package ru.pelraro.ui.dialogs;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.UndoPreparedListener;

/**
 * Names the undone action after the folder the mails went to and leaves the listener that logs the
 * undo to the subclass (the mail list and the mail view log under their own events).
 */
public abstract class UndoListenerBaseFabric implements UndoListenerFabric {

    private static final long serialVersionUID = 2283340771394563137L;

    @Override
    public UndoPreparedListener getForFolder(long folderId) {
        return getUndoLoggerListener(getActionName(folderId));
    }

    @Override
    public UndoPreparedListener getNotSpamListener() {
        // Marking as not spam has no target folder, so it gets its own fixed name.
        return getUndoLoggerListener("NotSpam");
    }

    /**
     * FOLDER_NULL, the trash, the archive and spam each get their own name; any other folder id
     * falls back to "Move".
     */
    private static String getActionName(long folderId) {
        if (folderId == MailBoxFolder.FOLDER_NULL) {
            return "Delete";
        } else if (folderId == MailBoxFolder.FOLDER_ID_TRASH) {
            return "Trash";
        } else if (folderId == MailBoxFolder.FOLDER_ID_ARCHIVE) {
            return "Archive";
        } else if (folderId == MailBoxFolder.FOLDER_ID_SPAM) {
            return "Spam";
        }
        return "Move";
    }

    protected abstract UndoPreparedListener getUndoLoggerListener(String actionName);
}
