/*
 * Uploads a list of mail attachments to cloud storage as one bundle and returns the bundle link.
 * The constructor queues a create-bundle command. Each child result comes back through
 * onExecuteCommand, which picks the next step by comparing the finished command with the one last
 * started of each kind. For each attachment the chain is: hash the content, ask the server how
 * much is already stored, upload the rest, then add the file to the bundle before the next entry
 * is polled. Any failure clears the remaining commands and stores the status that
 * onExecutionComplete then reports instead of the link.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.cmd.attachments.ProgressData;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.serverapi.AuthorizedCommand;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CloudAttachmentsUploader")
public class CloudAttachmentsUploader extends CommandGroup implements ProgressListener {

    private final static Log logger = Log.getLog(CloudAttachmentsUploader.class);
    private final Context context;
    private final MailboxContext mailboxContext;
    /**
     * Attachments not yet started; entries are polled in list order and are never re-added.
     */
    private final Queue<MailAttacheEntry> pendingEntries;
    @Nullable
    private final ProgressListener<ProgressData> progressListener;

    /**
     * The entry being processed and its hash, size and retry count; startNextEntry replaces both
     * together.
     */
    private MailAttacheEntry currentEntry;
    private CloudAttachmentInfo attachmentInfo;
    /**
     * Bundle hash sent with info and upload requests; create-bundle sets it, and an info response
     * that carries a bundle hash replaces it.
     */
    private String cloudBundleHash;
    /**
     * Link returned by create-bundle; it is passed to every add-to-bundle call and is the group's
     * result on success.
     */
    private String cloudBundleLink;
    /**
     * currentProgress is the last value reported by the running upload; baseProgress sums the
     * final values of entries already added to the bundle, so the reported total keeps growing
     * across files.
     */
    private float currentProgress;
    private float baseProgress;
    /**
     * Set by failWith; when non-null it is reported instead of the OK result.
     */
    @Nullable
    private Object pendingResult;

    /**
     * The last command started of each kind; onExecuteCommand matches finished commands against
     * these by identity, so starting a new command of a kind replaces the one that is recognised.
     */
    private AuthorizedCommand getInfoCommand;
    private AuthorizedUploadCommand uploadCommand;
    private AuthorizedCommand createBundleCommand;
    private AuthorizedCommand addToBundleCommand;

    public CloudAttachmentsUploader(Context context,
                                    MailboxContext mailboxContext,
                                    List<MailAttacheEntry> attachments,
                                    @Nullable ProgressListener<ProgressData> progressListener) {
        this.context = context;
        this.mailboxContext = mailboxContext;
        this.progressListener = progressListener;

        // Polling works on this copy, so the caller's list is not changed.
        pendingEntries = new ArrayDeque<>(attachments);

        // Only bundle creation is queued here; every later command is added from a result handler.
        startCreateBundle();
    }

    @Override
    @CheckForNull
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> groupDelegate, ExecutorSelector selector) throws JSONException {
        // The child runs first; if the group has been cancelled, any result is turned into
        // CANCELLED and nothing more is started.
        T result = super.onExecuteCommand(groupDelegate, selector);
        if (isCancelled()) {
            failWith(new CommandStatus.CANCELLED());
        } else if (groupDelegate == createBundleCommand) {
            onCreateBundleResult(result);
        } else if (groupDelegate == getInfoCommand) {
            onInfoResult(result);
        } else if (groupDelegate == uploadCommand) {
            onUploadResult(result);
        } else if (groupDelegate == addToBundleCommand) {
            onAddToBundleResult(result);
        }
        return result;
    }

    /**
     * On success stores both bundle identifiers and starts the first attachment; with an empty
     * list startNextEntry adds nothing, so the group ends with OK carrying the link.
     */
    private <T> void onCreateBundleResult(T result) {
        if (result instanceof CommandStatus.OK) {
            CreateCloudBundle.Result okResult = ((CommandStatus.OK<CreateCloudBundle.Result>) result).getData();
            cloudBundleHash = okResult.getBundleHash();
            cloudBundleLink = okResult.getBundleLink();
            startNextEntry();
        } else {
            failWith(result);
        }
    }

    private <T> void onInfoResult(T result) {
        if (result instanceof CommandStatus.OK) {
            GetCloudAttachmentInfo.Result okResult = ((CommandStatus.OK<GetCloudAttachmentInfo.Result>) result).getData();

            long uploadedSize = okResult.getUploadedSize();
            if (okResult.getBundleHash() != null) {
                cloudBundleHash = okResult.getBundleHash();
            }
            // Resumes from the size the server has stored: with a size of 1000 and 400 already
            // uploaded, the upload starts at offset 400, while 1000 skips straight to adding the
            // file to the bundle.
            if (uploadedSize < attachmentInfo.getSize()) {
                startUpload(uploadedSize);
            } else {
                startAddToBundle();
            }
        } else if (result instanceof UploadCloudRequest.CHUNK_NOT_FOUND) {
            // Чанк не найден на сервере, загружаем файл с начала
            startUpload(0);
        } else {
            failWith(result);
        }
    }

    private <T> void onUploadResult(T result) {
        if (result instanceof CommandStatus.OK) {
            startAddToBundle();
        } else {
            // A failed upload goes back to the info request so the next upload resumes from what
            // the server kept; retryCount values 0, 1 and 2 allow a retry, so the fourth failure
            // for the same attachment ends the group.
            if (attachmentInfo.getRetryCount() < 3) {
                // В случае проблемы с операцией аплоада, нужно вызвать операцию getInfoCommand
                attachmentInfo.incrementRetryCount();
                startGetInfo();
            } else {
                failWith(result);
            }
        }
    }

    private <T> void onAddToBundleResult(T result) {
        if (result instanceof CommandStatus.OK) {
            // The finished file's progress is folded into the base so the next file's values add
            // on top of it.
            baseProgress += currentProgress;
            currentProgress = 0;
            startNextEntry();
        } else {
            failWith(result);
        }
    }

    private void startCreateBundle() {
        createBundleCommand = new AuthorizedCommandImpl<>(context, new CreateCloudBundle(context, mailboxContext),
                MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        addCommand(createBundleCommand);
    }

    private void startGetInfo() {
        GetCloudAttachmentInfo.Params infoParams =
                new GetCloudAttachmentInfo.Params(mailboxContext, attachmentInfo.getHash(), cloudBundleHash);
        getInfoCommand = new AuthorizedCommandImpl<>(context, new GetCloudAttachmentInfo(context, infoParams),
                MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        addCommand(getInfoCommand);
    }

    /**
     * Builds a fresh upload command with this uploader as its progress listener, then attaches the
     * request, which records the file name shown in progress updates; uploadedSize is the offset
     * to start from.
     */
    private void startUpload(long uploadedSize) {
        uploadCommand = new AuthorizedUploadCommand(context, mailboxContext, this);
        UploadCloudRequest.Params uploadParams =
                new UploadCloudRequest.Params(mailboxContext, cloudBundleHash, currentEntry,
                        attachmentInfo.getHash(), uploadedSize, attachmentInfo.getSize());
        final UploadCloudRequest request =
                new UploadCloudRequest(context, uploadParams, uploadCommand);
        uploadCommand.attachUploadRequest(request);
        addCommand(uploadCommand);
    }

    private void startAddToBundle() {
        AddToCloudBundle.Params params = new AddToCloudBundle.Params(
                currentEntry.getFullName(),
                attachmentInfo.getHash(),
                attachmentInfo.getSize(),
                cloudBundleLink,
                MailboxContextUtil.getLogin(mailboxContext),
                MailboxContextUtil.asFolderState(mailboxContext));
        addToBundleCommand = new AuthorizedCommandImpl<>(context, new AddToCloudBundle(context, params),
                MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        addCommand(addToBundleCommand);
    }

    /**
     * Removing all queued children ends the group; the stored status is what onExecutionComplete
     * sets as the result.
     */
    private <T> void failWith(T result) {
        removeAllCommands();
        pendingResult = result;
    }

    /**
     * Reads the next entry fully to hash it; a null info (no stream, or a read or hash error)
     * fails the whole group with the attachment-not-found message.
     */
    private void startNextEntry() {
        MailAttacheEntry nextEntry = pendingEntries.poll();
        if (nextEntry != null) {
            currentEntry = nextEntry;
            attachmentInfo = CloudAttachmentInfo.fromEntry(context, currentEntry);
            if (attachmentInfo == null) {
                failWith(new CommandStatus.SIMPLE_ERROR(
                        context.getString(com.my.mail.R.string.attach_was_not_found)));
            } else {
                startGetInfo();
            }
        }
    }

    /**
     * Reports baseProgress plus the current upload's value, truncated to long, together with the
     * file name recorded by the running upload command.
     */
    public void onUploadProgress(Float progress) {
        currentProgress = progress.floatValue();

        if (progressListener != null) {
            String currentName =
                    ((AuthorizedUploadCommand) getCurrentCommand()).getUploadFileName();
            ProgressData data = new ProgressData(
                    (long) (baseProgress + currentProgress), currentName);

            progressListener.updateProgress(data);
        }
    }

    @Override
    public void updateProgress(Object pProgress) {
        onUploadProgress((Float)pProgress);
    }

    /**
     * Runs once no children remain, either after the last attachment or after failWith emptied the
     * queue.
     */
    @Override
    protected void onExecutionComplete() {
        if (pendingResult == null) {
            setResult(new CommandStatus.OK(cloudBundleLink));
        } else {
            setResult(pendingResult);
        }
    }

    public static class Result extends CommandStatus.OK<List<Attach>> {
    }

    /**
     * Upload command that forwards progress to the uploader and keeps the file name of the request
     * it carries.
     */
    private static class AuthorizedUploadCommand extends AuthorizedCommandWithProgress<Float> {

        private String uploadFileName;

        protected AuthorizedUploadCommand(Context context,
                                          MailboxContext mailboxContext,
                                          ProgressListener<Float> progressListener) {
            super(context, mailboxContext, false, progressListener);
        }

        public void attachUploadRequest(UploadCloudRequest request) {
            uploadFileName = request.getParams().getFullName();
            addCommand(request);
        }

        public String getUploadFileName() {
            return uploadFileName;
        }
    }

    /**
     * Content hash, byte size and upload retry counter for one attachment.
     */
    private static class CloudAttachmentInfo {

        private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

        private final String hash;
        private final long size;
        private int retryCount;

        private CloudAttachmentInfo(String hash, long size) {
            this.hash = hash;
            this.size = size;
        }

        @Nullable
        public static CloudAttachmentInfo fromEntry(Context context, MailAttacheEntry entry) {
            InputStream is = null;
            try {
                is = entry.getInputStreamBlocking(context);
                if (is == null) {
                    logger.e("Unable to get file stream");
                    return null;
                }
                // The SHA-1 digest covers the fixed ASCII prefix, then every content byte, then
                // the decimal byte count, so files with the same bytes get the same hash.
                MessageDigest md = MessageDigest.getInstance("SHA-1");

                md.update("mrCloud".getBytes("UTF-8"), 0, "mrCloud".length());

                int count;
                long totalCount = 0;
                // 512 KiB read buffer; only the count bytes actually read are hashed and counted.
                byte[] bytes = new byte[1024 * 512];
                while ((count = is.read(bytes)) != -1) {
                    md.update(bytes, 0, count);
                    totalCount += count;
                }
                String stringCount = Long.toString(totalCount);
                md.update(stringCount.getBytes("UTF-8"), 0, stringCount.length());

                String hash = toHex(md.digest());

                return new CloudAttachmentInfo(hash, totalCount);
            } catch (NoSuchAlgorithmException | IOException | SecurityException e) {
                logger.e("Unable to get file hash", e);
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        logger.e("Unable to close file stream", e);
                    }
                }
            }
            return null;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void incrementRetryCount() {
            retryCount++;
        }

        public String getHash() {
            return hash;
        }

        public long getSize() {
            return size;
        }

        /**
         * Writes each byte as two uppercase hex digits, high nibble first: -1 masks to 255 and
         * becomes FF, 0x0A becomes 0A, so a 20-byte SHA-1 digest yields 40 characters.
         */
        private static String toHex(byte[] bytes) {
            char[] hexChars = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                int v = bytes[i] & 0xFF;
                hexChars[i * 2] = HEX_DIGITS[v >>> 4];
                hexChars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
            }
            return new String(hexChars);
        }
    }
}
