/*
 * Merges a freshly fetched page of mails, threads and meta threads for one folder into local
 * storage, then reports a combined merge result. The constructor queues database commands in this
 * order: an optional clear, the message merge when thread mode is off, the thread merge when the
 * folder supports threads, a folder reload, the meta-thread merge for the incoming folder, and a
 * cleanup when thread mode is on. onExecute holds the shared object cache lock for the whole run.
 * onExecuteCommand inspects each finished response: it stores merge results and folders in fields,
 * queues a folder last-id update after a message merge, and rebuilds the group's result each time.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

import ru.pelraro.data.cache.DoubledObjectCache;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.CleanMessagesAfterMerge;
import ru.pelraro.data.cmd.database.ClearMailItemsDbCommand;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.LoadFolders;
import ru.pelraro.data.cmd.database.MergeMailItems;
import ru.pelraro.data.cmd.database.MergeMessages;
import ru.pelraro.data.cmd.database.MergeMetaThreads;
import ru.pelraro.data.cmd.database.MergeThreads;
import ru.pelraro.data.cmd.database.UpdateFolderLastMessageId;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.util.ReferenceRepoFactory;
import ru.pelraro.util.ReferenceTableStateKeeper;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CollectionUtils;

@LogConfig(logTag = "MergeGroupCommand")
public class MergeGroupCommand extends CommandGroup {

    private static final Log log = Log.getLog(MergeGroupCommand.class);

    /**
     * Both merge results stay null until the matching command finishes without an exception;
     * onExecuteCommand reads them after every command to build the group's result.
     */
    private MergeMailItems.Result mailItemsResult;
    private MergeThreads.Result threadsResult;
    private final MailboxContext mailboxContext;
    /**
     * Stays an empty list until LoadFolders succeeds, so callers of getFolders before execution or
     * after a failed load get an empty list, not null.
     */
    private List<MailBoxFolder> folders = Collections.emptyList();
    private final LoadMailsParams<Long> params;
    /**
     * True only when the login's thread preference and the folder's thread support are both on; it
     * decides whether messages are merged and which merge result the group publishes.
     */
    private final boolean threadModeEnabled;
    private final Context context;
    private final ReferenceRepoFactory repoFactory;

    /**
     * When limit is zero, two flags are set for each merge command; the same limit is also passed
     * to the meta-thread merge as its offset argument.
     */
    MergeGroupCommand(List<MailMessage> mails,
                      List<MailThread> threads,
                      List<MetaThread> metaThreads, LoadMailsParams<Long> params, int limit,
                      boolean noThread, MailboxContext mailboxContext, Context context, boolean needClearDB) {
        this.params = params;
        this.mailboxContext = mailboxContext;
        this.context = context;
        repoFactory = ReferenceTableStateKeeper.getInstance(context).getRepoFactory();
        // The clear is queued first, so every merge below runs after the account's items were
        // cleared.
        if (needClearDB) {
            addCommand(new ClearMailItemsDbCommand(context, this.params.getAccount(), repoFactory));
        }

        // Example: 10 mails, 5 threads and 0 meta threads give 15, which is below a params limit
        // of 20, so the second merge flag can be set.
        int fetchedRecords = mails.size() + threads.size() + metaThreads.size();
        long folderId = params.getContainerId();
        // lastIdInternal is the highest of the lists' first ids and lastId the lowest of their
        // last ids; the meta-thread merge below recomputes both without the meta threads.
        String lastIdInternal = findBoundaryMessageId(mails, threads, metaThreads, folderId, true);
        String lastId = findBoundaryMessageId(mails, threads, metaThreads, folderId, false);
        // Unless noThread is set, each thread is flattened into a synthetic message placed ahead
        // of the plain mails, so the message merge sees both.
        List<MailMessage> messages = noThread ? new ArrayList<MailMessage>() : convertThreadsToMessages(threads, folderId);
        messages.addAll(mails);
        boolean threadEnabled = MailBoxFolder.isThreadEnabled(folderId);
        threadModeEnabled = ThreadPreferenceActivity.isThreadEnabledForLogin(context, mailboxContext.getProfile().getLogin()) &&
                threadEnabled;
        // Passing !noThread as hasUnreadCount turns both message merge flags off whenever threads
        // were not fetched.
        if (!threadModeEnabled) {
            addMergeMessagesCommand(messages, limit, fetchedRecords, !noThread, lastIdInternal, lastId);
        }

        // The thread merge depends only on the folder's thread support, not on the user's
        // preference, so it also runs when messages are merged.
        if (threadEnabled) {
            addMergeThreadsCommand(threads, limit, fetchedRecords, lastIdInternal, lastId);
        }
        // Queued after the merges; on success its items replace the folders field.
        addCommand(new LoadFolders(this.context, this.params.getAccount()));
        // Meta-thread boundaries are taken from mails and threads only, because null is passed for
        // the meta-thread list.
        if (MailBoxFolder.isIncoming(folderId)) {
            addMergeMetaThreadsCommand(metaThreads,
                    findBoundaryMessageId(mails, threads, null, folderId, true),
                    findBoundaryMessageId(mails, threads, null, folderId, false),
                    limit);
        }
        // The cleanup is queued last, after the thread merge and the folder reload.
        if (threadModeEnabled) {
            addCommand(new CleanMessagesAfterMerge(context, new CleanMessagesAfterMerge.Params(this.params.getAccount(), folderId)));
        }
    }

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector executor) throws JSONException {
        // The lock spans every sub-command of the group, and the finally block releases it even
        // when a command throws.
        DoubledObjectCache objectCache = CommonDataManager.getInstance(context).getObjectCache();
        try {
            objectCache.lock();
            return super.onExecute(executor);
        } finally {
            objectCache.unlock();
        }
    }

    public List<MailBoxFolder> getFolders() {
        return folders;
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executor) throws JSONException {
        // The sub-command runs first; each command type matches at most one branch below.
        T response = super.onExecuteCommand(cmd, executor);
        if (isMergeMessagesResult(cmd, response)) {
            mailItemsResult = (MergeMailItems.Result) ((AsyncDbHandler.CommonResponse) response).getPayload();
            String lastAddMessageId = mailItemsResult.getLastId();
            log.d("lastAddMessageId=" + lastAddMessageId);
            // The last-id update is queued while the group is running, only after a message merge
            // without exception that produced a last id or marked the end of the list.
            if (lastAddMessageId != null || mailItemsResult.isLast()) {
                addCommand(new UpdateFolderLastMessageId(context,
                        new UpdateFolderLastMessageId.Params(params.getContainerId(), lastAddMessageId,
                                mailItemsResult.isLast(),
                                MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext))));
            }
        } else if (cmd instanceof LoadFolders && DatabaseCommandBase.isSuccessful(response)) {
            folders = ((AsyncDbHandler.CommonResponse) response).getItems();
        } else if (isMergeThreadsResult(cmd, response)) {
            threadsResult = (MergeThreads.Result) ((AsyncDbHandler.CommonResponse) response).getPayload();
        }
        // In thread mode the result wraps the thread result once it exists. Otherwise it copies
        // the message result but counts it successful if either merge succeeded, so a failed
        // message merge plus a successful thread merge still reports success.
        if (threadModeEnabled) {
            if (threadsResult != null) {
                setResult(new AsyncDbHandler.CommonResponse<>(threadsResult));
            }
        } else if (mailItemsResult != null) {
            MergeMailItems.Result result = new MergeMailItems.Result(
                    mailItemsResult.isSuccessful() ||
                            (threadsResult != null && threadsResult.isSuccessful()),
                    mailItemsResult.getLastId(),
                    mailItemsResult.isLast(),
                    mailItemsResult.getEvents());
            AsyncDbHandler.CommonResponse<MergeMailItems.Result, ?> payload = new AsyncDbHandler.CommonResponse<>(result);
            setResult(payload);
        }
        return response;
    }

    /**
     * Matches a message merge whose response is present and carries no exception.
     */
    private boolean isMergeMessagesResult(Command<?, ?> cmd, Object response) {
        return cmd instanceof MergeMessages && response != null && !((AsyncDbHandler.CommonResponse) response).hasException();
    }

    /**
     * Same check as for message merges, applied to the thread merge.
     */
    private boolean isMergeThreadsResult(Command<?, ?> cmd, Object response) {
        return cmd instanceof MergeThreads && response != null && !((AsyncDbHandler.CommonResponse) response).hasException();
    }

    private void addMergeMessagesCommand(List<MailMessage> mails, int limit, int fetchRecords, boolean hasUnreadCount, String lastIdInternal, String lastId) {
        // Both flags require hasUnreadCount and a zero limit; the second also needs fewer fetched
        // records than params.getLimit(), e.g. 15 of 20 sets it and 20 of 20 does not.
        MergeMailItems.Params<Long> params2 =
                new MergeMailItems.Params<>(mails, params,
                        hasUnreadCount && limit == 0,
                        hasUnreadCount && limit == 0 && fetchRecords < params.getLimit(),
                        lastIdInternal, lastId);
        addCommand(new MergeMessages(context, params2));
    }

    private void addMergeThreadsCommand(List<MailThread> threads, int limit, int fetchRecords, String lastIdInternal, String lastId) {
        // The same two flags as for messages, without the hasUnreadCount condition.
        MergeThreads.Params params2 = new MergeThreads.Params(
                threads,
                params.getContainerId(), params.getAccount(),
                limit == 0,
                limit == 0 && fetchRecords < params.getLimit(),
                lastIdInternal, lastId);
        addCommand(new MergeThreads(context, params2));
    }

    /**
     * Each synthetic message copies the thread's representation for folderId. Its id is the
     * representation's last message id, mailThreadId points back to the thread, and a fixed
     * metadata marker tags it as built here.
     */
    private List<MailMessage> convertThreadsToMessages(List<MailThread> threads, long folderId) {
        List<MailMessage> mails = new ArrayList<>();
        for (MailThread mailThread : threads) {
            MailThreadRepresentation representation = mailThread.getRepresentationByFolder(folderId);
            MailMessage temp = new MailMessage();
            temp.setAccountName(mailThread.getAccountName());
            temp.setDate(representation.getDate());
            temp.setFlagged(representation.isFlagged());
            temp.setFolderId(folderId);
            temp.setForwarded(representation.isForwarded());
            temp.setHasAttaches(representation.hasAttach());
            temp.setFrom(representation.getFrom());
            temp.setTo(representation.getTo());
            temp.setId(representation.getLastMessageId());
            temp.setMailThreadId(mailThread.getId());
            temp.setNewsletter(representation.isNewsletter());
            temp.setPriority(representation.getPriority());
            temp.setReplied(representation.isReplied());
            temp.setSnippet(representation.getSnippet());
            temp.setSubject(representation.getSubject());
            temp.setTransactionCategory(representation.getTransactionCategory());
            temp.setUnread(representation.isUnread());
            temp.setMetaData("{From MergeGroupCommand}");
            temp.setMailPaymentsMeta(representation.getMailPaymentsMeta());
            mails.add(temp);
        }
        return mails;
    }

    /**
     * offsetId receives the limit value from the constructor.
     */
    private void addMergeMetaThreadsCommand(List<MetaThread> metaThreads, String firstId, String lastId, int offsetId) {
        MergeMetaThreads.Params metaThreadsParam =
                new MergeMetaThreads.Params(metaThreads, params.getAccount(), firstId,
                        lastId, offsetId);
        addCommand(new MergeMetaThreads(context, metaThreadsParam, repoFactory));
    }

    // Takes the first (or last) id of each non-empty list and returns the highest (or lowest) of them
    private String findBoundaryMessageId(List<MailMessage> mails, List<MailThread> threads, List<MetaThread> metaThreads, long folderId, boolean before) {
        // Ids are compared as strings, so ordering is lexicographic: "9" ranks above "10". Null or
        // empty ids are skipped, and null is returned when no list contributes. Example: with
        // before=true and first ids "105" and "107", the result is "107".
        List<String> messageIds = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(mails)) {

            String mailMessageId = mails.get(before ? 0 : mails.size() - 1).getMailMessageId();
            if (!TextUtils.isEmpty(mailMessageId)) {
                messageIds.add(mailMessageId);
            }
        }
        if (CollectionUtils.isNotEmpty(threads)) {
            String lastMessageId = threads.get(before ? 0 : threads.size() - 1).getLastMessageId(folderId);
            if (!TextUtils.isEmpty(lastMessageId)) {
                messageIds.add(lastMessageId);
            }
        }
        if (CollectionUtils.isNotEmpty(metaThreads)) {
            String lastMessageId = metaThreads.get(before ? 0 : metaThreads.size() - 1).getLastMessageId();
            if (!TextUtils.isEmpty(lastMessageId)) {
                messageIds.add(lastMessageId);
            }
        }
        return messageIds.isEmpty() ? null : before ? Collections.max(messageIds) : Collections.min(messageIds);
    }
}
