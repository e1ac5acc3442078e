/*
 * Replays one folder mark operation by queuing a MarkAllMessageCommand and copying its outcome as
 * the group result. When the sync info is null, no command is queued and the result stays
 * NOT_EXECUTED.
 */
package ru.pelraro.logic.cmd.sync.folders

import android.content.Context
import ru.pelraro.data.cmd.server.MarkAllMessageCommand
import ru.pelraro.data.entities.sync.folders.ChangeFolderMarkSyncInfo
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector

class SyncFolderMarkCommandGroup(
        private val context: Context,
        private val mailboxContext: MailboxContext,
        private val syncInfo: ChangeFolderMarkSyncInfo?
) : CommandGroup() {

    init {
        // This is set before any command is queued, so the group reports NOT_EXECUTED if nothing
        // runs.
        result = CommandStatus.NOT_EXECUTED<Any>()
        addMarkCommand()
    }

    override fun <R : Any?> onExecuteCommand(command: Command<*, R>, selector: ExecutorSelector): R? {
        val result = super.onExecuteCommand(command, selector)
        when (command) {
            is MarkAllMessageCommand -> this.result = result
            else -> this.result = command.result
        }
        return result
    }

    private fun addMarkCommand() {
        // The folder id, mark time and operation all come from the sync info through this receiver
        // scope.
        syncInfo?.run {
            addCommand(MarkAllMessageCommand(context,
                    MarkAllMessageCommand.Params.markSyncOperation(
                            mailboxContext,
                            folderId,
                            localMarkTime,
                            operation)))
        }
    }

}
