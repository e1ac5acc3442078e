/*
 * Runs the single-folder message merge while recording each insert, change and delete as an event
 * that a Visitor can replay through dispatch. beginMerge finds the largest known message id for
 * the account, across messages and thread representations. onItemInserted uses that id to tag each
 * insert as above all, below the newest, or unknown, and endMerge clears it. Events build up in
 * order in one list that getEvents exposes read-only.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ObservableMessagesMergerDelegate", logLevel = Level.V)
public class ObservableMessagesMergerDelegate extends SingleFolderMessagesMergerDelegate {

    private static final Log log = Log.getLog(ObservableMessagesMergerDelegate.class);

    /**
     * Events from every merge run by this delegate, in the order recorded; nothing here clears the
     * list.
     */
    private final List<MergeEvent<MailMessage>> events = new LinkedList<>();

    private final Dao<MailMessage, Integer> messageDao;

    private final Dao<MailThreadRepresentation, Integer> representationDao;

    private final Dao<MailThread, Integer> threadDao2;

    /**
     * Largest message id known when the current merge began; null outside a merge or when the
     * account has neither messages nor representations.
     */
    private String topMessageId;

    public ObservableMessagesMergerDelegate(Dao<MailMessage, Integer> messageDao, Dao<MailMessageContent, Integer> contentDao, Dao<MailThreadRepresentation, Integer> representationDao, Dao<MailThread, Integer> threadDao, String account, Long folderId, @Nullable String chunkTop, @Nullable String chunkBottom) {
        super(messageDao, contentDao, representationDao, threadDao, account, folderId, chunkTop, chunkBottom);
        this.messageDao = messageDao;
        this.representationDao = representationDao;
        threadDao2 = threadDao;
    }

    @Override
    public void beginMerge(List newItems) {
        super.beginMerge(newItems);
        // Computed after the base beginMerge and before any item callback, so every insert in this
        // merge is classified against the same value.
        topMessageId = computeTopMessageId();
    }

    @Override
    public void onItemInserted(MailMessage newItem, int position) {
        super.onItemInserted(newItem, position);
        // Example: with topMessageId "0005", a new id "0007" is ABOVE_ALL and "0004" is
        // BELOW_NEWEST; a null topMessageId gives UNKNOWN.
        recordInsert(newItem, topMessageId != null ? (isTopInsert(newItem) ? InsertPosition.ABOVE_ALL : InsertPosition.BELOW_NEWEST) : InsertPosition.UNKNOWN);
    }

    @Override
    public void onItemUpdated(MailMessage oldItem, MailMessage newItem, int position) {
        recordChange(newItem, oldItem);
        // The event is recorded before the base update runs.
        super.onItemUpdated(oldItem, newItem, position);
    }

    @Override
    protected int removeMessages(List<MailMessage> messagesToRemove) throws SQLException {
        for (MailMessage msg : messagesToRemove) {
            // Delete events are recorded before the base removal, so they are kept even if that
            // removal throws.
            recordDelete(msg);
        }
        return super.removeMessages(messagesToRemove);
    }

    @Override
    public void endMerge() {
        super.endMerge();
        topMessageId = null;
    }

    private boolean isTopInsert(MailMessage newItem) {
        // a top insert has the biggest id seen so far and differs from the stored top message
        boolean isBiggestMessage = max(newItem.getId(), topMessageId).equals(newItem.getId())
                && (topMessageId == null || !topMessageId.equals(newItem.getId()));
        // Example: with top "0005", a new id "0005" gives false and "0006" gives true.
        return isBiggestMessage;
    }

    @Nullable
    private String computeTopMessageId() {
        MailMessage lastMessage = findLastMessage();
        MailThreadRepresentation lastRepresentation = findLastRepresentation();

        String lastRepresentationMsgId = null;

        if (lastRepresentation != null) {
            lastRepresentationMsgId = lastRepresentation.getLastMessageId();
        }

        String lastMessageMsgId = null;

        if (lastMessage != null) {
            lastMessageMsgId = lastMessage.getMailMessageId();
        }

        // Takes the larger of the two string ids; either may be missing, and null is returned only
        // when both are.
        return max(lastRepresentationMsgId, lastMessageMsgId);
    }

    @Nullable
    protected MailMessage findLastMessage() {
        try {
            // Filters by account only, so the newest message of any folder counts; a query failure
            // is treated as no message.
            return messageDao.queryBuilder().orderBy("_id", false)
                    .where().eq("account", getAccount())
                    .queryForFirst();
        } catch (SQLException e) {
            return null;
        }
    }

    @Nullable
    private MailThreadRepresentation findLastRepresentation() {
        try {
            QueryBuilder<MailThread, Integer> threadsQuery = threadDao2.queryBuilder();
            // Correlated subquery: a representation qualifies when its mail_thread equals the id
            // of one of this account's threads.
            threadsQuery.where().eq("account", getAccount())
                    .and().raw(String.format("%s = %s.%s",
                            "id",
                            "mail_thread_representation", "mail_thread"));

            // Newest last first. Like findLastMessage, this is not limited to one folder, and
            // errors give null.
            return representationDao.queryBuilder()
                    .orderBy("last", false)
                    .where().exists(threadsQuery)
                    .queryForFirst();
        } catch (SQLException e) {
            return null;
        }
    }

    public List<MergeEvent<MailMessage>> getEvents() {
        // A read-only view of the live list, not a copy, so events added later show up in it.
        return Collections.unmodifiableList(events);
    }

    public void recordInsert(MailMessage newItem, InsertPosition position) {
        log.v("Inserting. Position:" + position + ", item:" + newItem);
        // Appends are synchronized on this delegate, while reading through getEvents takes no
        // lock.
        synchronized (this) {
            events.add(new InsertEvent(newItem, position));
        }
    }

    public void recordDelete(MailMessage oldItem) {
        log.v("Deleting. Item:" + oldItem);
        synchronized (this) {
            events.add(new DeleteEvent(oldItem));
        }
    }

    public void recordChange(MailMessage oldItem, MailMessage newItem) {
        log.v("Changing. Old item:" + oldItem + ", new item:" + newItem);
        synchronized (this) {
            events.add(new ChangeEvent(oldItem, newItem));
        }
    }

    /**
     * Null-tolerant maximum that returns second when the values are equal. Strings compare
     * lexicographically, so max("9", "10") is "9".
     */
    public static <T extends Comparable<T>> T max(@Nullable T first, @Nullable T second) {
        if (first == null && second == null) {
            return null;
        }

        if (first != null && second == null) {
            return first;
        }

        if (first == null) {
            return second;
        }

        return first.compareTo(second) <= 0 ? second : first;
    }

    /**
     * Each event stores its items as given and passes them to the matching Visitor method in
     * dispatch.
     */
    private static class DeleteEvent implements MergeEvent<MailMessage> {
        private final MailMessage item;
        private DeleteEvent(MailMessage item) {
            this.item = item;
        }

        @Override
        public void dispatch(Visitor<MailMessage> visitor) {
            visitor.onItemDeleted(item);
        }

        @Override
        public String toString() {
            return "DeleteEvent{" +
                    "mItemId=" + item.getId() +
                    '}';
        }
    }

    private static class ChangeEvent implements MergeEvent<MailMessage> {
        private final MailMessage oldItem;

        private final MailMessage newItem;

        private ChangeEvent(MailMessage oldItem, MailMessage newItem) {
            this.oldItem = oldItem;
            this.newItem = newItem;
        }

        @Override
        public void dispatch(Visitor<MailMessage> visitor) {
            visitor.onItemChanged(oldItem, newItem);
        }

        @Override
        public String toString() {
            return "ChangeEvent{" +
                    "mItemId=" + oldItem.getId() +
                    '}';
        }
    }

    private static class InsertEvent implements MergeEvent<MailMessage> {
        private final MailMessage item;

        private final InsertPosition position;

        private InsertEvent(MailMessage item, InsertPosition position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void dispatch(Visitor<MailMessage> visitor) {
            visitor.onItemInserted(item, position);
        }

        @Override
        public String toString() {
            return "InsertEvent{" +
                    "mItemId=" + item.getId() +
                    ", mPosition=" + position +
                    '}';
        }
    }
}
