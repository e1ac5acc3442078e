/*
 * Builds the parameter object for a folder-move update: an account, a timestamp and one FolderInfo
 * per source item. Both public factories take the account from the first list element, falling
 * back to an empty string for an empty list. Each factory wraps its list in a typed extractor and
 * hands it to the shared create method. The extractor subclasses decide which entity getters
 * supply the folder id, last-modified value and last message id, so create works the same for both
 * source types. The resulting folder list keeps the input order.
 */
package ru.pelraro.data.cmd.database.folders.move;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.database.folders.FolderInfo;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MetaThread;

public class UpdateFolderMoveParams {
    private final String account;
    private final long timestamp;
    /**
     * Holds one entry per source item, in input order. The constructor stores the given list
     * reference as is, and getFolders returns that same reference.
     */
    private final List<FolderInfo> folders;

    public UpdateFolderMoveParams(String account, long timestamp, List<FolderInfo> folders) {
        this.account = account;
        this.timestamp = timestamp;
        this.folders = folders;
    }

    public static UpdateFolderMoveParams createFromMetaThreads(List<MetaThread> metaThreads, long timestamp) {
        // Only the first element's account is read, so every thread is assumed to share it. An
        // empty list gives an empty folder list.
        String account = metaThreads.isEmpty() ? "" : metaThreads.get(0).getAccount();
        return create(new MetaThreadValuesExtractor(metaThreads, account, timestamp));
    }

    public static UpdateFolderMoveParams createFromMailBoxFolders(List<MailBoxFolder> folders, long timestamp) {
        String account = folders.isEmpty() ? "" : folders.get(0).getAccountName();
        return create(new MailBoxFoldersValuesExtractor(folders, account, timestamp));
    }

    /**
     * Walks positions 0 to size()-1 and builds one FolderInfo per position from the extractor's
     * three accessors. For three threads the result has three entries in the same order, plus the
     * extractor's account and timestamp.
     */
    private static <T> UpdateFolderMoveParams create(MoveValuesExtractor<T> extractor) {
        List<FolderInfo> folders = new ArrayList<>();
        for (int i = 0; i < extractor.size(); i++) {
            folders.add(new FolderInfo(extractor.idAt(i), extractor.lastModifiedAt(i), extractor.lastMessageIdAt(i)));
        }
        return new UpdateFolderMoveParams(extractor.getAccount(), extractor.getTimestamp(), folders);
    }

    public String getAccount() {
        return account;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<FolderInfo> getFolders() {
        return folders;
    }

    /**
     * Adapts a list of entities to positional accessors. Subclasses read items directly by index,
     * while account and timestamp are only carried through to the result.
     */
    private static abstract class MoveValuesExtractor<T> {
        final List<T> items;
        private final String account;
        private final long timestamp;

        MoveValuesExtractor(List<T> items, String account, long timestamp) {
            // The unmodifiable wrapper keeps subclasses from altering the caller's list. It is a
            // view, so changes the caller makes to the list still show through.
            this.items = Collections.unmodifiableList(items);
            this.account = account;
            this.timestamp = timestamp;
        }

        abstract long idAt(int position);
        abstract long lastModifiedAt(int position);
        abstract String lastMessageIdAt(int position);

        int size() {
            return items.size();
        }

        String getAccount() {
            return account;
        }

        long getTimestamp() {
            return timestamp;
        }
    }

    private static class MetaThreadValuesExtractor extends MoveValuesExtractor<MetaThread> {

        MetaThreadValuesExtractor(List<MetaThread> items, String account, long timestamp) {
            super(items, account, timestamp);
        }

        @Override
        long idAt(int position) {
            return items.get(position).getFolderId();
        }

        @Override
        long lastModifiedAt(int position) {
            // For threads, the thread date serves as the folder's last-modified value.
            return items.get(position).getDate();
        }

        @Override
        String lastMessageIdAt(int position) {
            return items.get(position).getServerLastMessageId();
        }
    }

    private static class MailBoxFoldersValuesExtractor extends MoveValuesExtractor<MailBoxFolder> {

        MailBoxFoldersValuesExtractor(List<MailBoxFolder> items, String account, long timestamp) {
            super(items, account, timestamp);
        }

        @Override
        long idAt(int position) {
            return items.get(position).getId();
        }

        @Override
        long lastModifiedAt(int position) {
            // For mailbox folders, the server-side last-modified value is used instead of a date.
            return items.get(position).getServerLastModified();
        }

        @Override
        String lastMessageIdAt(int position) {
            return items.get(position).getServerLastMessageId();
        }
    }
}
