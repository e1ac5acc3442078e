/*
 * Copies an attachment file into a target directory on the file-I/O executor, then registers the
 * copy with Android's DownloadManager as a completed download. moveAttach checks the target
 * directory. copyAttachToDownloads creates the directory, picks a free name, creates the file and
 * copies into it, returning ERROR at the first failed step. addToDownloadManager runs inside a
 * BaseRequestImpl wrapper configured with -1 as its error value. The command's result is a
 * CommandStatus whose data is the created File on success, and also on a create or copy failure.
 */
package ru.pelraro.logic.cmd.attachments;

import android.app.DownloadManager;
import android.content.Context;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;

import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.safeutils.BaseRequestImpl;

@LogConfig(logTag = "MoveAttachCommand", logLevel = Level.D)
public class MoveAttachCommand extends Command<MoveAttachCommand.Params, Object> {
    private final static Log log = Log.getLog(MoveAttachCommand.class);
    private final Context context;

    @Override
    protected Object onExecute(ExecutorSelector executorSelector) {
        return moveAttach(executorSelector);
    }

    public MoveAttachCommand(Context context, Params param) {
        super(param);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        // The "FILE_IO" key picks the executor, keeping disk work off whichever executor runs the
        // command group.
        return executorSelector.getExecutor("FILE_IO");
    }

    /**
     * A null target directory and an IOException during the copy both give an ERROR with no data;
     * the exception is only logged at debug level.
     */
    protected CommandStatus<File> moveAttach(ExecutorSelector executorSelector) {
        if (getParams().targetDir != null) {
            try {
                return copyAttachToDownloads();
            } catch (IOException e) {
                log.d("error", e);
            }
        }
        return new CommandStatus.ERROR<>();
    }

    private CommandStatus<File> copyAttachToDownloads() throws IOException {
        // A null or missing source fails before anything is created on disk.
        if (getParams().sourceFile == null || !getParams().sourceFile.exists()) {
            return new CommandStatus.ERROR<>();
        }
        File dir = new File(getParams().targetDir);
        // mkdirs also creates missing parents; a path that exists but is not a directory is
        // rejected.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return new CommandStatus.ERROR<>();
            }
        } else if (!dir.isDirectory()) {
            return new CommandStatus.ERROR<>();
        }
        File targetFile = new File(getParams().targetDir, getParams().fileName);
        // Tries fileName first, then addIndexToName(fileName, 1), 2 and so on until a name is
        // free. For example, if the plain name and index 1 both exist, the loop stops at index 2.
        // The exact indexed form is decided by AttachmentHelper.
        int index = 1;
        while (targetFile.exists()) {
            targetFile = new File(getParams().targetDir, AttachmentHelper.addIndexToName(getParams().fileName, index));
            index++;
        }
        // createNewFile returns false if the name exists by now, so the command fails rather than
        // writing into a file it did not create; the ERROR carries the intended path.
        if (!targetFile.createNewFile()) {
            log.d("Cannot create file: " + targetFile.getName());
            return new CommandStatus.ERROR<>(targetFile);
        }
        // On a copy failure the ERROR again carries the target file so the caller knows which path
        // was involved.
        if (!FileUtils.copyFile(getParams().sourceFile, targetFile)) {
            log.d("Cannot copy file: " + targetFile.getName());
            return new CommandStatus.ERROR<>(targetFile);
        }

        // addResult is only logged: the command returns OK whether or not registration with the
        // download manager succeeded.
        final long addResult = new BaseRequestImpl<Long, File>(targetFile) {

            @Override
            protected Long executeWith(File targetFile) {
                return addToDownloadManager(targetFile);
            }
        }.onErrorReturn2(-1L).execute();
        log.d("Added " + getParams().fileName + " to system provider " + addResult);
        return new CommandStatus.OK<File>(targetFile);
    }

    public Context getContext() {
        return context;
    }

    private long addToDownloadManager(File file) {
        // In addCompletedDownload, the file name serves as both title and description, the file is
        // marked scannable by the media scanner, and a notification is shown; path and length come
        // from the copied file.
        final DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        final String mime = FileUtils.getMimeType(file, false, MimeTypeMap.getSingleton());

        log.d(String.format("add name: %s mime: %s path: %s len: %d", file.getName(), mime, file.getAbsolutePath(), file.length()));

        return manager.addCompletedDownload(file.getName(), file.getName(),
                true, mime, file.getAbsolutePath(), file.length(), true);
    }

    /**
     * Inputs to the move: the wanted name of the copy, the target directory path, and the source
     * file. equals and hashCode compare all three fields null-safely, so commands with equal
     * values compare equal.
     */
    public static class Params {
        private final String fileName;
        private final String targetDir;
        private final File sourceFile;

        public Params(String fileName, String targetDir, File sourceFile) {
            this.fileName = fileName;
            this.targetDir = targetDir;
            this.sourceFile = sourceFile;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Params)) {
                return false;
            }
            final Params that = (Params) o;
            //noinspection SimplifiableIfStatement
            if (sourceFile != null ? !sourceFile.equals(that.sourceFile) : that.sourceFile != null) {
                return false;
            }
            if (targetDir != null ? !targetDir.equals(that.targetDir) : that.targetDir != null) {
                return false;
            }
            return !(fileName != null ? !fileName.equals(that.fileName) : that.fileName != null);
        }

        @Override
        public int hashCode() {
            int result = fileName != null ? fileName.hashCode() : 0;
            result = 31 * result + (targetDir != null ? targetDir.hashCode() : 0);
            result = 31 * result + (sourceFile != null ? sourceFile.hashCode() : 0);
            return result;
        }
    }
}
