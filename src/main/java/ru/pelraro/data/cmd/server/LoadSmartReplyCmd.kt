/*
 * Loads the smart reply texts for one message, trying the local database before the server. The
 * database query, keyed by the profile login and message id, is added in init. When it finishes, a
 * server request is queued only if the query found no replies. The server request's result then
 * becomes the group's result.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.GetSmartRepliesDbCommand
import ru.pelraro.data.entities.SmartReply
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector

class LoadSmartReplyCmd(
    private val context: Context, private val mailboxContext: MailboxContext,
    private val msgId: String) : CommandGroup() {

    init {
        // The group starts as NOT_EXECUTED and keeps that status until one of the branches below
        // replaces it.
        setResult(CommandStatus.NOT_EXECUTED<Any>())
        val login = mailboxContext.profile.login
        addCommand(GetSmartRepliesDbCommand(context, GetSmartRepliesDbCommand.Param(login, msgId)))
    }

    override fun <R : Any?> onExecuteCommand(command: Command<*, R>?, selector: ExecutorSelector?): R {
        val result = super.onExecuteCommand(command, selector)

        if (command is GetSmartRepliesDbCommand) {
            val response = result as AsyncDbHandler.CommonResponse<SmartReply, Int>
            val smartReplies = response.items
            // A failed response, a null list and an empty list all fall through to the server
            // request. Only a non-empty list ends the group here, with the reply contents as the
            // result.
            if (response.isSuccess && smartReplies != null && smartReplies.isNotEmpty()) {
                setResult(CommandStatus.OK(smartReplies.map { it.smartReplyContent }))
                return result
            }
            // Nothing cached locally, ask the server
            addCommand(SmartReplyRequestCmd(context, mailboxContext, msgId))
        } else if (command is SmartReplyRequestCmd) {
            setResult(result)
        }

        return result
    }
}
