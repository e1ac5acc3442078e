/*
 * Drives a paged check for new items in one container. The constructor queues a database load of
 * the container, the loaded container triggers a server request, and the response fills the item
 * set and queues page or sync commands and a merge. A failed merge with items still unloaded
 * triggers a retry or, past five retries, a cleanup command. onExecuteCommand is the single
 * dispatcher: it inspects each finished command and result and picks the next command or the final
 * status. The state shared across these steps (container, items, retryCount, pending loadEntity)
 * lives in fields, so one instance serves one run, and subclasses supply the concrete commands and
 * the timestamp accessors.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.LoadEntity;
import ru.pelraro.data.cmd.database.MergeResult;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.RequestMailItemsResult;
import ru.pelraro.data.entities.Identifier;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.util.Limits;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CheckNewItemsBase")
public abstract class CheckNewItemsBase<T extends Identifier<String>, ID extends Comparable<ID>, P extends Identifier<?>> extends CheckNewBase<T, ID, P> {
    private static final Log LOG = Log.getLog(CheckNewItemsBase.class);
    private Command<?, ?> lastCommand;
    private P container;
 private LoadEntity<ID, P> loadEntity;

    public CheckNewItemsBase(Context context, LoadMailsParams<ID> loadParams, RequestInitiator requestInitiator) {
        super(context, loadParams, requestInitiator);
        // prepareLoad runs inside this constructor, so subclass overrides of it and of
        // createLoadEntity run before any subclass field initializer or constructor body.
        prepareLoad();
    }

    public CheckNewItemsBase(Context context, LoadMailsParams<ID> loadParams) {
        this(context, loadParams, RequestInitiator.STANDARD);
    }

    @Override
    protected void prepareLoad() {
        addCommand(requestLoadEntity(new AccountAndIDParams<>(getLoadParams().getContainerId(), getLoadParams().getAccount())));
    }

    @Override
    int getPageLimit() {
        return Limits.getInstance(getContext()).getLoadLimit();
    }

    private LoadEntity<ID, P> requestLoadEntity(AccountAndIDParams<ID> accountAndFolderId) {
        loadEntity = createLoadEntity(accountAndFolderId);
        return loadEntity;
    }

    Command<?, ?> createNextPageCommand(List<P> items) {
        return createPageCommand(items);
    }

    Command<?, ?> createFinalPageCommand(List<P> items) {
        lastCommand = createSyncCommand(items);
        return lastCommand;
    }

    private Command<?, ?> createFallbackCommand() {
        return createCleanupCommand();
    }

    <V> boolean isCurrentLoadResult(Command<?, V> command, V result) {
        // Matches by identity against the pending LoadEntity; the cast assumes its result is an
        // AsyncDbHandler.CommonResponse.
        return command == loadEntity && result != null && !((AsyncDbHandler.CommonResponse) result).hasException();
    }

    @Override
    @CheckForNull
    @Nullable
    protected <V> V onExecuteCommand(Command<?, V> command, ExecutorSelector selector) throws JSONException {
        V result = super.onExecuteCommand(command, selector);
        if (isCurrentLoadResult(command, result)) {
            // Cleared first so this branch runs once per run; the loaded container is then stored,
            // reported to onContainerChanged and used to build the first server request.
            loadEntity = null;
            container = (P) ((AsyncDbHandler.CommonResponse) result).getPayload();
            onContainerChanged(container);
            addCommand(createRequestCommand(createNextParams()));
        } else if (isNotModified(command, result)) {
            setResult(new CommandStatus.NOT_MODIFIED<>());
        } else if (isImapActivationNotReady()) {
            setResult(getResult());
        } else if (isRequestOk(command, result)) {
            setResult(result);
            CommandStatus.OK okStatus = (CommandStatus.OK) result;
            // The OK status's data is cast to RequestMailItemsResult; any other payload type would
            // throw here.
            handleResult((RequestMailItemsResult<T, P>) okStatus.getData());
        } else if (isRequestFailed(command, result)) {
            setResult(result);
        } else if (isMergeOk(command, result)) {
            handleMergeResult((MergeResult) ((AsyncDbHandler.CommonResponse) result).getPayload());
        }
        return result;
    }

    private boolean isImapActivationNotReady() {
        return getResult() instanceof MailCommandStatus.IMAP_ACTIVATION_NOT_READY;
    }

    protected boolean isNotModified() {
        return getResult() instanceof CommandStatus.NOT_MODIFIED;
    }

    private List<T> items;

    void handleResult(RequestMailItemsResult<T, P> result) {
        items = new ArrayList<>(result.getItems());
        setItems(result.getItemIds());
        findContainer(getLoadedItems());
        addNewItems(items);
        // Only the first page (offset 0) of a limited load updates the container's timestamp,
        // passing the response's total count, and calls onItemsMerged.
        if (hasLimit() && getLoadParams().getOffset() == 0) {
            setServerTimestamp(container, result.getTotalCount());
            onItemsMerged(items);
        }
        if (!result.hasMore()) {
            addCommand(createNextPageCommand(getLoadedItems()));
        } else {
            addCommand(createFinalPageCommand(getLoadedItems()));
        }
        // Without a positive limit nothing is merged; the items stay only in memory and a log line
        // is written.
        if (hasLimit()) {
            addCommand(startMerge(items, computeNextOffset()));
        } else {
            LOG.i("Items will not be merged");
        }
        LOG.d("received " + items.size() + " messages");
        onResultsReady();
    }

    protected boolean hasLimit() {
        return getLoadParams().getLimit() > 0;
    }

    private void handleMergeResult(MergeResult result) {
        LOG.d("merged " + result.isSuccessful());
        // The remaining-items check looks one page past the next offset; a failed merge with
        // nothing left to load queues nothing further. retryCount is raised before
        // createNextParams runs, so the retried request already uses the shifted offset.
        boolean hasMore = hasUnloadedMessages(items, getContainer(), computeNextOffset() + getLoadParams().getLimit());
        if (!result.isSuccessful() && hasMore) {
            retryCount++;
            // after more than five retries the cleanup command is issued instead of another request
            addCommand(retryCount > 5 ? createFallbackCommand() : createRequestCommand(createNextParams()));
        }
    }

    private int retryCount = 0;

    /**
     * Scans all loaded items and keeps the last one whose id equals the container id; with no
     * match, the container from the database load stays in place.
     */
    private void findContainer(List<P> items) {
        for (P item : items) {
            if (item.getId().equals(getLoadParams().getContainerId())) {
                container = item;
            }
        }
    }

    private LoadMailsParams<ID> createNextParams() {
        // A forced refresh sends 1 instead of the container's stored server timestamp; the request
        // keeps the current limit and takes its offset from computeNextOffset.
        long timestamp = getLoadParams().isForceRefreshMessages() ? 1 : getServerTimestamp(container);
        return new LoadMailsParams<ID>(getLoadParams().getMailboxContext(), getLoadParams().getContainerId(), computeNextOffset(),
                getLoadParams().getLimit(), timestamp, false, getLoadParams().isUserKnown(), getLoadParams().shouldResetNewEmailsCounter());
    }

    P getContainer() {
        return container;
    }

    // shifts the offset by one page per retry, never below zero
    int computeNextOffset() {
        // Example with limit 20: offset 0 and two retries gives 40; offset 100 gives 95 with no
        // retry and 75 with one retry; offset 3 gives -2, which is clamped to 0.
        int offset = getLoadParams().getOffset();
        int limit = getLoadParams().getLimit();
        return Math.max(offset == 0
                ? retryCount * limit
                : offset - (retryCount * limit) - 5, 0);
    }

    @Override
    protected void onDone() {
        super.onDone();
        if (!isCancelled() || isSuccessful()) {
            LOG.d("finish");
        }
    }

    abstract LoadEntity<ID, P> createLoadEntity(AccountAndIDParams<ID> accountAndFolderId);

    protected abstract void setServerTimestamp(P container, long time);

    protected abstract long getServerTimestamp(P container);

    abstract Command<?, ?> createSyncCommand(List<P> result);

    protected void onContainerChanged(P container) {
    }

    protected void onItemsMerged(List<T> items) {
    }

    abstract Command<?, ?> createPageCommand(List<P> items);

    abstract Command<?, ?> createCleanupCommand();

    void onResultsReady() {
    }
}
