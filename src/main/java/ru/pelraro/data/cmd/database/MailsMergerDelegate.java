/*
 * Adapts a generic merge of server-fetched items with stored rows to the mail messages of one
 * account, within a selection each subclass supplies. The merger calls the Identifier- and
 * Object-typed overrides, which cast and forward to typed methods for loading a range, removing
 * stored messages above, below or between fetched bounds, inserting and updating. Loading a range
 * also fills mergeSkipIds with fetched mails whose thread representation has pending changes, and
 * onItemUpdated skips those ids, so a range must be loaded before updates arrive. Removals spare
 * messages with pending local changes, through the SQL bit filters of baseWhere, the
 * hasLocalChanges check, or both, and mergeInto keeps local-only fields and pending edits over
 * server values.
 */
package ru.pelraro.data.cmd.database;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pelraro.data.entities.Identifier;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ChangesBitmask;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.logic.content.DbMergerDelegate;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CollectionUtils;

/**
 * Subclasses supply baseSelection, the raw condition choosing which stored messages the merge
 * works on; every query here pairs it with the account.
 */
@LogConfig(logTag = "MailsMerger", logLevel = Level.V)
public abstract class MailsMergerDelegate extends DbMergerDelegate {

    private static final Log log = Log.getLog(MailsMergerDelegate.class);

    private final Dao<MailMessageContent, Integer> contentDao;
    private final Dao<MailThread, Integer> threadDao;
    private final String account;
    @Nullable
    private final String topId;
    @Nullable
    private final String bottomId;
    private final Dao<MailThreadRepresentation, Integer> threadRepresentationDao;

    /**
     * Replaced, never cleared, each time mergeAndFilter or loadRange runs; before the first load
     * it is empty, so no update is skipped.
     */
    private Set<String> mergeSkipIds = new HashSet<>();

    /**
     * topId and bottomId may be null; when either is missing, getRangeType makes the merger
     * compare by entity instead of by id.
     */
    public MailsMergerDelegate(Dao<MailMessage, Integer> messageDao,
                               Dao<MailMessageContent, Integer> contentDao,
                               Dao<MailThreadRepresentation, Integer> threadRepresentationDao,
                               Dao<MailThread, Integer> threadDao,
                               String account,
                               @Nullable String topId,
                               @Nullable String bottomId) {
        super(messageDao);
        this.threadRepresentationDao = threadRepresentationDao;
        this.threadDao = threadDao;
        this.account = account;
        this.contentDao = contentDao;
        this.topId = topId;
        this.bottomId = bottomId;
    }

    public String getAccount() {
        return account;
    }

    @Override
    protected PreparedQuery buildQuery(QueryBuilder messagesQueryBuilder,
                                       Identifier first,
                                       Identifier last,
                                       List localItems) throws SQLException {
        return buildQuery(messagesQueryBuilder, (MailMessage) first, (MailMessage) last, localItems);
    }

    /**
     * localItems is not used here; the range is bounded only by the ids of first and last.
     */
    protected PreparedQuery<MailMessage> buildQuery(QueryBuilder<MailMessage, Integer> messagesQueryBuilder,
                                                    MailMessage first,
                                                    MailMessage last,
                                                    List<MailMessage> localItems) throws SQLException {
        return buildRangeQuery(messagesQueryBuilder, first.getId(), last.getId());
    }

    /**
     * first is the upper bound and last the lower one, both inclusive, and rows come back ordered
     * by _id descending; for example first 20 and last 10 return the ids 20 down to 10 that match
     * the selection and account.
     */
    protected PreparedQuery<MailMessage> buildRangeQuery(QueryBuilder<MailMessage, Integer> messagesQueryBuilder,
                                                         String first,
                                                         String last) throws SQLException {
        return messagesQueryBuilder.orderBy("_id", false)
                .where().raw(baseSelection().getStatement())
                .and().eq("account", account)
                .and().le("_id", first)
                .and().ge("_id", last)
                .prepare();
    }

    /**
     * Every fetched mail is returned. The skip set only takes effect later, when onItemUpdated
     * checks it.
     */
    public List<MailMessage> mergeAndFilter(MailMessage first, MailMessage last, List<MailMessage> messages) {
        List<MailMessage> fetchedMails = super.getEntityRange(first, last, messages);
        mergeSkipIds = findAffectedIds(fetchedMails);

        return fetchedMails;
    }

