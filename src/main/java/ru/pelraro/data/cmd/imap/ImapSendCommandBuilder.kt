/*
 * Turns SendMessageParams into an IMAP CommandGroup. buildCommand first copies the fields into
 * ImapSendParams, then routes on the send reason to buildSendCommand or buildDraftCommand. Those
 * two pick a command class by message type. Each command's delay comes from DelayResolver, with a
 * separate resolver for the smart-reply-choice types. A null result means no IMAP command exists
 * for that reason and type.
 */
package ru.pelraro.data.cmd.imap

import android.content.Context
import ru.pelraro.logic.cmd.DelayResolver
import ru.pelraro.logic.cmd.attachments.ProgressData
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason
import ru.pelraro.logic.cmd.sendmessage.SendMessageType
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.SendMessageParams
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.ProgressListener

class ImapSendCommandBuilder {

    /**
     * Returns null for SCHEDULE and for a missing reason, so the caller gets no command in those
     * cases. Example: reason DRAFT with type FORWARD yields SaveNewDraftCommand.
     */
    fun buildCommand(
        context: Context,
        mailboxContext: MailboxContext,
        params: SendMessageParams,
        listener: ProgressListener<ProgressData>?
    ): CommandGroup? {
        // The params are built before the reason is checked, so createAttachmentsEditor runs even
        // when the result ends up null.
        val imapParams = buildParams(params, listener)
        return when (params.sendMessageReason) {
            SendMessageReason.NEW_MAIL -> buildSendCommand(
                params.sendMessageType, context, mailboxContext, imapParams
            )
            SendMessageReason.SCHEDULE -> null
            SendMessageReason.DRAFT -> buildDraftCommand(
                params.sendMessageType, context, mailboxContext, imapParams
            )
            null -> null
        }
    }

    private fun buildSendCommand(
        type: SendMessageType,
        context: Context,
        mailboxContext: MailboxContext,
        params: ImapSendParams
    ): CommandGroup? {
        // This when has no else branch, so a new SendMessageType will not compile until it is
        // placed here and in buildDraftCommand.
        return when (type) {

            SendMessageType.NEW_MAIL_FROM_SHORTCUT_TO_MYSELF,
            SendMessageType.REDIRECT -> null

            // A stored draft that is being sent goes out as a new message, the same as NEW_MAIL.
            SendMessageType.DRAFT,
            SendMessageType.NEW_MAIL -> SendNewMessageCommand(
                context, mailboxContext, DelayResolver.DEFAULT.resolve(context), params
            )

            SendMessageType.REPLY,
            SendMessageType.REPLY_ALL,
            SendMessageType.SMART_REPLY,
            SendMessageType.STAGE_SMART_REPLY -> ReplySendCommand(
                context, mailboxContext, DelayResolver.DEFAULT.resolve(context), params
            )

            // These use the same command class as plain replies. Only the delay differs, taken
            // from the SMART_REPLY_CHOICE resolver.
            SendMessageType.SMART_REPLY_CHOICE,
            SendMessageType.STAGE_SMART_REPLY_CHOICE -> ReplySendCommand(
                context, mailboxContext, DelayResolver.SMART_REPLY_CHOICE.resolve(context), params
            )

            SendMessageType.FORWARD -> ForwardCommand(
                context, mailboxContext, DelayResolver.DEFAULT.resolve(context), params
            )
        }
    }

    private fun buildDraftCommand(
        type: SendMessageType,
        context: Context,
        mailboxContext: MailboxContext,
        params: ImapSendParams
    ): CommandGroup? {
        return when (type) {

            SendMessageType.NEW_MAIL_FROM_SHORTCUT_TO_MYSELF,
            SendMessageType.REDIRECT -> null

            // Unlike DRAFT and NEW_MAIL, a forward draft goes through SaveNewDraftCommand rather
            // than SaveDraftCommand.
            SendMessageType.FORWARD -> SaveNewDraftCommand(
                context, mailboxContext, DelayResolver.DEFAULT.resolve(context), params
            )

            SendMessageType.DRAFT -> SaveDraftCommand(
                context, mailboxContext, DelayResolver.DEFAULT.resolve(context), params
            )

            SendMessageType.NEW_MAIL -> SaveDraftCommand(
                context, mailboxContext, DelayResolver.DEFAULT.resolve(context), params
            )

            SendMessageType.REPLY,
            SendMessageType.REPLY_ALL,
            SendMessageType.SMART_REPLY,
            SendMessageType.STAGE_SMART_REPLY -> ReplyDraftCommand(
                context, mailboxContext, DelayResolver.DEFAULT.resolve(context), params
            )

            SendMessageType.SMART_REPLY_CHOICE,
            SendMessageType.STAGE_SMART_REPLY_CHOICE -> ReplyDraftCommand(
                context, mailboxContext, DelayResolver.SMART_REPLY_CHOICE.resolve(context), params
            )
        }
    }

    /**
     * Copies the fields one-to-one, except the attachments, which become an editor, and adds the
     * optional listener.
     */
    private fun buildParams(
        params: SendMessageParams,
        listener: ProgressListener<ProgressData>?
    ): ImapSendParams {
        return ImapSendParams(
            params.from,
            params.to,
            params.cc,
            params.bcc,
            params.subject,
            params.createAttachmentsEditor(),
            params.messageBodyHtml,
            params.messageBodyPlain,
            params.sendingModeMessageId,
            listener
        )
    }
}
