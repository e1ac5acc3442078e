/*
 * Read-only view of the mail being answered or forwarded: addresses and subject as strings, the
 * date as a long, and the HTML and plain bodies given separately.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

/**
 * The content of a mail that a new mail refers to (the replied or forwarded one): its addresses,
 * subject, date and bodies.
 */
public interface MessageContentEntity {

    String getId();

    String getFromFull();

    String getFrom();

    String getTo();

    String getCC();

    String getBcc();

    String getSubject();

    long getFullDate();

    String getBodyHTML();

    String getBodyPlain();

    boolean hasInlineAttaches();
}