    // ids of the fetched mails whose thread representation has pending changes
    private Set<String> findAffectedIds(List<MailMessage> fetchedMails) {
        Set<String> affectedIds = new HashSet<>();

        try {
            // These two raw joins correlate the thread subquery with both outer queries: a thread
            // row counts only when its id matches the representation's mail_thread and its _id
            // matches the message's mail_thread_id.
            final String joinMailThreadReprToThread = String.format("%s.%s = `%s`.`%s`",
                    "mail_thread",
                    "id",
                    "mail_thread_representation",
                    "mail_thread"
            );

            final String joinMailThreadToMessage = String.format("%s.%s = `%s`.`%s`",
                    "mail_thread",
                    "_id",
                    "mail_message",
                    "mail_thread_id"
            );

            QueryBuilder<MailThread, Integer> threadSubQueryBuilder = threadDao.queryBuilder();
            threadSubQueryBuilder.where().raw(joinMailThreadReprToThread).and().raw(joinMailThreadToMessage);

            QueryBuilder<MailThreadRepresentation, Integer> reprTableDependentQueryBuilder = threadRepresentationDao.queryBuilder();
            // A representation qualifies when its changes column is nonzero and the correlated
            // thread subquery finds a thread that links it to the outer message.
            reprTableDependentQueryBuilder.where().ne("changes", 0).and().exists(threadSubQueryBuilder);

            QueryBuilder<MailMessage, Integer> builder = getDao().queryBuilder();
            // Only _id is selected, so row[0] is the message id. The results are closed in finally
            // so the cursor is released even if iteration throws.
            GenericRawResults<String[]> results = builder.selectColumns("_id").where().in(
                            "_id", MailMessage.extractIds(fetchedMails)
                    ).and()
                    .exists(reprTableDependentQueryBuilder).queryRaw();
            try {
                for (String[] row : results) {
                    affectedIds.add(row[0]);
                }
            } finally {
                results.close();
            }

            if (!affectedIds.isEmpty()) {
                log.d("Mails with ids " + affectedIds + " will not be merged");
            }

        } catch (SQLException e) {
            // On failure the returned set is empty or holds the ids read so far, so the merge goes
            // ahead for the other mails.
            log.e("Cannot select affected mails ids", e);
        }
        return affectedIds;
    }

    @Override
    public long getTotalCount() {
        try {
            QueryBuilder<MailMessage, Integer> builder = getDao().queryBuilder();
            return builder.where().raw(baseSelection().getStatement())
                    .and().eq("account", account).countOf();
        } catch (SQLException e) {
            log.e("Unable to query dataset", e);
            return super.getTotalCount();
        }
    }

    /**
     * Must return a usable condition; its statement text is embedded raw into every selection,
     * count and removal query.
     */
    @NotNull
    abstract Where<MailMessage, Integer> baseSelection() throws SQLException;

    /**
     * Builds a standalone raw condition that keeps rows whose changes value lacks the 16 bit; for
     * example changes 17 gives 17 & 16 = 16 and is excluded, while changes 3 gives 0 and is kept.
     */
    protected String localChangesBit16Filter() throws SQLException {
        Where<MailMessage, Integer> where = getDao().queryBuilder().where();
        where.raw("changes & " + 16 + " != " + 16);
        return where.getStatement();
    }

    /**
     * Same shape as the 16 filter with the value 4; for example changes 6 gives 6 & 4 = 4 and is
     * excluded.
     */
    protected String localChangesBit4Filter() throws SQLException {
        Where<MailMessage, Integer> where = getDao().queryBuilder().where();
        where.raw("changes & " + 4 + " != " + 4);
        return where.getStatement();
    }

    /**
     * Same shape with the value 256; for example changes 257 gives 256 and is excluded, while
     * changes 255 gives 0 and is kept.
     */
    protected String localChangesBit256Filter() throws SQLException {
        Where<MailMessage, Integer> where = getDao().queryBuilder().where();
        where.raw("changes & " + 256 + " != " + 256);
        return where.getStatement();
    }

