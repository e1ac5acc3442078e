/*
 * Adds two views to the buffered cache and keeps them in step while batches are replayed. One view
 * is a sorted list of items for each account login. The other maps an account plus the item's own
 * id to the item. The internal put, remove and add methods update both views along with the base
 * storage, and clear empties all three. Current-account reads use the mailbox context's profile
 * and return empty or null when no profile is set.
 */
package ru.pelraro.data.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.utils.datastructures.SortedList;

public abstract class BufferedPerAccountCache<T extends Comparable<T>, ID, OwnId> extends BufferedCacheImpl<T, ID> {

    private final Map<String, SortedList<T>> listsByAccount = new HashMap<>();
    private final Map<CacheKey<OwnId>, T> itemsByKey = new HashMap<>();

    public BufferedPerAccountCache(MailboxContext mailboxContext, ResourceObservable resourceObservable) {
        super(mailboxContext, resourceObservable);
    }

    @Override
    public void putInternal(ID id, T newItem) {
        T previous = fetchItem(id);
        // When fetchItem already finds an item for this id, the put is ignored both here and in
        // the base storage. Replacing an item goes through addInternal, which removes the stored
        // item first.
        if (previous == null) {
            String account = getAccountLogin(newItem);
            SortedList<T> items = listsByAccount.get(account);
            if (items == null) {
                items = new SortedList<>();
                listsByAccount.put(account, items);
            }
            items.add(newItem);
            itemsByKey.put(new CacheKey<>(account, getOwnId(newItem)), newItem);
            super.putInternal(id, newItem);
        }
    }

    @Override
    protected void removeInternal(ID id) {
        T previous = fetchItem(id);
        if (previous != null) {
            SortedList<T> list = listsByAccount.get(getAccountLogin(previous));
            if (list != null) {
                list.remove(previous);
            }
            itemsByKey.remove(new CacheKey<>(getAccountLogin(previous), getOwnId(previous)));
        }
        // The base removal runs even when fetchItem found nothing.
        super.removeInternal(id);
    }

    @Override
    protected void addInternal(T item) {
        // Order matters: removeInternal drops whatever is stored for the id from the views and the
        // base storage. Only after that can putInternal add the item, because it ignores ids that
        // are still present.
        super.addInternal(item);
        removeInternal(getId(item));
        putInternal(getId(item), item);
    }

    @Override
    public void clear() {
        listsByAccount.clear();
        itemsByKey.clear();
        super.clear();
    }

    public List<T> getCurrentAccountItems() {
        MailboxProfile profile = getMailboxContext().getProfile();
        if (profile == null) {
            return Collections.<T>emptyList();
        }
        List<T> list = listsByAccount.get(profile.getLogin());
        // The list is wrapped in a read-only view of the live list, so it reflects later changes
        // but callers cannot modify it through this view.
        return list != null ? Collections.unmodifiableList(list) : Collections.<T>emptyList();
    }

    @Nullable
    public T findByOwnId(OwnId id) {
        MailboxProfile profile = getMailboxContext().getProfile();
        // Returns null when no profile is set.
        return profile == null ? null : findItem(id, profile.getLogin());
    }

    public T findItem(OwnId id, String account) {
        return itemsByKey.get(new CacheKey<>(account, id));
    }


    protected boolean hasItem(String account, OwnId id) {
        return itemsByKey.containsKey(new CacheKey<>(account, id));
    }

    protected abstract String getAccountLogin(@NonNull T item);

    protected abstract OwnId getOwnId(@NonNull T item);

    protected abstract ID getId(@NonNull T item);

    /**
     * Pairs an account login with an item's own id. Equality and hashing use both parts, so the
     * same own id under two accounts makes two entries. Both parts must be non-null, because
     * equals and hashCode dereference them.
     */
    private static class CacheKey<ID> {
        private final String account;
        private final ID key;

        CacheKey(@NonNull String account, ID key) {
            this.account = account;
            this.key = key;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            CacheKey cacheKey = (CacheKey) obj;
            return account.equals(cacheKey.account) && key.equals(cacheKey.key);
        }

        @Override
        public int hashCode() {
            int result = account.hashCode();
            result = 31 * result + key.hashCode();
            return result;
        }
    }
}
