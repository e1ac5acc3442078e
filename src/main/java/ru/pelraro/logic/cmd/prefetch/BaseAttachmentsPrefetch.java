/*
 * Downloads mail attachments in the background while keeping their total size on disk under a
 * configured limit. A chain of commands runs one step at a time: collect the files under the
 * login's image directory, sum their sizes, run the subclass's mail selection, then download
 * attachments for one mail after another. onExecuteCommand queues each step when the previous one
 * finishes, and freeBytes carries the remaining budget along the chain.
 */
package ru.pelraro.logic.cmd.prefetch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;

import org.json.JSONException;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.fs.CollectAllFilesOnDirectoriesRecursiveCmd;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.Locator;

public abstract class BaseAttachmentsPrefetch<V extends Command<?, ?>> extends OrdinaryPrefetch {

    private final Log log = Log.getLog(this);
    private final DirectoryRepository directoryRepository;
    private final Set<File> attachmentFiles;
    /**
     * Configured limit in bytes; for example, a 50 MB setting gives 50 * 1048576 = 52428800.
     */
    private final long maxPrefetchBytes;
    /**
     * Mails still waiting for an attachment download, consumed from the front, one mail per
     * download step.
     */
    private List<MailMessage> headersToPrefetch = new ArrayList<>();
    private final Command<?, ?> mainCommand;
    private final MailboxContext mailboxContext;
    /**
     * Remaining budget in bytes. It starts at the full limit, drops by the size of existing files
     * and of each download, and once it is zero or below no further step is queued.
     */
    private long freeBytes;

    public BaseAttachmentsPrefetch(CommonDataManager dataManager, MailboxContext mailboxContext, V mainCommand) {
        super(dataManager, mailboxContext);
        this.mailboxContext = mailboxContext;
        this.mainCommand = mainCommand;
        directoryRepository = Locator.from(getContext()).locate(DirectoryRepository.class);
        attachmentFiles = new HashSet<>();
        ConfigurationRepository configuration = ConfigurationRepository.getInstance(getContext());
        maxPrefetchBytes = configuration.getConfiguration().getPrefetchAttachmentsLimitSizeMb() * 1048576L;
        freeBytes = maxPrefetchBytes;
        // Runs from the constructor, so the first command is queued before the group executes;
        // with no external storage nothing is queued at all.
        prefetchIfStorageAvailable();
    }

    private void prefetchIfStorageAvailable() {
        if (!DirectoryRepository.from(getContext()).isExternalAvailable()) {
            log.w("Attachments will not be prefetched because storage is unavailable");
            return;
        }
        collectAttachmentFiles();
    }

    @Nullable
    @CheckForNull
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
        T result = super.onExecuteCommand(command, selector);
        log.d("Command " + command + " completed with result : " + result);
        // A null result is passed back untouched, and because no branch below runs, nothing
        // further is queued and the chain stops there.
        if (result == null) {
            return null;
        }
        if (command instanceof CollectAllFilesOnDirectoriesRecursiveCmd) {
            onFilesCollected((Collection<File>) result);
        } else if (command instanceof CalculateSizeAttachments) {
            onAttachmentsSizeCalculated((Long) result);
        } else if (command == mainCommand) {
            headersToPrefetch = Collections.synchronizedList(extractMails(result));
            log.d(headersToPrefetch.size() + " headers with attaches to prefetch");
            prefetchNextAttachment();
        } else if (command instanceof MailAttachmentsPrefetch && NetworkCommand.statusOK(result)) {
            if (!isCancelled()) {
                onAttachmentDownloaded(((CommandStatus.OK<Long>) result).getData());
            }
        }
        return result;
    }

    private void collectAttachmentFiles() {
        File imageDir = directoryRepository.getImageDirFor(getLogin());
        // Without an existing image directory there are no stored files to charge, so the
        // selection starts with the whole budget.
        if (imageDir != null && imageDir.exists()) {
            addCommand(new CollectAllFilesOnDirectoriesRecursiveCmd(Collections.singleton(imageDir)));
        } else {
            addCommand(mainCommand);
        }
    }

    private void onFilesCollected(Collection<File> result) {
        for (File file : result) {
            if (!file.getName().equals(".nomedia")) {
                attachmentFiles.add(file);
            }
        }
        log.d("All attachments files size = " + attachmentFiles.size());
        if (attachmentFiles.size() != 0) {
            addCommand(new CalculateSizeAttachments(attachmentFiles));
        } else {
            addCommand(mainCommand);
        }
    }

    private void onAttachmentsSizeCalculated(long size) {
        log.d("All attachments size bytes = " + size);
        // Example: a 50 MB limit with 60 MB already stored gives a negative value, so the
        // selection never runs and nothing is downloaded.
        freeBytes = maxPrefetchBytes - size;
        log.d("Free memory for prefetch attachments size bytes  = " + freeBytes);
        if (freeBytes > 0) {
            addCommand(mainCommand);
        }
    }

    private void onAttachmentDownloaded(long downloadSize) {
        log.d("Downloaded attachments size bytes = " + downloadSize);
        // Example: 10 MB free and a 4 MB download leave 6 MB, so the next mail starts with that
        // budget; reaching zero or below ends the chain.
        freeBytes = freeBytes - downloadSize;
        log.d("Free memory for prefetch attachments size bytes  = " + freeBytes);
        if (freeBytes > 0) {
            prefetchNextAttachment();
        }
    }

    private void prefetchNextAttachment() {
        if (!headersToPrefetch.isEmpty()) {
            // The download command receives the mail id together with the current remaining
            // budget.
            addCommand(new MailAttachmentsPrefetch(context, mailboxContext, headersToPrefetch.remove(0).getId(), freeBytes));
        }
    }

    @NonNull
    public abstract <T> List<MailMessage> extractMails(@NonNull T response);
}
