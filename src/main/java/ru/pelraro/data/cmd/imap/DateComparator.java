/*
 * Comparator for sorting MailMessage lists by date, newest first.
 */
package ru.pelraro.data.cmd.imap;

import java.util.Comparator;

import ru.pelraro.data.entities.MailMessage;

/**
 * Orders messages newest first by date, as the mail lists show them.
 */
class DateComparator implements Comparator<MailMessage> {

    @Override
    public int compare(MailMessage first, MailMessage second) {
        // Operands are swapped to sort descending; both dates must be non-null.
        return second.getDate().compareTo(first.getDate());
    }
}
