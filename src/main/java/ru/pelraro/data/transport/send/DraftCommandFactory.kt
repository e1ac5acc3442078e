/*
 * Builds Tornado send parameters for a message that continues a saved draft. It reuses the base
 * parameters and only sets their draft field from sendingModeMessageId.
 */
package ru.pelraro.data.transport.send

import android.content.Context
import ru.pelraro.data.cmd.server.TornadoSendCommand.RequestStrategy
import ru.pelraro.data.cmd.server.TornadoSendEditableParams
import ru.pelraro.logic.cmd.DelayResolver
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.SendMessageParams

class DraftCommandFactory(
    requestStrategy: RequestStrategy
) : TornadoCommandFactory(requestStrategy, DelayResolver.DEFAULT) {

    override fun createSendParams(
        context: Context,
        mailboxContext: MailboxContext,
        sendParams: SendMessageParams
    ): TornadoSendEditableParams {
        val tornadoSendEditableParams = super.createSendParams(context, mailboxContext, sendParams)
        // This runs after the base parameters are built, so it overrides whatever the base call
        // left in draft.
        tornadoSendEditableParams.draft = sendParams.sendingModeMessageId
        return tornadoSendEditableParams
    }
}