    /**
     * Conditions shared by the removal queries: the subclass selection, all three bit filters and
     * the account. Callers append their own _id bounds with and().
     */
    protected Where<MailMessage, Integer> baseWhere(QueryBuilder<MailMessage, Integer> builder)
            throws SQLException {
        return builder.where().raw(baseSelection().getStatement())
                .and().raw(localChangesBit16Filter())
                .and().raw(localChangesBit4Filter())
                .and().raw(localChangesBit256Filter())
                .and().eq("account", account);
    }

    /**
     * Deletes stored messages with _id above element's, or every message baseWhere matches when
     * element is null. Pending changes are guarded only by baseWhere's bit filters, not by
     * hasLocalChanges. Returns the number deleted, or 0 on a query error.
     */
    public int removeTop(MailMessage element) {
        try {
            log.d("removeTop element: " + element);
            QueryBuilder<MailMessage, Integer> builder = getDao().queryBuilder();
            Where<MailMessage, Integer> where = baseWhere(builder);
            if (element != null) {
                where.and().gt("_id", element.getId());
            }
            return removeMessages(where.query());
        } catch (SQLException e) {
            log.e("Unable to remove top", e);
        }
        return 0;
    }


    /**
     * Loads every message baseWhere matches and then drops those hasLocalChanges reports, so both
     * guards apply before the deletion.
     */
    protected int removeAll() {
        try {
            log.d("removeAll() selection:" + baseSelection().getStatement());
            QueryBuilder<MailMessage, Integer> builder = getDao().queryBuilder();
            List<MailMessage> messages = baseWhere(builder).query();
            List<MailMessage> toRemove = new ArrayList<>();
            for (MailMessage message : messages) {
                if (!hasLocalChanges(message)) {
                    toRemove.add(message);
                }
            }
            return removeMessages(toRemove);
        } catch (SQLException e) {
            log.e("Unable to remove all", e);
        }
        return 0;
    }

    /**
     * Deletes stored messages with _id below element's, or all matching messages when element is
     * null. Messages caught by baseWhere's bit filters or by hasLocalChanges are kept.
     */
    public int removeBottom(MailMessage element) {
        try {
            log.d("removeBottom element: " + element);
            QueryBuilder<MailMessage, Integer> builder = getDao().queryBuilder().orderBy("_id", false);
            Where<MailMessage, Integer> where = baseWhere(builder);
            if (element != null) {
                where.and().lt("_id", element.getId()).query();

            }
            List<MailMessage> messages = where.query();
            List<MailMessage> tobeRemoved = new ArrayList<>();
            for (MailMessage message : messages) {
                if (!hasLocalChanges(message)) {
                    tobeRemoved.add(message);
                }
            }
            return removeMessages(tobeRemoved);
        } catch (SQLException e) {
            log.e("Unable to remove bottom", e);
        }
        return 0;
    }

    /**
     * An empty list returns 0 without touching the DAO. Otherwise the list is deleted in the parts
     * CollectionUtils.partition makes with size 2500, and the counts each delete returns are
     * summed.
     */
    protected int removeMessages(List<MailMessage> messages) throws SQLException {
        int deleted = 0;
        if (!messages.isEmpty()) {
            for (List<MailMessage> list : CollectionUtils.partition(messages, 2500)) {
                deleted += getDao().delete(list);
            }
        }
        return deleted;
    }

    /**
     * Matches on _id within this account only. A query error reports false, which makes
     * onItemInserted drop a failed insert instead of updating.
     */
    public boolean hasElement(MailMessage element) {
        log.v("hasElement " + element);
        try {
            QueryBuilder<MailMessage, Integer> builder = getDao().queryBuilder();
            List<MailMessage> res = builder.where().eq("_id", element.getId()).and().eq(
                    "account", account).query();
            return res.size() != 0;
        } catch (SQLException e) {
            log.e("Unable to query element", e);
        }
        return false;
    }

    /**
     * Messages with local changes are kept. The rest are reread by id within this account and
     * deleted. removed still grows by the full size of elements, including the kept ones.
     */
    @Override
    public void onItemsRemoved(List elements, int position) {
        List<String> ids = new ArrayList<>();
        for (MailMessage element : (List<MailMessage>) elements) {
            if (!hasLocalChanges(element)) {
                log.v("hasMoveLocalChanges id=" + element.getId());
                ids.add(element.getId());
            }
            log.d("onElementsDeleted: " + element);
        }
        try {
            log.d("onElementsDeleted : " + Arrays.toString(elements.toArray()));
            log.d("onElementsDeleted filtered: " + Arrays.toString(ids.toArray()));
            List<MailMessage> messages = getDao().queryBuilder().where().in(
                    "_id", ids).and().eq("account", account).query();
            removeMessages(messages);
            removed += elements.size();
        } catch (SQLException e) {
            log.e("Unable to delete messages", e);
        }
    }

