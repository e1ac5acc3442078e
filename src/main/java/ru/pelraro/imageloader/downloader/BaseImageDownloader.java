/*
 * Downloads an image into a file named by the parameters' key, inside a directory chosen by a
 * subclass, using a cookie-less preview command that the subclass also builds. The command writes
 * through a FileOutputStream on the target file; when it finishes, the file is reopened for
 * reading and returned with the success flag. Failing to prepare the file, or an I/O error,
 * deletes the file and gives an empty result. The cache metadata getters return fixed defaults.
 */
package ru.pelraro.imageloader.downloader;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.imageloader.ImageDownloader;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.cmd.LoadPreviewCommandWithoutCookie;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.Locator;

public abstract class BaseImageDownloader implements ImageDownloader {

	static final Log log = Log.getLog(ResourceImageDownloader.class);

	@Override
	public Result downloadToStream(ImageParameters parameters, Context context, int width,
			int height) {
		File dir = getTargetDirectory(context);
		File targetFile = new File(dir, parameters.getKey());
		try {
			// Failing to create the directory or the file returns before anything is written; an
			// existing file skips createNewFile and is then truncated when FileOutputStream opens
			// it.
			if (!dir.exists() && !dir.mkdirs()) {
				log.e("Cant create file");
				return Result.empty();
			}
			if (!targetFile.exists() && !targetFile.createNewFile()) {
				log.e("Cant create file");
				return Result.empty();
			}
			final MailApplication application = (MailApplication) context.getApplicationContext();
			final MailboxContext mailboxContext = application.getMailboxContext();
			FileOutputStream fos = new FileOutputStream(targetFile);
			LoadPreviewCommandWithoutCookie cmd = createCommand(parameters, context,
					MailboxContextUtil.getLogin(mailboxContext),
					MailboxContextUtil.asFolderState(mailboxContext),
					fos, SettingsActivity.getPreviewSize(context));
			ObservableFuture<?> future = cmd.execute(Locator.locate(context, RequestArbiter.class));
			// Stays null if the wait is interrupted; the interruption is swallowed and a Result is
			// still built from the file with the null status.
			CommandStatus<?> commandStatus = null;
			try {
				commandStatus = (CommandStatus<?>) future.get();
			} catch (InterruptedException ignore) {
			} catch (ExecutionException e) {
				// On a command failure the partial file is removed before rethrowing, and the
				// finally block still closes fos.
				FileUtils.deleteQuietly(targetFile);
				throw new RuntimeException(e);
			} finally {
				fos.close();
			}
			// The FileInputStream is handed to the Result, and a non-OK status still returns the
			// file with success set to false.
			return new Result(ServerCommandBase.statusOK(commandStatus), new FileInputStream(targetFile), targetFile);

		} catch (IOException ignore) {
		}
		// Reached only after an IOException, including one from opening either file stream.
		FileUtils.deleteQuietly(targetFile);
		return Result.empty();
	}

	@NonNull
	protected abstract File getTargetDirectory(Context context);

	@NonNull
	protected abstract LoadPreviewCommandWithoutCookie createCommand(ImageParameters parameters,
			Context context, String login, FolderState state, FileOutputStream fos, int cookie);

	@Override
	public boolean isLocalAvatar() {
		return false;
	}

	@Override
	public String getEtag() {
		return null;
	}

	@Override
	public Date getExpiredDate() {
		return null;
	}

	@Override
	public long getMaxAge() {
		return 0;
	}
}
