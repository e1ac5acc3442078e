/*
 * Runs one mail synchronisation as a blocking command. The constructor builds a subclass-supplied
 * CheckNewBase, wraps it in the nested SyncCmd, and picks a priority from the request initiator;
 * onExecute then submits SyncCmd and waits for it. SyncCmd first counts offline changes. It sends
 * local changes through the transport's command list for up to five rounds, then runs the new-mail
 * check, loads meta-thread folders, queues follow-up commands per changed folder and thread, and
 * pushes settings for synced accounts. The merged check-new holder it fills is wrapped into the
 * outer command's returned status. The running future is kept under the object's lock so
 * cancellation can reach it.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

import ru.pelraro.arbiter.SyncCacheController;
import ru.pelraro.data.cache.Copyable;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.MergeEvent;
import ru.pelraro.data.cmd.database.SelectAccountWithSyncedStatus;
import ru.pelraro.data.cmd.database.SelectChangedMessagesCommand;
import ru.pelraro.data.cmd.database.SelectChangedThreadsRepresentationsCommand;
import ru.pelraro.data.cmd.database.SelectOfflineChangesCount;
import ru.pelraro.data.cmd.database.SyncObserver;
import ru.pelraro.data.cmd.database.metathreads.LoadMetaThreadFolders;
import ru.pelraro.data.cmd.imap.ImapMarkMailsCommandGroup;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.SendPushSettingsCmd;
import ru.pelraro.data.cmd.server.SendPushSettingsNotCommittedCmd;
import ru.pelraro.data.cmd.server.UpdateLocalPushSettingsCmd;
import ru.pelraro.data.entities.Identifier;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.sync.SyncPendingActionsCommandGroup;
import ru.pelraro.logic.cmd.sync.threads.SyncMarkedThreadsCmd;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.BaseDependentStatusCmd;
import ru.pelraro.serverapi.DependentStatusCmd;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory = "SYNC", logTag = "SyncMailItemsCommand")
public abstract class SyncMailItemsCommand<T extends Identifier<String>, ID extends Comparable<ID>, P extends Identifier<?>>
        extends ServerCommandBase implements Copyable {

    /**
     * Receives merge events from the main check-new command; when null, no events are dispatched.
     */
    private final SyncObserver<T> observer;
    private final Priority priority;
    private final boolean forceSync;
    private final RequestInitiator initiator;
    @Nullable
    private final SyncCmd<T, P> syncCmd;
    private final Log log;
    /**
     * Future of the running SyncCmd, null until onExecute starts; it is written in onExecute and
     * read in onCancelled, both under the lock on this.
     */
    private ObservableFuture future;

    @Override
    @NotNull
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // Subclasses change the post-execute result by overriding buildResult rather than this
        // method.
        return buildResult(response);
    }

    /**
     * The shorter constructors all end in the five-argument one, defaulting observer to null and
     * forceSync to false.
     */
    public SyncMailItemsCommand(Context context, LoadMailsParams<ID> params, RequestInitiator initiator) {
        this(context, params, initiator, false);
    }

    public SyncMailItemsCommand(Context context, LoadMailsParams<ID> params, RequestInitiator initiator, boolean forceSync) {
        this(context, params, initiator, null, forceSync);
    }

    public SyncMailItemsCommand(Context context, LoadMailsParams<ID> params, RequestInitiator initiator, @Nullable SyncObserver<T> observer) {
        this(context, params, initiator, observer, false);
    }

    public SyncMailItemsCommand(Context context, LoadMailsParams<ID> params, RequestInitiator initiator, @Nullable SyncObserver<T> observer, boolean forceSync) {
        super(context, params);
        this.forceSync = forceSync;
        this.initiator = initiator;
        // The message is built before the logger exists and is logged once it is obtained; the
        // range prints offset and limit, so 0 and 50 print as 0:50.
        String msg = String.format("%s started. Request type: %s, range %d:%d, containerId: %s, account: %s",
                getClass().getSimpleName(),
                initiator,
                params.getOffset(),
                params.getLimit(),
                params.getContainerId(),
                params.getMailboxContext().getProfile());
        log = Log.getLog(this);
        log.i(msg);
        // createCheckNew and createSyncCmd are called from this constructor, so their overrides
        // run before any subclass field is initialised and must not depend on one.
        CheckNewBase<T, ID, P> cmd = createCheckNew(context, params, initiator);
        this.observer = observer;
        syncCmd = createSyncCmd(context, params, cmd, observer);
        // resolvePriority throws for an initiator other than BACKGROUND, MANUAL or STANDARD, so
        // such a command cannot be constructed.
        priority = resolvePriority(initiator);
        // A result is present before execution, and isCommandFailed counts this NOT_EXECUTED
        // status as failed.
        setResult(new CommandStatus.NOT_EXECUTED());
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("SYNC");
    }

    @Override
    @NonNull
    protected ReusePolicy getReusePolicy() {
        return new ReusePolicy.ByCommand(this, SyncCacheController.class);
    }

    protected boolean isForceSync() {
        return forceSync;
    }

    /**
     * Overridable factory for the wrapped command; the default passes the params' mailbox context,
     * from which SyncCmd derives its login and folder state.
     */
    protected SyncCmd<T,P> createSyncCmd(Context context, LoadMailsParams<ID> params,
                                         CheckNewBase<T,ID,P> cmd, SyncObserver<T> observer) {
        return new SyncCmd<>(context, params.getMailboxContext(), cmd, observer);
    }

    public RequestInitiator getInitiator() {
        return initiator;
    }

    public SyncObserver<T> getObserver() {
        return observer;
    }

    /**
     * The default post-execute result carries no data; subclasses override this to build one from
     * the response.
     */
    @NotNull
    protected EmptyResult buildResult(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return new EmptyResult();
    }

    @Override
    protected CommandStatus<?> onExecute(ExecutorSelector collector) {
        // Blocks the executor thread until SyncCmd finishes; the future is published under the
        // lock before waiting, so onCancelled can cancel it meanwhile.
        try {
            ObservableFuture<Object> future = syncCmd.execute(collector, priority);
            synchronized (this) {
                this.future = future;
            }
            Object result = future.get();
            log.i("Sync cmd exited with result " + result);
            // An OK result is replaced by a status carrying the check-new holder SyncCmd filled
            // in; NOT_MODIFIED is tested within the OK branch so that kind is kept. Any other
            // result, such as one set by a failed pending command, is returned unchanged.
            if (result instanceof CommandStatus.OK) {
                if (result instanceof CommandStatus.NOT_MODIFIED) {
                    return new CommandStatus.NOT_MODIFIED<>(syncCmd.checkNewResult);
                } else {
                    return new CommandStatus.OK<>(syncCmd.checkNewResult);
                }
            } else {
                return (CommandStatus<?>) result;
            }
        } catch (InterruptedException | ExecutionException e) {
            return new CommandStatus.ERROR<>(e);
        }
    }

    @Override
    protected void onCancelled() {
        // Uses the same lock as onExecute's publish, so the future is either seen and cancelled
        // here or not yet assigned; in the latter case only the CANCELLED result is set.
        synchronized (this) {
            log.w("Sync cancelled");
            if (future != null) {
                future.cancel();
            }
            setResult(new CommandStatus.CANCELLED());
        }
    }

    /**
     * BACKGROUND gives LOW, MANUAL and STANDARD give MEDIUM, and any other value throws
     * IllegalArgumentException; a null initiator fails in the switch with NullPointerException.
     */
    public Priority resolvePriority(RequestInitiator initiator) {
        switch (initiator) {
            case BACKGROUND:
                return Priority.LOW;
            case MANUAL:
            case STANDARD:
                return Priority.MEDIUM;
            default:
                throw new IllegalArgumentException("Unexpected request initiator: " + initiator);
        }
    }

    /**
     * Returns true for the listed auth, access, redirect, cancellation, not-executed,
     * not-completed, session, login, retry-limit and missing header, body or message statuses, or
     * when the command reports itself cancelled. Every other result, including OK and a null
     * result on a non-cancelled command, counts as not failed.
     */
    public static boolean isCommandFailed(Command<?, ?> cmd) {
        Object status = cmd.getResult();
        return status instanceof NetworkCommandStatus.NO_AUTH
                || status instanceof NetworkCommandStatus.NO_AUTH_MULTIPLE
                || status instanceof NetworkCommandStatus.FOLDER_ACCESS_DENIED
                || status instanceof NetworkCommandStatus.REDIRECT
                || status instanceof CommandStatus.CANCELLED
                || status instanceof NetworkCommandStatus.AUTH_CANCELLED
                || status instanceof CommandStatus.NOT_EXECUTED
                || status instanceof CommandStatus.NOT_COMPLETED
                || status instanceof NetworkCommandStatus.BAD_SESSION
                || status instanceof NetworkCommandStatus.ERROR_INVALID_LOGIN
                || status instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED
                || status instanceof MailCommandStatus.NO_HEADER
                || status instanceof MailCommandStatus.NO_BODY
                || status instanceof MailCommandStatus.NO_MSG
                || cmd.isCancelled();
    }

    /**
     * Subclasses supply the new-mail check for their item type; it runs inside SyncCmd, and its OK
     * result fills the holder that onExecute returns.
     */
    protected abstract CheckNewBase<T, ID, P> createCheckNew(Context context, LoadMailsParams<ID> params, RequestInitiator initiator);

    /**
     * Chains database, transport and server commands by adding new ones from onExecuteCommand as
     * each result arrives, starting from a single SelectOfflineChangesCount.
     */
    @LogConfig(logCategory = "SYNC", logTag = "SyncCmd")
    static class SyncCmd<T extends Identifier<String>, P extends Identifier<?>> extends DependentStatusCmd {

        private static final Class<?>[] dependencyTypes = new Class<?>[]{
                SyncPendingActionsCommandGroup.class,
                SyncMovedThreadsCmd.class,
                SyncMarkedThreadsCmd.class,
                MarkMailsCmd.class,
                MarkSpamRequest.class,
                MarkNoSpamRequest.class,
                SyncUnsubscribeMessageRequest.class,
                SyncFoldersWithMoveFlagCommand.class,
                ImapMarkMailsCommandGroup.class,
                CheckNewBase.class
        };
        private final CheckNewBase<T, ?, ?> checkNewCommand;
        private final SyncObserver<T> observer;
        private final MailboxContext mailboxContext;
        /**
         * Overwritten by copyFrom whenever any CheckNewBase command completes with OK; the outer
         * command wraps it in its result.
         */
        private final CheckNewBase.ResultCheckNewHolder<T, P> checkNewResult = new CheckNewBase.ResultCheckNewHolder<>();
        /**
         * Commands of the current local-changes round, replaced each round and empty before the
         * first; used to detect a failed round or its last command.
         */
        private List<Command<?, ?>> pendingCommands = Collections.emptyList();
        private final Log log;

        /**
         * Number of local-changes rounds scheduled; once it reaches 5, the check-new step runs
         * even if changes remain.
         */
        private int sendIterations = 0;
        /**
         * Sorted, de-duplicated ids gathered from changed threads and messages; they are passed to
         * createCommands after the meta-thread folders load, then cleared.
         */
        private final Set<Long> changedFolderIds = new TreeSet<>();
        private final Set<String> changedThreadIds = new TreeSet<>();
        /**
         * Set while LoadMetaThreadFolders is outstanding; it blocks duplicate loads and delays
         * requestSyncAccount until that load completes.
         */
        private boolean metaThreadsRequested;
        /**
         * Set once the account status query is added and never reset, so that query is added at
         * most once per SyncCmd.
         */
        private boolean syncAccountRequested;

        protected SyncCmd(Context context, MailboxContext mailboxContext, CheckNewBase<T, ?, ?> cmd, SyncObserver<T> observer) {
            super(context, dependencyTypes, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            this.mailboxContext = mailboxContext;
            log = Log.getLog(this);
            checkNewCommand = cmd;
            this.observer = observer;
            ServerCommandBaseParams params = new ServerCommandBaseParams(getLogin(), getFolderState());
            // The offline-changes count is the first step, and its result drives
            // handleLocalChangesCount.
            addCommand(new SelectOfflineChangesCount(getContext(), params));
        }

        private void scheduleLocalChanges() {
            // The transport builds this round's upload commands. SendPushSettingsNotCommittedCmd
            // is added after them but is not in pendingCommands, so the round's last pending
            // command is the last transport one.
            pendingCommands = new ArrayList<>(mailboxContext.getTransport()
                    .buildCommandList(getContext(), mailboxContext, getRequestParams()));
            for (Command<?, ?> command : pendingCommands) {
                addCommand(command);
            }
            addCommand(new SendPushSettingsNotCommittedCmd(getContext(), mailboxContext));
            sendIterations++;
        }

        @Override
        public BaseDependentStatusCmd.DependenceRule getDependenceRule() {
            return new BaseDependentStatusCmd.DependenceRule() {
                @Override
                public void apply(CommandStatus<?> status, AuthorizedCommandImpl cmd) {
                    // Failures of dependencies are ignored.
                }
            };
        }

        @Override
        @CheckForNull
        @Nullable
        protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector collector) throws JSONException {
            // Each command runs through the superclass; its type then selects which next steps to
            // add, and the result is finally checked against the current local-changes round.
            Object result = super.onExecuteCommand(command, collector);
            // The check-new command yields either OK with a merge holder or a count response that
            // re-enters the local-changes decision. In both cases the account status query is
            // requested, and that request is deferred while meta-thread folders are loading.
            if (command instanceof CheckNewBase) {
                if (ServerCommandBase.statusOK(result)) {
                    CheckNewBase.ResultCheckNewHolder<T, P> holder = ((CommandStatus.OK<CheckNewBase.ResultCheckNewHolder<T, P>>) result).getData();
                    applyCheckNewResult((CheckNewBase<?, ?, ?>) command, holder);
                } else if (result instanceof AsyncDbHandler.CommonResponse) {
                    handleLocalChangesCount((AsyncDbHandler.CommonResponse<MailMessage, Integer>) result);
                }
                requestSyncAccount();
            } else if (command instanceof SelectOfflineChangesCount && result != null) {
                handleLocalChangesCount((AsyncDbHandler.CommonResponse<MailMessage, Integer>) result);
            } else if (command instanceof SelectChangedThreadsRepresentationsCommand && result != null) {
                AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> response = (AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer>) result;
                if (response.getCount() > 0) {
                    addChangedFolders(extractFolderIds(response.getItems()));
                    addChangedThreads(extractThreadIds(response.getItems()));
                }
            } else if (command instanceof SelectChangedMessagesCommand && result != null) {
                AsyncDbHandler.CommonResponse<MailMessage, Integer> response = (AsyncDbHandler.CommonResponse<MailMessage, Integer>) result;
                addChangedFolders(extractMessageFolderIds(response.getItems()));
                addChangedThreads(extractMessageThreadIds(response.getItems()));
            } else if (command instanceof SelectAccountWithSyncedStatus && result != null) {
                AsyncDbHandler.CommonResponse<MailboxProfile, String> response = (AsyncDbHandler.CommonResponse<MailboxProfile, String>) result;
                sendPushSettings(response);
            } else if (command instanceof LoadMetaThreadFolders && result != null) {
                // Any returned folder adds id 0 to the changed folders before follow-up commands
                // are built from the collected ids. The sets are then cleared and the meta-thread
                // flag reset, which lets the deferred account query be added.
                if (hasFolderChanges((AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>) result)) {
                    addChangedFolder(0L);
                }
                addDependentCommands();
                clearChanges();
                metaThreadsRequested = false;
                requestSyncAccount();
            }

            // A command of the current round that ends with neither OK nor NOT_EXECUTED aborts the
            // sync: its result becomes this command's and removeAllCommands is called. Otherwise,
            // finishing the round's last command adds a fresh offline-changes count, so rounds
            // repeat until no changes remain or the limit is hit.
            if (pendingCommands.contains(command) && !ServerCommandBase.statusOK(result) && !(result instanceof CommandStatus.NOT_EXECUTED)) {
                log.e("Sync command " + command.getClass().getSimpleName() + " failed to finish. Setting result " + result);
                setResult(result);
                removeAllCommands();
            } else if (!pendingCommands.isEmpty() && command == pendingCommands.get(pendingCommands.size() - 1)) {
                log.i("Sync finished successfully");
                ServerCommandBaseParams params = new ServerCommandBaseParams(getLogin(), getFolderState());
                addCommand(new SelectOfflineChangesCount(getContext(), params));
            }
            return (R) result;
        }

        private void requestSyncAccount() {
            // Example: check-new completes while meta-thread folders are still loading, so nothing
            // is added here; the LoadMetaThreadFolders branch later resets the flag and calls this
            // again, and the query is then added.
            if (!syncAccountRequested && !metaThreadsRequested) {
                syncAccountRequested = true;
                addCommand(new SelectAccountWithSyncedStatus(getContext(), false));
            }
        }

        private void sendPushSettings(AsyncDbHandler.CommonResponse<MailboxProfile, String> response) {
            // With no synced accounts, no push settings are updated or sent.
            if (response.getItems() == null || response.getItems().isEmpty()) {
                return;
            }

            // Local push settings are updated before the settings for the returned accounts are
            // sent.
            addCommand(new UpdateLocalPushSettingsCmd(getContext(), mailboxContext));
            addCommand(new SendPushSettingsCmd(getContext(), mailboxContext, response.getItems()));
        }

        protected void applyCheckNewResult(CheckNewBase<?, ?, ?> command, CheckNewBase.ResultCheckNewHolder<T, P> holder) {
            // Every OK check-new result overwrites the shared holder, but only the main command's
            // merge log is replayed to the observer, between onSyncStarted and onSyncFinished.
            checkNewResult.copyFrom(holder);
            if (command == checkNewCommand && observer != null) {
                observer.onSyncStarted();
                for (MergeEvent<T> event : checkNewResult.getMergeLog()) {
                    event.dispatch(observer);
                }
                observer.onSyncFinished();
            }
        }

        // Local changes are sent at most 5 times before new mail is checked.
        private void handleLocalChangesCount(AsyncDbHandler.CommonResponse<MailMessage, Integer> response) {
            // Example: with 3 changes and sendIterations 5, check-new is added and meta-thread
            // folders are loaded; with 3 changes and sendIterations 2, changed threads and
            // messages are queried and round 3 is scheduled. A negative count matches neither
            // branch and adds nothing.
            if (response.getCount() == 0 || response.getCount() > 0 && sendIterations >= 5) {
                if (response.getCount() == 0) {
                    log.i("No local changes");
                } else {
                    log.e("Has local changes, but send limit exceeded");
                }
                addCommand(checkNewCommand);
                loadMetaThreads();
            } else if (response.getCount() > 0 && sendIterations < 5) {
                // The changed-thread and changed-message queries are added before
                // scheduleLocalChanges adds the round's commands.
                addCommand(new SelectChangedThreadsRepresentationsCommand(getContext(), new SelectChangedThreadsRepresentationsCommand.Params(getLogin())));
                ServerCommandBaseParams params = new ServerCommandBaseParams(getLogin(), getFolderState());
                addCommand(new SelectChangedMessagesCommand(getContext(), params));
                log.i("Sending local changes to server. Iteration #" + sendIterations);
                scheduleLocalChanges();
            }
        }

        protected void addChangedFolders(List<Long> folderIds) {
            changedFolderIds.addAll(folderIds);
        }

        protected void addChangedFolder(Long id) {
            changedFolderIds.add(id);
        }

        protected void addChangedThreads(List<String> threadIds) {
            changedThreadIds.addAll(threadIds);
        }

        /**
         * Returns the live set itself, so a holder of it sees later additions and the clearing
         * done by clearChanges.
         */
        protected Collection<Long> getChangedFolders() {
            return changedFolderIds;
        }

        protected void loadMetaThreads() {
            // A second call before LoadMetaThreadFolders completes adds no duplicate load.
            if (!metaThreadsRequested) {
                metaThreadsRequested = true;
                addCommand(new LoadMetaThreadFolders(getContext(), getChangedFolders(), getLogin()));
            }
        }

        private void addDependentCommands() {
            // The main check-new command builds the follow-up commands from the collected folder
            // and thread ids.
            for (Command<?, ?> cmd : checkNewCommand.createCommands(changedFolderIds, changedThreadIds)) {
                addCommand(cmd);
            }
        }

        private void clearChanges() {
            changedThreadIds.clear();
            changedFolderIds.clear();
        }

        /**
         * The TreeSet sorts and removes duplicates, so folder ids 3, 1, 3 give [1, 3].
         */
        private List<Long> extractFolderIds(List<MailThreadRepresentation> threads) {
            Set<Long> folderIds = new TreeSet<>();
            for (MailThreadRepresentation thread : threads) {
                folderIds.add(thread.getFolderId());
            }
            return new ArrayList<>(folderIds);
        }

        private List<Long> extractMessageFolderIds(List<MailMessage> threads) {
            Set<Long> folderIds = new TreeSet<>();
            for (MailMessage thread : threads) {
                // Messages with folder id -1 are skipped.
                if (thread.getFolderId() != -1L) {
                    folderIds.add(thread.getFolderId());
                }
            }
            return new ArrayList<>(folderIds);
        }

        private List<String> extractMessageThreadIds(List<MailMessage> threads) {
            Set<String> folderIds = new TreeSet<>();
            for (MailMessage thread : threads) {
                // Messages without a thread id are skipped.
                if (thread.getMailThreadId() != null) {
                    folderIds.add(thread.getMailThreadId());
                }
            }
            return new ArrayList<>(folderIds);
        }

        private List<String> extractThreadIds(List<MailThreadRepresentation> threads) {
            Set<String> folderIds = new TreeSet<>();
            for (MailThreadRepresentation thread : threads) {
                folderIds.add(thread.getMailThread().getId());
            }
            return new ArrayList<>(folderIds);
        }

        private boolean hasFolderChanges(AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> response) {
            // A null or empty item list means no folder change.
            return response.getItems() != null && !response.getItems().isEmpty();
        }
    }
}
