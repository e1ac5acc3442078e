/*
 * Turns a SendMessageParams into a TornadoSendCommand. createCommandGroup builds editable send
 * parameters, sets the progress listener, and passes them to the command together with the request
 * strategy, the delay resolver and an optional extra command. Subclasses adjust this through two
 * hooks: createSendParams, which ReplyCommandFactory extends after calling the parent, and
 * createCommand, which returns nothing here. A block quote for the body is fetched through
 * SignalActionController and is applied only when one comes back.
 */
package ru.pelraro.data.transport.send

import android.content.Context

import com.facebook.network.connectionclass.ConnectionQuality

import ru.pelraro.data.cmd.server.TornadoSendCommand
import ru.pelraro.data.cmd.server.TornadoSendEditableParams
import ru.pelraro.data.cmd.server.TornadoSendParams
import ru.pelraro.data.cmd.server.TornadoSendParamsImpl
import ru.pelraro.logic.cmd.DelayResolver
import ru.pelraro.logic.cmd.attachments.ProgressData
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.SendMessageParams
import ru.pelraro.logic.content.impl.SendCommandFactoryBuilder
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.ProgressListener
import ru.pelraro.util.connection_class.ConnectionType
import ru.pelraro.util.signal_indicator.SignalActionController

open class TornadoCommandFactory(val requestStrategy: TornadoSendCommand.RequestStrategy, private val delay: DelayResolver) :
    SendCommandFactoryBuilder.SendCommandFactory {

    override fun createCommandGroup(context: Context, mailboxContext: MailboxContext, params: SendMessageParams, listener: ProgressListener<ProgressData>?): CommandGroup {
        // The listener is set here, after createSendParams, so overrides never handle it; it may
        // be null.
        val editableSendParams = createSendParams(context, mailboxContext, params).also {
            it.progressListener = listener
        }
        return TornadoSendCommand(context, mailboxContext, editableSendParams, requestStrategy, delay, createCommand(context, mailboxContext, params))
    }

    protected open fun createSendParams(context: Context, mailboxContext: MailboxContext, parameters: SendMessageParams): TornadoSendEditableParams {
        return TornadoSendParamsImpl(mailboxContext).also {
            it.to = parameters.to
            it.cc = parameters.cc
            it.bcc = parameters.bcc
            it.from = parameters.from
            it.originalBodyHtml = parameters.messageBodyHtml
            it.bodyText = parameters.messageBodyPlain
            // Priority is always NORMAL, whatever the input holds.
            it.priority = TornadoSendParams.Priority.NORMAL
            it.attachmentsEditor = parameters.createAttachmentsEditor()
            it.hasInlineAttaches = parameters.isHasInlineAttaches
            it.subject = parameters.subject
            it.sendDate = parameters.sendDate
            // A null result leaves blockQuote and bodyHtmlWithQuote at whatever
            // TornadoSendParamsImpl starts with.
            val blockQuoteContainer = createBlockQuote(context, mailboxContext, parameters)
            if (blockQuoteContainer != null) {
                it.blockQuote = blockQuoteContainer.blockQuote
                it.bodyHtmlWithQuote = blockQuoteContainer.htmlBlockQuoted
            }
        }
    }

    private fun createBlockQuote(context: Context, mailboxContext: MailboxContext, params: SendMessageParams): BlockQuoteContainer? {
        // Registers BlockQuoteContainerCallable against ConnectionQuality.POOR on a real
        // connection type, then returns the single fetched result, which may be null.
        val builder = SignalActionController.Builder<BlockQuoteContainer?>(context)
        return builder
            .putCallables(BlockQuoteContainerCallable(context, mailboxContext.profile, params), ConnectionQuality.POOR)
            .setConnectionType(ConnectionType.REAL_CONNECTION)
            .build().fetch()
    }

    /**
     * By default there is no extra command, so TornadoSendCommand receives null.
     */
    open fun createCommand(context: Context, mailboxContext: MailboxContext, params: SendMessageParams): Command<*, *>? = null
}
