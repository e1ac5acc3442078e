/*
 * Builds an IMAP session step by step inside one command group, then lets subclasses queue their
 * own work. The group starts with SelectImapProviderCmd. Each OK result from a command that was
 * not cancelled queues the next step in onExecuteCommand: provider info leads to
 * ResolveCredentialsCommand, credentials lead to ImapLoginCommand, and the first store that comes
 * back triggers onStoreReady. An ERROR from any command clears the queue and becomes the group's
 * status. A bad IMAP session is replaced by a relogin with the stored credentials.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ImapCommandGroup")
public class ImapCommandGroup extends AuthorizedCommandImpl<Object> {

    private final static Log log = Log.getLog(ImapCommandGroup.class);

    /**
     * Set once, from the first successful login. A later relogin does not replace it.
     */
    private IMAPStore store;
    /**
     * Set only by abort. When present, it takes precedence over the stored result in onExecute and
     * getResultStatus.
     */
    private CommandStatus<?> status;
    private final CredentialsResolveDelegate resolveDelegate;
	/**
	 * Set by loginWith and reused for relogin. ReloginNoAuthInfo reads it when it is constructed.
	 */
	private ImapCredentials credentials;
    private ProviderInfo providerInfo;


	public ImapCommandGroup(Context context, String login, FolderState folderState) {
        super(context, login, folderState);
        resolveDelegate = ResolveDelegates.createAccountManager(context);
        addCommand(new SelectImapProviderCmd(resolveDelegate, login));
    }

    public IMAPStore getStore() {
        return store;
    }

    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        Object result = super.onExecuteCommand(command, executorSelector);
        // A cancelled command does not move the chain forward, even when its result is OK.
        if (command instanceof SelectImapProviderCmd && (result instanceof CommandStatus.OK) && !command.isCancelled()) {
            providerInfo = ((CommandStatus<ProviderInfo>) result).getData();
            addCommand(new ResolveCredentialsCommand(getLogin(), resolveDelegate, providerInfo));
        } else if (command instanceof ResolveCredentialsCommand && (result instanceof CommandStatus.OK) && !command.isCancelled()) {
            loginWith(((CommandStatus<ImapCredentials>) result).getData());
        } else if (command instanceof ImapLoginCommand && (result instanceof CommandStatus.OK) && !command.isCancelled()) {
            IMAPStore imapStore = ((CommandStatus<IMAPStore>) result).getData();
            // A relogin queued by onNoAuthInfo also returns OK here. The null check keeps the
            // first store and stops onStoreReady from running twice, which would queue the
            // subclass's commands again.
            if (store == null) {
                store = imapStore;
                onStoreReady(store);
            }
        }
        // This applies to subclass commands as well as the login steps, so one failing delete or
        // download drops everything still queued.
        if (result instanceof CommandStatus.ERROR) {
            abort((CommandStatus<?>) result);
        }
        return (T) result;
    }


    protected void onStoreReady(IMAPStore store) {}

	protected void loginWith(ImapCredentials credentials) {
		this.credentials = credentials;
        // On the first login the store field is still null.
        addCommand(new ImapLoginCommand(this.credentials, resolveDelegate, store));
    }

    protected void abort(CommandStatus<?> status) {
        removeAllCommands();
        this.status = status;
        // An OK status passed here is logged at warning level with a new Throwable, which records
        // the calling stack.
        if (status instanceof CommandStatus.OK) {
            log.w("Aborting command with status " + status, new Throwable());
        }
    }

    @Override
    protected Object onExecute(ExecutorSelector executorSelector) throws JSONException {
        // Every queued command runs first. Only then does an abort status replace the plain
        // result.
        super.onExecute(executorSelector);
        if (status == null) {
            return getResult();
        } else {
            return status;
        }
    }

    @Override
    protected void onBadSession(NetworkCommandStatus.BAD_SESSION<?> badSession) {
        // Only a bad session whose authorization type is "IMAP" is turned into a relogin. Others
        // go to the base handling unchanged.
        if ("IMAP".equals(badSession.getNoAuthInfo().getAuthorizationType())) {
            super.onBadSession(new NetworkCommandStatus.BAD_SESSION<Object>(new ReloginNoAuthInfo()));
        } else {
            super.onBadSession(badSession);
        }
    }

    @Override
    protected void onNoAuthInfo(NoAuthInfo noAuthInfo) {
        if (noAuthInfo instanceof ReloginNoAuthInfo) {
            // Relogs in with the credentials already resolved and the current store, without
            // repeating the provider and credential lookup.
            addAuthCommand(new ImapLoginCommand(credentials, resolveDelegate, store));
        } else {
            super.onNoAuthInfo(noAuthInfo);
        }
    }

    @Override
    public CommandStatus<?> getResultStatus() {
        // Without an abort status, this reports a stored CANCELLED result, otherwise OK.
        if (status != null) {
            return status;
        }
        Object result = getResult();
        return result instanceof CommandStatus.CANCELLED ? (CommandStatus<?>) result : new CommandStatus.OK<>();
    }

    private class ReloginNoAuthInfo extends NoAuthInfo {
        public ReloginNoAuthInfo() {
            // Reads the credentials field when it is built. If no credentials have been resolved
            // yet, this throws NullPointerException.
            super(credentials.getLogin(), new ImapAuthCommandCreator(), credentials.getPassword());
        }
    }

    protected ProviderInfo getProviderInfo() {
        return providerInfo;
    }

    @Override
    protected void setResultIfNotCancelled(CommandStatus<?> aValue) {
        // Holds the same lock as onCancelled, so a result cannot overwrite the CANCELLED status
        // set there.
        synchronized(this) {
            if (!isCancelled()) {
                super.setResultIfNotCancelled(aValue);
            }
        }
    }

    @Override
    public void onCancelled() {
        synchronized(this) {
            super.onCancelled();
            // Set under the lock after the base cancellation, so getResult then holds a CANCELLED
            // status that getResultStatus passes on.
            setResult(new CommandStatus.CANCELLED<>());
        }
    }
}
