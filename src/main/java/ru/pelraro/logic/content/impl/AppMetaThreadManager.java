/*
 * Serves meta-threads and edits on them for the current mailbox of a DefaultDataManagerImpl.
 * getThreads answers from the in-memory cache when it holds items and otherwise loads them from
 * the database through the RequestArbiter. processItems starts a position lookup for list items
 * and keeps only the newest one alive. The inner editor turns mark and move requests into sync
 * actions. Each request passes an access check before it is submitted, and each returned Undoable
 * gets a listener attached.
 */
package ru.pelraro.logic.content.impl;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.DbResultTransfromObservableFuture;
import ru.pelraro.data.cmd.database.folders.mark.UpdateFolderMarkParams;
import ru.pelraro.data.cmd.database.folders.move.UpdateFolderMoveParams;
import ru.pelraro.data.cmd.database.metathreads.LoadMetaThreadsDbCmd;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.GetMetaThreadsPositions;
import ru.pelraro.logic.cmd.JustUndoPreparedListener;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.Editor;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MetaThreadManager;
import ru.pelraro.logic.content.sync.SyncActionType;
import ru.pelraro.mailbox.cmd.AlreadyDoneObservableFuture;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.utils.Locator;

public class AppMetaThreadManager implements MetaThreadManager {

    private final DefaultDataManagerImpl dataManager;

    /**
     * Holds the latest position request so that the next processItems call can cancel it before
     * starting a new one.
     */
    @Nullable
    private ObservableFuture<Object> positionsFuture;

    public AppMetaThreadManager(@NonNull DefaultDataManagerImpl dataManager) {
        this.dataManager = dataManager;
    }

    @NonNull
    @Override
    public ObservableFuture<List<MetaThread>> getThreads() {
        final List<MetaThread> cachedThreads = dataManager.getMailCache().getMetaThreadsCache().getCurrentAccountItems();
        final String login = dataManager.getCurrentLogin();
        final Application application = dataManager.getApplication();
        // An empty cache means nothing has been loaded for the current account, so the database is
        // queried; otherwise the cached list is copied into an already-completed future.
        if (!cachedThreads.isEmpty()) {
            return new AlreadyDoneObservableFuture<List<MetaThread>>(new ArrayList<>(cachedThreads));
        } else {
            final LoadMetaThreadsDbCmd loadThreadsCmd = new LoadMetaThreadsDbCmd(application, new LoadMetaThreadsDbCmd.Params(login));
            final RequestArbiter requestArbiter = Locator.locate(application, RequestArbiter.class);
            // The database command runs through the arbiter, and its result is wrapped so callers
            // receive a list of MetaThread.
            return new DbResultTransfromObservableFuture<MetaThread, Integer>(loadThreadsCmd.execute(requestArbiter));
        }
    }

    @Nullable
    @Override
    public MetaThread findThread(@NonNull String threadId, long folderId) {
        // The cache is searched by folder id and thread id, and the entry it returns is cast to
        // MetaThread.
        return (MetaThread) dataManager.getMailCache().getMetaThreadsCache().findItem(folderId, threadId);
    }

    @NonNull
    @Override
    public <T extends MailItem<?>> ObservableFuture<Object> processItems(@NonNull List<T> items) {
        // Cancelling the previous request keeps an earlier, slower lookup from delivering
        // positions after a newer one.
        if (positionsFuture != null) {
            positionsFuture.cancel();
        }
        // The request uses the current login and folder id at call time; the local variable is
        // stored in the field before it is returned.
        final ObservableFuture<Object> positionsFuture =  new GetMetaThreadsPositions<>(dataManager.getApplication(), dataManager.getCurrentLogin(),
                dataManager.getCurrentFolderId(), items).execute(Locator.locate(dataManager.getApplication(), RequestArbiter.class));
        this.positionsFuture = positionsFuture;
        return positionsFuture;
    }

    @NonNull
    @Override
    public Editor<? extends Editor<?>> edit(@NonNull List<MetaThread> metaThreads) {
        return new MetaThreadEditor(metaThreads);
    }

    /**
     * Edits a fixed list of meta-threads by building folder mark or move actions for all of them
     * and submitting each through the checked submitCommand overload below.
     */
    private class MetaThreadEditor extends BaseEditor {

        private final List<MetaThread> metaThreads;

        public MetaThreadEditor(@NonNull List<MetaThread> metaThreads) {
            super(dataManager.getApplication(), dataManager);
            this.metaThreads = metaThreads;
        }

        @NonNull
        @Override
        public Editor<?> markUnsubscribed() throws AccessibilityException {
            // Delegates to toMetaThreadEditor, which throws UnsupportedOperationException in every
            // case.
            return toMetaThreadEditor();
        }

        @NonNull
        @Override
        public Undoable mark(@NonNull MarkOperation operation) throws AccessibilityException {
            // The mark parameters are derived from every thread in the list combined with the
            // requested operation.
            return submitCommand(SyncActionType.CHANGE_MAIL_FOLDER_MARK.getAddActionsFactory()
                            .createAction(dataManager.getApplication(), getMailboxContext(), UpdateFolderMarkParams.fromMetaThreads(metaThreads, operation)),
                    MetaThread.class, false);
        }

        @NonNull
        @Override
        public Undoable moveToFolder(long folderId) throws AccessibilityException {
            // A move into trash is redirected to moveToTrash so that the trash folder is added to
            // the access check.
            if (MailBoxFolder.isTrash(folderId)) {
                return moveToTrash();
            }
            return submitCommand(createMoveCommand(folderId), MetaThread.class, false);
        }

        // 500002 is the trash folder id
        @NonNull
        public Undoable moveToTrash() throws AccessibilityException {
            // Access to the trash folder is checked before the move command
            // is built.
            getAccessChecker().includeFolders(500002L);
            return submitCommand(createMoveCommand(500002L), MetaThread.class, false);
        }

        @Override
        public Undoable perform() throws AccessibilityException {
            // Moves the threads to folder id 950 through the same move action and checked
            // submission path.
            return submitCommand(createMoveCommand(950L), MetaThread.class, false);
        }

        @Override
        public Undoable performWithoutUndo() throws AccessibilityException {
            throw new UnsupportedOperationException();
        }

        public MetaThreadEditor toMetaThreadEditor() throws AccessibilityException {
            throw new UnsupportedOperationException();
        }

        private Command createMoveCommand(long folderId) {
            // Every move variant shares this builder, so the move parameters always cover the
            // whole thread list.
            return SyncActionType.CHANGE_MAIL_FOLDER_MOVE.getAddActionsFactory().createAction(dataManager.getApplication(), getMailboxContext(), UpdateFolderMoveParams.createFromMetaThreads(metaThreads, folderId));
        }

        @Override
        Undoable submitCommand(Command command, Class successResponse) throws AccessibilityException {
            return submitCommand(command, successResponse, false);
        }

        <V> Undoable submitCommand(Command<?, ?> command, Class<V> successResponse, boolean isSubCommand) throws AccessibilityException {
            // If access verification throws AccessibilityException, nothing is submitted.
            getAccessChecker().verifyAccess();
            Undoable undoCommand = super.submitCommand(command, successResponse);
            // The attached listener receives the mailbox login, the sub-command flag and the
            // current silent setting.
            undoCommand.add(new JustUndoPreparedListener(dataManager, getMailboxContext().getProfile().getLogin(), isSubCommand, isSilent()));
            return undoCommand;
        }
    }
}
