/*
 * Adds a retry-after-reauthorization loop to CommandGroup, driven from onExecuteCommand. A refused
 * command's NoAuthInfo supplies an auth command, which is queued ahead of a second run of the
 * refused command. State shared across the run sits in volatile fields and identity sets: the auth
 * commands pending, the commands already retried, the main command, the last status and the latest
 * authorization status. Subclasses shape the result through isWrapper, onCommandResult and
 * onBadSession.
 */
package ru.pelraro.serverapi;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.json.JSONException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AuthCommandCreator;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A group of commands run one after another for one account: its login picks the session the
 * server requests of the group are authorized with, and its folder state is the one those requests
 * report to.
 * <p>
 * A command that ends with BAD_SESSION or NO_AUTH is run once more, right after the authorization
 * command its NoAuthInfo creates. When that authorization fails the rest of the group is dropped
 * and its failure becomes the group's result.
 * <p>
 * A group that only wraps commands (see isWrapper) takes the result of the first command added as
 * its own; other groups set their results themselves. getResultStatus reports the authorization outcome (NO_AUTH, BAD_SESSION,
 * FOLDER_ACCESS_DENIED ...) of any command of the group, or else the group's result.
 */
@LogConfig(logLevel = Level.D, logTag = "AuthorizedCommand")
public abstract class AuthorizedCommand extends CommandGroup implements AuthorizationAwareCommand {

    private static final Log LOG = Log.getLog(AuthorizedCommand.class);

    /**
     * The context the commands of the group are created with.
     */
    protected final Context context;
    @Nullable
    private final String login;
    @Nullable
    private final FolderState folderState;
    /**
     * A flag the group was made with, handed on to the commands it builds (whether the work is
     * background work, whether errors are shown ...; the subclass says which).
     */
    private final boolean requestParams;

