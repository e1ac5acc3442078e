package ru.pelraro.logic.usecase;

import java.util.List;

import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityAction;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.UseCaseAccessor;

/**
 * Counts the unread mail the user does not see in the open folder: the unread messages of all the
 * other folders, not counting virtual folders, sent mail, drafts, the outbox, spam and trash.
 * Counted again on every change of the stored folders.
 */
public class CalculateCounterUseCase extends AccessUseCase implements ContentObserver, UseCase<CalculateCounterUseCase.Listener> {

    private final DataManager dataManager;
    private final ObservableContent content;
    private DataManager.Callback<Listener> callback;

    public CalculateCounterUseCase(DataManager dataManager, ObservableContent content, UseCaseAccessor accessor) {
        super(accessor);
        this.dataManager = dataManager;
        this.content = content;
    }

    @Override
    public void observe(DataManager.Callback<Listener> callback) {
        this.callback = callback;
        recalculate();
        content.observe(this);
    }

    @Override
    public void release() {
        content.release(this);
    }

    @Override
    public String[] getContentTypes() {
        return new String[]{MailBoxFolder.CONTENT_TYPE, MailBoxFolder.CONTENT_ITEM_TYPE};
    }

    @Override
    public void onContentChanged() {
        recalculate();
    }

    private void recalculate() {
        runAccessibilityAction(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                MailboxContext mailbox = dataManager.getCurrentMailbox();
                long currentFolderId = mailbox != null ? mailbox.getFolderId() : MailBoxFolder.FOLDER_NULL;
                final Counters counters = new Counters(countUnread(dataManager.getFolders(holder), currentFolderId));
                callback.handle(new DataManager.Call<Listener>() {
                    @Override
                    public void deliver(Listener listener) {
                        listener.onCountersChanged(counters);
                    }
                });
            }
        });
    }

    private static int countUnread(List<MailBoxFolder> folders, long currentFolderId) {
        int unread = 0;
        for (MailBoxFolder folder : folders) {
            long id = folder.getId();
            if (id != currentFolderId && id >= 0 && !isExcluded(id)) {
                unread += folder.getUnreadMessagesCount();
            }
        }
        return unread;
    }

    private static boolean isExcluded(long folderId) {
        return folderId == MailBoxFolder.FOLDER_ID_SENT
                || folderId == MailBoxFolder.FOLDER_ID_DRAFTS
                || folderId == MailBoxFolder.FOLDER_ID_OUTBOX
                || folderId == MailBoxFolder.FOLDER_ID_SPAM
                || folderId == MailBoxFolder.FOLDER_ID_TRASH;
    }

    public interface Listener {
        void onCountersChanged(Counters counters);
    }

    /**
     * Equal when the counts are, so the cache passes on only a change.
     */
    public static class Counters {
        private final int unreadInOtherFolders;

        public Counters(int unreadInOtherFolders) {
            this.unreadInOtherFolders = unreadInOtherFolders;
        }

        public int getUnreadInOtherFolders() {
            return unreadInOtherFolders;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            return unreadInOtherFolders == ((Counters) o).unreadInOtherFolders;
        }

        @Override
        public int hashCode() {
            return unreadInOtherFolders;
        }

        @Override
        public String toString() {
            return "Counters{unreadInOtherFolders=" + unreadInOtherFolders + '}';
        }
    }
}
