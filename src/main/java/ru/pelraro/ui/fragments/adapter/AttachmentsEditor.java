/*
 * Tracks the attachment list of a message being edited as a set of initial entries plus two
 * deltas: entries added this session and entries removed. The visible list is derived on demand as
 * initial plus added minus removed. Removing an initial entry records both its position, which
 * later maps to a server part id, and the entry itself, which hides it from the derived lists.
 * Most mutators notify an optional listener, while the bulk setters and replacers stay silent.
 * Money attachments and their edited flag, server-side attachments and cloud stocks are kept
 * alongside. State captures the lists for serialization, and the restoring constructor rebuilds an
 * editor from it.
 */
package ru.pelraro.ui.fragments.adapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailAttacheEntryVirtual;
import ru.pelraro.logic.content.UploadType;
import ru.pelraro.logic.share.impl.AttachEntryFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AttachmentsEditor")
public class AttachmentsEditor {
    private static final Log log = Log.getLog(AttachmentsEditor.class);

    /**
     * Positions in initialEntries that the user removed; getRemovedPartIds and hasChanges read
     * them.
     */
    private List<Integer> removedIndexes;
    /**
     * Entries added during this session. removeAttachment looks here first, so a fresh entry is
     * dropped instead of recorded as an index.
     */
    private ArrayList<MailAttacheEntry> addedAttachments;
    /**
     * Kept by reference: the list-taking constructor stores the caller's list as is, and
     * setInitialEntries clears and refills it in place.
     */
    private final ArrayList<MailAttacheEntry> initialEntries;
    private final ArrayList<MailAttacheEntry> inlineEntries;
    private OnAttachChangedListener listener;
    /**
     * Virtual entries that wrap server-side Attach objects; only their file ids are read back.
     */
    private List<MailAttacheEntry> serverAttachments;
    /**
     * Entries hidden from getCurrentEntries and getActiveEntries. This list holds removed initial
     * entries as well as removed fresh ones.
     */
    private List<MailAttacheEntry> removedAttachments;
    private List<AttachCloudStock> cloudStocks;
    private String messageId;
    private List<AttachMoney> money;
    /**
     * Set by addMoney and clearMoney but not by setMoney. It is restored from State and feeds
     * hasChanges.
     */
    private boolean moneyEdited;

    /**
     * The given list becomes initialEntries without being copied, so later edits through this
     * editor change the caller's list too.
     */
    public AttachmentsEditor(ArrayList<MailAttacheEntry> mailAttacheEntries) {
        removedIndexes = new ArrayList<>();
        addedAttachments = new ArrayList<>();
        serverAttachments = new ArrayList<>();
        removedAttachments = new ArrayList<>();
        cloudStocks = new ArrayList<>();
        money = new ArrayList<>();
        initialEntries = mailAttacheEntries;
        moneyEdited = false;
        inlineEntries = new ArrayList<>();
    }

    /**
     * The lists from the saved state are adopted by reference, replacing the empty ones created
     * just above. cloudStocks stays empty and messageId stays null.
     */
    public AttachmentsEditor(final State savedState) {
        removedIndexes = new ArrayList<>();
        addedAttachments = new ArrayList<>();
        serverAttachments = new ArrayList<>();
        removedAttachments = new ArrayList<>();
        cloudStocks = new ArrayList<>();
        money = new ArrayList<>();
        initialEntries = savedState.getInitialAttacheEntries();
        removedIndexes = savedState.getRemovedAttachedFileIndexes();
        addedAttachments = savedState.getAddedAttachments();
        removedAttachments = savedState.getRemovedAttachments();
        serverAttachments = savedState.getAttachmentDescriptionsExistingOnServer();
        inlineEntries = savedState.getInlineAttachments();
        // Removed initial entries are appended from the indexes unless the saved removed list
        // already holds them. An index past the end of the initial entries
        // throws.
        for (Integer removedIndex : removedIndexes) {
            MailAttacheEntry removedEntry = initialEntries.get(removedIndex);
            if (!removedAttachments.contains(removedEntry)) {
                removedAttachments.add(removedEntry);
            }
        }
        money = savedState.getAttachMoneys();
        moneyEdited = savedState.hasEditedMoney();
    }