    /**
     * An identity set, so membership is by the very instance queued. Removing an auth command when
     * it finishes routes its result to onAuthCommandResult instead of the retry logic, so an auth
     * command that is itself refused never queues another auth.
     */
    private final Set<Command<?, ?>> authCommands = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<Command<?, ?>, Boolean>()));
    /**
     * Only grows. A command in this set is never queued again, which limits every command to two
     * runs.
     */
    private final Set<Command<?, ?>> retriedCommands = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<Command<?, ?>, Boolean>()));
    /**
     * The first command given to addCommand; it is set under the lock so concurrent adds agree on
     * one.
     */
    @Nullable
    private volatile Command<?, ?> mainCommand;
    /**
     * The last CommandStatus a reported command returned; only non-wrapper groups keep it, as
     * their fallback result.
     */
    @Nullable
    private volatile CommandStatus<?> lastStatus;
    /**
     * Non-null only while onExecuteCommand handles a BAD_SESSION or NO_AUTH. Called at any other
     * time, onNoAuthInfo and addAuthCommand find it null and queue no repeat.
     */
    @Nullable
    private volatile Command<?, ?> failedCommand;
    /**
     * Reset before each command is handled and set by addAuthCommand. When true, the command's
     * first result goes unreported, since its repeat will report.
     */
    private volatile boolean retryQueued;
    /**
     * The latest authorization status reported. It outranks the group result in getResultStatus,
     * and later OK results do not clear it.
     */
    @Nullable
    private volatile CommandStatus<?> commandStatus;

    protected AuthorizedCommand(Context context, boolean requestParams, @Nullable String login, @Nullable FolderState folderState) {
        this.context = context;
        this.requestParams = requestParams;
        this.login = login;
        this.folderState = folderState;
    }

    protected Context getContext() {
        return context;
    }

    @Nullable
    public String getLogin() {
        return login;
    }

    @Nullable
    public FolderState getFolderState() {
        return folderState;
    }

    protected boolean getRequestParams() {
        return requestParams;
    }

    /**
     * Whether the group only wraps its commands, so that the main command's result is its own.
     */
    protected boolean isWrapper() {
        return false;
    }

    @Override
    public void addCommand(Command<?, ?> command) {
        synchronized (this) {
            if (mainCommand == null) {
                mainCommand = command;
            }
        }
        super.addCommand(command);
    }

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector selector) throws JSONException {
        Object result = super.onExecute(selector);
        // Applies only when the base execution returns null. A non-wrapper then falls back to the
        // last status, so commands returning OK then ERROR give ERROR; a wrapper keeps null.
        return result == null && !isWrapper() ? lastStatus : result;
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector selector) throws JSONException {
        R result = super.onExecuteCommand(command, selector);
        // Auth commands skip the retry handling and onCommandResult, so they never become
        // lastStatus or a wrapper's result.
        if (authCommands.remove(command)) {
            onAuthCommandResult(result);
            return result;
        }
        retryQueued = false;
        if (result instanceof NetworkCommandStatus.BAD_SESSION) {
            failedCommand = command;
            onBadSession((NetworkCommandStatus.BAD_SESSION<?>) result);
        } else if (result instanceof NetworkCommandStatus.NO_AUTH) {
            failedCommand = command;
            onNoAuthInfo(((NetworkCommandStatus.NO_AUTH<?>) result).getNoAuthInfo());
        }
        failedCommand = null;
        if (!retryQueued) {
            // Only reported results are recorded. A refused run that will be repeated touches
            // neither commandStatus nor lastStatus, so a successful repeat leaves no trace of the
            // refusal.
            if (isAuthorizationStatus(result)) {
                setCommandStatus((CommandStatus<?>) result);
            }
            onCommandResult(command, result);
        }
        return result;
    }

    /**
     * The session of the account was missing or unusable: it is made anew, if the status tells
     * how.
     */
    protected void onBadSession(NetworkCommandStatus.BAD_SESSION<?> badSession) {
        onNoAuthInfo(badSession.getNoAuthInfo());
    }

    /**
     * Queues the authorization the info asks for, followed by the refused command. A command is
     * repeated only once, and nothing is queued without a way to authorize.
     */
    protected void onNoAuthInfo(@Nullable NoAuthInfo noAuthInfo) {
        AuthCommandCreator creator = noAuthInfo != null ? noAuthInfo.getAuthCommandCreator() : null;
        Command<?, ?> failed = failedCommand;
        // If any piece is missing, the refused result is reported as usual and, being an
        // authorization status, becomes commandStatus.
        if (creator == null || failed == null || retriedCommands.contains(failed)) {
            LOG.w("Command " + (failed != null ? failed.getClass().getSimpleName() : null)
                    + " is not authorized and will not be repeated");
            return;
        }
        LOG.d("Authorizing " + getLogin() + " again with " + creator.getName());
        addAuthCommand(creator.createCommand(getContext(), getLogin()));
    }

    /**
     * Runs the authorization command next and then repeats the command that was refused.
     */
    protected void addAuthCommand(Command<?, ?> authCommand) {
        Command<?, ?> failed = failedCommand;
        if (failed != null) {
            // Marked as retried before it is queued, so a repeat that is refused again reaches the
            // warning branch above instead of looping.
            retriedCommands.add(failed);
            addCommandAtFront(failed);
            retryQueued = true;
        }
        authCommands.add(authCommand);
        // Also added at the front, after the repeat, so it runs before the repeat. With [B, C]
        // queued and A refused, the queue becomes [A, B, C], then [auth, A, B, C].
        addCommandAtFront(authCommand);
    }

    private void onAuthCommandResult(Object result) {
        if (result instanceof CommandStatus.OK) {
            LOG.d("Account " + getLogin() + " is authorized again");
            return;
        }
        LOG.w("Authorization of " + getLogin() + " failed: " + result);
        // Dropping every queued command includes the queued repeat, so neither the refused command
        // nor the rest of the group runs.
        removeAllCommands();
        CommandStatus<?> status = result instanceof CommandStatus
                ? (CommandStatus<?>) result
                : new NetworkCommandStatus.NO_AUTH<>(new NoAuthInfo(getLogin(), null, null));
        setCommandStatus(status);
        setResultIfNotCancelled(status);
    }

    /**
     * Called for each finished command that is not repeated; in a wrapper the main command sets the
     * group's result; another group that sets none ends with the status of its last command that gave one.
     */
    protected void onCommandResult(Command<?, ?> command, Object result) {
        if (!isWrapper() && result instanceof CommandStatus) {
            lastStatus = (CommandStatus<?>) result;
        }
        // A wrapper of [A, B] takes its result from A alone; B's result is not used here. A result
        // that is not a status is set as is, unless the group was cancelled.
        if (!isWrapper() || command != mainCommand) {
            return;
        }
        if (result instanceof CommandStatus) {
            setResultIfNotCancelled((CommandStatus<?>) result);
        } else if (!isCancelled()) {
            setResult(result);
        }
    }

    /**
     * Whether the group ended with an OK result (NOT_MODIFIED included).
     */
    public boolean isSuccessful() {
        return getResult() instanceof CommandStatus.OK;
    }

    /**
     * Whether the group ended with NOT_MODIFIED: nothing changed on the server.
     */
    public boolean wasNotModified() {
        return getResult() instanceof CommandStatus.NOT_MODIFIED;
    }

    protected void setResultIfNotCancelled(CommandStatus<?> value) {
        if (!isCancelled()) {
            setResult(value);
        }
    }

    protected void setCommandStatus(@Nullable CommandStatus<?> status) {
        commandStatus = status;
    }

    @Override
    public CommandStatus<?> getResultStatus() {
        // Authorization status comes first: a group whose second command hit FOLDER_ACCESS_DENIED
        // reports that even if its result is OK. Otherwise it reports the result when that is a
        // status, else null.
        CommandStatus<?> status = commandStatus;
        if (status != null) {
            return status;
        }
        Object result = getResult();
        return result instanceof CommandStatus ? (CommandStatus<?>) result : null;
    }

    private static boolean isAuthorizationStatus(Object status) {
        return status instanceof NetworkCommandStatus.NO_AUTH
                || status instanceof NetworkCommandStatus.BAD_SESSION
                || status instanceof NetworkCommandStatus.AUTH_CANCELLED
                || status instanceof NetworkCommandStatus.ERROR_INVALID_LOGIN
                || status instanceof NetworkCommandStatus.FOLDER_ACCESS_DENIED
                || status instanceof MailCommandStatus.SWITCH_TO_IMAP;
    }
}
