/*
 * Turns one pending category change into a server request and reduces its outcome to a single
 * group status. The constructor queues one command, a ChangeMessageCategoryRequest built from the
 * sync info. The group reports NOT_EXECUTED until that command runs.
 */
package ru.pelraro.logic.cmd.sync.categories

import android.content.Context
import ru.pelraro.data.cmd.server.ChangeMessageCategoryRequest
import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.impl.BaseMailboxContext
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.serverapi.MailCommandStatus

class SyncMailCategoryCommandGroup(
        private val context: Context,
        private val mailboxContext: MailboxContext,
        private val syncInfo: ChangeMailCategorySyncInfo
) : CommandGroup() {

    init {
        result = CommandStatus.NOT_EXECUTED<Any>()
        addChangeCategoryCommand()
    }

    override fun <R : Any?> onExecuteCommand(command: Command<*, R>, selector: ExecutorSelector): R? {
        val result = super.onExecuteCommand(command, selector)
        if (command is ChangeMessageCategoryRequest && (result is CommandStatus.OK<*>
                        || result is MailCommandStatus.MESSAGE_NOT_EXIST)) {
            // A MESSAGE_NOT_EXIST reply also counts as success, so a change for a mail that is
            // already gone on the server is not kept as failed.
            this.result = CommandStatus.OK<Any>()
        } else {
            // Any other outcome takes the command's own result as the group's result.
            this.result = command.result
        }
        return result
    }

    private fun addChangeCategoryCommand() {
        addCommand(ChangeMessageCategoryRequest(context, ChangeMessageCategoryRequest.Params(
                BaseMailboxContext(mailboxContext.profile),
                syncInfo.addFilter, syncInfo.categoryName,
                syncInfo.dropCategory, syncInfo.mailId)))
    }
}
