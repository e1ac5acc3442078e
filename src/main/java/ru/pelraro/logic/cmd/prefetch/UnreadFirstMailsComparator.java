/*
 * Compares by read state first and by folder second, and returns 0 when both keys match.
 */
package ru.pelraro.logic.cmd.prefetch;

import java.util.Comparator;

import ru.pelraro.data.entities.MailMessage;

/**
 * Orders the mails to prefetch: unread mails come first, and among mails of the same read state
 * the ones in the given folder come before mails of the same threads in other folders. Mails that
 * compare equal keep their order.
 */
public class UnreadFirstMailsComparator implements Comparator<MailMessage> {

    private final long folderId;

    public UnreadFirstMailsComparator(long folderId) {
        this.folderId = folderId;
    }

    @Override
    public int compare(MailMessage first, MailMessage second) {
        // Example with folderId 5: an unread mail in folder 9 comes before a read mail in folder
        // 5, since the folder is only looked at when the read states match.
        if (first.isUnread() != second.isUnread()) {
            return first.isUnread() ? -1 : 1;
        }
        boolean firstInFolder = first.getFolderId() == folderId;
        boolean secondInFolder = second.getFolderId() == folderId;
        if (firstInFolder != secondInFolder) {
            return firstInFolder ? -1 : 1;
        }
        return 0;
    }
}
