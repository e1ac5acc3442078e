/*
 * Builds one shared batch smart-status command that covers every given folder, then queues one
 * PrefetchSmartCommand per folder, each carrying that same batch command in its params. Through
 * PrefetchCheckNewSmart, the first folder command to load finds the batch without a result and
 * runs the batch request itself. Later folder commands find its stored status and wrap it instead
 * of sending another request. Each folder is loaded from offset 0 with a limit of 20, both in the
 * batch entries and in the per-folder params.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.server.BatchSmartStatusCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.util.Limits;

public class PrefetchCheckNewSmartCommandGroup extends CommandGroup {

    private final Context context;
    private final MailboxContext mailboxContext;
    private final List<Long> folderIds;
    private final RequestInitiator initiator;
    private final BatchSmartStatusCommand batchCommand;

    public PrefetchCheckNewSmartCommandGroup(Context context, MailboxContext mailboxContext, List<Long> folderIds, RequestInitiator initiator) {
        this.context = context;
        this.mailboxContext = mailboxContext;
        this.initiator = initiator;
        // folderIds must be assigned before createBatchCommand runs, because that method iterates
        // this.folderIds.
        this.folderIds = folderIds;
        // The batch command is created before the loop so that every per-folder Params below
        // receives the same instance.
        this.batchCommand = createBatchCommand();
        for (Long id : this.folderIds) {
            // Offset 0 and limit 20 match the batch folder entries built in createBatchCommand; 1L
            // is passed as the current version.
            PrefetchSmartCommand.Params params =
                    new PrefetchSmartCommand.Params(this.mailboxContext, id,
                            0, 20, 1L, batchCommand);
            addCommand(new PrefetchSmartCommand(this.context, params, this.initiator));
        }
    }

    /**
     * Один запрос batch/ получит сразу все папки
     */
    private BatchSmartStatusCommand createBatchCommand() {

        // The base load params use the mailbox context's current folder; the folders actually
        // requested come from the list built below.
        LoadMailsParams<Long> folderParams = new LoadMailsParams<>(mailboxContext, mailboxContext.getFolderId(),
                0, 20);

        List<BatchSmartStatusCommand.Params.Folder> folders = new ArrayList<>();
        for (long id : this.folderIds) {
            BatchSmartStatusCommand.Params.Folder folder = new BatchSmartStatusCommand.Params.Folder(id, 0, 20);
            folders.add(folder);
        }

        BatchSmartStatusCommand.Params batchParams = new BatchSmartStatusCommand.Params(folderParams, folders, Limits.from(context).getLoadLimit(), initiator);

        return new BatchSmartStatusCommand<>(context, batchParams);
    }
}
