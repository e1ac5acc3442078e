/*
 * Cache of MailThread items. findById scans all items for a matching getId(). add casts its
 * argument to MailThread, adds it through the base class and re-stores it under its generated id.
 * notifyChanged does nothing.
 */
package ru.pelraro.data.cache;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.logic.content.MailboxContext;

public class ThreadsCache extends BufferedCacheImpl {
    public ThreadsCache(MailboxContext context, ResourceObservable resourceObservable) {
        super(context, resourceObservable);
    }

    public MailThread findById(String id) {
        for (Object mailThread : getItems().values()) {
            if (((MailThread) mailThread).getId().equals(id)) {
                return (MailThread) mailThread;
            }
        }
        return null;
    }

    @Override
    protected void notifyChanged() {

    }

    @Override
    public void add(Comparable thread) {
        addThread((MailThread) thread);
    }

    protected void addThread(MailThread thread) {
        super.add(thread);
        // Removing first drops any earlier entry under the same generated id before this thread is
        // put.
        removeInternal(thread.getGeneratedId());
        putInternal(thread.getGeneratedId(), thread);
    }
}
