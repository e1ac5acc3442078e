/*
 * Copies attachment content from content URIs into a per-login cache directory on the file I/O
 * executor, then points each copied attachment's URI at the local file. Only attachments that are
 * neither removed nor meant for cloud upload, and whose source is remote, cloud or local, are
 * processed. The loop stops at the first failure and returns an error status; otherwise it returns
 * OK.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

@LogConfig(logLevel = Level.D, logTag = "CopyRemoteAttachesCmd")
public class CopyRemoteAttachesCmd extends Command {
	private final Context mContext;
	private static final Log log = Log.getLog(CopyRemoteAttachesCmd.class);

	public CopyRemoteAttachesCmd(Collection<AttachPersistInfo> params, Context context) {
		super(params);
		this.mContext = context;
	}

	@NonNull
	@Override
	protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
		return selector.selectExecutor("FILE_IO");
	}

	@Override
	protected Object onExecute(ExecutorSelector executorSelector) {
		return copyRemoteAttaches(executorSelector);
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	protected CommandStatus<?> copyRemoteAttaches(ExecutorSelector executorSelector) {
		for (AttachPersistInfo attach : (Collection<AttachPersistInfo>) (Collection) getParams()) {
			if (!needsCopy(attach)) {
				continue;
			}
			DirectoryRepository repository = DirectoryRepository.from(mContext);
			// An attachment whose file path is a name the directory repository already holds ends
			// the whole command with an error, and the attachments after it are not processed.
			if (repository.containsName(attach.getFilePath())) {
				return new CommandStatus.ERROR<>();
			}
			// Opens the attachment's current URI; try-with-resources closes the stream. An
			// IOException raised here or while copying becomes an error status.
			try (InputStream in = mContext.getContentResolver().openInputStream(Uri.parse(attach.getUri()))) {
				File cacheDir = repository.getCacheDirFor(attach.getSendMessagePersistParams().getLogin());
				// With no cache directory for the login, the attachment keeps its original URI and
				// the loop moves on.
				if (cacheDir != null) {
					FileUtils.createNoMediaFile(cacheDir);
					final File tempFile = new File(cacheDir, buildTempFileName(attach));
					log.i("temp file " + tempFile + " exists:" + tempFile.exists());
					// An existing file with the same derived name is reused without copying.
					if (!tempFile.exists()) {
						try (FileOutputStream out = new FileOutputStream(tempFile)) {
							AttachmentHelper.copyStream(in, out);
						} catch (IOException e) {
							tempFile.delete();
							throw e;
						}
					}
					attach.setUri(Uri.fromFile(tempFile).toString());
				}
			} catch (IOException e) {
				return new CommandStatus.ERROR<>();
			}
		}
		return new CommandStatus.OK<>();
	}

	/**
	 * Concatenates the path's hash code, the size's Long hash code and the extension. For example,
	 * a path hashing to 12345 and a size of 2048 (Long hash 2048) give 123452048 followed by the
	 * extension, so the same path and size always map to the same file.
	 */
	private String buildTempFileName(AttachPersistInfo attach) {
		StringBuilder sb = new StringBuilder();
		sb.append(String.valueOf(attach.getFilePath().hashCode()))
				.append(String.valueOf(Long.valueOf(attach.getSize()).hashCode()))
				.append(FileUtils.getFileExtension(attach.getFullName()));
		return sb.toString();
	}

	private boolean needsCopy(AttachPersistInfo attach) {
		return (attach.getCategory() != AttachPersistInfo.Category.REMOVED
				&& attach.getCategory() != AttachPersistInfo.Category.UPLOAD_TO_CLOUD)
				&& (attach.getSourceType() == MailAttacheEntry.SourceType.REMOTE
				|| attach.getSourceType() == MailAttacheEntry.SourceType.CLOUD
				|| attach.getSourceType() == MailAttacheEntry.SourceType.LOCAL);
	}
}
