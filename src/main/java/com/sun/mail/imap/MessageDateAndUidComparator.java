/*
 * Sorts javax.mail messages for display. compare asks compareDates first and uses the UID only
 * when the two received dates are equal or both missing.
 */
package com.sun.mail.imap;

import java.util.Comparator;
import java.util.Date;

import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Orders messages newest first by received date; messages received at the same moment are
 * ordered by UID, highest first. It lives in this package to read the UID an IMAPMessage already
 * fetched, without another server round trip. Messages that are not IMAP messages tie on UID.
 */
public class MessageDateAndUidComparator implements Comparator<Message> {

    @Override
    public int compare(Message first, Message second) {
        int byDate = compareDates(receivedDate(first), receivedDate(second));
        if (byDate != 0) {
            return byDate;
        }
        // Arguments are swapped to get the highest UID first: with UIDs 7 and 9, Long.compare(9,
        // 7) is 1, so the message with UID 7 sorts after the one with 9.
        return Long.compare(uid(second), uid(first));
    }

    /**
     * Later dates come first; a missing date sorts after any known one.
     */
    private static int compareDates(Date first, Date second) {
        if (first == null || second == null) {
            // For example, a null first date against a known second date gives 1, so the dateless
            // message sorts after it; two null dates tie at 0.
            return first == null ? (second == null ? 0 : 1) : -1;
        }
        return second.compareTo(first);
    }

    private static Date receivedDate(Message message) {
        try {
            return message.getReceivedDate();
        } catch (MessagingException e) {
            // A failed read aborts the whole sort with an unchecked exception, because compare
            // cannot throw MessagingException.
            throw new IllegalStateException(e);
        }
    }

    private static long uid(Message message) {
        return message instanceof IMAPMessage ? ((IMAPMessage) message).getUID() : 0;
    }
}
