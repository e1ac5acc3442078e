/*
 * Builds Tornado send parameters for forwarding by copying sendingModeMessageId into the forward
 * field. When the message is sent or scheduled, it also adds a command that sets the forward flag
 * on that source message.
 */
package ru.pelraro.data.transport.send

import android.content.Context
import ru.pelraro.data.cmd.server.TornadoSendCommand.RequestStrategy
import ru.pelraro.data.cmd.server.TornadoSendEditableParams
import ru.pelraro.logic.cmd.DelayResolver
import ru.pelraro.logic.cmd.sendmessage.SetForwardFlag
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.logic.content.SendMessageParams
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.network.AccountAndIDParams

class ForwardCommandFactory(
    requestStrategy: RequestStrategy
) : TornadoCommandFactory(requestStrategy, DelayResolver.DEFAULT) {

    override fun createSendParams(
        context: Context,
        mailboxContext: MailboxContext,
        sendParams: SendMessageParams
    ): TornadoSendEditableParams {
        val tornadoSendEditableParams = super.createSendParams(context, mailboxContext, sendParams)
        tornadoSendEditableParams.forward = sendParams.sendingModeMessageId
        return tornadoSendEditableParams
    }

    override fun createCommand(
        context: Context,
        mailboxContext: MailboxContext,
        sendParams: SendMessageParams
    ): Command<*, *>? {
        // SEND_NEW and SEND_LATER both yield SetForwardFlag for the source message id and the
        // mailbox login. SAVE_DRAFT yields none, so saving leaves the flag alone. The when has no
        // else branch, so a new RequestStrategy value must be handled here before this compiles.
        return when (requestStrategy) {
            RequestStrategy.SEND_LATER,
            RequestStrategy.SEND_NEW -> {
                SetForwardFlag(context, AccountAndIDParams(sendParams.sendingModeMessageId, MailboxContextUtil.getLogin(mailboxContext)))
            }
            RequestStrategy.SAVE_DRAFT -> null
        }
    }
}
