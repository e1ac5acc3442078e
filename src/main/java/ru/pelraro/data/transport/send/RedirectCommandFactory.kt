/*
 * Builds the command that redirects an existing message to new recipients. Unlike the Tornado
 * factories, it applies no strategy or delay. Only the recipients, the progress listener and the
 * source message id go into the parameters, and the redirect command itself is returned as the
 * group.
 */
package ru.pelraro.data.transport.send

import android.content.Context
import ru.pelraro.data.cmd.server.TornadoRedirectCommand
import ru.pelraro.data.cmd.server.TornadoSendParamsImpl
import ru.pelraro.logic.cmd.attachments.ProgressData
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.SendMessageParams
import ru.pelraro.logic.content.impl.SendCommandFactoryBuilder
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.ProgressListener

class RedirectCommandFactory : SendCommandFactoryBuilder.SendCommandFactory {

    override fun createCommandGroup(
        context: Context, mailboxContext: MailboxContext, sendParams: SendMessageParams,
        listener: ProgressListener<ProgressData>?
    ): CommandGroup {
        val commandParams = TornadoSendParamsImpl(mailboxContext)
        commandParams.to = sendParams.to
        commandParams.progressListener = listener
        // The redirect field carries the id of the message being resent.
        commandParams.redirect = sendParams.sendingModeMessageId
        return TornadoRedirectCommand(context, mailboxContext, commandParams)
    }
}
