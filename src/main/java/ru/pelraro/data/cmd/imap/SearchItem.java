/*
 * Wraps a message found in one mailbox folder so that search hits from several folders can be
 * sorted and compared together. Sorting uses the JavaMail date-and-UID comparator first and falls
 * back to the folder's full name only on a tie. Equality and hashing use different fields: folder,
 * received date and message number.
 */
package ru.pelraro.data.cmd.imap;

import androidx.annotation.NonNull;

import com.sun.mail.imap.MessageDateAndUidComparator;

import java.util.Date;

import javax.mail.Message;
import javax.mail.MessagingException;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Search match in a folder, ordered by message date and UID, then by folder name
 */
class SearchItem implements Comparable<SearchItem> {

    /**
     * One comparator instance is shared by every item.
     */
    private final static MessageDateAndUidComparator dateUidComparator = new MessageDateAndUidComparator();

    private final MailBoxFolder folder;
    private final Message message;

    @Override
    public int compareTo(@NonNull SearchItem another) {
        return compareWith(another);
    }

    public SearchItem(MailBoxFolder folder, Message message) {
        this.folder = folder;
        this.message = message;
    }

    /**
     * Example of a tie: equal date and UID for items from "INBOX" and "Sent" fall back to
     * "INBOX".compareTo("Sent"), which is negative because 'I' sorts before 'S', so the INBOX item
     * comes first.
     */
    public int compareWith(@NonNull SearchItem another) {
        final int res = dateUidComparator.compare(message, another.message);
        if (res == 0) {
            // messages have exact same time from the same folder or the folder is different
            // so consider folder here as well
            return folder.getFullName().compareTo(another.folder.getFullName());
        }
        return res;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SearchItem that = (SearchItem) o;

        // The cheap int message-number check runs first; the received date, which needs the
        // message, is fetched only after the folder also matches.
        if (getMessageNumber() != that.getMessageNumber()) {
            return false;
        }
        if (!getFolder().equals(that.getFolder())) {
            return false;
        }
        return getReceivedDate().equals(that.getReceivedDate());

    }

    @Override
    public int hashCode() {
        int result = getFolder().hashCode();
        // The hash uses the same three fields that equals compares, so equal items get equal
        // hashes.
        result = 31 * result + getReceivedDate().hashCode();
        result = 31 * result + getMessageNumber();
        return result;
    }

    public MailBoxFolder getFolder() {
        return folder;
    }

    public Date getReceivedDate() {
        // MessagingException is rethrown unchecked, so equals and hashCode can throw a
        // RuntimeException when the message cannot be read.
        try {
            return message.getReceivedDate();
        } catch (MessagingException e) {
            throw new RuntimeException(e);
        }
    }

    public int getMessageNumber() {
        return message.getMessageNumber();
    }
}
