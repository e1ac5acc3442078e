/*
 * Five outcomes: success, no network, a retryable failure, an unexpected failure, and IMAP
 * activation in progress.
 */
package ru.pelraro.logic.content;

/**
 * How the last refresh of a mail list ended, as the list screen shows it.
 */
public enum RefreshResult {
    SUCCESS,
    ERROR_NO_NETWORK,
    /**
     * A failure the user may retry.
     */
    ERROR_CAN_RETRY,
    ERROR_UNEXPECTED,
    /**
     * The IMAP account is still being activated on the server; the list is not available yet.
     */
    IMAP_ACTIVATION_IN_PROGRESS
}
