/*
 * Appends a message to a server folder. The folder is given either by a local folder id, which a
 * LoadFolderDirect database command queued at the front turns into a full name, or directly by
 * that full name. onExecuteCommand inspects each finished command. A failed folder load aborts the
 * group, a missing folder goes to onFolderNotExist, and the append command's status becomes the
 * group's result. When the IMAP store is ready, onStoreReady queues the append using the folder
 * name held at that moment. Append progress comes back through updateProgress, is halved, and is
 * passed on to this group's own observers.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;
import javax.mail.Flags;
import javax.mail.internet.MimeMessage;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.LoadFolderDirect;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.attachments.ProgressData;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.ProgressObservable;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.MailCommandStatus;

class ImapAppendMessageToFolderCommandGroup extends ImapCommandGroup implements ProgressListener, ProgressObservable<ProgressData> {
    private final MimeMessage message;
    private final Flags.Flag[] flags;
    /**
     * Set directly by the name-based constructor, or later from the loaded folder record in the
     * id-based case.
     */
    private String folderFullName;
    private final ProgressObservable<ProgressData> progressDelegate = new ProgressObservableDelegate<>();

    public ImapAppendMessageToFolderCommandGroup(Context context, long folderId, MimeMessage message,
                                                 Flags.Flag[] flags, String login, FolderState appendScope) {
        super(context, login, appendScope);
        this.message = message;
        // The flag array is copied, so later changes to the caller's array do not affect the
        // append.
        this.flags = Arrays.copyOf(flags, flags.length);

        AccountAndIDParams folderParams = new AccountAndIDParams<>(folderId, login);
        // The lookup goes to the front of the queue, ahead of any command added later.
        addCommandAtFront(new LoadFolderDirect(context, folderParams));
    }

    public ImapAppendMessageToFolderCommandGroup(Context context, String folderFullName, MimeMessage message,
                                                 Flags.Flag[] flags, String login, FolderState appendScope) {
        super(context, login, appendScope);
        this.message = message;
        this.flags = Arrays.copyOf(flags, flags.length);
        this.folderFullName = folderFullName;
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        T commandStatus = super.onExecuteCommand(command, executorSelector);
        if (command instanceof LoadFolderDirect) {
            @SuppressWarnings("unchecked")
            final AsyncDbHandler.CommonResponse<MailBoxFolder, ?> folderResponse =
                    (AsyncDbHandler.CommonResponse<MailBoxFolder, ?>) commandStatus;
            // The folder id is read back from the load command's params so it can be reported if
            // the folder is missing.
            final long folderId = (long) ((LoadFolderDirect) command).getParams().getValue();
            // A null response or one carrying an exception aborts the group with an ERROR wrapping
            // that response, which may itself be null.
            if (folderResponse == null || folderResponse.hasException()) {
                abort(new CommandStatus.ERROR(folderResponse));
            } else if (folderResponse.getPayload() != null) {
                folderFullName = ((MailBoxFolder) folderResponse.getPayload()).getFullName();
                // A folder record without a full name cannot be appended to, so the group aborts.
                if (folderFullName == null) {
                    abort(new CommandStatus.ERROR());
                }
            } else {
                // A null payload with no exception means the folder does not exist. Subclasses may
                // handle this case differently.
                onFolderNotExist(folderId);
            }
        } else if (command instanceof ImapAppendMessageToFolderCommand) {
            // The append command's status becomes the whole group's result.
            setResult(commandStatus);
        }
        return commandStatus;
    }

    /**
     * By default a missing folder aborts with ERROR_FOLDER_NOT_EXIST carrying the id. The checked
     * subclass overrides this to end with OK instead.
     */
    protected void onFolderNotExist(long folderId) {
        abort(new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(folderId));
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        // The flag array is turned into a javax.mail Flags set. An empty array gives an empty set.
        Flags f = new Flags();
        for (Flags.Flag flag : flags) {
            f.add(flag);
        }
        ImapAppendMessageToFolderCommand.Params params =
                new ImapAppendMessageToFolderCommand.Params(message, folderFullName, f);
        // The group passes itself as the progress listener, so append progress arrives at
        // updateProgress.
        final ImapAppendMessageToFolderCommand cmd = new ImapAppendMessageToFolderCommand(params, store, this);
        addCommand(cmd);
    }

    public MimeMessage getMessage() {
        return message;
    }

    public String getFolderName() {
        return folderFullName;
    }

    @Override
    public void addObserver(ProgressListener obs) {
        progressDelegate.addObserver(obs);
    }

    @Override
    public void removeObserver(ProgressListener obs) {
        progressDelegate.removeObserver(obs);
    }

    @Override
    public List<ProgressListener<ProgressData>> getObservers() {
        return progressDelegate.getObservers();
    }

    @Override
    public void updateProgress(Object progress) {
        // Raw progress from the append command is rescaled before observers see it.
        scaleProgress((ProgressData) progress);
    }

    @Override
    public void notifyObservers(ProgressData progress) {
        notifyProgress(progress);
    }

    public void notifyProgress(ProgressData progressData) {
        progressDelegate.notifyObservers(progressData);
    }

    public void scaleProgress(ProgressData progressData) {
        // Each value is halved before forwarding; for example, a reported progress of 80 reaches
        // observers as 40. The attachment name is kept as is.
        notifyProgress(new ProgressData(progressData.getProgress() / 2, progressData.getAttachName(), false));
    }
}
