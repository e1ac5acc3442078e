/*
 * Downloads a mail's attachments one at a time in the background, optionally within a byte budget.
 * The constructor checks external storage and queues a SelectMailContent lookup. onExecuteCommand
 * reacts to each finished command: the content becomes a SelectAttachments query, and the
 * attachment list becomes a chain of single-attachment AttachesDownloadCmd commands.
 * prefetchNextAttach pops the head of the shared list, skips attachments that exceed the remaining
 * budget or already exist on disk, and queues a download; each finished download feeds back into
 * it. The result is a NOT_EXECUTED subclass when content or attachments are missing, otherwise an
 * OK status carrying the downloaded byte total.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.AttachesDownloadCmd;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.I, logTag = "MailAttachmentsPrefetch")
public class MailAttachmentsPrefetch extends OrdinaryPrefetch {

    private static final Log log = Log.getLog(MailAttachmentsPrefetch.class);

    private final Context context;

    /**
     * Queue of attachments still to try; prefetchNextAttach removes from its head, and the whole
     * list is replaced when the attachment query returns.
     */
    private List<Attach> attaches;
    private String messageId;
    private String sender;
    /**
     * Remaining byte budget, or -1 for no limit; each OK download subtracts the real size of the
     * files written, so it shrinks as the chain advances.
     */
    private long sizeLimitBytes;
    private final boolean unlimited;
    /**
     * Sum of the on-disk lengths of files downloaded by this prefetch, reported as the OK result
     * data.
     */
    private long downloadedBytes = 0;

    public MailAttachmentsPrefetch(Context context, MailboxContext profile, String mailId) {
        // -1 selects unlimited mode, so every attachment not yet on disk is downloaded.
        this(context, profile, mailId, -1);
    }

    public MailAttachmentsPrefetch(final Context context, final MailboxContext profile, final String mailId, long sizeLimitBytes) {
        super(context, profile);
        this.context = context;
        attaches = Collections.synchronizedList(new ArrayList<Attach>());
        messageId = mailId;
        this.sizeLimitBytes = sizeLimitBytes;
        // Only exactly -1 means unlimited; a limit of 0 admits no attachment of size 0 or more,
        // because the size check is strict.
        this.unlimited = sizeLimitBytes == -1;
        // Work begins in the constructor, so the storage check and the first queued command happen
        // as soon as the object is built.
        startPrefetch();
    }

    private void startPrefetch() {
        // Without external storage nothing is queued and the chain never starts.
        if (!DirectoryRepository.from(getContext()).isExternalAvailable()) {
            log.w("Attachments will not be prefetched because storage is unavailable");
            return;
        }
        addCommand(new SelectMailContent(context, new SelectMailContent.Params(messageId, getAccountName())));
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executorSelector) throws JSONException {
        // The base class runs the command first; the branches below only inspect its response and
        // queue follow-up commands.
        final T response = super.onExecuteCommand(cmd, executorSelector);
        if (cmd instanceof SelectMailContent) {
            if (response != null) {
                AsyncDbHandler.CommonResponse<MailMessageContent, Integer> resp =
                        (AsyncDbHandler.CommonResponse<MailMessageContent, Integer>) response;
                MailMessageContent messageContent = resp.getItem();
                if (messageContent != null) {
                    sender = messageContent.getFrom();
                    // The id from the loaded content replaces the constructor's mail id and is
                    // used for the attachment query, the on-disk check and the download.
                    messageId = messageContent.getId();
                    addCommand(new SelectAttachments(context, new AccountAndIDParams<String>(
                            messageId, getAccountName()
                    )));
                } else {
                    // A response with no item ends the prefetch with MESSAGE_CONTENT_NOT_FOUND,
                    // while a null response queues nothing further.
                    setResult(new MESSAGE_CONTENT_NOT_FOUND());
                }
            }
        } else if (cmd instanceof SelectAttachments) {
            if (response != null) {
                AsyncDbHandler.CommonResponse<Attach, String> resp =
                        (AsyncDbHandler.CommonResponse<Attach, String>) response;
                // A query error, such as no content row for the id, or a null list ends with
                // ATTACHMENTS_NOT_FOUND.
                if (resp.hasException() || resp.getItems() == null) {
                    setResult(new ATTACHMENTS_NOT_FOUND());
                } else {
                    // Copied into a fresh synchronized list, so removing from its head does not
                    // touch the response's own list.
                    attaches = Collections.synchronizedList(new ArrayList<>(resp.getItems()));
                    log.d("Attachments list size = " + attaches.size());
                    prefetchNextAttach();
                }
            }

        } else if (cmd instanceof AttachesDownloadCmd) {
            // Any non-null status, including a missing attachment on the server, continues with
            // the next attachment.
            if (response != null) {
                onAttachesDownloaded(response);
            }
        }
        return response;
    }

    private String getAccountName() {
        return getLogin();
    }

    private <T> void onAttachesDownloaded(T response) {
        // Bytes are counted only for an OK status on a prefetch that is not cancelled; any other
        // status still advances the chain below.
        if (response instanceof CommandStatus.OK && !isCancelled()) {
            CommandStatus.OK commandResponse = (CommandStatus.OK) response;
            final Map<?, ?> result = (HashMap) commandResponse.getData();
            log.d("On attachments downloaded " + result.size());
            // Sizes come from the written files in the result map, not from declared attachment
            // sizes. Example: files of 300 and 200 bytes add 500 to downloadedBytes and, when
            // limited, take 500 from sizeLimitBytes.
            long totalSizeBytes = 0;
            for (Map.Entry<?, ?> entry : result.entrySet()) {
                totalSizeBytes += ((AttachRequest.Result) entry.getValue()).getFile().length();
            }
            log.d("Total attachments size bytes = " + totalSizeBytes);
            downloadedBytes += totalSizeBytes;
            log.d("Downloaded attaches size bytes = " + downloadedBytes);
            if (!isUnlimited()) {
                sizeLimitBytes -= totalSizeBytes;
            }
        }
        prefetchNextAttach();
    }

    private void prefetchNextAttach() {
        // Removing the head means each attachment is tried at most once; an empty list gives null
        // and ends the chain.
        Attach nextAttach = attaches.isEmpty() ? null : attaches.remove(0);
        if (nextAttach != null) {
            // The check is strict and uses the declared size: with 600 bytes left, a 600-byte
            // attachment is skipped and the next one is tried.
            if (isUnlimited() || nextAttach.getFileSizeInBytes() < sizeLimitBytes) {
                log.d("Current attach path : " + nextAttach.getPrefetchPath()
                        + " with size : " + nextAttach.getFileSizeInBytes());
                prefetchAttach(nextAttach);
            } else {
                prefetchNextAttach();
            }
        }
        // Records the running total as an OK result each time the chain advances, so the value
        // left after the last step is the total bytes downloaded.
        setResult(new CommandStatus.OK<>(downloadedBytes));
    }

    private void prefetchAttach(Attach attach) {
        // An attachment that is already on disk queues no download, and the chain moves on to
        // the next attachment.
        if (!AttachmentHelper.attachFileExists(context, getLogin(), messageId, sender, attach)) {
            log.d("Attachment prefetcher");
            // One attachment per download command, so each completion returns through
            // onExecuteCommand and triggers the next one.
            addCommand(new AttachesDownloadCmd(
                    context,
                    getMailboxContext(),
                    Collections.singletonList(attach),
                    sender, messageId, null, null));
        } else {
            prefetchNextAttach();
        }
    }

    private boolean isUnlimited() {
        return unlimited;
    }

    /**
     * Result used when the attachment query fails or returns no list.
     */
    public static class ATTACHMENTS_NOT_FOUND extends CommandStatus.NOT_EXECUTED<Void> {
        ATTACHMENTS_NOT_FOUND() {
        }
    }

    /**
     * Result used when no mail content is stored for the requested id.
     */
    public static class MESSAGE_CONTENT_NOT_FOUND extends CommandStatus.NOT_EXECUTED<Void> {
        MESSAGE_CONTENT_NOT_FOUND() {
        }
    }
}
