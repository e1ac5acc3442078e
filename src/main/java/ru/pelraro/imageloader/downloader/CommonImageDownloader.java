/*
 * Loads an image preview into memory through an authorized command for the current mailbox account
 * and returns the bytes with a success flag. The transport call that builds the load command is
 * the one step subclasses replace, through createLoadCommand. The wait has no timeout, and an
 * interruption, an execution failure or an I/O error each gives an empty result. The cache
 * metadata getters return fixed defaults, so nothing is kept between loads.
 */
package ru.pelraro.imageloader.downloader;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.imageloader.ImageDownloader;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.streams.AbstractByteArrayOutputStreamWrapper;

public class CommonImageDownloader implements ImageDownloader {

	@Override
	public Result downloadToStream(final ImageParameters parameters,
								   Context context,
								   int width,
								   int height) {
		AbstractByteArrayOutputStreamWrapper copyStream = createOutputWrapper();
		final MailApplication application = (MailApplication) context.getApplicationContext();
		final MailboxContext mailboxContext = application.getMailboxContext();
		final LoadPreviewCommand cmd = createLoadCommand(mailboxContext, context, parameters, copyStream);
		AuthorizedCommandImpl command = AuthorizedCommandImpl.create(context, MailboxContextUtil.getLogin(mailboxContext),
				MailboxContextUtil.asFolderState(mailboxContext), cmd);
		ObservableFuture<?> promise = command.execute(Locator.locate(context.getApplicationContext(), RequestArbiter.class));
		boolean success = false;
		try {
			CommandStatus<?> status = (CommandStatus<?>) promise.get();
			success = ServerCommandBase.statusOK(status);
			// The stream is returned even when the status is not OK, with success set to false;
			// the IOException caught below can only come from building the stream or the Result
			// here.
			return new Result(success, copyStream.toInputStream());
		} catch (IOException e) {
			return Result.empty();
		} catch (InterruptedException e) {
			return Result.empty();
		} catch (ExecutionException e) {
			return Result.empty();
		}
	}

	/**
	 * Hook for subclasses: the command must write the image into outputStream, the in-memory
	 * wrapper that is read back after the wait.
	 */
	protected LoadPreviewCommand createLoadCommand(MailboxContext mailboxContext, Context context,
			ImageParameters parameters, OutputStream outputStream) {
		return mailboxContext.getTransport().loadPreview(context, mailboxContext, parameters, outputStream);
	}

	private AbstractByteArrayOutputStreamWrapper createOutputWrapper() {
		return new AbstractByteArrayOutputStreamWrapper.Default(new ByteArrayOutputStream());
	}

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
