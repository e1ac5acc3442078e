/*
 * Pushes locally recorded thread moves to the server and then clears the local change marks. The
 * constructor queues a database query for threads whose changes match changesMask. When that query
 * returns, onExecuteCommand turns each thread's folder history into spam, unspam, move and remove
 * requests, which RequestCollector groups, splits into batches and queues on this command. As each
 * server request finishes, its thread ids and folder ids are kept or dropped by its status. Once
 * no commands remain, one command clears the marks of the kept ids, and after it finishes one more
 * updates the sync status of the kept folders.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.ClearThreadsMarksAndPayloadDbCmd;
import ru.pelraro.data.cmd.database.ClearThreadsMarksDbCmd;
import ru.pelraro.data.cmd.database.SelectLocalChangedThreadsDbCmd;
import ru.pelraro.data.cmd.database.folders.UpdateFolderSyncStatusDbCmd;
import ru.pelraro.data.cmd.server.MoveThreadCommand;
import ru.pelraro.data.cmd.server.RemoveThreadCommand;
import ru.pelraro.data.cmd.server.SpamThreadCommand;
import ru.pelraro.data.cmd.server.ThreadPostBaseParams;
import ru.pelraro.data.cmd.server.ThreadPostServerRequest;
import ru.pelraro.data.cmd.server.UnspamThreadCommand;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ChangesBitmask;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CollectionUtils;

@LogConfig(logLevel = Level.D, logTag = "SyncMovedThreadsCmd")
public class SyncMovedThreadsCmd extends AuthorizedCommandImpl {

    private static final Log log = Log.getLog(SyncMovedThreadsCmd.class);
    /**
     * Only bit 4 is set. The same mask selects the changed threads in the constructor and is
     * passed to the command that clears their marks, so both act on the same kind of change.
     */
    private final ChangesBitmask changesMask = new ChangesBitmask.Builder(0).setBit(4, true).build();

    /**
     * One step of a thread's folder history, tagged with its position in that history. Ordering
     * uses only the position, so sorting puts every thread's first step before any second step.
     * Equality uses the position and the folder node, and the node's own equality ignores the
     * thread. So steps of different threads with the same position, source and destination are
     * equal and share one key in moveMap.
     */
    static class IndexFoldersThreadNode extends Pair<Integer, FoldersThreadNode> implements Comparable {

        /**
         * Hold the same values as first and second; equals and hashCode read these fields, while
         * the getters read the Pair fields.
         */
        private final Integer position;
        private final FoldersThreadNode folderNode;

        public IndexFoldersThreadNode(Integer i, FoldersThreadNode fn) {
            super(i, fn);
            this.position = i;
            this.folderNode = fn;
        }

        Integer getPosition() {
            return first;
        }

        FoldersThreadNode getFolderNode() {
            return second;
        }

        private static int compareInts(int int1, int int2) {
            return int1 < int2 ? -1 : int1 == int2 ? 0 : 1;
        }

        public int comparePosition(@NonNull IndexFoldersThreadNode another) {
            return compareInts(getPosition(), another.getPosition());
        }

        @Override
        public int compareTo(@NonNull Object another) {
            // Casts without a check, so comparing with an object of any other type throws
            // ClassCastException.
            return comparePosition((IndexFoldersThreadNode) another);
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof IndexFoldersThreadNode)) return false;

            IndexFoldersThreadNode that = (IndexFoldersThreadNode) o;

            if (position != null ? !position.equals(that.position) : that.position != null)
                return false;
            return folderNode != null ? folderNode.equals(that.folderNode) : that.folderNode == null;
        }

        @Override
        public int hashCode() {
            int result = position != null ? position.hashCode() : 0;
            result = 31 * result + (folderNode != null ? folderNode.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "IndexFoldersThreadNode{" +
                    "position=" + getPosition() +
                    ", FoldersThreadNode=" + getFolderNode() +
                    '}';
        }

        /**
         * Builds the minimal representation a move request needs: thread id, last message id and
         * row id come from the thread tuple, and the folder id is the step's source folder, not
         * its destination.
         */
        MailThreadRepresentation toRepresentation() {
            MailThreadRepresentation result = new MailThreadRepresentation();
            MailThread mt = new MailThread();
            mt.setId(getFolderNode().second.getThreadId());
            result.setLastMessageId(getFolderNode().second.getLastMsgId());
            result.setMailThread(mt);
            result.setFolderId(getFolderNode().first.getSrc());
            result.setId(getFolderNode().second.getRowId());
            return result;
        }
    }

    /**
     * One collector per command; it holds the pending requests and the ids whose request outcomes
     * decide what is cleared at the end.
     */
    private final RequestCollector collector;

    /**
     * Accumulates requests during one pass over the changed threads and turns them into
     * sub-commands of owner. Each send method splits its list into batches of at most batchSize
     * and clears the list after queuing, so a second call queues nothing until more items are
     * added.
     */
    static class RequestCollector {

        private final MailboxContext mailboxContext;
        private final Context context;
        private final SyncMovedThreadsCmd owner;

        RequestCollector(@NonNull MailboxContext mailboxContext,
                @NonNull Context context,
                @NonNull SyncMovedThreadsCmd owner) {
            this.mailboxContext = mailboxContext;
            this.context = context;
            this.owner = owner;
        }

        /**
         * Upper bound on items per queued request; partition uses it to split every list.
         */
        private int batchSize = 100;
        private Collection<MailThreadRepresentation> spamList = new ArrayList<>();
        private Collection<MailThreadRepresentation> unspamList = new ArrayList<>();
        /**
         * Keyed by step, so equal steps of several threads collect in one list and become one move
         * request per batch. LinkedHashMap keeps insertion order, and sendMoveRequests queues in
         * that order.
         */
        private Map<IndexFoldersThreadNode, Collection<MailThreadRepresentation>> moveMap = new LinkedHashMap<>();
        private Collection<MailThreadRepresentation> removeList = new ArrayList<>();
        /**
         * A TreeSet drops duplicates, so an id added at collection time and again after a
         * successful request appears once.
         */
        private Collection<Integer> markedIds = new TreeSet<>();
        private Collection<Long> folderIds = new TreeSet<>();

        public void addToSpamList(Collection<MailThreadRepresentation> copies) {
            spamList.addAll(copies);
        }

        public void addToUnspamList(Collection<MailThreadRepresentation> copies) {
            unspamList.addAll(copies);
        }

        /**
         * The first node with a given position and folder pair becomes the key; later equal nodes
         * from other threads only add their representation to its list.
         */
        public void addMoveNode(IndexFoldersThreadNode node) {
            Collection<MailThreadRepresentation> copies = moveMap.get(node);
            if (copies == null) {
                copies = new ArrayList<>();
                moveMap.put(node, copies);
            }
            copies.add(node.toRepresentation());
        }

        public void addToRemoveList(Collection<MailThreadRepresentation> copies) {
            removeList.addAll(copies);
        }

        /**
         * Marks ids for clearing before any request is sent; onExecuteCommand removes them again
         * if a request carrying them fails.
         */
        public void collectIds(Collection<MailThreadRepresentation> copies) {
            for (MailThreadRepresentation copy : copies) {
                markedIds.add(copy.getId());
            }
        }

        public void addMarkedIds(Set<Integer> ids) {
            markedIds.addAll(ids);
        }

        public void addFolderIds(Set<Long> ids) {
            folderIds.addAll(ids);
        }

        public void removeFolderIds(Collection<Long> ids) {
            folderIds.removeAll(ids);
        }

        public void removeMarkedIds(Collection<Integer> ids) {
            markedIds.removeAll(ids);
        }

        /**
         * Every remove entry is added with folder 500002, the value that collectRemoved found just
         * before -1 in the history.
         */
        public void sendRemoveRequests() {
            for (Collection<MailThreadRepresentation> copiesBatch : partition(removeList)) {
                ThreadPostBaseParams.Builder builder = new ThreadPostBaseParams.Builder();
                for (MailThreadRepresentation copy : copiesBatch) {
                    builder.add(copy, 500002L);
                }
                enqueueRemove(builder);
            }
            removeList.clear();
        }

        void enqueueRemove(ThreadPostBaseParams.Builder builder) {
            owner.addCommand(new RemoveThreadCommand(context, new ThreadPostBaseParams(mailboxContext, builder.build())));
        }

        public void sendMoveRequests() {
            // The destination comes from the key node, which for equal steps is the same for every
            // thread in the list.
            for (Map.Entry<IndexFoldersThreadNode, Collection<MailThreadRepresentation>> nodeMoveEntry : moveMap.entrySet()) {
                Long dstFolder = nodeMoveEntry.getKey().getFolderNode().first.getDst();
                Collection<Collection<MailThreadRepresentation>> lists = partition(nodeMoveEntry.getValue());
                for (Collection<MailThreadRepresentation> batch : lists) {
                    enqueueMove(dstFolder, batch);
                }
            }
            moveMap.clear();
        }

        void enqueueMove(Long dstFolder, Collection<MailThreadRepresentation> copiesBatch) {
            owner.addCommand(new MoveThreadCommand(context, new MoveThreadCommand.Params(mailboxContext, dstFolder, copiesBatch)));
        }

        public void sendUnspamRequests() {
            for (Collection<MailThreadRepresentation> copiesBatch : partition(unspamList)) {
                enqueueUnspam(copiesBatch);
            }
            unspamList.clear();
        }

        private void enqueueUnspam(Collection<MailThreadRepresentation> copiesBatch) {
            owner.addCommand(new UnspamThreadCommand(context, new ThreadPostBaseParams(mailboxContext, copiesBatch)));
        }

        public void sendSpamRequests() {
            for (Collection<MailThreadRepresentation> copiesBatch : partition(spamList)) {
                enqueueSpam(copiesBatch);
            }
            spamList.clear();
        }

        private void enqueueSpam(Collection<MailThreadRepresentation> copiesBatch) {
            owner.addCommand(new SpamThreadCommand(context, new SpamThreadCommand.Params(mailboxContext, copiesBatch)));
        }


        /**
         * Runs once no other commands remain. An empty set queues nothing, and that also skips the
         * folder status update, which is only queued after a clear command finishes.
         */
        public void enqueueClearMarks() {
            if (!markedIds.isEmpty()) {
                owner.addCommand(new ClearThreadsMarksAndPayloadDbCmd(context,
                        new ClearThreadsMarksDbCmd.Params(markedIds,
                                owner.changesMask)));
                markedIds.clear();
            }
        }

        void enqueueFolderSyncStatusUpdate() {
            if (!folderIds.isEmpty()) {
                String login = mailboxContext.getProfile().getLogin();
                // The folder ids are copied into a new set because folderIds is cleared right
                // after.
                UpdateFolderSyncStatusDbCmd.Params params = new UpdateFolderSyncStatusDbCmd.Params(login, new TreeSet<>(folderIds), true);
                owner.addCommand(new UpdateFolderSyncStatusDbCmd(context, params));
                folderIds.clear();
            }
        }

        /**
         * Returns no batches for an empty input, and the input itself as a single batch when it
         * fits. Otherwise it makes size / batchSize + 1 lists and fills them in iteration order,
         * with counter / batchSize choosing the list. For example, 250 items with batchSize 100
         * give 3 lists holding items 0 to 99, 100 to 199 and 200 to 249.
         */
        public <T> Collection<Collection<T>> partition(Collection<T> copies) {
            if (copies.isEmpty()){
                return Collections.emptyList();
            }
            if ((copies.size()) <= batchSize) {
                return Collections.singletonList(copies);
            } else {
                ArrayList<Collection<T>> result = new ArrayList<>();
                for (int i = 0; i < (copies.size() / batchSize) + 1; i++) {
                    result.add(new ArrayList<T>(batchSize));
                }
                int counter = 0;
                for (T copy : copies) {
                    result.get(counter / batchSize).add(copy);
                    counter++;
                }
                return result;
            }
        }
    }

    /**
     * Only the query is queued here; every later sub-command is added from onExecuteCommand as
     * results arrive.
     */
    public SyncMovedThreadsCmd(Context context, MailboxContext mailboxContext) {

        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));

        collector = new RequestCollector(mailboxContext, context, this);

        addCommand(new SelectLocalChangedThreadsDbCmd(context,
                new SelectLocalChangedThreadsDbCmd.Params(
                        mailboxContext.getProfile().getLogin(), changesMask)));
    }

    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executorSelector) throws JSONException {
        T res = super.onExecuteCommand(cmd, executorSelector);
        if (cmd instanceof SelectLocalChangedThreadsDbCmd) {
            AsyncDbHandler.CommonResponse<MailThreadRepresentation, ?> response =
                    (AsyncDbHandler.CommonResponse<MailThreadRepresentation, ?>) res;
            // A null response or a cancelled query queues nothing, so no server request runs and
            // the clear step is never reached.
            if (response != null && !cmd.isCancelled()) {
                List<MailThreadRepresentation> representations = response.getItems();
                // syncRepresentation and collectRemoved look at each thread alone, while
                // collectRepresentations needs the whole list to group equal steps across threads.
                for (MailThreadRepresentation representation : representations) {
                    syncRepresentation(collector, representation);
                    collectRemoved(collector, representation);
                }
                collectRepresentations(collector, representations);

                // Requests are queued in the order spam, unspam, move, remove.
                collector.sendSpamRequests();
                collector.sendUnspamRequests();
                collector.sendMoveRequests();
                collector.sendRemoveRequests();
            }
        } else if (cmd instanceof ThreadPostServerRequest) {
            ThreadPostServerRequest postServerRequest = (ThreadPostServerRequest) cmd;

            // Success keeps the thread ids for clearing and the folder ids for the status update.
            // A non-success that SyncMailItemsCommand.isCommandFailed does not count as failed
            // keeps only the thread ids. A failed request drops both, so those threads stay marked
            // and their folders are not updated.
            if (ServerCommandBase.statusOK(postServerRequest.getResult())) {
                collector.addMarkedIds(((ThreadPostBaseParams) postServerRequest.getParams()).getRepresentationIds());
                collector.addFolderIds(((ThreadPostBaseParams) postServerRequest.getParams()).getFolderRepresentationIds());
            } else if (!SyncMailItemsCommand.isCommandFailed(postServerRequest)) {
                collector.addMarkedIds(((ThreadPostBaseParams) postServerRequest.getParams()).getRepresentationIds());

            } else {
                collector.removeMarkedIds(((ThreadPostBaseParams) postServerRequest.getParams()).getRepresentationIds());
                collector.removeFolderIds(((ThreadPostBaseParams) postServerRequest.getParams()).getFolderRepresentationIds());
            }

            // The clear step waits until the last queued request has finished, so the ids it
            // clears reflect the outcome of every request.
            if (!hasMoreCommands()) {
                collector.enqueueClearMarks();
            }
        } else if (cmd instanceof ClearThreadsMarksAndPayloadDbCmd && !hasMoreCommands()) {
            collector.enqueueFolderSyncStatusUpdate();
        }
        return res;
    }

    @Override
    protected void onExecutionComplete() {
        super.onExecutionComplete();
        // The result is OK whatever the outcome of the individual requests.
        setResult(new CommandStatus.OK<>());
    }

    /**
     * Decides spam and unspam for one thread. Only the first -1 is removed, and a trailing 500002
     * is dropped. If the history then ends with 950, every earlier folder goes to the spam list:
     * [10, 20, 950] gives entries for 10 and 20. If 950 appears earlier and the history ends with
     * neither 500002 nor -1, as in [10, 950, 30], one entry for folder 950 goes to the unspam
     * list.
     */
    private void syncRepresentation(RequestCollector collector, MailThreadRepresentation representation) {
        LinkedList<Long> history = buildHistory(representation);

        history.remove(Long.valueOf(-1L));

        if (history.getLast() == 500002L) {
            history.removeLast();
        }

        if (endsWithMarker(history)) {
            Collection<MailThreadRepresentation> copies = copyWithFolders(representation, history.subList(0, history.size() - 1));
            collector.addToSpamList(copies);
            collector.collectIds(copies);
        } else if (isPendingMove(history)) {
            Collection<MailThreadRepresentation> copies = copyWithFolders(representation, Collections.singletonList(950L));
            collector.addToUnspamList(copies);
            collector.collectIds(copies);
        }

    }

    private boolean endsWithMarker(LinkedList<Long> history) {
        return !history.isEmpty() && history.getLast() == 950L;
    }

    @NotNull
    private LinkedList<Long> buildHistory(MailThreadRepresentation representation) {
        LinkedList<Long> history = new LinkedList<>();
        history.addAll(representation.getPayloadAsFoldersList());
        history.add(representation.getFolderId());
        return history;
    }

    /**
     * Turns each thread's history into move steps. Histories shorter than two folders, or ending
     * in 950, are skipped; those ending in 950 are left to the spam path. For a pending move, the
     * first 950 is dropped if the history already holds 0 and is replaced by 0 otherwise. So [10,
     * 950, 30] becomes [10, 0, 30], giving steps 10 to 0 at position 0 and 0 to 30 at position 1.
     */
    void collectRepresentations(RequestCollector collector, List<MailThreadRepresentation> representations) {
        List<IndexFoldersThreadNode> groupTree = new ArrayList<>();
        log.d("representations : " + representations);
        for (MailThreadRepresentation representation : representations) {
            LinkedList<Long> history = buildHistory(representation);
            history.remove(Long.valueOf(-1L));
            log.d("history string : " + representation.getLocalChangesPayload());
            log.d("history origin : " + Arrays.toString(history.toArray()));
            if (history.size() < 2 || history.getLast() == 950L) {
                continue;
            }

            if (isPendingMove(history)) {
                if (history.contains(0L)) {
                    history.remove(Long.valueOf(950L));
                } else {
                    history.set(history.indexOf(950L), 0L);
                }
            }

            // Every folder but the last is marked for clearing; these are exactly the source
            // folders of the steps built below.
            Collection<MailThreadRepresentation> copies = copyWithFolders(representation, history.subList(0, history.size() - 1));

            log.d("history modified : " + Arrays.toString(history.toArray()));

            List<IndexFoldersThreadNode> separatedNodes = buildNodes(
                    history,
                    representation.getMailThread().getId(),
                    representation.getLastMessageId(),
                    representation.getGeneratedId());
            log.d("separated nodes : " + Arrays.toString(separatedNodes.toArray()));

            groupTree.addAll(separatedNodes);

            collector.collectIds(copies);
        }
        // Collections.sort is stable and compares only positions, so steps are grouped by position
        // while keeping thread order inside each position. moveMap then receives all first steps
        // before any second step.
        Collections.sort(groupTree);
        log.d("groupTree : " + groupTree);
        dispatchNodes(collector, groupTree);
    }

    private void dispatchNodes(RequestCollector collector, List<IndexFoldersThreadNode> groupTree) {
        for (IndexFoldersThreadNode node : groupTree) {
            collector.addMoveNode(node);
        }
    }

    /**
     * Every node of one thread carries the same thread tuple; only the folder pair and the
     * position differ.
     */
    private List<IndexFoldersThreadNode> buildNodes(List<Long> history, String threadId, String lastMsgId, int rowId) {
        List<IndexFoldersThreadNode> result = new ArrayList<>();
        // each entry holds a source and a destination folder
        List<List<Long>> pairs = CollectionUtils.sliding(history, 2, ArrayList.class);
        for (int i = 0; i < pairs.size(); i++) {
            List<Long> pair = pairs.get(i);
            SrcDstFolderPair pairTree = new SrcDstFolderPair(pair.get(0), pair.get(1));
            ThreadTuple threadTuple = new ThreadTuple(threadId, lastMsgId, rowId);
            FoldersThreadNode tree = new FoldersThreadNode(pairTree, threadTuple);
            result.add(new IndexFoldersThreadNode(i, tree));
        }
        return result;
    }

    /**
     * Both callers first handle a history that ends in 950, so when this is true, 950 lies before
     * the last element.
     */
    private boolean isPendingMove(LinkedList<Long> history) {
        return history.contains(950L) &&
                (history.getLast() != 500002L &&
                        history.getLast() != -1L);
    }

    private Collection<MailThreadRepresentation> copyWithFolders(MailThreadRepresentation representation, List<Long> folders) {
        ThreadPostBaseParams.Builder builder = new ThreadPostBaseParams.Builder();
        for (Long folder : folders) {
            builder.add(representation, folder);
        }
        return builder.build();
    }

    /**
     * Uses the raw history with -1 kept, and queues a thread for removal when it ends with 500002
     * followed by -1, for example [10, 500002, -1].
     */
    private void collectRemoved(RequestCollector collector, MailThreadRepresentation representation) {
        LinkedList<Long> history = buildHistory(representation);
        if ((history.size() >= 2) && history.getLast() == -1L
                && history.get(history.size() - 2) == 500002L) {
            collector.addToRemoveList(Collections.singletonList(representation));
            collector.collectIds(Collections.singletonList(representation));
        }
    }


    /**
     * Identifies one thread in a move step: thread id and last message id held in the Pair, plus
     * the row id, which equals and hashCode include.
     */
    private static class ThreadTuple extends Pair<String, String> {

        private final int rowId;

        public ThreadTuple(String first, String second, int rowId) {
            super(first, second);
            this.rowId = rowId;
        }

        String getThreadId() {
            return first;
        }

        String getLastMsgId() {
            return second;
        }

        int getRowId() {
            return rowId;
        }

        @Override
        public String toString() {
            return "ThreadTuple{" +
                    "threadId=" + getThreadId() +
                    ", lastMsgId=" + getLastMsgId() +
                    ", mRowId=" + rowId +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            ThreadTuple pair = (ThreadTuple) o;

            return rowId == pair.rowId;

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + rowId;
            return result;
        }
    }

    /**
     * Source and destination folder of one step. Ordering is by destination, then by source;
     * equality and hash use both.
     */
    private static class SrcDstFolderPair extends Pair<Long, Long> implements Comparable {

        private final Long src;
        private final Long dst;

        public SrcDstFolderPair(Long first, Long second) {
            super(first, second);
            this.src = first;
            this.dst = second;
        }

        Long getSrc() {
            return first;
        }

        Long getDst() {
            return second;
        }

        private static int compareLongs(long long1, long long2) {
            return long1 < long2 ? -1 : long1 == long2 ? 0 : 1;
        }

        public int compareFolders(@NonNull SrcDstFolderPair another) {
            int result = compareLongs(getDst(), another.getDst());
            if (result == 0) {
                return compareLongs(getSrc(), another.getSrc());
            }
            return result;
        }

        @Override
        public int compareTo(@NonNull Object another) {
            return compareFolders((SrcDstFolderPair) another);
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SrcDstFolderPair)) return false;

            SrcDstFolderPair pair = (SrcDstFolderPair) o;

            if (src != null ? !src.equals(pair.src) : pair.src != null) return false;
            return dst != null ? dst.equals(pair.dst) : pair.dst == null;

        }

        @Override
        public int hashCode() {
            int result = src != null ? src.hashCode() : 0;
            result = 31 * result + (dst != null ? dst.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "SrcDstFolderPair{" +
                    "src=" + getSrc() +
                    ", dst=" + getDst() +
                    '}';
        }
    }

    /**
     * Equality and hash use only the folder pair and ignore the thread tuple, which is what lets
     * steps of different threads merge in moveMap.
     */
    private static class FoldersThreadNode extends Pair<SrcDstFolderPair, ThreadTuple> {

        private final SrcDstFolderPair folderPair;
        private final ThreadTuple threadTuple;

        public FoldersThreadNode(SrcDstFolderPair folderPair, ThreadTuple threadTuple) {
            super(folderPair, threadTuple);
            this.folderPair = folderPair;
            this.threadTuple = threadTuple;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof FoldersThreadNode)) return false;

            FoldersThreadNode that = (FoldersThreadNode) o;

            return first.equals(that.first);
        }

        @Override
        public int hashCode() {
            return first.hashCode();
        }

        @Override
        public String toString() {
            return "FoldersThreadNode{" +
                    "mFirst=" + folderPair +
                    ", mSecond=" + threadTuple +
                    '}';
        }
    }

}
