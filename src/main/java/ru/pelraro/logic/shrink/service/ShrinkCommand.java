/*
 * Runs storage cleanup as one command on the default executor, gated by a configuration flag; with
 * the flag off it only logs and records an analytics event. An enabled run goes through five steps
 * in a fixed order: database shrink, file shrink, clearing the app's external downloads folder,
 * image-parameter cleanup with preload, and clearing web storage. Most steps submit a sub-command
 * through the located RequestArbiter and block on get(), so each step finishes before the next
 * starts. Account logins are read once, between the database and file steps, and shared by the
 * file and image steps.
 */
package ru.pelraro.logic.shrink.service;

import android.content.Context;
import android.os.Environment;
import android.webkit.WebStorage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.database.ShrinkDbCmd;
import ru.pelraro.data.cmd.fs.CleanFolderCmd;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.SqliteHelper;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.imageloader.cmd.CleanupKeepingImageParamsForAccountsRemain;
import ru.pelraro.logic.cmd.ShrinkDatabase;
import ru.pelraro.logic.cmd.ShrinkFilesCmd;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.shrink.TransferImpl;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.TimeProvider;
import ru.pelraro.utils.TimeUtils;

@LogConfig(logTag = "ShrinkCommand", logLevel = Level.D)
public class ShrinkCommand extends Command<Void, CommandStatus<?>> {

	private static final Log l = Log.getLog(ShrinkCommand.class);
	private final Context context;

	public ShrinkCommand(Context context) {
		// The parameter type is Void, so null is passed as the parameter.
		super(null);
		this.context = context;
	}

