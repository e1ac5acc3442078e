/*
 * Base for commands that split an array of items into chunks of at most 100 and queue one
 * subcommand per chunk, built by createCommand. The result starts as NOT_EXECUTED and stays so
 * unless a queued command sets another. Its dependence rule clears every remaining command after a
 * failure, unless that failure is an auth error or a 400 response.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.BaseDependentStatusCmd;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "MassOperationCmd")
public abstract class MassOperationCmd<CHUNK_ITEM, T extends Command<?, ? extends CommandStatus<?>>> extends BaseDependentStatusCmd {

    private static final Log LOG = Log.getLog(MassOperationCmd.class);

    protected MassOperationCmd(Context context, MailboxContext mailboxContext, boolean isUserGenerativeAction) {
        super(context, isUserGenerativeAction, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        LOG.d("mails count = 0");
        // with no chunk to run the group did nothing, which a sync does not take for a failure
        setResult(new CommandStatus.NOT_EXECUTED());
    }

    /**
     * Worked cases: 250 items split into chunks [0,100), [100,200) and [200,250), giving three
     * commands. 100 items are not split and give one command. 0 items queue nothing.
     */
    protected void executeChunked(CHUNK_ITEM[] chunkItems) {
        if (needsSplit(chunkItems)) {
            List<CHUNK_ITEM[]> chunks = splitIntoChunks(chunkItems);
            LOG.d(chunks.size() + " commands '" + this + "' will be executed sequentially");
            for(CHUNK_ITEM[] chunk : chunks) {
                addChunkCommand(chunk);
            }
        } else {
            if (chunkItems.length > 0) {
                addChunkCommand(chunkItems);
            }
        }
    }

    /**
     * Subclasses override this to queue extra commands per chunk. They must call super so that the
     * chunk's own command is added.
     */
    protected void addChunkCommand(CHUNK_ITEM... chunkItems) {
        addCommand(createCommand(chunkItems));
    }

    private boolean needsSplit(CHUNK_ITEM[] migrateIds){
        // Strictly greater than 100, so exactly 100 items stay in one chunk.
        return migrateIds.length > 100;
    }
    private List<CHUNK_ITEM[]> splitIntoChunks(CHUNK_ITEM[] arrayMailIds){
        // Ceiling division by 100: 250 gives 2 + 1 = 3 chunks, and 200 gives 2 + 0 = 2.
        int numberOfChunks = (arrayMailIds.length / 100) + (((arrayMailIds.length % 100) == 0)?0:1);
        List<CHUNK_ITEM[]> chunks = new ArrayList<>(numberOfChunks);
        for(int i = 0; i < numberOfChunks - 1; i++){
            chunks.add( copyChunk(arrayMailIds, i * 100, (i + 1) * 100));
        }
        int lastIndex = numberOfChunks - 1;
        // The last chunk always ends at the array length, so it holds either the remainder or a
        // full 100.
        chunks.add(copyChunk(arrayMailIds, lastIndex * 100, arrayMailIds.length));
        return chunks;
    }
    private CHUNK_ITEM[] copyChunk(CHUNK_ITEM[] src, int from, int to) {
        // copyOfRange returns a new array, so later changes to the source do not reach the chunks.
        return Arrays.copyOfRange(src, from, to);
    }

    @Override
    public DependenceRule getDependenceRule() {
        return new DependenceRule() {

            @Override
            public void apply(CommandStatus<?> executedCommandStatus, AuthorizedCommandImpl authorizedCommand) {
                // Auth errors and HTTP 400 keep the queued commands. Any other non-OK status, such
                // as a 500, removes every command still queued in the authorized command.
                if (isFailed(executedCommandStatus) && !isAuthError(executedCommandStatus) && !isBadRequestError(executedCommandStatus)) {
                    LOG.d("mainCommand Fail. noAuth:" + isAuthError(executedCommandStatus) + " mainOpfail:" + isFailed(executedCommandStatus) + " operError:" + isBadRequestError(executedCommandStatus));
                    authorizedCommand.removeAllCommands();
                }
            }

            private boolean isFailed(CommandStatus<?> status) {
                // Any status that statusOK rejects counts as failed, including auth and 400
                // statuses, which the checks above then exempt.
                return !ServerCommandBase.statusOK(status);
            }

            private boolean isBadRequestError(CommandStatus<?> status) {
                return status instanceof CommandStatus.ERROR_WITH_STATUS_CODE
                        && ((CommandStatus.ERROR_WITH_STATUS_CODE) status).getCode() == 400;
            }

            private boolean isAuthError(CommandStatus<?> status) {
                return status instanceof NetworkCommandStatus.NO_AUTH
                        || status instanceof NetworkCommandStatus.BAD_SESSION;
            }
        };
    }
    /**
     * Called once per chunk; the ids array has between 1 and 100 items.
     */
    protected abstract T createCommand(CHUNK_ITEM... ids);
}
