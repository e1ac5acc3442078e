package ru.pelraro.ui.fragments.mailbox;

/**
 * Marks a screen that shows a mail and can answer it (reply, reply to all, forward).
 */
public interface Replyable {
}
