/*
 * Lists the outbox states, with one helper that sorts the error states into skippable and not.
 */
package ru.pelraro.logic.cmd.sendmessage;

/**
 * The state of a message in the outbox; stored by name with its send params.
 */
public enum SendMessageState {
    /**
     * Waiting to be sent.
     */
    PENDING,
    SENDING,
    /**
     * Taken back into the editor; not sent until saved again.
     */
    EDIT,
    /**
     * Waited too long in the outbox; the user is told about it.
     */
    OUTDATED,
    SENDING_EXCEPTION_ERROR,
    BAD_MESSAGE_ERROR,
    NO_AUTH_ERROR,
    SERVER_ERROR;

    /**
     * A failed send the outbox goes past to the next message (shown as a skippable error): a bad
     * message, a missing login or a server error.
     */
    public boolean isSkippable() {
        // SENDING_EXCEPTION_ERROR is not in the list, so it returns false, as every non-error
        // state does.
        return this == BAD_MESSAGE_ERROR || this == NO_AUTH_ERROR || this == SERVER_ERROR;
    }
}
