/*
 * Base for commands that request a page of items from the server and merge it into the database.
 * createRequestCommand and startMerge remember which command instance is the request and which is
 * the merge. The is* checks then classify later results by identity rather than by type. Every
 * child result passes through handleEmptyOrError, which sets an error and drops the queued
 * commands on a null or exceptional response. When execution completes, an OK or NOT_MODIFIED
 * result is rewrapped as a ResultCheckNewHolder with the loaded containers, the total count and
 * the merge events.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.MergeEvent;
import ru.pelraro.data.cmd.database.MergeResult;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.Identifier;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.util.Limits;
import ru.pelraro.util.log.Log;

public abstract class CheckNewBase<T extends Identifier<String>, ID extends Comparable<ID>, P extends Identifier<?>>
        extends AuthorizedCommandImpl {
    private final static Log log = Log.getLog(CheckNewEmails.class);

    private final RequestInitiator initiator;
    private final LoadMailsParams<ID> params;
    private Command<?, ?> requestCommand;
    private Command<?, ?> mergeCommand;
    /**
     * Starts as an empty list so the final holder has a non-null merge log even if no merge
     * succeeded.
     */
    private List<MergeEvent<T>> mergeEvents = Collections.emptyList();

    private final List<T> newItems = new ArrayList<>();
    private List<P> loadedItems;

    public CheckNewBase(Context context, LoadMailsParams<ID> params,
                        RequestInitiator initiator) {
        // The second superclass flag is true only when the request was started by BACKGROUND.
        super(context, initiator.equals(RequestInitiator.BACKGROUND), MailboxContextUtil.getLogin(params.getMailboxContext()), MailboxContextUtil.asFolderState(params.getMailboxContext()));
        this.initiator = initiator;
        this.params = params;
    }

    protected LoadMailsParams<ID> getLoadParams() {
        return params;
    }

    void setItems(Collection<P> items) {
        // Copies the items into a new list, so later changes to the caller's collection do not
        // show up in getLoadedItems.
        this.loadedItems = new ArrayList<>(items);
    }

    /**
     * By default no extra commands are produced; subclasses such as CheckNewEmails return one per
     * folder.
     */
    protected List<Command> createCommands(Collection<Long> folderIds, Collection<String> metaFolderIds) {
        return new ArrayList<>();
    }

    public List<P> getLoadedItems() {
        // Returns an empty list before setItems has run, so callers never receive null.
        return loadedItems == null ? Collections.<P>emptyList() : loadedItems;
    }

    public List<T> getNewItems() {
        return newItems;
    }

    int getPageLimit() {
        return Limits.getInstance(getContext()).getLoadLimit();
    }

    /**
     * The stored instance is what isRequestOk, isRequestFailed and isNotModified compare against
     * with ==.
     */
    Command<?, ?> createRequestCommand(LoadMailsParams<ID> params) {
        requestCommand = createLoadCommand(params, initiator);
        return requestCommand;
    }
    Command<?, ?> startMerge(List<T> chunk, int mergeOffset) {
        mergeCommand = createMergeCommand(chunk, mergeOffset);
        return mergeCommand;
    }

    <V> boolean isRequestOk(Command<?, V> command, V result) {
        // The identity check means another command of the same class never counts as the request.
        return requestCommand == command && ServerCommandBase.statusOK(result);
    }

    <V> boolean isRequestFailed(Command<?, V> command, V result) {
        return requestCommand == command && !ServerCommandBase.statusOK(result);
    }

    <V> boolean isNotModified(Command<?, V> command, V result) {
        return requestCommand == command && result instanceof CommandStatus.NOT_MODIFIED;
    }

    <V> boolean isMergeOk(Command<?, V> command, V result) {
        // Assumes the merge result is an AsyncDbHandler.CommonResponse; a null result is never
        // treated as a successful merge.
        return mergeCommand == command && result != null && !((AsyncDbHandler.CommonResponse) result).hasException();
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckForNull
    @Nullable
    protected <V> V onExecuteCommand(Command<?, V> command, ExecutorSelector es) throws JSONException {
        V resultTt = super.onExecuteCommand(command, es);
        // This runs for every child command. For example, a merge returning a CommonResponse with
        // an exception sets ERROR with that exception and removes all remaining commands.
        // isMergeOk is then false, so mergeEvents keeps its previous value.
        if (handleEmptyOrError(resultTt)) {
            removeAllCommands();
        }

        if (isMergeOk(command, resultTt)) {
            mergeEvents = ((MergeResult<T>) ((AsyncDbHandler.CommonResponse) resultTt).getPayload()).getEvents();
        }
        return resultTt;
    }

    <V> boolean handleEmptyOrError(V command) {
        if (command == null) {
            setResult(new MailCommandStatus.EMPTY_RESULT_ERROR());
            return true;
        } else if ((command instanceof AsyncDbHandler.CommonResponse) && ((AsyncDbHandler.CommonResponse) command).hasException()) {
            setResult(new CommandStatus.ERROR<>(((AsyncDbHandler.CommonResponse) command).getException()));
            return true;
        } else {
            return false;
        }
    }

    void addNewItems(List<T> list) {
        newItems.addAll(list);
    }

    @Override
    protected void onExecutionComplete() {
        super.onExecutionComplete();
        // NOT_MODIFIED is tested first so it keeps its status while still getting the holder
        // payload; only otherwise is the OK check applied.
        if (getResult() instanceof CommandStatus.NOT_MODIFIED) {
            setResult(new CommandStatus.NOT_MODIFIED<>(new ResultCheckNewHolder(getLoadedItems(), getTotalCount(), mergeEvents)));
        } else if (ServerCommandBase.statusOK(getResult())) {
            setResult(new CommandStatus.OK<>(new ResultCheckNewHolder(getLoadedItems(), getTotalCount(), mergeEvents)));
        }
    }

    @Override
    protected void onDone() {
        super.onDone();

        // "finish" is logged unless the command was cancelled without succeeding.
        if (!isCancelled() || isSuccessful()) {
            log.d("finish");
        }
    }

    /**
     * Snapshot passed as the final payload. containers is always a non-null list owned by the
     * holder. copyFrom appends containers but overwrites the count and the merge log.
     */
    public static class ResultCheckNewHolder<T, P> {
        private final List<P> containers;
        private List<MergeEvent<T>> mergeLog;
        private long count;

        ResultCheckNewHolder() {
            containers = new ArrayList<>();
            mergeLog = Collections.emptyList();
        }

        public ResultCheckNewHolder(Collection<P> containers, long count, List<MergeEvent<T>> mergeLog) {
            this();
            this.mergeLog = mergeLog;
            addContainers(containers);
            setCount(count);
        }

        void copyFrom(ResultCheckNewHolder<T, P> holder) {
            addContainers(holder.getContainers());
            setCount(holder.getCount());
            setMergeLog(holder.getMergeLog());
        }

        private void addContainers(Collection<P> containers) {
            this.containers.addAll(containers);
        }

        private void setCount(long count) {
            this.count = count;
        }

        public long getCount() {
            return count;
        }

        public List<P> getContainers() {
            return containers;
        }

        public List<MergeEvent<T>> getMergeLog() {
            return mergeLog;
        }

        public void setMergeLog(List<MergeEvent<T>> mergeLog) {
            this.mergeLog = mergeLog;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ResultCheckNewHolder holder = (ResultCheckNewHolder) o;

            if (count != holder.count) return false;
            // Equality covers the count, the container list and the merge log, matching the fields
            // hashCode mixes.
            if (containers != null ? !containers.equals(holder.containers) : holder.containers != null)
                return false;
            return mergeLog != null ? mergeLog.equals(holder.mergeLog) : holder.mergeLog == null;
        }

        @Override
        public int hashCode() {
            int result = containers != null ? containers.hashCode() : 0;
            result = 31 * result + (mergeLog != null ? mergeLog.hashCode() : 0);
            // Folds the high 32 bits of the long count into the int hash.
            result = 31 * result + (int) (count ^ (count >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "ResultCheckNewHolder{" +
                    "mContainersList=" + containers +
                    ", mMergeLog=" + mergeLog +
                    ", mCount=" + count +
                    '}';
        }
    }

    abstract Command<?, ?> createLoadCommand(LoadMailsParams<ID> params, RequestInitiator initiator);

    abstract Command<?, ?> createMergeCommand(List<T> chunk, int mergeOffset);

    /**
     * Used as the count stored in the result holder.
     */
    abstract long getTotalCount();

    /**
     * Reports whether items remain past relatedOffset for the container; CheckNewEmails compares
     * the offset with the folder's message count.
     */
    abstract boolean hasUnloadedMessages(List<T> pageItems, P container, int relatedOffset);

    protected abstract void prepareLoad();
}
