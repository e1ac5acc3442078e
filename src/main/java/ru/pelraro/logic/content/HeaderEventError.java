/*
 * Lists the reasons a header refresh brought no new data, each constant standing for one outcome
 * of the refresh command.
 */
package ru.pelraro.logic.content;

/**
 * Why a refresh of the headers of a folder did not bring new data, taken from the status of the
 * refresh command.
 */
public enum HeaderEventError {
    /**
     * The command gave no status at all.
     */
    NULL,
    CANCELED,
    NOT_MODIFIED,
    NO_EXECUTED,
    FOLDER_ACCESS_DENIED,
    IMAP_ACTIVATION_NOT_READY,
    ERROR_RETRY_LIMIT_EXCEEDED,
    ERROR,
    UNDEFINED
}
