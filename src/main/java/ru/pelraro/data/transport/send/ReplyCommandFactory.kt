/*
 * Builds send commands for replies: it reuses the parent's send parameters, marks them with the id
 * of the message being replied to and, for real sends, attaches a follow-up command that flags
 * that original message as replied.
 */
package ru.pelraro.data.transport.send

import android.content.Context

import ru.pelraro.data.cmd.server.TornadoSendCommand
import ru.pelraro.data.cmd.server.TornadoSendEditableParams
import ru.pelraro.logic.cmd.DelayResolver
import ru.pelraro.logic.cmd.sendmessage.SetReplyFlag
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.logic.content.SendMessageParams
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.network.AccountAndIDParams

class ReplyCommandFactory(requestStrategy: TornadoSendCommand.RequestStrategy, delay: DelayResolver) :
    TornadoCommandFactory(requestStrategy, delay) {

    override fun createSendParams(
        context: Context,
        mailboxContext: MailboxContext,
        parameters: SendMessageParams
    ): TornadoSendEditableParams {
        return super.createSendParams(context, mailboxContext, parameters).also {
            it.reply = parameters.sendingModeMessageId
        }
    }

    /**
     * This is a when expression with no else branch, so a new RequestStrategy value will not
     * compile until it is handled here.
     */
    override fun createCommand(context: Context, mailboxContext: MailboxContext, params: SendMessageParams): Command<*, *>? =
        when (requestStrategy) {
            TornadoSendCommand.RequestStrategy.SEND_NEW,
            TornadoSendCommand.RequestStrategy.SEND_LATER ->
                SetReplyFlag(
                    context, AccountAndIDParams(
                        params.sendingModeMessageId,
                        MailboxContextUtil.getLogin(mailboxContext)
                    )
                )

            // Saving a draft returns no follow-up command, so the original message is not flagged.
            TornadoSendCommand.RequestStrategy.SAVE_DRAFT -> null
        }
}
