/*
 * Keeps mailbox profiles keyed by login and reports every change to the resource observable. A put
 * reports a change on that profile's content URI. A remove reports invalidation on that profile's
 * URI, and clear reports invalidation on the URI for all profiles.
 */
package ru.pelraro.data.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.entities.MailboxProfile;

public class AccountCache extends SimpleCacheImpl<MailboxProfile, String> {

    public AccountCache(ResourceObservable resourceObservable) {
        super(null, resourceObservable);
    }

    @Override
    public void put(String login, MailboxProfile accountInfo) {
        super.put(login, accountInfo);
        notifyChanged(MailboxProfile.getContentUri(login));
    }

    @Override
    public void remove(String id) {
        super.remove(id);
        notifyInvalidated(MailboxProfile.getContentUri(id));
    }

    @Override
    public void clear() {
        super.clear();
        notifyInvalidated(MailboxProfile.getContentUri());
    }

    @Override
    public void add(MailboxProfile profile) {
        // Removes through the base class so that no invalidation is sent; only the overridden put
        // below notifies, giving one change notice for the replaced profile.
        super.remove(profile.getId());
        put(profile.getId(), profile);
    }

    public List<MailboxProfile> getAccounts() {
        Map<String, MailboxProfile> map = getItems();
        ArrayList<MailboxProfile> list = new ArrayList<>(map.values());
        // Sorted by the profiles' natural ordering; the list is a new ArrayList, so callers may
        // reorder or edit it without touching the cache.
        Collections.sort(list);
        return list;
    }
}
