/*
 * Builds the input for a folder mark update from either meta threads or mailbox folders. Each
 * public factory wraps its list in an extractor subclass that reads, per item, a folder id, a
 * timestamp and a last message id, and fromExtractor turns those into a list of FolderInfo. The
 * account comes from the first item only, or is the empty string when the list is empty. Instances
 * compare by value over operation, account and folder infos.
 */
package ru.pelraro.data.cmd.database.folders.mark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ru.pelraro.data.cmd.database.folders.FolderInfo;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.MarkOperation;

/**
 * An objects that is used as input parameters for {@link UpdateFolderMarkDbCmd} class.
 */
public class UpdateFolderMarkParams {
    private final MarkOperation operation;
    private final String account;
    private final List<FolderInfo> folderInfos;

    /**
     * Constructs an object of {@link UpdateFolderMarkParams} with the specified params.
     *
     * @param operation mark operation type.
     * @param account account name.
     * @param folderInfos list of folder infos.
     */
    public UpdateFolderMarkParams(MarkOperation operation, String account, List<FolderInfo> folderInfos) {
        this.operation = operation;
        this.account = account;
        this.folderInfos = folderInfos;
    }

    /**
     * Only the first thread's account is used; later threads are not checked. For an empty list
     * the result has account "" and no folder infos. Each thread's date becomes its timestamp.
     */
    public static UpdateFolderMarkParams fromMetaThreads(List<MetaThread> threads,
                                                         MarkOperation operation) {
        String account = !threads.isEmpty() ? threads.get(0).getAccount() : "";
        return fromExtractor(new MetaThreadValuesExtractor(threads, account, operation));
    }

    /**
     * Same as fromMetaThreads, but the folder's own id is the folder id and its server
     * last-modified value is the timestamp.
     */
    public static UpdateFolderMarkParams fromFolders(List<MailBoxFolder> folders,
                                                     MarkOperation operation) {
        String account = !folders.isEmpty() ? folders.get(0).getAccountName() : "";
        return fromExtractor(new MailBoxFoldersValuesExtractor(folders, account, operation));
    }

    /**
     * Walks the extractor by index, so the FolderInfo list keeps the order of the source list,
     * with one entry per item.
     */
    private static <T> UpdateFolderMarkParams fromExtractor(MarkValuesExtractor<T> extractor) {
        List<FolderInfo> infos = new ArrayList<>();
        for (int i = 0; i < extractor.size(); i++) {
            infos.add(new FolderInfo(
                    extractor.getFolderId(i),
                    extractor.getTimestamp(i),
                    extractor.getLastMessageId(i)));
        }
        String account = extractor.getAccount();
        MarkOperation operation = extractor.getOperation();
        return new UpdateFolderMarkParams(operation, account, infos);
    }

    /**
     * The getClass check makes an instance never equal to an instance of a subclass. The
     * folderInfos comparison uses List.equals, so it is order-sensitive and relies on
     * FolderInfo.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UpdateFolderMarkParams that = (UpdateFolderMarkParams) o;
        return operation == that.operation &&
                Objects.equals(account, that.account) &&
                Objects.equals(folderInfos, that.folderInfos);
    }

    @Override
    public int hashCode() {
        return Objects.hash(operation, account, folderInfos);
    }

    /**
     * Getter for {@link UpdateFolderMarkParams#operation}.
     *
     * @return mark operation type.
     */
    public MarkOperation getOperation() {
        return operation;
    }

    /**
     * Returns "" when the params were built from an empty list by a factory.
     */
    public String getAccount() {
        return account;
    }

    /**
     * Getter for {@link UpdateFolderMarkParams#folderInfos}.
     *
     * @return folder infos.
     */
    public List<FolderInfo> getFolderInfos() {
        // Returns the stored list itself. The factories store a fresh ArrayList, while the public
        // constructor stores the caller's list as given.
        return folderInfos;
    }

    /**
     * Gives index-based access to a list of source items so that fromExtractor can build
     * FolderInfo entries without knowing the item type. Subclasses supply only the three per-item
     * getters.
     */
    private abstract static class MarkValuesExtractor<T> {
        final List<T> items;
        private final String account;
        private final MarkOperation operation;

        MarkValuesExtractor(List<T> items, String account, MarkOperation operation) {
            // This is a read-only view, so later changes to the caller's list still show through
            // items.
            this.items = Collections.unmodifiableList(items);
            this.account = account;
            this.operation = operation;
        }

        int size() {
            return items.size();
        }

        /**
         * Each getter reads the value for the item at index i, which must be in the range 0 to
         * size() - 1.
         */
        abstract long getFolderId(int i);

        abstract long getTimestamp(int i);

        abstract String getLastMessageId(int i);

        String getAccount() {
            return account;
        }

        MarkOperation getOperation() {
            return operation;
        }
    }

    /**
     * Maps a MetaThread to its folder id, its date and its server last message id.
     */
    private static class MetaThreadValuesExtractor extends MarkValuesExtractor<MetaThread> {

        MetaThreadValuesExtractor(List<MetaThread> items,
                                  String account,
                                  MarkOperation operation) {
            super(items, account, operation);
        }

        @Override
        long getFolderId(int i) {
            return items.get(i).getFolderId();
        }

        @Override
        long getTimestamp(int i) {
            return items.get(i).getDate();
        }

        @Override
        String getLastMessageId(int i) {
            return items.get(i).getServerLastMessageId();
        }
    }

    /**
     * Maps a MailBoxFolder to its id, its server last-modified value and its server last message
     * id.
     */
    private static class MailBoxFoldersValuesExtractor extends MarkValuesExtractor<MailBoxFolder> {

        MailBoxFoldersValuesExtractor(List<MailBoxFolder> items,
                                      String account,
                                      MarkOperation operation) {
            super(items, account, operation);
        }

        @Override
        long getFolderId(int i) {
            return items.get(i).getId();
        }

        @Override
        long getTimestamp(int i) {
            return items.get(i).getServerLastModified();
        }

        @Override
        String getLastMessageId(int i) {
            return items.get(i).getServerLastMessageId();
        }
    }
}
