/*
 * Builds undo texts from plural resources, selected by a fixed count of mails. Every message
 * except the folder one goes through format, which passes count both as the plural selector and as
 * the only format argument. The folder message adds the folder name as a second argument.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import com.my.mail.R;

/**
 * Undo texts for an operation on a number of single mails ("3 messages moved to Trash").
 */
public class MailsUndoStringProvider implements UndoStringProvider {

    /**
     * Explicit serial version id for this class's serialized form.
     */
    private static final long serialVersionUID = -3950711843522860711L;

    /**
     * Number of mails acted on. It both selects the plural form and fills the number placeholder.
     */
    private final int count;

    public MailsUndoStringProvider(int count) {
        this.count = count;
    }

    @Override
    public String getMoveToFolderMessage(Context context, String folderName) {
        // count is passed twice, once to choose the plural form and once as the number shown. For
        // example, count 3 with folder Inbox yields the form for 3, with 3 and Inbox filled in.
        return context.getResources().getQuantityString(R.plurals.undo_mails_moved_to_folder, count, count, folderName);
    }

    @Override
    public String getMoveToTrashMessage(Context context) {
        return format(context, R.plurals.undo_mails_moved_to_trash);
    }

    @Override
    public String getDeletedMessages(Context context) {
        return format(context, R.plurals.undo_mails_deleted);
    }

    @Override
    public String getArchiveMessage(Context context) {
        return format(context, R.plurals.undo_mails_archived);
    }

    @Override
    public String getSpamMessage(Context context) {
        return format(context, R.plurals.undo_mails_marked_spam);
    }

    @Override
    public String getUnspamMessage(Context context) {
        return format(context, R.plurals.undo_mails_marked_not_spam);
    }

    @Override
    public String getReadMessage(Context context) {
        return format(context, R.plurals.undo_mails_marked_read);
    }

    @Override
    public String getUnreadMessage(Context context) {
        return format(context, R.plurals.undo_mails_marked_unread);
    }

    @Override
    public String getFlagMessage(Context context) {
        return format(context, R.plurals.undo_mails_flagged);
    }

    @Override
    public String getUnflagMessage(Context context) {
        return format(context, R.plurals.undo_mails_unflagged);
    }

    private String format(Context context, int pluralsRes) {
        // With count 1 the resource's singular form is chosen, and with 5 the matching plural
        // form. count also fills the placeholder, so 5 produces a text containing 5.
        return context.getResources().getQuantityString(pluralsRes, count, count);
    }
}
