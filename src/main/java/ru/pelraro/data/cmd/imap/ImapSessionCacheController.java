/*
 * Keeps one logged-in IMAP store alive between commands and logs it out after idle time. After a
 * successful ImapLoginCommand it holds the login executor and the store. Other commands count as
 * session users while they run, and that count sets the logout timer: a long timeout while a
 * command runs, a short one once all are released. A new login, a BAD_SESSION result, an explicit
 * logout or the timer firing closes the session: it queues an ImapLogoutCommand if the store is
 * still connected and drops the kept pre-search result. The callbacks and logout are synchronized,
 * and the timer fires on its own HandlerThread.
 */
package ru.pelraro.data.cmd.imap;

import android.os.Handler;
import android.os.HandlerThread;

import com.sun.mail.imap.IMAPStore;

import java.util.concurrent.Future;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.mailbox.cmd.CacheController;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.DefaultCacheController;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ImapSessionCacheController")
public final class ImapSessionCacheController extends DefaultCacheController {

	private static final Log log = Log.getLog(ImapSessionCacheController.class);

	/**
	 * Runs on a dedicated looper thread, so the timer's logout runs there, not on a command's
	 * thread.
	 */
	private final Handler handler;

	@Nullable
	private CacheController.ExecutorApi loginExecutor;

	@Nullable
	private IMAPStore store;

	@Nullable
	private CacheController.ExecutorApi searchExecutor;

	/**
	 * Commands started since login that have not yet finished; releaseSession clamps it at zero.
	 */
	private int sessionUsers;

	/**
	 * Used only to log the time between timer resets; zero before the first reset.
	 */
	private long lastResetTime;

	public ImapSessionCacheController() {
		HandlerThread looperThread = new HandlerThread("ImapSessionCacheControllerThread", 1);
		looperThread.start();
		handler = new Handler(looperThread.getLooper());
	}

	@Override
	public synchronized void onBeforeExecute(Command<?, ?> command, Future<?> resultKey) {
		if (isLoginCommand(command)) {
			// A new login replaces any kept session, so the old store is logged out before the new
			// result can be kept.
			dropPendingLogin();
			return;
		}

		if (isLogoutCommand(command)) {
			return;
		}

		// Commands are counted only while a session exists; onAfterExecute likewise skips
		// releaseSession without one, so acquire and release stay paired.
		if (loginExecutor != null) {
			onImapCommandRunning();
		}
	}

	@Override
	public synchronized void onAfterExecute(Command<?, ?> command, Future<?> resultKey, ExecutorApi api) {
		if (isLoginCommand(command)) {
			ImapLoginCommand loginCommand = (ImapLoginCommand) command;
			if (loginCommand.getResult() instanceof CommandStatus.OK) {
				onLoginSucceeded(api, (IMAPStore) ((CommandStatus<?>) loginCommand.getResult()).getData());
			} else {
				onLoginFailed(api);
			}
			return;
		}

		if (isLogoutCommand(command)) {
			onCommandFinished(command, api);
			return;
		}

		if (loginExecutor == null) {
			onCommandFinished(command, api);
			return;
		}

		// Released before any result check, so every counted command gives back its use whatever
		// its outcome.
		releaseSession();

		if (command.getResult() instanceof NetworkCommandStatus.BAD_SESSION) {
			onBadSession(command, api);
			return;
		}

		// A successful pre-search result stays in the cache and replaces the one kept before;
		// results of other commands are dropped through onCommandFinished.
		if (command instanceof ImapPreSearchCommand && command.getResult() instanceof CommandStatus.OK) {
			onSearchFinished(api);
			return;
		}

		onCommandFinished(command, api);
	}

	public synchronized void logout() {
		log.i("Logging out...");
		closeSession();
	}

	private void dropPendingLogin() {
		if (loginExecutor != null) {
			log.i("Another login is executing. Dropping previous one.");
			closeSession();
		} else {
			log.i("Waiting for login finished");
		}
	}

	private void onLoginSucceeded(ExecutorApi executor, IMAPStore store) {
		log.i("Login OK. Keeping session.");
		loginExecutor = executor;
		this.store = store;
		// Starts the 30-second idle timer right away, so a session that no command uses is logged
		// out after 30 seconds.
		startTimer(30000);
	}

	private void onLoginFailed(ExecutorApi executor) {
		log.i("Login failed. Deleting login command result. ");
		// The failed result is dropped and no session state is kept.
		executor.dropResult();
	}

	private void onImapCommandRunning() {
		log.i("Imap command executing. Setting timer.");
		acquireSession();
	}

	private void onSearchFinished(ExecutorApi api) {
		log.i("Search command finished. Dropping previous search result");
		dropSearchResult();
		searchExecutor = api;
	}

	private void onBadSession(Command<?, ?> command, ExecutorApi api) {
		log.i("Cmd " + command.getClass() + " resulted with BAD_SESSION. Dropping session.");
		closeSession();
		api.dropResult();
	}

	private void onCommandFinished(Command<?, ?> command, ExecutorApi api) {
		log.i(command.getClass() + " command finished");
		api.dropResult();
	}

	private void closeSession() {
		if (loginExecutor != null) {
			sessionUsers = 0;
			// The cached login result is dropped first; the same executor then runs the logout
			// against the old store if it is still connected.
			loginExecutor.dropResult();
			if (store != null && store.isConnected()) {
				log.v("Logging out dropped IMAP store...");
				loginExecutor.execute(new ImapLogoutCommand(store));
			}
			loginExecutor = null;
			store = null;
			dropSearchResult();
			cancelTimer();
		}
	}

	private void dropSearchResult() {
		if (searchExecutor != null) {
			searchExecutor.dropResult();
			searchExecutor = null;
		}
	}

	private boolean isLoginCommand(Command<?, ?> command) {
		return command instanceof ImapLoginCommand;
	}

	private boolean isLogoutCommand(Command<?, ?> command) {
		return command instanceof ImapLogoutCommand;
	}

	private void acquireSession() {
		sessionUsers++;
		log.v("Session data currently in use");
		// 3000000 ms is 50 minutes, and each acquire restarts it.
		startTimer(3000000);
	}

	public void releaseSession() {
		sessionUsers--;
		if (sessionUsers <= 0) {
			sessionUsers = 0;
			log.v("Session data not used anymore");
			// 30000 ms gives 30 seconds of idle time after the last user releases; e.g. a count of
			// 1 with two releases ends at 0 and restarts this timer both times.
			startTimer(30000);
		}
	}

	private void cancelTimer() {
		handler.removeCallbacks(logoutAction);
	}

	private void startTimer(long timeout) {
		// Cancelling first keeps at most one logout pending, so the newest timeout always replaces
		// the old one.
		cancelTimer();
		handler.postDelayed(logoutAction, timeout);
		log.v("Setting session timer to " + timeout + "ms");
		if (lastResetTime > 0) {
			log.v((System.currentTimeMillis() - lastResetTime) + "ms since last reset");
		}
		lastResetTime = System.currentTimeMillis();
	}

	/**
	 * One shared instance, so removeCallbacks can find and cancel the runnable that was posted.
	 */
	private final Runnable logoutAction = new LogoutAction();

	class LogoutAction implements Runnable {

		@Override
		public void run() {
			logout();
		}
	}
}
