/*
 * Makes a group's result follow its dependencies. onCommandResult filters finished commands
 * through isChunkCommand, turns each result into a status, stores it through onCommandStatus, then
 * lets the DependenceRule decide the fate of the waiting commands. Subclasses only say which
 * commands count; they can override getDependenceRule or onCommandStatus to change the rest.
 */
package ru.pelraro.serverapi;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * An authorized group whose result is the status of the commands it depends on: each time such a
 * command finishes, its status becomes the group's result and the dependence rule decides whether
 * the rest of the group still runs (by default a failed dependency drops it).
 */
@LogConfig(logLevel = Level.D, logTag = "BaseDependentStatusCmd")
public abstract class BaseDependentStatusCmd extends AuthorizedCommandImpl<Object> {

    private static final Log LOG = Log.getLog(BaseDependentStatusCmd.class);

    protected BaseDependentStatusCmd(Context context, boolean isUserGenerativeAction, @Nullable String login,
                                     @Nullable FolderState folderState) {
        super(context, isUserGenerativeAction, login, folderState);
    }

    /**
     * Whether the group's status depends on the command.
     */
    protected abstract boolean isChunkCommand(Command<?, ?> command);

    /**
     * A new rule object is built on every call, so nothing is kept between dependencies.
     */
    public DependenceRule getDependenceRule() {
        return new DependenceRule() {
            @Override
            public void apply(CommandStatus<?> executedCommandStatus, AuthorizedCommandImpl authorizedCommand) {
                // A null status is not an instance of OK either, so a dependency whose result was
                // not a status also drops the rest.
                if (!(executedCommandStatus instanceof CommandStatus.OK)) {
                    LOG.d("Dependency failed with " + executedCommandStatus + ", remaining commands are dropped");
                    authorizedCommand.removeAllCommands();
                }
            }
        };
    }

    /**
     * The status of a finished dependency; it becomes the group's result.
     */
    protected void onCommandStatus(@Nullable CommandStatus<?> status) {
        setResultIfNotCancelled(status);
    }

    @Override
    protected void onCommandResult(Command<?, ?> command, Object result) {
        if (isChunkCommand(command)) {
            // Any result that is not a CommandStatus is turned into null rather than failing the
            // cast.
            CommandStatus<?> status = result instanceof CommandStatus ? (CommandStatus<?>) result : null;
            // The status is stored before the rule runs, so the group's result is the failing
            // status even when the rule then empties the group.
            onCommandStatus(status);
            getDependenceRule().apply(status, this);
        }
    }

    /**
     * Decides, after each dependency, what becomes of the commands still waiting in the group.
     */
    public interface DependenceRule {
        void apply(CommandStatus<?> executedCommandStatus, AuthorizedCommandImpl authorizedCommand);
    }
}
