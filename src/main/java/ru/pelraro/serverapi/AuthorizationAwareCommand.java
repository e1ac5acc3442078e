/*
 * The single accessor callers read after a command has run, to see whether its account needs
 * authorizing again.
 */
package ru.pelraro.serverapi;

import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * A command whose outcome tells whether the account (or a folder of it) needs to be authorized
 * again: NO_AUTH, BAD_SESSION, FOLDER_ACCESS_DENIED and the like.
 */
public interface AuthorizationAwareCommand {

    CommandStatus<?> getResultStatus();
}
