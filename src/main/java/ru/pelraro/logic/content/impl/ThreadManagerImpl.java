/*
 * Provides editors that apply mark, move and spam operations to a set of mail threads in one
 * folder. getThreadEditor takes the current folder from the data manager and builds a
 * SingleFolderThreadEditor. Every operation there that submits a command passes through
 * executeWithAccessCheck. That method checks access to the source folder, wraps the database
 * command in a DatabaseFolderAccessCommand and attaches an undo listener to the returned Undoable.
 */
package ru.pelraro.logic.content.impl;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.cmd.database.threads.mark.MarkThreadsDbCmd;
import ru.pelraro.data.cmd.database.threads.move.MoveThreadsDbCmd;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.DatabaseFolderAccessCommand;
import ru.pelraro.logic.cmd.JustUndoPreparedListener;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.Editor;
import ru.pelraro.logic.content.ThreadManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.ReferenceRepoFactory;
import ru.pelraro.util.ReferenceTableStateKeeper;

class ThreadManagerImpl implements ThreadManager {

    private final DefaultDataManagerImpl dataManager;

    public ThreadManagerImpl(DefaultDataManagerImpl dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * The editor is bound to the given folder for its whole life, and both the mark and move
     * commands receive it as the threads' source folder.
     */
    public Editor<? extends Editor<?>> createEditor(List<String> threadIds, long folderId) {
        return new SingleFolderThreadEditor(threadIds, folderId);
    }

    @Override
    public Editor<? extends Editor<?>> getThreadEditor(String[] ids) {
        // Arrays.asList gives a fixed-size list backed by the caller's array, so later changes to
        // that array show through in the editor.
        return createEditor(Arrays.asList(ids), dataManager.getCurrentFolderId());
    }

    /**
     * Editor over a fixed list of thread ids in one source folder; both fields are set once in the
     * constructor.
     */
    private class SingleFolderThreadEditor extends BaseEditor {
        private List<String> threadIds;
        private long folderId;

        @Override
        public Editor markUnsubscribed() throws AccessibilityException {
            // Always ends in the exception thrown by unsubscribe, so threads cannot be
            // unsubscribed.
            return unsubscribe();
        }

        public SingleFolderThreadEditor(List<String> threadIds, long folderId) {
            super(ThreadManagerImpl.this.dataManager.getApplication(), ThreadManagerImpl.this.dataManager);
            this.threadIds = threadIds;
            this.folderId = folderId;
        }

        @Override
        public Undoable mark(MarkOperation markOperation) throws AccessibilityException {
            // Goes through the submitCommand override, so marks run with the folder-timestamp
            // check turned off.
            return submitCommand(new MarkThreadsDbCmd(getContext(), new MarkThreadsDbCmd.Params(markOperation, threadIds, getLogin(), folderId)), MailThreadRepresentation.class);
        }

        @Override
        public Undoable moveToFolder(long destinationFolderId) throws AccessibilityException {
            // The destination gets a pending access check here; the source folder is checked later
            // in executeWithAccessCheck.
            withPendingAccessCheck(destinationFolderId);
            ReferenceRepoFactory factory = ReferenceTableStateKeeper.getInstance(getContext()).getRepoFactory();
            final MoveThreadsDbCmd command = new MoveThreadsDbCmd(getContext(),
                    new MoveThreadsDbCmd.Params(getLogin(), threadIds, folderId, destinationFolderId),
                    factory);
            // Moves pass true, so the undo listener checks folder timestamps, unlike marks.
            return executeWithAccessCheck(command, MailThreadRepresentation.class, true);
        }

        // Moves the threads to the spam folder (id 950)
        @Override
        public Undoable perform() throws AccessibilityException {
            return moveToFolder(950L);
        }

        // Moves the threads out of the spam folder into folder 0
        @Override
        public Undoable performWithoutUndo() throws AccessibilityException {
            // Only threads whose source folder is 950 may be moved out; any other source folder
            // throws before any command is built.
            if (folderId != 950L) {
                throw new IllegalStateException("Cannot unspam thread not being in spam folder");
            }
            return moveToFolder(0L);
        }

        public SingleFolderThreadEditor unsubscribe() throws AccessibilityException {
            throw new UnsupportedOperationException("thread unsubscribe is unavailable");
        }

        @Override
        Undoable submitCommand(Command command, Class resultClass) throws AccessibilityException {
            return executeWithAccessCheck(command, resultClass, false);
        }

        <V> Undoable executeWithAccessCheck(Command<?, ?> cmd, Class<V> tClass, boolean checkFoldersTimestamp) throws AccessibilityException {
            // Access to the source folder is checked before the command is wrapped or submitted.
            getAccessChecker().includeFolders(folderId).verifyAccess();
            final DatabaseFolderAccessCommand command = new DatabaseFolderAccessCommand(getContext(), getMailboxContext());
            command.addCommand(cmd);
            // Calls BaseEditor's submitCommand, not this class's override, which would call back
            // into this method without end.
            final Undoable aDefault = super.submitCommand(command, tClass);
            // The listener gets the data manager, the mailbox login, the timestamp flag and the
            // editor's silent setting. It is attached to the Undoable after the base editor has
            // submitted the command.
            aDefault.add(new JustUndoPreparedListener(ThreadManagerImpl.this.dataManager, getMailboxContext().getProfile().getLogin(), checkFoldersTimestamp, isSilent()));
            return aDefault;
        }

        private String getLogin() {
            return getProfile().getLogin();
        }

        private MailboxProfile getProfile() {
            return getMailboxContext().getProfile();
        }

    }
}
