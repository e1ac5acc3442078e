/*
 * Routes each outgoing message to the command factory that matches its send type and send reason.
 * The table, keyed by (SendMessageType, SendMessageReason), is filled once at construction.
 * createSendCommandGroup then looks up the factory for the params' pair and asks it for the
 * CommandGroup to run. Throughout the table the reason selects the request strategy: NEW_MAIL maps
 * to SEND_NEW, DRAFT to SAVE_DRAFT and SCHEDULE to SEND_LATER. The type selects the factory class
 * and the delay policy.
 */
package ru.pelraro.data.transport.send

import android.content.Context
import ru.pelraro.data.cmd.server.TornadoSendCommand
import ru.pelraro.logic.cmd.DelayResolver
import ru.pelraro.logic.cmd.attachments.ProgressData
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason
import ru.pelraro.logic.cmd.sendmessage.SendMessageType
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.SendMessageParams
import ru.pelraro.logic.content.impl.SendCommandFactoryBuilder
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.ProgressListener

class HttpSendCommandFactory {

    /**
     * Filled only in init and read on every createFactory call.
     */
    private val commandFactoryBuilder: SendCommandFactoryBuilder = SendCommandFactoryBuilder()

    /**
     * Registers 31 pairs: ten types with all three reasons each, plus REDIRECT with NEW_MAIL only.
     */
    init {
        // Plain new mail uses the base TornadoCommandFactory with the default delay policy.
        commandFactoryBuilder.register(
            SendMessageType.NEW_MAIL, SendMessageReason.NEW_MAIL,
            TornadoCommandFactory(TornadoSendCommand.RequestStrategy.SEND_NEW, DelayResolver.DEFAULT)
        )
        commandFactoryBuilder.register(
            SendMessageType.NEW_MAIL, SendMessageReason.DRAFT,
            TornadoCommandFactory(TornadoSendCommand.RequestStrategy.SAVE_DRAFT, DelayResolver.DEFAULT)
        )
        commandFactoryBuilder.register(
            SendMessageType.NEW_MAIL, SendMessageReason.SCHEDULE,
            TornadoCommandFactory(TornadoSendCommand.RequestStrategy.SEND_LATER, DelayResolver.DEFAULT)
        )
        // Mail created from the to-myself shortcut is handled exactly like plain new mail, with
        // the same factory class and delay.
        commandFactoryBuilder.register(
            SendMessageType.NEW_MAIL_FROM_SHORTCUT_TO_MYSELF, SendMessageReason.NEW_MAIL,
            TornadoCommandFactory(TornadoSendCommand.RequestStrategy.SEND_NEW, DelayResolver.DEFAULT)
        )
        commandFactoryBuilder.register(
            SendMessageType.NEW_MAIL_FROM_SHORTCUT_TO_MYSELF, SendMessageReason.DRAFT,
            TornadoCommandFactory(TornadoSendCommand.RequestStrategy.SAVE_DRAFT, DelayResolver.DEFAULT)
        )
        commandFactoryBuilder.register(
            SendMessageType.NEW_MAIL_FROM_SHORTCUT_TO_MYSELF, SendMessageReason.SCHEDULE,
            TornadoCommandFactory(TornadoSendCommand.RequestStrategy.SEND_LATER, DelayResolver.DEFAULT)
        )
        // Replies, reply-all and both smart-reply variants share ReplyCommandFactory with
        // DelayResolver.DEFAULT.
        commandFactoryBuilder.register(
            SendMessageType.REPLY, SendMessageReason.NEW_MAIL,
            ReplyCommandFactory(TornadoSendCommand.RequestStrategy.SEND_NEW, DelayResolver.DEFAULT)
        )
        commandFactoryBuilder.register(
            SendMessageType.REPLY, SendMessageReason.DRAFT,
            ReplyCommandFactory(TornadoSendCommand.RequestStrategy.SAVE_DRAFT, DelayResolver.DEFAULT)
        )
        commandFactoryBuilder.register(
            SendMessageType.REPLY, SendMessageReason.SCHEDULE,
            ReplyCommandFactory(TornadoSendCommand.RequestStrategy.SEND_LATER, DelayResolver.DEFAULT)
        )
        commandFactoryBuilder.register(
            SendMessageType.REPLY_ALL, SendMessageReason.NEW_MAIL,
            ReplyCommandFactory(TornadoSendCommand.RequestStrategy.SEND_NEW, DelayResolver.DEFAULT)
        )
        commandFactoryBuilder.register(
            SendMessageType.REPLY_ALL, SendMessageReason.DRAFT,
            ReplyCommandFactory(TornadoSendCommand.RequestStrategy.SAVE_DRAFT, DelayResolver.DEFAULT)
        )
        commandFactoryBuilder.register(
            SendMessageType.REPLY_ALL, SendMessageReason.SCHEDULE,
            ReplyCommandFactory(TornadoSendCommand.RequestStrategy.SEND_LATER, DelayResolver.DEFAULT)
        )

        commandFactoryBuilder.register(
                SendMessageType.SMART_REPLY, SendMessageReason.NEW_MAIL,
                ReplyCommandFactory(TornadoSendCommand.RequestStrategy.SEND_NEW, DelayResolver.DEFAULT)
        )
        commandFactoryBuilder.register(
                SendMessageType.SMART_REPLY, SendMessageReason.DRAFT,
                ReplyCommandFactory(TornadoSendCommand.RequestStrategy.SAVE_DRAFT, DelayResolver.DEFAULT)
        )
        commandFactoryBuilder.register(
                SendMessageType.SMART_REPLY, SendMessageReason.SCHEDULE,
                ReplyCommandFactory(TornadoSendCommand.RequestStrategy.SEND_LATER, DelayResolver.DEFAULT)
        )

        commandFactoryBuilder.register(
                SendMessageType.STAGE_SMART_REPLY, SendMessageReason.NEW_MAIL,
                ReplyCommandFactory(TornadoSendCommand.RequestStrategy.SEND_NEW, DelayResolver.DEFAULT)
        )
        commandFactoryBuilder.register(
                SendMessageType.STAGE_SMART_REPLY, SendMessageReason.DRAFT,
                ReplyCommandFactory(TornadoSendCommand.RequestStrategy.SAVE_DRAFT, DelayResolver.DEFAULT)
        )
        commandFactoryBuilder.register(
                SendMessageType.STAGE_SMART_REPLY, SendMessageReason.SCHEDULE,
                ReplyCommandFactory(TornadoSendCommand.RequestStrategy.SEND_LATER, DelayResolver.DEFAULT)
        )

        // Choosing a smart reply differs only in its delay policy:
        // DelayResolver.SMART_REPLY_CHOICE replaces DEFAULT for all three reasons, and the staged
        // variant below does the same.
        commandFactoryBuilder.register(
            SendMessageType.SMART_REPLY_CHOICE, SendMessageReason.NEW_MAIL,
            ReplyCommandFactory(TornadoSendCommand.RequestStrategy.SEND_NEW, DelayResolver.SMART_REPLY_CHOICE)
        )
        commandFactoryBuilder.register(
            SendMessageType.SMART_REPLY_CHOICE, SendMessageReason.DRAFT,
            ReplyCommandFactory(TornadoSendCommand.RequestStrategy.SAVE_DRAFT, DelayResolver.SMART_REPLY_CHOICE)
        )
        commandFactoryBuilder.register(
            SendMessageType.SMART_REPLY_CHOICE, SendMessageReason.SCHEDULE,
            ReplyCommandFactory(TornadoSendCommand.RequestStrategy.SEND_LATER, DelayResolver.SMART_REPLY_CHOICE)
        )

        commandFactoryBuilder.register(
            SendMessageType.STAGE_SMART_REPLY_CHOICE, SendMessageReason.NEW_MAIL,
            ReplyCommandFactory(TornadoSendCommand.RequestStrategy.SEND_NEW, DelayResolver.SMART_REPLY_CHOICE)
        )
        commandFactoryBuilder.register(
            SendMessageType.STAGE_SMART_REPLY_CHOICE, SendMessageReason.DRAFT,
            ReplyCommandFactory(TornadoSendCommand.RequestStrategy.SAVE_DRAFT, DelayResolver.SMART_REPLY_CHOICE)
        )
        commandFactoryBuilder.register(
            SendMessageType.STAGE_SMART_REPLY_CHOICE, SendMessageReason.SCHEDULE,
            ReplyCommandFactory(TornadoSendCommand.RequestStrategy.SEND_LATER, DelayResolver.SMART_REPLY_CHOICE)
        )

        // Redirect is registered for NEW_MAIL only, so redirects with DRAFT or SCHEDULE have no
        // entry here. RedirectCommandFactory takes no strategy or delay.
        commandFactoryBuilder.register(SendMessageType.REDIRECT, SendMessageReason.NEW_MAIL, RedirectCommandFactory())
        // ForwardCommandFactory and DraftCommandFactory take only a strategy because their own
        // constructors fix DelayResolver.DEFAULT.
        commandFactoryBuilder.register(
            SendMessageType.FORWARD, SendMessageReason.NEW_MAIL,
            ForwardCommandFactory(TornadoSendCommand.RequestStrategy.SEND_NEW)
        )
        commandFactoryBuilder.register(
            SendMessageType.FORWARD, SendMessageReason.DRAFT,
            ForwardCommandFactory(TornadoSendCommand.RequestStrategy.SAVE_DRAFT)
        )
        commandFactoryBuilder.register(
            SendMessageType.FORWARD, SendMessageReason.SCHEDULE,
            ForwardCommandFactory(TornadoSendCommand.RequestStrategy.SEND_LATER)
        )
        // Continuing a saved draft uses DraftCommandFactory, which adds the draft's message id to
        // the send parameters.
        commandFactoryBuilder.register(
            SendMessageType.DRAFT, SendMessageReason.NEW_MAIL,
            DraftCommandFactory(TornadoSendCommand.RequestStrategy.SEND_NEW)
        )
        commandFactoryBuilder.register(
            SendMessageType.DRAFT, SendMessageReason.DRAFT,
            DraftCommandFactory(TornadoSendCommand.RequestStrategy.SAVE_DRAFT)
        )
        commandFactoryBuilder.register(
            SendMessageType.DRAFT, SendMessageReason.SCHEDULE,
            DraftCommandFactory(TornadoSendCommand.RequestStrategy.SEND_LATER)
        )
    }

    /**
     * Picks the factory for the params and delegates to it; the listener, which may be null, is
     * passed through for progress reporting.
     */
    fun createSendCommandGroup(
        context: Context, mailboxContext: MailboxContext, sendParams: SendMessageParams,
        listener: ProgressListener<ProgressData>?
    ): CommandGroup {
        return createFactory(sendParams).createCommandGroup(context, mailboxContext, sendParams, listener)
    }

    /**
     * Looks up by sendMessageType and sendMessageReason; for example, FORWARD with SCHEDULE
     * returns the ForwardCommandFactory built with SEND_LATER. What happens for an unregistered
     * pair is decided by getFactory.
     */
    private fun createFactory(sendParams: SendMessageParams): SendCommandFactoryBuilder.SendCommandFactory {
        return commandFactoryBuilder.getFactory(sendParams.sendMessageType, sendParams.sendMessageReason)
    }

}
