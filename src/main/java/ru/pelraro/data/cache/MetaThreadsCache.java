/*
 * Buffered per-account cache of MetaThread objects that keeps only threads with at least one
 * message. Through three hooks, the base class gets each thread's account, its folder id as own id
 * and its generated id as key. Both the put and add paths remove the id of an empty thread instead
 * of storing it.
 */
package ru.pelraro.data.cache;

import androidx.annotation.NonNull;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailboxContext;

public class MetaThreadsCache extends BufferedPerAccountCache {

    public MetaThreadsCache(MailboxContext context, ResourceObservable observable) {
        super(context, observable);
    }

    @Override
    protected String getAccountLogin(@NonNull Comparable item) {
        return getThreadAccount((MetaThread) item);
    }

    @Override
    protected Object getOwnId(@NonNull Comparable item) {
        return getThreadFolderId((MetaThread) item);
    }

    @Override
    protected Object getId(@NonNull Comparable item) {
        return getThreadId((MetaThread) item);
    }

    protected String getThreadAccount(@NonNull MetaThread thread) {
        return thread.getAccount();
    }

    protected Long getThreadFolderId(@NonNull MetaThread thread) {
        return thread.getFolderId();
    }

    protected Integer getThreadId(@NonNull MetaThread item) {
        return item.getGeneratedId();
    }

    public void putThread(Integer id, MetaThread thread) {
        // Example: a thread whose messages count drops to 0 is removed under the given id instead
        // of stored, so empty threads do not linger.
        if (thread.getMessagesCount() > 0) {
            super.putInternal(id, thread);
        } else {
            removeInternal(id);
        }
    }

    @Override
    public void putInternal(Object id, Comparable item) {
        putThread((Integer) id, (MetaThread) item);
    }

    protected void addThread(MetaThread thread) {
        if (thread.getMessagesCount() > 0) {
            super.add(thread);
        } else {
            // Removal uses the generated id, the same key that getId gives the base class.
            removeInternal(getThreadId(thread));
        }
    }

    @Override
    public void add(Comparable item) {
        addThread((MetaThread) item);
    }

    @Override
    protected void notifyChanged() {
        // Without a profile there is no login to build the URI from, so no notification is sent.
        if (getMailboxContext().getProfile() != null) {
            notifyChanged(MetaThread.getContentUri(getMailboxContext().getProfile().getLogin()));
        }
    }
}