	@NonNull
	@Override
	protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
		return selector.getDefaultExecutor();
	}

	@Override
	@Nullable
	protected CommandStatus<?> onExecute(ExecutorSelector e) {
		return runShrink(e);
	}

	@Nullable
	protected CommandStatus<?> runShrink(ExecutorSelector selector) {
		if (isShrinkEnabled()) {
			runShrinkSteps();
		} else {
			logShrinkDeclined(context);
		}
		return new CommandStatus.OK<>();
	}

	private boolean isShrinkEnabled() {
		return Locator.from(context)
				.locate(ConfigurationRepository.class)
				.getConfiguration()
				.isShrinkEnabled();
	}

	@Analytics
	private void logShrinkDeclined(Context context) {
		l.i("Shrink start declined. Prohibited by configuration.");
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		// The event carries an empty parameter map and is not sent at all for a DummyContext.
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context).logEvent("ShrinkDeclined_Event", params);
		}
	}

	private void runShrinkSteps() {
		shrinkDatabase();
		// Logins are collected only after the database shrink has completed, and the same list
		// feeds both shrinkFiles and shrinkImageParams.
		List<String> accountLogins = getAccountLogins();
		shrinkFiles(accountLogins);
		cleanDownloadsFolder();
		shrinkImageParams(accountLogins);
		clearWebStorage();
	}

	private void shrinkDatabase() {
		l.i("Shrink db started");
		RequestArbiter arbiter = Locator.locate(context, RequestArbiter.class);
		Command<?, ?> command = createDatabaseCommand(context);
		try {
			// get() blocks until the database command finishes. The profile content URI is
			// invalidated only when it completes without an exception.
			command.execute(arbiter).get();
			CommonDataManager.getInstance(context).notifyResourceInvalidated(MailboxProfile.getContentUri());
		} catch (InterruptedException e) {
			// An interrupt is only logged; control falls through to the finally block and back to
			// runShrinkSteps, which goes on to the next step.
			l.w("Shrink db interrupted", e);
		} catch (ExecutionException e) {
			throw new RuntimeException(e);
		} finally {
			l.i("Shrink db finished");
		}
	}

	private Command<?, ?> createDatabaseCommand(Context context) {
		SqliteHelper dataBaseHelper = (SqliteHelper) MailContentProvider.getDataBaseHelper(context, "com.my.mailbox.content");
		ConfigurationRepository configurationRepository = ConfigurationRepository.getInstance(context);
		// Worked example: a soft-mode period of 7 days becomes TimeUnit.DAYS.toMillis(7) =
		// 604,800,000 ms, which is passed to TransferParams along with the context's time
		// provider.
		int daysTimeFrame = configurationRepository
				.getConfiguration()
				.getShrinkSoftModePeriodInDays();
		TimeProvider timeProvider = TimeUtils.Time.forContext(context);
		TransferImpl impl = new TransferImpl(
				SqliteHelper.getEntityClasses(),
				new TransferImpl.TransferParams(timeProvider, TimeUnit.DAYS.toMillis(daysTimeFrame)));
		ShrinkDbCmd.Params params = new ShrinkDbCmd.Params(dataBaseHelper, impl);
		return new ShrinkDatabase(context, params);
	}

	private List<String> getAccountLogins() {
		List<String> accountLogins = new ArrayList<>();
		List<MailboxProfile> accounts = CommonDataManager.getInstance(context).getProfiles();
		for (MailboxProfile account : accounts) {
			accountLogins.add(account.getLogin());
		}
		return accountLogins;
	}

	private void shrinkFiles(final List<String> accountLogins) {
		// The shrink data is computed from the login list before the command is built, and both
		// are handed to ShrinkFilesCmd.
		DirectoryRepository.ShrinkFilesData shrinkFilesData = DirectoryRepository.from(context).computeShrinkData(accountLogins);
		l.i("Shrink files started");
		try {
			CommandStatus<?> shrinkStatus = (CommandStatus<?>) new ShrinkFilesCmd(context, shrinkFilesData, accountLogins).execute(Locator.locate(context, RequestArbiter.class)).get();
			l.i("Shrink finished with result " +shrinkStatus);
		} catch (InterruptedException e) {
			l.w("Shrink files interrupted", e);
		} catch (ExecutionException e) {
			throw new RuntimeException(e);
		} finally {
			l.i("Shrink files finished");
		}
	}

	private void cleanDownloadsFolder() {
		l.i("Shrink downloads folder started");
		try {
			File file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			// getExternalFilesDir returns null when shared storage is not available; in that case
			// the step only logs.
			if (file != null) {
				CommandStatus<?> status = new CleanFolderCmd(file).execute(Locator.locate(context, RequestArbiter.class)).get();
				l.i("Shrink downloads folder finished with result " + status);
			} else {
				l.i("Downloads folder is null");
			}
		} catch (Exception e) {
			l.w("Shrink downloads folder interrupted", e);
		} finally {
			l.i("Shrink downloads folder finished");
		}
	}

	private void shrinkImageParams(List<String> accountLogins) {
		l.i("Shrink image params db started");
		try {
			RequestArbiter arbiter = Locator.locate(context, RequestArbiter.class);
			// Image params for accounts that are no longer present are cleaned up first. Then each
			// account's preload command runs and is awaited before the next one starts. With an
			// empty login list, only the cleanup runs.
			new CleanupKeepingImageParamsForAccountsRemain(context, accountLogins).execute(arbiter).get();
			ImageLoaderRepository imageLoaderRepository = Locator.from(context).locate(ImageLoaderRepository.class);
			for (String accountLogin : accountLogins) {
				imageLoaderRepository.getImageLoader(accountLogin).createPreloadCommand(context).execute(arbiter).get();
			}
		} catch (InterruptedException e) {
			l.w("Shrink image params db interrupted", e);
		} catch (ExecutionException e) {
			throw new RuntimeException(e);
		} finally {
			l.i("Shrink image params db finished");
		}
	}

	private void clearWebStorage() {
		l.i("Shrink web storage started");
		try {
			// Any exception is logged at error level and does not leave the command.
			WebStorage.getInstance().deleteAllData();
		} catch (Exception e) {
			l.e("Shrinking web storage failed!", e);
		} finally {
			l.i("Shrink web storage finished");
		}
	}
}
