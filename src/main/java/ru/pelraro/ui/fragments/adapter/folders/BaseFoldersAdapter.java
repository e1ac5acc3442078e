/*
 * Holds a filtered copy of folder entries and serves it to a list widget. setEntries runs every
 * entry through acceptEntry, which subclasses override, and then notifies the list. Ids come from
 * the entries and are declared stable, so the list can keep per-row state across setEntries for
 * entries with the same id. getIconRes and getIndent give subclasses the icon and left offset of a
 * row, while building the row view is left to them.
 */
package ru.pelraro.ui.fragments.adapter.folders;

import android.content.Context;
import android.widget.BaseAdapter;

import androidx.annotation.DrawableRes;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailBoxFolderEntry;

/**
 * A list of folders, one row per entry in the order given (a subfolder follows its parent). Which
 * entries are shown is decided by acceptEntry, so position i is always the i-th accepted entry.
 */
public abstract class BaseFoldersAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts as an empty immutable list, so getCount is 0 before the first setEntries.
     */
    private List<MailBoxFolderEntry> entries = Collections.emptyList();

    protected BaseFoldersAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces the entries with the accepted ones of the given list and redraws the list.
     */
    public void setEntries(List<? extends MailBoxFolderEntry> entries) {
        // A new list on every call, so the caller's list is never kept and later changes to it
        // don't reach the adapter.
        List<MailBoxFolderEntry> accepted = new ArrayList<>();
        // A null list throws NullPointerException here, before the old entries are replaced.
        for (MailBoxFolderEntry entry : entries) {
            if (acceptEntry(entry)) {
                accepted.add(entry);
            }
        }
        this.entries = accepted;
        notifyDataSetChanged();
    }

    public List<MailBoxFolderEntry> getEntries() {
        return entries;
    }

    protected boolean acceptEntry(MailBoxFolderEntry entry) {
        // By default every entry is kept.
        return true;
    }

    public MailBoxFolderEntry getEntry(int position) {
        return entries.get(position);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        // With stable ids declared, entry ids must be unique within the list, or rows with equal
        // ids get confused.
        return getEntry(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * The first matching check wins, so a restricted folder always shows the lock.
     */
    @DrawableRes
    public int getIconRes(MailBoxFolderEntry folder) {
        // A restricted inbox shows the lock, not the inbox icon, and the virtual folders are
        // tested only after the system ones. An entry matching no check gets the plain folder
        // icon.
        if (folder.isAccessRestricted()) {
            return R.drawable.leeloo_ic_folder_lock;
        } else if (MailBoxFolder.isIncoming(folder)) {
            return R.drawable.leeloo_ic_folder_inbox;
        } else if (MailBoxFolder.isSpam(folder)) {
            return R.drawable.leeloo_ic_folder_spam;
        } else if (MailBoxFolder.isSent(folder)) {
            return R.drawable.leeloo_ic_folder_sent;
        } else if (MailBoxFolder.isDraft(folder)) {
            return R.drawable.leeloo_ic_folder_drafts;
        } else if (MailBoxFolder.isTrash(folder)) {
            return R.drawable.leeloo_ic_folder_trash;
        } else if (MailBoxFolder.isAllMail(folder)) {
            return R.drawable.leeloo_ic_folder_archive;
        } else if (MailBoxFolder.isVirtualFlagged(folder)) {
            return R.drawable.leeloo_ic_folder_flagged;
        } else if (MailBoxFolder.isVirtualUnread(folder)) {
            return R.drawable.leeloo_ic_folder_unread;
        } else if (MailBoxFolder.isVirtualWithAttachments(folder)) {
            return R.drawable.leeloo_ic_folder_attachments;
        } else if (MailBoxFolder.isDiscounts(folder)) {
            return R.drawable.ic_folder_discounts;
        } else if (MailBoxFolder.isMailings(folder)) {
            return R.drawable.leeloo_ic_folder_mailings;
        } else if (MailBoxFolder.isSocials(folder)) {
            return R.drawable.leeloo_ic_folder_users;
        } else if (MailBoxFolder.isOutbox(folder)) {
            return R.drawable.leeloo_ic_folder_outbox;
        }
        return R.drawable.leeloo_ic_folder;
    }

    /**
     * Subfolders are indented by one step.
     */
    protected int getIndent(MailBoxFolderEntry folder) {
        // Depth isn't counted: only hasParent is checked, so a folder nested two levels gets the
        // same pixel offset as one nested one level.
        return folder.hasParent() ? context.getResources().getDimensionPixelSize(R.dimen.subfolder_padding) : 0;
    }
}
