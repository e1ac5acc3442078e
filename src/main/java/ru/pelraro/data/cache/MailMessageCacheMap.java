/*
 * Keeps mail messages cached by generated integer id and, beside the base cache, holds for each
 * account and folder a sorted list of the same messages, plus a map from account and server id to
 * the folder and thread each message had when last filed. putInternal and removeInternal keep
 * these structures in step with the base cache. onItemAdded first moves a message whose folder id
 * changed into its new folder's list, then removes and re-puts it. getMessages serves a folder's
 * list, cut off after the folder's recorded last message id. The nested index holder files each
 * message that has a server id into per-field indexes used for lookups.
 */
package ru.pelraro.data.cache;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pelraro.data.cmd.database.OutboxMessageComparator;
import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.datastructures.NaturalOrderComparator;
import ru.pelraro.utils.datastructures.SortedList;

@LogConfig(logTag = "MailMessageCacheMap", logLevel = Level.V)
public class MailMessageCacheMap extends BaseIndexedCache<MailMessage, Integer> {

    private static final Log log = Log.getLog(MailMessageCacheMap.class);

    /**
     * Account name to folder id to that folder's messages, sorted by the folder's comparator;
     * lists and account maps left empty by removals are kept until clear().
     */
    private final Map<String, Map<Long, SortedList<MailMessage>>> messagesByAccount;
    /**
     * Keyed by account and server id, so messages without a server id in one account share a
     * single key; each entry pairs the folder and thread recorded at filing with the message
     * object, which lets reindexChangedMessage detect a folder move.
     */
    private final Map<MessageKey, MessageChanges> changesByKey;
    private final FoldersCache foldersCache;

    public MailMessageCacheMap(MailboxContext mailboxContext, ResourceObservable observer, FoldersCache foldersCache) {
        super(mailboxContext, observer, new MailMessageIndexHolder());
        messagesByAccount = new HashMap<>();
        changesByKey = new HashMap<>();
        this.foldersCache = foldersCache;
    }

    /**
     * Returns the folder's list, creating and registering it on first use; outbox folders get
     * OutboxMessageComparator and others the SortedList default order, and findLastIdIndex must
     * search with the matching comparator.
     */
    private SortedList<MailMessage> getOrCreateFolderList(Map<Long, SortedList<MailMessage>> folderList, long folderId) {
        SortedList<MailMessage> messages = folderList.get(folderId);
        if (messages == null) {
            if (MailBoxFolder.isOutbox(folderId)) {
                messages = new SortedList<>(new OutboxMessageComparator());
            } else {
                messages = new SortedList<>();
            }
            folderList.put(folderId, messages);
        }
        return messages;
    }

    @Override
    protected void putInternal(Integer id, MailMessage message) {
        Map<Long, SortedList<MailMessage>> folderList = messagesByAccount.get(message.getAccountName());
        if (folderList == null) {
            folderList = new HashMap<>();
            messagesByAccount.put(message.getAccountName(), folderList);
        }

        SortedList<MailMessage> messages = getOrCreateFolderList(folderList, message.getFolderId());
        messages.add(message);
        // Replaces any earlier record for the same account and server id.
        changesByKey.put(new MessageKey(message.getAccountName(), message.getId()), new MessageChanges(new MessageInitialValue(message.getAccountName(), message.getFolderId(), message.getMailThreadId()), message));
        super.putInternal(id, message);
    }

    @Override
    public MailMessage fetchItem(Integer id) {
        return super.fetchItem(id);
    }

    @Nullable
    public MailMessage getMessageByKey(String accountName, String messageId) {
        MessageChanges changes = changesByKey.get(new MessageKey(accountName, messageId));
        return changes == null ? null : changes.getMessage();
    }

    @Override
    protected void removeInternal(Integer id) {
        // The stored message is read before super.removeInternal drops it, since its account,
        // server id and folder are needed to find the other entries.
        MailMessage message = super.fetchItem(id);
        if (message != null) {
            changesByKey.remove(new MessageKey(message.getAccountName(), message.getId()));
            Map<Long, SortedList<MailMessage>> accountMessages = messagesByAccount.get(message.getAccountName());
            if (accountMessages != null) {
                // Only the list for the message's current folder id is searched, which is why
                // onItemAdded reindexes before calling this.
                SortedList<MailMessage> messages = accountMessages.get(message.getFolderId());
                if (messages != null) {
                    messages.remove(message);
                }
            }
        }
        super.removeInternal(id);
    }