    /**
     * Shallow copy: each list is copied into a new ArrayList, but its entries are shared, and so
     * is the listener. Money and cloud stocks start empty, messageId is not carried over, and
     * moneyEdited stays false.
     */
    public AttachmentsEditor(AttachmentsEditor attachmentsEditor) {
        cloudStocks = new ArrayList<>();
        money = new ArrayList<>();
        initialEntries = attachmentsEditor.initialEntries == null ? null : new ArrayList<>(attachmentsEditor.initialEntries);
        removedIndexes = attachmentsEditor.removedIndexes == null ? null : new ArrayList<>(attachmentsEditor.removedIndexes);
        addedAttachments = attachmentsEditor.addedAttachments == null ? null : new ArrayList<>(attachmentsEditor.addedAttachments);
        serverAttachments = attachmentsEditor.serverAttachments == null ? null : new ArrayList<>(attachmentsEditor.serverAttachments);
        removedAttachments = attachmentsEditor.removedAttachments == null ? null : new ArrayList<>(attachmentsEditor.removedAttachments);
        inlineEntries = attachmentsEditor.inlineEntries == null ? null : new ArrayList<>(attachmentsEditor.inlineEntries);
        listener = attachmentsEditor.listener;
    }

    public AttachmentsEditor() {
        // Starts from an empty, mutable initial list, so setInitialEntries can fill it later.
        this(new ArrayList<MailAttacheEntry>());
    }


