/*
 * Adds the id of the owning thread to a mail item.
 */
package ru.pelraro.logic.content;

/**
 * A mail item that belongs to a thread.
 */
public interface MailThreadItem<ID extends Comparable<ID>> extends MailItem<ID> {

    String getMailThreadId();
}