    @Override
    protected void notifyChanged() {
        // The URI is built from the current profile's login, so the change notice goes to that
        // mailbox's message content URI.
        notifyChangedBuilder(new SimpleCacheImpl.UriBuilder() {
            @Override
            public Uri build() {
                return MailMessage.getContentUri(getMailboxContext().getProfile().getLogin());
            }
        });
    }

    @Override
    public void clear() {
        // Per-folder lists and change records are emptied before the base cache, and observers are
        // then told the data was invalidated rather than changed.
        messagesByAccount.clear();
        changesByKey.clear();
        super.clear();
        notifyInvalidatedBuilder(new SimpleCacheImpl.UriBuilder() {
            @Override
            public Uri build() {
                return MailMessage.getContentUri(getMailboxContext().getProfile().getLogin());
            }
        });
    }

    /**
     * Returns the current profile's messages in the folder in list order, ending at the index of
     * the folder's last message id when that index lies inside the list and is not already the
     * final element; a limit of zero or less means no cap from the caller. Example: 10 messages
     * with the last id at index 3: limit 0 becomes 4 and limit 2 stays 2, giving copies of the
     * first 4 or 2 messages; with the last id at index 9 and limit 0, the live list is returned,
     * wrapped read-only.
     */
    public List<MailMessage> getMessages(long folderId, int limit) {

        // Without a profile there is no account key, so an empty mutable list is returned.
        if(getMailboxContext().getProfile() == null) {
            return new ArrayList<>();
        }

        // The profile login is used as the account key, so it must equal the account names
        // messages are filed under.
        Map<Long, SortedList<MailMessage>> folderMessages = messagesByAccount.get(
                getMailboxContext().getProfile().getLogin());
        if (folderMessages != null) {
            SortedList<MailMessage> messages = folderMessages.get(folderId);
            if (messages != null) {
                int lastIndex = findLastIdIndex(messages, (MailBoxFolder) foldersCache.findByOwnId(folderId));
                log.v("getAll() lastIndex=" + lastIndex);
                if (lastIndex != -1
                        && lastIndex != messages.size() - 1) {
                    log.v("getAll() return subList, lastIndex=" + lastIndex + "count= " + messages.size());
                    if (limit > 0) {
                        limit = Math.min(limit, lastIndex + 1);
                    } else {
                        limit = lastIndex + 1;
                    }
                }
                log.v("getAll() return all limit=" + limit);
                // A sublist is copied, so it does not follow later changes; the full-list branch
                // returns a read-only view that does.
                if (limit > 0 && limit < messages.size()) {
                    return Collections.unmodifiableList(new ArrayList<>(messages.subList(0, limit)));
                }
                return Collections.unmodifiableList(messages);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Locates the folder's last message id in the sorted list by binary search on a probe message
     * that holds only that id; returns -1 when the folder or its last id is unknown or the
     * position falls past the end.
     */
    private int findLastIdIndex(SortedList<MailMessage> messages, MailBoxFolder mailBoxFolder) {
        String lastMessageId;
        if (mailBoxFolder == null) {
            log.v("findLastIdIndex() folder == null");
            return -1;
        }
        lastMessageId = mailBoxFolder.getLastMessageId();
        if (lastMessageId == null) {
            log.v("findLastIdIndex() lastMailMessageId == null");
            return -1;
        }
        MailMessage temp = new MailMessage();
        temp.setMetaData("{from FINDLASTIDINDEX}," + "server_id = " + temp.getId() + "; db_id = " + temp.getGeneratedId() + ";");
        log.v("findLastIdIndex() lastMessageId = " + lastMessageId);
        temp.setId(lastMessageId);
        // Uses the same outbox test as getOrCreateFolderList so the search order matches the list
        // order; with a mismatched order binarySearch results are undefined.
        Comparator<MailMessage> comparator = MailBoxFolder.isOutbox(mailBoxFolder) ? new OutboxMessageComparator() : new NaturalOrderComparator();
        int binaryFindIndex = Collections.binarySearch(messages, temp, comparator);

        if (binaryFindIndex < 0) {
            // A miss returns minus the insertion point minus one, and the bitwise complement
            // recovers the insertion point, e.g. -4 becomes 3, the first message ordered after the
            // probe.
            binaryFindIndex = ~binaryFindIndex;
        }

        // An insertion point equal to the size means every message orders before the last id, so
        // no cut-off applies.
        if (binaryFindIndex >= messages.size()) {
            return -1;
        } else {
            return binaryFindIndex;
        }
    }

    @Override
    public void onItemAdded(MailMessage item) {
        super.onItemAdded(item);
        // Runs before removeInternal because that method only looks in the list for the current
        // folder id; a message whose folder id changed since filing is first moved out of its
        // recorded folder's list.
        reindexChangedMessage(item.getAccountName(), item.getId());
        // Message could be already added into cache map collection
        removeInternal(item.getGeneratedId());
        // Re-putting also replaces the change record with the message's current folder and thread.
        putInternal(item.getGeneratedId(), item);
    }

    @Override
    public String toString() {
        return "MailMessageCacheMap{" +
                "mTree=" + Arrays.toString(messagesByAccount.entrySet().toArray()) +
                '}';
    }

    /**
     * Acts only when the recorded folder differs from the message's current one: removes the
     * recorded message from the old folder's list, adds it to the new folder's list, then updates
     * the record so the next check sees no change. The account map is found by the recorded
     * account, and if none exists nothing moves and the record is left as it was.
     */
    private void reindexChangedMessage(String accountName, String messageId) {
        MessageChanges messageChanges = changesByKey.get(new MessageKey(accountName, messageId));
        if (messageChanges != null && messageChanges.isFolderChanged()) {
            Map<Long, SortedList<MailMessage>> folderMessages = messagesByAccount.get(messageChanges.getInitialValue().getAccountName());
            if (folderMessages == null) {
                return;
            }
            SortedList<MailMessage> messages = folderMessages.get(messageChanges.getInitialValue().getFolderId());
            if (messages != null) {
                messages.remove(messageChanges.getMessage());
            }

            SortedList<MailMessage> newMessages = getOrCreateFolderList(folderMessages, messageChanges.getMessage().getFolderId());
            newMessages.add(messageChanges.getMessage());
            messageChanges.applyChanges();
        }
    }

    /**
     * Pairs a message with the folder and thread it was last filed under; isFolderChanged compares
     * against the held message object, so it detects only changes made to that same instance.
     */
    private static class MessageChanges {

        private final MessageInitialValue initialValue;
        private final MailMessage message;

        private MessageChanges(MessageInitialValue initialValue, MailMessage message) {
            this.initialValue = initialValue;
            this.message = message;
        }

        public boolean isFolderChanged() {
            return initialValue.getFolderId() != message.getFolderId();
        }

        public MailMessage getMessage() {
            return message;
        }

        public MessageInitialValue getInitialValue() {
            return initialValue;
        }

        /**
         * Called after the message has been moved between folder lists, so the record matches the
         * message again.
         */
        public void applyChanges() {
            initialValue.setFolderId(message.getFolderId());
            initialValue.setMailThreadId(message.getMailThreadId());
        }
    }

    /**
     * Mutable record of where a message was filed; the account is fixed, and only a folder change
     * is checked by isFolderChanged.
     */
    private static class MessageInitialValue {
        long folderId;
        final String accountName;
        String mailThreadId;

        private MessageInitialValue(String accountName, long folderId, String mailThreadId) {
            this.folderId = folderId;
            this.accountName = accountName;
            this.mailThreadId = mailThreadId;
        }

        public long getFolderId() {
            return folderId;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setFolderId(long folderId) {
            this.folderId = folderId;
        }

        public void setMailThreadId(String mailThreadId) {
            this.mailThreadId = mailThreadId;
        }
    }

    /**
     * Identifies a message by account and server id; the account must be non-null since equals
     * and hashCode call it directly, while the id is null for a message not yet on the server.
     */
    private static class MessageKey {
        private final String accountName;
        private final String messageId;

        private MessageKey(@NotNull String accountName, @Nullable String messageId) {
            this.accountName = accountName;
            this.messageId = messageId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MessageKey that = (MessageKey) o;

            if (!accountName.equals(that.accountName)) return false;
            if (!TextUtils.equals(messageId, that.messageId)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // A null id hashes as 0, consistent with equals treating two null ids as equal.
            int result = messageId != null ? messageId.hashCode() : 0;
            result = 31 * result + accountName.hashCode();
            return result;
        }
    }

    /**
     * Builds the per-field indexes for messages keyed by generated id: subject, snippet, from and
     * to go into PatriciaTrieIndex instances, the date into an EqualsAndGreaterIndex, and the
     * other fields into hash indexes.
     */
    public static class MailMessageIndexHolder extends BaseIndexHolder<Integer, MailMessage> {

        public MailMessageIndexHolder() {
            getIndexes().put(CacheIndexField.ACCOUNT, new HashMapIndex<String, MailMessage>());
            getIndexes().put(CacheIndexField.SUBJECT, new PatriciaTrieIndex<MailMessage>());
            getIndexes().put(CacheIndexField.SNIPPET, new PatriciaTrieIndex<MailMessage>());
            getIndexes().put(CacheIndexField.FROM, new PatriciaTrieIndex<MailMessage>());
            getIndexes().put(CacheIndexField.TO, new PatriciaTrieIndex<MailMessage> ());
            getIndexes().put(CacheIndexField.FOLDER, new HashMapIndex<Long, MailMessage>());
            getIndexes().put(CacheIndexField.THREAD, new HashMapIndex<String, MailMessage>());
            getIndexes().put(CacheIndexField.IS_NEW, new HashMapIndex<Boolean, MailMessage>());
            getIndexes().put(CacheIndexField.IS_MARKED, new HashMapIndex<Boolean, MailMessage>());
            getIndexes().put(CacheIndexField.HAS_ATTACH, new HashMapIndex<Boolean, MailMessage>());
            getIndexes().put(CacheIndexField.BODY, new HashMapIndex<String, MailMessage>());
            getIndexes().put(CacheIndexField.DATE, new EqualsAndGreaterIndex<Date, MailMessage>());
            getIndexes().put(CacheIndexField.TRANSACTION_CATEGORY, new HashMapIndex<MailItemTransactionCategory, MailMessage>());
        }

        /**
         * Copies each index of the other holder; the field set here must match the public
         * constructor, or a copied holder would lack an index.
         */
        private MailMessageIndexHolder(MailMessageIndexHolder other) {
            getIndexes().put(CacheIndexField.ACCOUNT, other.getIndex(CacheIndexField.ACCOUNT).copy());
            getIndexes().put(CacheIndexField.SUBJECT, other.getIndex(CacheIndexField.SUBJECT).copy());
            getIndexes().put(CacheIndexField.SNIPPET, other.getIndex(CacheIndexField.SNIPPET).copy());
            getIndexes().put(CacheIndexField.FROM, other.getIndex(CacheIndexField.FROM).copy());
            getIndexes().put(CacheIndexField.TO, other.getIndex(CacheIndexField.TO).copy());
            getIndexes().put(CacheIndexField.FOLDER, other.getIndex(CacheIndexField.FOLDER).copy());
            getIndexes().put(CacheIndexField.THREAD, other.getIndex(CacheIndexField.THREAD).copy());
            getIndexes().put(CacheIndexField.IS_NEW, other.getIndex(CacheIndexField.IS_NEW).copy());
            getIndexes().put(CacheIndexField.IS_MARKED, other.getIndex(CacheIndexField.IS_MARKED).copy());
            getIndexes().put(CacheIndexField.HAS_ATTACH, other.getIndex(CacheIndexField.HAS_ATTACH).copy());
            getIndexes().put(CacheIndexField.BODY, other.getIndex(CacheIndexField.BODY).copy());
            getIndexes().put(CacheIndexField.DATE, other.getIndex(CacheIndexField.DATE).copy());
            getIndexes().put(CacheIndexField.TRANSACTION_CATEGORY, other.getIndex(CacheIndexField.TRANSACTION_CATEGORY).copy());
        }

        @Override
        public Integer extractKey(MailMessage item) {
            return item.getGeneratedId();
        }

        @Override
        public void add(MailMessage message) {
            indexAttributes(message);
            indexTextFields(message);
        }

        /**
         * Rebuilds only the attribute indexes: the given ids are removed from those indexes and
         * the items indexed again, while subject, snippet, from and to entries are left as they
         * were, so removeAllFromIndexes and indexAttributes must cover the same fields.
         */
        @Override
        public void updateAll(Collection<CacheObjectHolder<Integer, MailMessage>> collection) {
            final List<Integer> ids = new ArrayList<>();
            final List<MailMessage> items = new ArrayList<>();
            for (CacheObjectHolder<Integer, MailMessage> mailMessageCacheObjectHolder : collection) {
                ids.add(mailMessageCacheObjectHolder.getKey());
                items.add(mailMessageCacheObjectHolder.getValue());
            }
            removeAllFromIndexes(ids);
            for (MailMessage item : items) {
                indexAttributes(item);
            }
        }

        private void indexTextFields(MailMessage message) {
            // Messages without a server id are skipped here, in indexAttributes and in
            // unindexMessage, so they are not found through these indexes.
            if (message.getId() != null) {
                addValue(CacheIndexField.SUBJECT, message.getSubject(), message);
                addValue(CacheIndexField.SNIPPET, message.getSnippet(), message);
                addValue(CacheIndexField.FROM, message.getFrom(), message);
                addValue(CacheIndexField.TO, message.getTo(), message);
            }
        }

        private void indexAttributes(MailMessage message) {
            if (message.getId() != null) {
                addValue(CacheIndexField.ACCOUNT, message.getAccountName(), message);
                addValue(CacheIndexField.FOLDER, message.getFolderId(), message);
                addValue(CacheIndexField.IS_NEW, message.isUnread(), message);
                addValue(CacheIndexField.IS_MARKED, message.isFlagged(), message);
                addValue(CacheIndexField.HAS_ATTACH, message.hasAttach(), message);
                // The search text is indexed only when a search object exists and its text is
                // non-empty.
                if(message.getMailboxSearch() != null && !TextUtils.isEmpty(message.getMailboxSearch().getSearchText())) {
                    addValue(CacheIndexField.BODY, message.getMailboxSearch().getSearchText(), message);
                }
                if (!TextUtils.isEmpty(message.getMailThreadId())) {
                    addValue(CacheIndexField.THREAD, message.getMailThreadId(), message);
                }
                Date date = message.getDate();
                if (date != null) {
                    //noinspection deprecation
                    date = new Date(date.getYear(), date.getMonth(), date.getDate());
                    addValue(CacheIndexField.DATE, date, message);
                }

                MailItemTransactionCategory transactionCategory = message.getTransactionCategory();
                if (transactionCategory != null) {
                    addValue(CacheIndexField.TRANSACTION_CATEGORY, transactionCategory, message);
                }
            }
        }

        @Override
        public void remove(MailMessage message) {
            unindexMessage(message);
        }

        private void unindexMessage(MailMessage message) {
            if (message.getId() != null) {
                removeValue(CacheIndexField.ACCOUNT, message.getAccountName(), message);
                removeValue(CacheIndexField.SUBJECT, message.getSubject(), message);
                removeValue(CacheIndexField.SNIPPET, message.getSnippet(), message);
                removeValue(CacheIndexField.FROM, message.getFrom(), message);
                removeValue(CacheIndexField.TO, message.getTo(), message);
                removeValue(CacheIndexField.FOLDER, message.getFolderId(), message);
                removeValue(CacheIndexField.IS_NEW, message.isUnread(), message);
                removeValue(CacheIndexField.IS_MARKED, message.isFlagged(), message);
                removeValue(CacheIndexField.HAS_ATTACH, message.hasAttach(), message);
                if(message.getMailboxSearch() != null && !TextUtils.isEmpty(message.getMailboxSearch().getSearchText())) {
                    removeValue(CacheIndexField.BODY, message.getMailboxSearch().getSearchText(), message);
                }
                if (!TextUtils.isEmpty(message.getMailThreadId())) {
                    removeValue(CacheIndexField.THREAD, message.getMailThreadId(), message);
                }
                if (message.getDate() != null) {
                    removeValue(CacheIndexField.DATE, message.getDate(), message);
                }

                if (message.getTransactionCategory() != null) {
                    removeValue(CacheIndexField.TRANSACTION_CATEGORY, message.getTransactionCategory(), message);
                }
            }
        }

        /**
         * Drops the given ids from the attribute indexes only; the text indexes are not touched
         * here.
         */
        private void removeAllFromIndexes(Collection<Integer> ids) {

            removeByIds(CacheIndexField.THREAD, ids);
            removeByIds(CacheIndexField.ACCOUNT, ids);
            removeByIds(CacheIndexField.IS_MARKED, ids);
            removeByIds(CacheIndexField.IS_NEW, ids);
            removeByIds(CacheIndexField.HAS_ATTACH, ids);
            removeByIds(CacheIndexField.BODY, ids);
            removeByIds(CacheIndexField.FOLDER, ids);
            removeByIds(CacheIndexField.DATE, ids);
            removeByIds(CacheIndexField.TRANSACTION_CATEGORY, ids);
        }

        @Override
        public IndexHolder<Integer, MailMessage> copy() {
            return new MailMessageIndexHolder(this);
        }
    }

}