    /**
     * The new listener is called straight away, so it can sync with the current entries without
     * waiting for the next change.
     */
    public void setListener(OnAttachChangedListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onAttachChanged();
        }
    }

    /**
     * Adds up the byte sizes. For example, entries of 100 and 250 bytes give 350, and an empty
     * list gives 0.
     */
    public long sumFileSize(List<? extends MailAttacheEntry> entries) {
        long size = 0;
        for (MailAttacheEntry entry : entries) {
            size += entry.getFileSizeInBytes();
        }
        return size;
    }

    /**
     * Replaces the contents of the existing list object, because the field is final and may be
     * shared with the caller.
     */
    public void setInitialEntries(List<MailAttacheEntry> initialEntries) {
        this.initialEntries.clear();
        this.initialEntries.addAll(initialEntries);
        notifyListener();
    }

    public void setInlineEntries(List<MailAttacheEntry> inlineEntries) {
        this.inlineEntries.clear();
        this.inlineEntries.addAll(inlineEntries);
        notifyListener();
    }

    public ArrayList<MailAttacheEntry> getInlineEntries() {
        return inlineEntries;
    }

    /**
     * Builds a fresh list on each call. Added entries are appended before removals are applied, so
     * an entry found in both lists is left out. Example: initial [A, B], added [C], removed [B]
     * gives [A, C].
     */
    public ArrayList<MailAttacheEntry> getCurrentEntries() {
        ArrayList<MailAttacheEntry> entries = new ArrayList<>(initialEntries);
        appendAddedEntries(entries);
        removeRemovedEntries(entries);
        return entries;
    }

    /**
     * Skips added entries that are already present by equals, so an added entry equal to an
     * initial one appears only once.
     */
    private void appendAddedEntries(List<MailAttacheEntry> entries) {
        for (MailAttacheEntry addedAttachment : addedAttachments) {
            if (!entries.contains(addedAttachment)) {
                entries.add(addedAttachment);
            }
        }
    }

    /**
     * List.remove(Object) drops only the first equal element, so each removed entry hides at most
     * one occurrence.
     */
    private void removeRemovedEntries(List<? extends MailAttacheEntry> entries) {
        for (MailAttacheEntry removedAttachment : removedAttachments) {
            if (entries.contains(removedAttachment)) {
                entries.remove(removedAttachment);
            }
        }
    }

    /**
     * Fresh entries are checked before initial ones. A fresh match is moved from added to removed.
     * Otherwise, the first equal initial entry has its index and the entry recorded. The listener
     * is told only when something matched.
     */
    public void removeAttachment(MailAttacheEntry entry) {
        boolean removed = false;
        if (addedAttachments != null) {
            for (int i = 0; i < addedAttachments.size(); ++i) {
                if(addedAttachments.get(i).equals(entry)) {
                    log.d("fresh attach " + entry.getFullName() + " was removed from UI, which had not been uploaded on server");
                    // Recording the fresh entry as removed also hides any equal initial entry, and
                    // it makes addNewEntries skip that entry afterwards.
                    removedAttachments.add(entry);
                    addedAttachments.remove(i);
                    removed = true;
                    break;
                }
            }
            if(removed) {
                notifyListener();
                return;
            }
        }

        // initialEntries can only be null here when this editor was copied from one whose initial
        // list was null.
        if (initialEntries == null) {
            return;
        }

        for (int i = 0; i < initialEntries.size(); ++i) {
            if (initialEntries.get(i).equals(entry)) {
                log.d("attach " + entry.getFullName() + " with index " + i + " was removed from UI, which had been already uploaded on server ");
                // The index is what getRemovedPartIds later turns into a server part id.
                removedIndexes.add(i);
                removed = true;
                removedAttachments.add(entry);
                break;
            }
        }
        if (removed) {
            notifyListener();
        }

    }

    private void notifyListener() {
        if (listener != null) {
            listener.onAttachChanged();
        }
    }

    /**
     * Duplicates are ignored. Re-adding an entry clears one matching removed record but leaves
     * removedIndexes alone, so a re-added initial entry still counts in getRemovedPartIds and
     * hasChanges.
     */
    private void addFreshEntry(MailAttacheEntry entry) {
        log.d("fresh attached file " + entry.getFullName() + " soon will be uploaded on server");

        if(!addedAttachments.contains(entry)) {
            addedAttachments.add(entry);
            if(removedAttachments.contains(entry)) {
                removedAttachments.remove(entry);
            }
        }
    }

    public void addAttachment(MailAttacheEntry entry) {
        addFreshEntry(entry);
        // Notifies the listener even when the entry was already present.
        notifyListener();
    }

    public void addMoney(AttachMoney moneyAttach) {
        // Marks money as edited, so hasChanges reports true even if the money list later ends up
        // empty.
        moneyEdited = true;
        money.add(moneyAttach);
        notifyListener();
    }

    public void clearMoney() {
        moneyEdited = true;
        money.clear();
        notifyListener();
    }

    /**
     * Each entry triggers its own notification through addAttachment, and one more follows at the
     * end. An empty list still notifies once.
     */
    public void addAttachments(List<MailAttacheEntry> entries) {
        for (MailAttacheEntry entry : entries) {
            addAttachment(entry);
        }
        notifyListener();
    }

    /**
     * Removing a fresh entry takes it out of addedAttachments without touching removedIndexes. So
     * adding a file and then removing it leaves this false, unless money was edited or an initial
     * entry was removed.
     */
    public boolean hasChanges() {
        return !removedIndexes.isEmpty() || !addedAttachments.isEmpty() || moneyEdited;
    }

    /**
     * Removals are ignored here: an editor whose initial entries were all removed still reports
     * true.
     */
    public boolean hasAnyAttachments() {
        return !getInitialEntries().isEmpty() || !addedAttachments.isEmpty();
    }

    public boolean hasMoney() {
        return !money.isEmpty();
    }

    /**
     * Maps removed positions to part ids in the order they were removed. For example, removal
     * indexes [2, 0] give the part ids of initial entries 2 and then 0.
     */
    public List<String> getRemovedPartIds() {
        List<String> partids = new ArrayList<>();
        for (Integer i : removedIndexes) {
            partids.add(initialEntries.get(i).getPartId());
        }
        return partids;
    }

    public List<String> getServerFileIds() {
        List<String> fileids = new ArrayList<>();
        for (MailAttacheEntry entry : serverAttachments) {
            fileids.add(entry.getFileId());
        }
        return fileids;
    }


    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * A null list is ignored. Server attachments are appended without a duplicate check and
     * without notifying the listener.
     */
    public void addServerAttachments(List<Attach> attaches) {
        if (attaches == null) {
            return;
        }
        for (Attach attach : attaches) {
            serverAttachments.add(new MailAttacheEntryVirtual(attach));
        }
    }

    public ArrayList<MailAttacheEntry> getAddedEntries() {
        return addedAttachments;
    }

    public List<AttachMoney> getMoney() {
        return money;
    }

    public ArrayList<MailAttacheEntry> getInitialEntries() {
        return initialEntries;
    }

    /**
     * Initial entries minus removed ones. Added entries are never included, unlike
     * getCurrentEntries.
     */
    public List<MailAttacheEntry> getActiveEntries() {
        ArrayList<MailAttacheEntry> entries = new ArrayList<>(getInitialEntries());
        removeRemovedEntries(entries);
        return entries;
    }

    public List<MailAttacheEntry> getDefaultUploadEntries() {
        // Only active initial entries are filtered, while getEntriesByUploadType looks only at
        // added entries. The cast to List depends on select building its result as an ArrayList.
        return (List<MailAttacheEntry>) CollectionUtils.select(getActiveEntries(), new Predicate<MailAttacheEntry>() {
            @Override
            public boolean evaluate(MailAttacheEntry entry) {
                return isDefaultUpload(entry);
            }

            public boolean isDefaultUpload(MailAttacheEntry entry) {
                    return entry.getUploadType() == UploadType.DEFAULT;
            }
        });
    }

    /**
     * Scans only addedAttachments, so initial entries are never returned here.
     */
    public ArrayList<MailAttacheEntry> getEntriesByUploadType(UploadType uploadType) {
        ArrayList<MailAttacheEntry> entries = new ArrayList<>();
        for (MailAttacheEntry attach : addedAttachments) {
            if (attach.getUploadType() == uploadType) {
                entries.add(attach);
            }
        }
        return entries;
    }

    public State saveState() {
        // The State is given the live lists rather than copies, so edits made after this call
        // still show in it until it is serialized.
        return new State(initialEntries, removedIndexes, addedAttachments, removedAttachments,
                serverAttachments, inlineEntries, money, moneyEdited);
    }

    /**
     * Swaps the added list without notifying the listener and without touching the removed
     * records.
     */
    public void replaceAddedEntries(List<MailAttacheEntry> addedAttachments) {
        this.addedAttachments.clear();
        this.addedAttachments.addAll(addedAttachments);
    }

    /**
     * Skips entries the user removed, so they do not come back, as well as entries already added.
     * Duplicates within the input itself are checked only against the old added list, so [X, X]
     * with X new adds X twice.
     */
    public void addNewEntries(List<MailAttacheEntry> entries) {
        List<MailAttacheEntry> added = new ArrayList<>();
        for (MailAttacheEntry attachEntry: entries) {
            if(!removedAttachments.contains(attachEntry) && !addedAttachments.contains(attachEntry)) {
                added.add(attachEntry);
            }
        }
        addedAttachments.addAll(added);
        notifyListener();
    }

    /**
     * Appends without any duplicate or removed-entry check and without notifying the listener.
     */
    public void addAddedEntries(List<MailAttacheEntry> addedAttachments) {
        this.addedAttachments.addAll(addedAttachments);
    }

    /**
     * Compares the initial, removed-index, added, server, money and removed lists. Inline entries,
     * cloud stocks, messageId, moneyEdited and the listener are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AttachmentsEditor that = (AttachmentsEditor) o;

        if (initialEntries != null ? !initialEntries.equals(that.initialEntries) : that.initialEntries != null) {
            return false;
        }
        if (removedIndexes != null ? !removedIndexes.equals(that.removedIndexes) : that.removedIndexes != null) {
            return false;
        }
        if (addedAttachments != null ? !addedAttachments.equals(that.addedAttachments) : that.addedAttachments != null) {
            return false;
        }
        if (serverAttachments != null ? !serverAttachments.equals(that.serverAttachments) : that.serverAttachments != null) {
            return false;
        }
        if (money != null ? !money.equals(that.money) : that.money != null) {
            return false;
        }
        return !(removedAttachments != null ? !removedAttachments.equals(that.removedAttachments) : that.removedAttachments != null);

    }

    /**
     * Uses a subset of the fields that equals compares (money is left out), so equal editors still
     * get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = initialEntries != null ? initialEntries.hashCode() : 0;
        result = 31 * result + (removedIndexes != null ? removedIndexes.hashCode() : 0);
        result = 31 * result + (addedAttachments != null ? addedAttachments.hashCode() : 0);
        result = 31 * result + (serverAttachments != null ? serverAttachments.hashCode() : 0);
        result = 31 * result + (removedAttachments != null ? removedAttachments.hashCode() : 0);
        return result;
    }

    public void addFiles(File file) {
        // Builds one entry from the file's absolute path and adds it through addAddedEntries, so
        // it gets no duplicate check and no notification.
        addAddedEntries(AttachEntryFactory.createFromPaths(Collections.singletonList(file.getAbsolutePath())));
    }

    public void setCloudStocks(List<AttachCloudStock> stocks) {
        // Keeps the given list by reference.
        cloudStocks = stocks;
    }

    public List<String> getCloudStockBundleIds() {
        List<String> bundles = new ArrayList<>();
        for (AttachCloudStock stock : cloudStocks) {
            bundles.add(stock.getBundleId());
        }
        return bundles;
    }

    /**
     * Unlike addMoney and clearMoney, this leaves moneyEdited as it is and does not notify the
     * listener.
     */
    public void setMoney(Collection<AttachMoney> attachMoneys) {
        money.clear();
        money.addAll(attachMoneys);
    }

    public boolean isMoneyEdited() {
        return moneyEdited;
    }

    /**
     * Called after the editor's list changes, and also once when the listener is set.
     */
    public interface OnAttachChangedListener {
        void onAttachChanged();
    }

    /**
     * Serializable snapshot of the editor's lists and money flag, read back by the restoring
     * constructor. Java serialization of it succeeds only if the list elements are serializable as
     * well.
     */
    public static class State implements Serializable {
        private static final long serialVersionUID = 173310856106478813L;

        private final ArrayList<MailAttacheEntry> mInitialAttacheEntries;
        private final List<Integer> mRemovedAttachedFileIndexes;
        private final ArrayList<MailAttacheEntry> mAddedAttachments;
        private final List<MailAttacheEntry> mRemovedAttachments;
        private final List<MailAttacheEntry> mAttachmentDescriptionsExistingOnServer;
        private final ArrayList<MailAttacheEntry> mInlineAttachments;
        private final List<AttachMoney> mAttachMoneys;
        private final boolean mHasEditedMoney;


        /**
         * Older form without the money flag; it delegates with hasEditedMoney set to false.
         */
        public State(ArrayList<MailAttacheEntry> initialAttacheEntries,
                     List<Integer> removedAttachedFileIndexes,
                     ArrayList<MailAttacheEntry> addedAttachments,
                     List<MailAttacheEntry> removedAttachments,
                     List<MailAttacheEntry> attachmentsDescriptionsExistingOnServer,
                     ArrayList<MailAttacheEntry> inlineAttachments,
                     List<AttachMoney> attachMoneys) {
            this(initialAttacheEntries, removedAttachedFileIndexes,
                    addedAttachments, removedAttachments,
                    attachmentsDescriptionsExistingOnServer,
                    inlineAttachments, attachMoneys, false
            );
        }

        public State(ArrayList<MailAttacheEntry> initialAttacheEntries,
                     List<Integer> removedAttachedFileIndexes,
                     ArrayList<MailAttacheEntry> addedAttachments,
                     List<MailAttacheEntry> removedAttachments,
                     List<MailAttacheEntry> attachmentsDescriptionsExistingOnServer,
                     ArrayList<MailAttacheEntry> inlineAttachments,
                     List<AttachMoney> attachMoneys,
                     boolean hasEditedMoney) {
            mInitialAttacheEntries = initialAttacheEntries;
            mRemovedAttachedFileIndexes = removedAttachedFileIndexes;
            mAddedAttachments = addedAttachments;
            mRemovedAttachments = removedAttachments;
            mAttachmentDescriptionsExistingOnServer = attachmentsDescriptionsExistingOnServer;
            mInlineAttachments = inlineAttachments;
            mAttachMoneys = attachMoneys;
            mHasEditedMoney = hasEditedMoney;
        }

        public boolean hasEditedMoney() {
            return mHasEditedMoney;
        }

        public List<AttachMoney> getAttachMoneys() {
            return mAttachMoneys;
        }

        public List<MailAttacheEntry> getAttachmentDescriptionsExistingOnServer() {
            return mAttachmentDescriptionsExistingOnServer;
        }

        public ArrayList<MailAttacheEntry> getInitialAttacheEntries() {
            return mInitialAttacheEntries;
        }

        public List<Integer> getRemovedAttachedFileIndexes() {
            return mRemovedAttachedFileIndexes;
        }

        public ArrayList<MailAttacheEntry> getAddedAttachments() {
            return mAddedAttachments;
        }

        public List<MailAttacheEntry> getRemovedAttachments() {
            return mRemovedAttachments;
        }

        public ArrayList<MailAttacheEntry> getInlineAttachments() {
            return mInlineAttachments;
        }
    }

}