    /**
     * True only when the bitmask is nonzero and bit 2, 4 or 8 is set. Bits 0 and 1, which
     * restoreLocalChanges uses for unread and flag state, do not protect a message from removal.
     */
    protected boolean hasLocalChanges(MailMessage element) {
        if (element.getLocalChangesBitmask() != 0) {
            ChangesBitmask bits = new ChangesBitmask.Builder(element.getLocalChangesBitmask()).build();
            return bits.isBitSet(2) || bits.isBitSet(4) || bits.isBitSet(8);
        }
        return false;
    }

    @Override
    public void onItemUpdated(Identifier fetched, Identifier local, int position) {
        onItemUpdated((MailMessage) fetched, (MailMessage) local, position);
    }

    /**
     * beforeMerge receives the stored message first and afterMerge the fetched one first. Both
     * hooks and the base update are skipped together.
     */
    public void onItemUpdated(MailMessage fetched, MailMessage local, int position) {
        log.d("onElementChanged new: " + fetched);
        log.d("onElementChanged old: " + local);
        // mails of threads with pending changes are not merged
        if (!mergeSkipIds.contains(fetched.getId())) {
            beforeMerge(local, fetched, position);
            super.onItemUpdated(fetched, local, position);
            afterMerge(fetched, local, position);
        }
    }

    @Override
    public void onItemMatched(Identifier fetched, Identifier local, int position) {
        afterMerge((MailMessage) fetched, (MailMessage) local, position);
    }

    /**
     * Runs before the fetched message is merged into the stored one; subclasses may prepare the
     * stored message here.
     */
    public void beforeMerge(MailMessage currentMessage, MailMessage updatedMessage, int position) {
    }

    /**
     * Runs after the merge; newMessage is the stored message that was merged into and written.
     */
    public void afterMerge(MailMessage oldMessage, MailMessage newMessage, int position) {
    }

    /**
     * Snapshots the stored message's local-only values before mapFrom overwrites target from
     * source, then puts them back. The content flag and generated id are always restored. The
     * thread id is restored only when the server's is null, and the snippet only when the server's
     * is empty.
     */
    public void mergeInto(MailMessage source, MailMessage target) {
        final boolean hasContent = target.hasContent();
        final int syncInfo = target.getGeneratedId();
        final String threadId = target.getMailThreadId();
        final String snippet = target.getSnippet();
        // the server's mail carries no reminder date: the local one stays, as for the threads
        final long snoozeDate = target.getSnoozeDate();

        // Captured before mapping so that pending unread, flag and folder edits can be reapplied
        // once the server values are in place.
        LocalChangesInfo localChangesInfo = new LocalChangesInfo(target.getLocalChangesBitmask(), target.getFolderId(),
                target.isFlagged(), target.isUnread()
        );
        target.mapFrom(source, target);
        target.setHasContent(hasContent);
        target.setGeneratedId(syncInfo);
        target.setSnoozeDate(snoozeDate);
        if (target.getMailThreadId() == null) {
            target.setMailThreadId(threadId);
        }
        if (TextUtils.isEmpty(target.getSnippet())) {
            target.setSnippet(snippet);
        }

        // With no pending changes the server's values stand as mapped.
        if (localChangesInfo.getChangesBitmask() != 0) {
            restoreLocalChanges(target, localChangesInfo);
        }
    }

