/*
 * Classifies mailbox folders by id: each static long test compares an id with one fixed constant,
 * and the entry overloads just read the folder's id first. getName builds on these tests to show a
 * localised name for recognised folders and falls back to the folder's own name otherwise.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

public abstract class ContextualMailBoxFolder implements MailBoxFolderEntry {

    /**
     * The tests run in a fixed order and the first match returns its string resource, with outbox
     * checked last and by id. A folder matching none of them gets the result of the no-argument
     * getName.
     */
    @Override
    public String getName(Context context) {
        if (isIncoming(this)) {
            return context.getString(R.string.inbox_folder);
        }
        if (isSpam(this)) {
            return context.getString(R.string.spam_folder);
        }
        if (isSent(this)) {
            return context.getString(R.string.sent_folder);
        }
        if (isDraft(this)) {
            return context.getString(R.string.drafts_folder);
        }
        if (isTrash(this)) {
            return context.getString(R.string.trash_folder);
        }
        if (isAllMail(this)) {
            return context.getString(R.string.all_mail_folder);
        }
        if (isVirtualUnread(this)) {
            return context.getString(R.string.mailbox_all_unread);
        }
        if (isVirtualFlagged(this)) {
            return context.getString(R.string.mailbox_all_flagged);
        }
        if (isVirtualWithAttachments(this)) {
            return context.getString(R.string.mailbox_all_with_attachments);
        }
        if (isOutbox(this.getId())) {
            return context.getString(R.string.outbox_folder);
        }
        return getName();
    }

    public static boolean isOutbox(MailBoxFolderEntry folder) {
        return isOutbox(folder.getId());
    }

    public static boolean isIncoming(MailBoxFolderEntry folder) {
        return folder.getId() == 0;
    }

    /**
     * Returns false for the three virtual ids, spam and trash. For example, id -3 yields false and
     * id 0 yields true.
     */
    public static boolean supportFilter(MailBoxFolderEntry folder) {
        return !isVirtual(folder.getId()) && !isSpam(folder) && !isTrash(folder);
    }

    public static boolean isVirtual(MailBoxFolderEntry folder) {
        return isVirtual(folder.getId());
    }

    /**
     * Covers only the ids -2, -3 and -4. The id -1, tested by isPermanentTrash, does not count as
     * virtual.
     */
    public static boolean isVirtual(long folderId) {
        return isVirtualUnread(folderId)
                || isVirtualFlagged(folderId)
                || isVirtualWithAttachments(folderId);
    }

    public static boolean isVirtualUnread(MailBoxFolderEntry folder) {
        return isVirtualUnread(folder.getId());
    }

    public static boolean isVirtualFlagged(MailBoxFolderEntry folder) {
        return isVirtualFlagged(folder.getId());
    }

    public static boolean isVirtualWithAttachments(MailBoxFolderEntry folder) {
        return isVirtualWithAttachments(folder.getId());
    }

    public static boolean isDraft(MailBoxFolderEntry folder) {
        return isDraft(folder.getId());
    }

    public static boolean isSent(MailBoxFolderEntry folder) {
        return isSent(folder.getId());
    }

    public static boolean isSpam(MailBoxFolderEntry folder) {
        return isSpam(folder.getId());
    }

    public static boolean isTrash(MailBoxFolderEntry folder) {
        return isTrash(folder.getId());
    }

    public static boolean isAllMail(MailBoxFolderEntry folder) {
        return isAllMail(folder.getId());
    }

    public static boolean isDiscounts(MailBoxFolderEntry folder) {
        return isDiscounts(folder.getId());
    }

    public static boolean isMailings(MailBoxFolderEntry folder) {
        return isMailings(folder.getId());
    }

    public static boolean isSocials(MailBoxFolderEntry folder) {
        return isSocials(folder.getId());
    }

    /**
     * Builds a new list in input order and leaves the argument unchanged; an empty input gives an
     * empty list.
     */
    public static List<MailBoxFolder> foldersWithoutAllMail(List<MailBoxFolder> folders) {
        List<MailBoxFolder> resultFolders = new ArrayList<>();
        for (MailBoxFolder folder : folders) {
            if (!MailBoxFolder.isAllMail(folder)) {
                resultFolders.add(folder);
            }
        }
        return resultFolders;
    }

    public static boolean isAllMail(long id) {
        return id == 500009L;
    }

    /**
     * Accepts the same id as isAllMail, so any folder classified by one is also classified by the
     * other.
     */
    public static boolean isArchive(long id) {
        return id == 500009L;
    }

    public static boolean isDiscounts(long id) {
        return id == 500012L;
    }

    public static boolean isDraft(long id) {
        return id == 500001L;
    }

    public static boolean isIncoming(long id) {
        return id == 0L;
    }

    public static boolean isMailings(long id) {
        return id == 500013L;
    }

    /**
     * True exactly for the ids matched by isSocials, isDiscounts and isMailings.
     */
    public static boolean isMetaFolder(long id) {
        return id == 500011L
                || id == 500012L
                || id == 500013L;
    }

    public static boolean isOutbox(long id) {
        return id == 500014L;
    }

    public static boolean isPermanentTrash(long id) {
        return id == -1L;
    }

    public static boolean isSent(long id) {
        return id == 500000L;
    }

    public static boolean isSocials(long id) {
        return id == 500011L;
    }

    public static boolean isSpam(long id) {
        return id == 950L;
    }

    public static boolean isTemplate(long id) {
        return id == 500006L;
    }

    public static boolean isTrash(long id) {
        return id == 500002L;
    }

    public static boolean isVirtualFlagged(long id) {
        return id == -3L;
    }

    public static boolean isVirtualUnread(long id) {
        return id == -2L;
    }

    public static boolean isVirtualWithAttachments(long id) {
        return id == -4L;
    }


}
