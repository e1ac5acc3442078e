/*
 * Runs its commands together, then on getResultStatus scans them in the order given and returns
 * the first status that calls for authorizing the account or a folder again. Commands that are
 * themselves AuthorizationAwareCommand are asked for their own status, so nested groups report
 * through it. When no command has such a status, the group reports OK, whatever other errors its
 * commands ended with.
 */
package ru.pelraro.data.cmd.server;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.SimultaneousCommandGroup;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.AuthorizationAwareCommand;
import ru.pelraro.serverapi.MailCommandStatus;

/**
 * Runs its commands at once, like SimultaneousCommandGroup, and reports the authorization outcome
 * of the first of them (in the order given) that needs the account or a folder authorized again.
 */
public class AuthorizedSimultaneousCommandGroup extends SimultaneousCommandGroup implements AuthorizationAwareCommand {

    private final List<Command<?, ?>> groupCommands;

    public AuthorizedSimultaneousCommandGroup(Command... commands) {
        super(commands);
        // A separate view of the commands in the given order, because the scan in getResultStatus
        // depends on that order.
        groupCommands = Collections.unmodifiableList(Arrays.<Command<?, ?>>asList(commands));
    }

    @Override
    public CommandStatus<?> getResultStatus() {
        for (Command<?, ?> command : groupCommands) {
            // A status comes from the command's own getResultStatus when it is authorization
            // aware, otherwise from its result when that is a CommandStatus, else it is null.
            CommandStatus<?> status = command instanceof AuthorizationAwareCommand
                    ? ((AuthorizationAwareCommand) command).getResultStatus()
                    : command.getResult() instanceof CommandStatus ? (CommandStatus<?>) command.getResult() : null;
            // A null status never matches, since instanceof is false for null.
            if (isAuthorizationStatus(status)) {
                return status;
            }
        }
        // Reached also when commands failed for reasons other than authorization.
        return new CommandStatus.OK<>();
    }

    private static boolean isAuthorizationStatus(CommandStatus<?> status) {
        // Every status here asks for new credentials, a new session or access to a folder; for
        // SWITCH_TO_IMAP the account has to move to IMAP.
        return status instanceof NetworkCommandStatus.NO_AUTH
                || status instanceof NetworkCommandStatus.BAD_SESSION
                || status instanceof NetworkCommandStatus.AUTH_CANCELLED
                || status instanceof NetworkCommandStatus.ERROR_INVALID_LOGIN
                || status instanceof NetworkCommandStatus.FOLDER_ACCESS_DENIED
                || status instanceof MailCommandStatus.SWITCH_TO_IMAP;
    }
}