    /**
     * Restores the bitmask itself, then lets each pending bit bring back one stored value: bit 0
     * the unread state, bit 1 the flag, and any of bits 2, 4 or 8 the folder. For example, a mask
     * with bits 0 and 2 set keeps the local unread state and folder but takes the server's flag.
     */
    private void restoreLocalChanges(MailMessage message, LocalChangesInfo changesInfo) {
        log.d("saveLocalChanges");
        message.setLocalChangesBitmask(changesInfo.getChangesBitmask());
        ChangesBitmask bits = new ChangesBitmask.Builder(changesInfo.getChangesBitmask()).build();
        if (bits.isBitSet(0)) {
            message.setUnread(changesInfo.isUnread());
        }
        if (bits.isBitSet(1)) {
            message.setFlagged(changesInfo.isFlagged());
        }
        if (bits.isBitSet(2) || bits.isBitSet(4) || bits.isBitSet(8)) {
            log.d("saveLocalChanges ChangesBitmask.SPAM_NOSPAM_BIT_INDEX) || bits.getBit(ChangesBitmask.MOVE_BIT_INDEX || bits.getBit(ChangesBitmask.UNSUBSCRIBE_BIT_INDEX)");
            message.setFolderId(changesInfo.getFolderId());
        }
    }

    /**
     * Sets hasContent from whether a content row exists for this id and account, then inserts.
     * added is incremented only when the insert succeeds. If the insert fails and the row already
     * exists for this account, the message goes through the update path instead.
     */
    public void onItemInserted(MailMessage message, int position) {
        try {
            message.setHasContent(hasStoredContent(message));
            getDao().create(message);
            added++;
            log.d("onElementAdded : " + message);
        } catch (SQLException e) {
            String errorDescription = "unable to insert " + message + ", element.getSyncInfoId ==" +
                    message.getId() + ",account = " + message.getAccountName();
            log.v(errorDescription, e);
            if (hasElement(message)) {
                updateExisting(message, position);
            }
        }
    }

    @Override
    public ContentMerger.Range getRangeType() {
        if (bottomId == null || topId == null) {
            return ContentMerger.Range.ENTITY;
        } else {
            return ContentMerger.Range.ID;
        }
    }

    @Override
    public int removeTopEntities(Identifier firstLocal) {
        return removeTop((MailMessage) firstLocal);
    }

    @Override
    public int removeBottomEntities(Identifier lastLocal) {
        return removeBottom((MailMessage) lastLocal);
    }

    /**
     * Deletes stored messages with _id above fetchedTop. As in removeTop, only baseWhere's bit
     * filters guard pending changes here.
     */
    public int removeTopById(String fetchedTop) {
        try {
            QueryBuilder<MailMessage, Integer> builder = getDao().queryBuilder();
            Where<MailMessage, Integer> where = baseWhere(builder);
            List<MailMessage> messages = where.and().gt("_id", fetchedTop).query();
            return removeMessages(messages);
        } catch (SQLException e) {
            log.e("Unable to remove top", e);
        }
        return 0;
    }

    /**
     * Deletes stored messages with _id below fetchedBottom, keeping those that baseWhere's bit
     * filters or hasLocalChanges protect.
     */
    public int removeBottomById(String fetchedBottom) {
        try {
            QueryBuilder<MailMessage, Integer> builder = getDao().queryBuilder().orderBy("_id", false);
            Where<MailMessage, Integer> where = baseWhere(builder);
            List<MailMessage> messages = where.and().lt("_id", fetchedBottom).query();
            List<MailMessage> toRemove = new ArrayList<>();
            for (MailMessage message : messages) {
                if (!hasLocalChanges(message)) {
                    toRemove.add(message);
                }
            }
            return removeMessages(toRemove);
        } catch (SQLException e) {
            log.e("Unable to remove bottom", e);
        }
        return 0;
    }

    /**
     * Deletes stored messages from localBottom up to fetchedTop, including fetchedTop only when
     * isDone. For example, localBottom 10 and fetchedTop 20 cover _id 10 to 20 when isDone is
     * true, and _id from 10 up to but excluding 20 when it is false. baseWhere's bit filters are
     * not used here; only hasLocalChanges spares messages.
     */
    public int removeDelta(String fetchedTop, String localBottom, boolean isDone) {
        try {
            QueryBuilder<MailMessage, Integer> builder = getDao().queryBuilder().orderBy("_id", false);
            Where<MailMessage, Integer> where = builder.where();
            where.raw(baseSelection().getStatement()).and().eq("account", account).and()
                    .ge("_id", localBottom);
            if (isDone) {
                where.and().le("_id", fetchedTop);
            } else {
                where.and().lt("_id", fetchedTop);
            }
            List<MailMessage> toRemove = new ArrayList<>();
            List<MailMessage> messages = where.query();
            for (MailMessage message : messages) {
                if (!hasLocalChanges(message)) {
                    toRemove.add(message);
                }
            }
            return removeMessages(toRemove);
        } catch (SQLException e) {
            log.e("Unable to remove delta", e);
        }
        return 0;
    }

