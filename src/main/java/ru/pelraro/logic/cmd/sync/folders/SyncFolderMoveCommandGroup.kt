/*
 * Replays one folder move as a two-step chain. First a server command moves or removes every
 * message, then a database command flags both folders as synced. The second command is queued from
 * onExecuteCommand only after the first returns OK. The group result becomes OK only when that
 * update touches at least one row. A null sync info queues nothing and leaves the result
 * NOT_EXECUTED.
 */
package ru.pelraro.logic.cmd.sync.folders

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.folders.UpdateFolderSyncStatusDbCmd
import ru.pelraro.data.cmd.server.MoveAllMessageCommand
import ru.pelraro.data.cmd.server.RemoveAllMessageCommand
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.sync.folders.ChangeFolderMoveSyncInfo
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector

class SyncFolderMoveCommandGroup(
        private val context: Context,
        private val mailboxContext: MailboxContext,
        private val syncInfo: ChangeFolderMoveSyncInfo?
) : CommandGroup() {

    init {
        result = CommandStatus.NOT_EXECUTED<Any>()
        addMoveOrRemoveCommand()
    }

    override fun <R : Any?> onExecuteCommand(command: Command<*, R>, selector: ExecutorSelector): R? {
        val result = super.onExecuteCommand(command, selector)
        when (command) {
            is MoveAllMessageCommand, is RemoveAllMessageCommand -> {
                // A server step that does not return OK copies its status into the group and
                // queues no database update, so the folders keep their old sync status.
                if (result is CommandStatus.OK<*>) {
                    addSyncStatusUpdateCommand()
                } else {
                    this.result = command.result
                }
            }
            is UpdateFolderSyncStatusDbCmd -> {
                // For example, a count of 2 sets OK, while a count of 0 leaves the result as it
                // was, which is NOT_EXECUTED.
                if (result != null && (result as AsyncDbHandler.CommonResponse<*, *>).count > 0) {
                    this.result = CommandStatus.OK<Any>()
                }
            }
        }
        return result
    }

    private fun addSyncStatusUpdateCommand() {
        syncInfo?.run {
            // Both the destination and the source folder go into a single update, passing true as
            // the third parameter.
            addCommand(UpdateFolderSyncStatusDbCmd(context,
                    UpdateFolderSyncStatusDbCmd.Params(
                            mailboxContext.profile.login,
                            listOf(folderDestinationId, folderId),
                            true)))
        }
    }

    private fun addMoveOrRemoveCommand() {
        syncInfo?.run {
            // Moving from trash into permanent trash becomes a removal carrying the recorded time.
            // Every other folder pair becomes a move between the two folders.
            if (MailBoxFolder.isTrash(folderId) && MailBoxFolder.isPermanentTrash(folderDestinationId)) {
                addCommand(RemoveAllMessageCommand(context, RemoveAllMessageCommand.Params(mailboxContext).withRemoveTime(localMoveTime)))
            } else {
                addCommand(MoveAllMessageCommand(context, MoveAllMessageCommand.Params(
                        folderId,
                        folderDestinationId,
                        MailboxContextUtil.getLogin(mailboxContext),
                        MailboxContextUtil.asFolderState(mailboxContext))
                        .withMoveTime(localMoveTime)))
            }
        }
    }

}
