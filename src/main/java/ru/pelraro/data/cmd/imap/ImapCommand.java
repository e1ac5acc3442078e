/*
 * Runs one operation against an IMAPStore on the executor named "IMAP" and wraps what the subclass
 * returns in a CommandStatus. onExecute hands control to runCommand, which checks the session,
 * calls executeOnStore and turns each outcome into OK, ERROR, CANCELLED or BAD_SESSION. Each
 * outcome is also written under "result" in the logger params. Subclasses call checkCancelled
 * during long work and use the close helpers in finally blocks, which skip folders that are not
 * open.
 */
package ru.pelraro.data.cmd.imap;

import androidx.annotation.NonNull;

import com.sun.mail.imap.IMAPStore;

import java.io.IOException;

import javax.mail.Folder;
import javax.mail.MessagingException;

import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CommandWithExecutionInfo;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.network.AuthCommandCreator;
import ru.pelraro.network.CommandWithAuthorization;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.serverapi.AuthorizationAwareCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ImapCommand")
abstract class ImapCommand<P, V>
		extends CommandWithExecutionInfo<P, Object> implements CommandWithAuthorization, AuthorizationAwareCommand {

	private static final Log log = Log.getLog(ImapCommand.class);
	private final IMAPStore store;
	/**
	 * Created on first use by the synchronized getValuesConverter, so all callers share one
	 * instance.
	 */
	private ImapValuesConverter valuesConverter;

	@Override
	protected Object onExecute(ExecutorSelector executorSelector) {
		return runCommand(executorSelector);
	}

	/**
	 * Subclasses do their IMAP work here. Throwing CancelledException gives CANCELLED, and
	 * MessagingException or IOException gives ERROR; runCommand does that mapping.
	 */
	protected abstract V executeOnStore(IMAPStore store) throws MessagingException,
			IOException, CancelledException;

	protected static class CancelledException extends Exception {
		private static final long serialVersionUID = 119727198582332879L;
	}

	public ImapCommand(P params, IMAPStore store) {
		super(params);
		this.store = store;
	}

	@NonNull
    @Override
	protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
		return executorSelector.getExecutor("IMAP");
	}

	public AuthCommandCreator createAuthCommandCreator() {
		return new ImapAuthCommandCreator();
	}

	@Override
	public void authorize() { }

    @Override
    public String getLoggerEventName() {
        return "Imap_Request";
    }

    @NonNull
    @Override
	protected ReusePolicy getReusePolicy() {
		return new ReusePolicy.ByCommand(this, ImapSessionCacheController.class);
	}

	public IMAPStore getStore() {
		return store;
	}

	/**
	 * A null or disconnected store yields BAD_SESSION before any IMAP call (but the login's), so the
	 * caller can log in again and retry.
	 */
	protected CommandStatus<? extends V> runCommand(ExecutorSelector executorSelector) {
		try {
			// A subclass that returns true from requiresAuth skips this check, so it can run while
			// the store is null or not connected.
			if (!requiresAuth() && !isSessionConnected()) {
				// The BAD_SESSION carries an ImapAuthCommandCreator but no login or password, so
				// whoever handles it must supply credentials to log in again.
				return new NetworkCommandStatus.BAD_SESSION<>(new NoAuthInfo(null, createAuthCommandCreator(), null));
			}
			V result = executeOnStore(store);
			getParamsForLogger().put("result", "OK");
			return new CommandStatus.OK<>(result);
		} catch (MessagingException | IOException e) {
			// Class.toString adds a prefix, so a MessagingException is logged as "class
			// javax.mail.MessagingException".
			getParamsForLogger().put("result", e.getClass().toString());
			log.e("Error in " + getLoggerParamName(), e);
		} catch (CancelledException e) {
			getParamsForLogger().put("result", "CANCELLED");
			log.i("Command " + ImapCommand.this + " cancelled");
			e.printStackTrace();
			return new CommandStatus.CANCELLED<>();
		}
		// Reached only after a MessagingException or IOException, because success and cancellation
		// return earlier.
		return new CommandStatus.ERROR<>();
	}

	/**
	 * Whether the command makes the session itself (the login), so it runs without a connected store.
	 */
	protected boolean requiresAuth() {
		return false;
	}

	protected boolean isSessionConnected() {
		return store != null && store.isConnected();
	}

	protected void checkCancelled() throws CancelledException {
		if (isCancelled()) {
			throw new CancelledException();
		}
	}

	public synchronized ImapValuesConverter getValuesConverter() {
		if (valuesConverter == null) {
			valuesConverter = new ImapValuesConverter();
		}
		return valuesConverter;
	}

	@Override
	public CommandStatus<?> getResultStatus() {
		// The cast relies on the stored result being the CommandStatus that onExecute returned
		// from runCommand.
		return (CommandStatus<?>) getResult();
	}

    protected void closeFolder(Folder folder) throws MessagingException {
        closeFolderWithExpunge(folder, false);
    }

    /**
     * With expunge set, closing removes the messages flagged DELETED in this folder.
     */
    protected void closeFolderExpunged(Folder folder) throws MessagingException {
        closeFolderWithExpunge(folder, true);
    }

    /**
     * Like closeFolder, but a failure to close is only logged, so a finally block does not replace
     * the error that is already on its way.
     */
    protected void closeQuietly(Folder folder) {
        try {
            closeFolder(folder);
        } catch (MessagingException e) {
            log.w("Unable to close folder " + folder, e);
        }
    }

    private void closeFolderWithExpunge(Folder folder, boolean expunge) throws MessagingException {
        // javax.mail throws IllegalStateException when closing a folder that is not open. This
        // check lets finally blocks call the close helpers even when open() itself failed.
        if (folder.isOpen()) {
            folder.close(expunge);
        }
    }

    @Override
    public String getLoggerParamName() {
        // The class's simple name, for example "ImapDeleteMessagesCommand", names the command in
        // logs and error messages.
        return getClass().getSimpleName();
    }
}