    @Override
    public int removeMiddle(Object serverFirst, Object last, boolean els) {
        return removeDelta((String) serverFirst, (String) last, els);
    }

    @Override
    public Object getIdOf(Identifier entity) {
        return getMessageId((MailMessage) entity);
    }

    public String getMessageId(MailMessage message) {
        return message.getId();
    }

    /**
     * Reads stored messages from first (upper) down to last (lower) and refreshes mergeSkipIds
     * from them. On failure it returns an empty list and keeps the previous skip set.
     */
    public List<MailMessage> loadRange(String first, String last) {
        try {
            List<MailMessage> fetchedMails = getDao().query(buildRangeQuery(getDao().queryBuilder(), first, last));
            mergeSkipIds = findAffectedIds(fetchedMails);
            return fetchedMails;
        } catch (SQLException e) {
            log.e("Cant get corresponding range", e);
        }
        return Collections.emptyList();
    }

    @Override
    public Object getFirstId() {
        return getTopId();
    }

    @Override
    public Object getLastId() {
        return getBottomId();
    }

    public String getTopId() {
        return topId;
    }

    public String getBottomId() {
        return bottomId;
    }

    @Override
    public List getEntityRange(Identifier first, Identifier last, List localData) {
        return mergeAndFilter((MailMessage) first, (MailMessage) last, localData);
    }

    @Override
    public List getIdRange(Object first, Object last) {
        return loadRange((String) first, (String) last);
    }

    @Override
    public void mapFrom(Object patterns, Object id) {
        mergeInto((MailMessage) patterns, (MailMessage) id);
    }

    @Override
    public void onItemInserted(Identifier entity, int position) {
        onItemInserted((MailMessage) entity, position);
    }

    @Override
    public int removeBottom(Object id) {
        return removeBottomById((String) id);
    }

    @Override
    public int removeTop(Object id) {
        return removeTopById((String) id);
    }

    /**
     * Only the id column is selected; any content row for this _id and account counts as stored
     * content.
     */
    private boolean hasStoredContent(MailMessage source) throws SQLException {
        QueryBuilder<MailMessageContent, Integer> builder = contentDao.queryBuilder().selectColumns("id");
        Where<MailMessageContent, Integer> where = builder.where().eq("_id", source.getId());
        where.and().eq("account", account);
        List<MailMessageContent> messages = where.query();
        return messages != null && !messages.isEmpty();
    }

    /**
     * Reloads the stored row for this id and account and runs the normal update path, which still
     * honours mergeSkipIds and restores local changes. Nothing happens if no row is found.
     */
    private void updateExisting(MailMessage message, int position) {
        try {
            MailMessage existing = (MailMessage) getDao().queryBuilder().where().eq("_id", message.getId()).and().eq
                    ("account", account).queryForFirst();
            if (existing != null) {
                log.d("Updating message with local changes: " + existing.getLocalChangesBitmask() + " to changes: " + message.getLocalChangesBitmask());
                onItemUpdated(message, existing, position);
            }
        } catch (SQLException e2) {
            String errorDescription2 = "unable to update " + message + ", element.getSyncInfoId ==" +
                    message.getId() + ",account = " + message.getAccountName();
            log.e(errorDescription2, e2);
        }

    }

    /**
     * Snapshot of the stored message's bitmask and of the values restoreLocalChanges may put back
     * after the server values are mapped in.
     */
    private static class LocalChangesInfo {
        private final int changesBitmask;
        private final long folderId;
        private final boolean flagged;
        private final boolean unread;

        public LocalChangesInfo(int changesBitmask, long folderId, boolean flagged, boolean unread) {
            this.changesBitmask = changesBitmask;
            this.folderId = folderId;
            this.flagged = flagged;
            this.unread = unread;
        }

        public int getChangesBitmask() {
            return changesBitmask;
        }

        public long getFolderId() {
            return folderId;
        }

        public boolean isFlagged() {
            return flagged;
        }

        public boolean isUnread() {
            return unread;
        }
    }
}
