/*
 * Sync observer that gathers pushes during one sync run and releases them when the run ends.
 * onSyncStarted empties the list, onItemInserted adds one push per qualifying letter, and
 * onSyncFinished takes the list out under the lock and hands it to the transport on a background
 * scheduler. Deletions and changes are ignored. mPushes is only touched under this object's lock.
 */
package ru.pelraro.util.push;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.database.InsertPosition;
import ru.pelraro.data.cmd.database.SyncObserver;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailPriority;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Makes local new-mail pushes from a background sync, for accounts the server sends no pushes
 * for: every unread letter that came in above all stored letters becomes a push, and at the end of
 * the sync the pushes go to the transport like received ones.
 */
@LogConfig(logLevel = Level.D, logTag = "LocalPushAdapter")
public class LocalPushAdapter implements SyncObserver<MailMessage> {

    private static final Log LOG = Log.getLog(LocalPushAdapter.class);

    /**
     * The event id of a push made locally.
     */
    private static final int LOCAL_PUSH_EVENT_ID = 0;

    private final PushMessagesTransport mTransport;
    private final List<PushMessage> mPushes = new ArrayList<>();

    public LocalPushAdapter(@NonNull PushMessagesTransport transport) {
        mTransport = transport;
    }

    @Override
    public synchronized void onSyncStarted() {
        mPushes.clear();
    }

    /**
     * Letters placed below the newest one, or loaded into an empty folder, are not new mail.
     */
    @Override
    public synchronized void onItemInserted(MailMessage item, InsertPosition position) {
        if (position == InsertPosition.ABOVE_ALL && item.isUnread()) {
            mPushes.add(createPush(item));
        }
    }

    @Override
    public void onItemDeleted(MailMessage deletedItem) {
    }

    @Override
    public void onItemChanged(MailMessage prevItem, MailMessage replacement) {
    }

    @Override
    public void onSyncFinished() {
        List<PushMessage> pushes;
        synchronized (this) {
            // Copying and clearing under the lock gives the scheduled task a list of its own, so a
            // next sync that starts while the transport still works cannot clear or extend it.
            pushes = new ArrayList<>(mPushes);
            mPushes.clear();
        }
        if (!pushes.isEmpty()) {
            LOG.d("Local pushes: " + pushes.size());
            // Handed over off the sync's own thread: run in place there, the push's letter would wait
            // for the "SYNC" executor that the sync holds until it ends.
            Schedulers.background().schedule(() -> mTransport.handlePushMessagesReceiveEvent(pushes));
        }
    }

    private static NewMailPush createPush(MailMessage message) {
        NewMailPush push = new NewMailPush(LOCAL_PUSH_EVENT_ID);
        push.setProfileId(message.getAccountName());
        push.setMessageId(message.getId());
        push.setFolderId(message.getFolderId());
        push.setThreadId(message.getMailThreadId());
        push.setSender(message.getFrom());
        push.setSubject(message.getSubject());
        push.setSnippet(message.getSnippet());
        // getDate is dereferenced, so a letter without a date makes createPush throw.
        push.setTimestamp(message.getDate().getTime());
        push.setHasAttachments(message.hasAttach());
        // Only HIGH priority marks the push important.
        push.setImportant(message.getPriority() == MailPriority.HIGH);
        // Without a category the push keeps its default NO_CATEGORIES instead of being set to
        // null.
        if (message.getTransactionCategory() != null) {
            push.setMailCategory(message.getTransactionCategory());
        }
        return push;
    }
}
