/*
 * Moves the account's threads from several source folders into one destination folder as a chained
 * command group. The group first runs GetFoldersThreadsDbCmd. From its folder-to-thread-ids map,
 * it queues one MoveThreadsDbCmd per source folder. Each move's response is fed into a shared
 * UndoHolderContainer, and once no commands remain, the group result becomes a response carrying
 * the collected undo holder. A failed lookup clears the queue and becomes the group's result.
 */
package ru.pelraro.data.cmd.database.folders.move

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.folders.FolderInfo
import ru.pelraro.data.cmd.database.folders.UndoHolderContainer
import ru.pelraro.data.cmd.database.threads.move.MoveThreadsDbCmd
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.util.ReferenceTableStateKeeper

class UpdateFolderThreadsMoveDbCmd(
        private val context: Context,
        private val mailboxContext: MailboxContext,
        folderInfos: List<FolderInfo>,
        private val destinationFolderId: Long
) : CommandGroup() {
    private val undoHolderContainer = UndoHolderContainer(context)

    init {
        // The group reports NOT_EXECUTED until a step replaces it; an empty folder map or a
        // payload that is not a Map queues no moves, so it stays that way.
        setResult(CommandStatus.NOT_EXECUTED<Any>())
        val getThreadsCommand = GetFoldersThreadsDbCmd(context, folderInfos, mailboxContext)
        addCommand(getThreadsCommand)
    }

    override fun <R> onExecuteCommand(command: Command<*, R>?, selector: ExecutorSelector?): R? {
        val result = super.onExecuteCommand(command, selector)
        if (command is GetFoldersThreadsDbCmd) {
            val response = result as AsyncDbHandler.CommonResponse<*, *>
            if (response.hasException()) {
                // Drops any queued commands so nothing runs after the lookup failed.
                removeAllCommands()
                return AsyncDbHandler.CommonResponse<MailMessage, String>(response.exception).also { setResult(it) } as R
            } else if (response.payload is Map<*, *>) {
                val ids = response.payload as Map<Long, List<String>>
                val repoFactory = ReferenceTableStateKeeper.getInstance(context).getRepoFactory()
                ids.forEach {
                    val params = MoveThreadsDbCmd.Params(mailboxContext.profile.login, it.value,
                            it.key, destinationFolderId, false)
                    addCommand(MoveThreadsDbCmd(context, params, repoFactory))
                }
            }
        } else if (command is MoveThreadsDbCmd) {
            val response = result as AsyncDbHandler.CommonResponse<*, *>
            // Each move response is merged before the end check, so the final holder includes the
            // last move too.
            undoHolderContainer.restoreFromResponse(response)

            // Only after the last queued move does the group publish the undo holder as its
            // result; earlier moves return their own response.
            if (!hasMoreCommands()) {
                return AsyncDbHandler.CommonResponse<MailMessage, String>(undoHolderContainer.holder).also { setResult(it) } as R
            }
        }
        return result
    }

}
