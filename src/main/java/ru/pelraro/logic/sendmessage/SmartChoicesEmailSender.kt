/*
 * Loads one stored message for an account and sends a reply to it whose text is a chosen smart
 * reply. loadMailMessageContent runs GetMailMessageCmd through the RequestArbiter and observes the
 * result on the immediate scheduler. On an OK status, FindMailMessageContentObserver builds
 * persist params with fillPersistParams and passes them to dataManager.sendPersistedMessage, with
 * this class as the callback. handle then delivers a listener that hands the persisted params to
 * SendMailService. A failed load shows a toast, while a failed send does nothing.
 */
package ru.pelraro.logic.sendmessage

import android.content.Context
import android.widget.Toast
import com.my.mail.R
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.data.entities.SendMessagePersistParamsImpl
import ru.pelraro.logic.cmd.GetMailMessageCmd
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason
import ru.pelraro.logic.cmd.sendmessage.SendMessageType
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.logic.content.impl.BaseMailboxContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ObservableFuture
import ru.pelraro.mailbox.cmd.Schedulers
import ru.pelraro.ui.fragments.mailbox.newmail.FilledMailFragment
import ru.pelraro.ui.fragments.mailbox.newmail.HtmlBodyFactory
import ru.pelraro.ui.fragments.mailbox.newmail.MessageContentEntity
import ru.pelraro.util.SubjectBuilder
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logLevel = Level.D, logTag = "SmartChoicesEmailSender")
class SmartChoicesEmailSender(
        val context: Context,
        private val dataManager: DataManager,
        private val account: String,
        private val msgId: String,
        private val reply: String
) : DataManager.Callback<DataManager.SendMessageListener> {

    /**
     * The factory's name is stored in the params as htmlBodyFactory, so the factory recorded with
     * the message is the same one that builds its HTML in buildBodyHtml.
     */
    private val bodyFactory: HtmlBodyFactory = HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REPLY

    fun loadMailMessageContent() {
        executeGetMessageCmd()
                ?.observe(Schedulers.immediate(), FindMailMessageContentObserver())
    }

    /**
     * Builds a mailbox context from a profile for the account and executes through the
     * RequestArbiter found by Locator; if this returns null, loadMailMessageContent attaches no
     * observer and nothing further happens.
     */
    private fun executeGetMessageCmd(): ObservableFuture<Any>? {
        val params = GetMailMessageCmd.Params(msgId, account)
        val mailboxContext = BaseMailboxContext(MailboxProfile(account))
        return GetMailMessageCmd(context, mailboxContext, params, RequestInitiator.MANUAL).execute(
                Locator.locate(context, RequestArbiter::class.java)
        )
    }

    /**
     * The reply goes only to the original's replyTo address, with cc and bcc set to empty strings;
     * sendingModeMessageId ties it back to the message it answers.
     */
    private fun fillPersistParams(content: MailMessageContent): SendMessagePersistParamsImpl {
        val params = SendMessagePersistParamsImpl.createInstance()
        params.from = account
        params.to = content.replyTo
        params.login = account
        params.cc = ""
        params.bcc = ""
        // An empty original subject is first replaced by the localized placeholder, and then the
        // result is marked as a reply.
        params.subject = SubjectBuilder(content.subject)
                .withEmptySubjectPlaceholder(context.getString(R.string.mailbox_mailmessage_empty_subject))
                .asReply()
                .build()

        // The plain body and the HTML body are both built from this same text, which is the reply
        // with the account signature appended.
        val text = FilledMailFragment.appendSignature(context, reply, account)
        params.messageBodyPlain = text
        params.messageBodyHtml = buildBodyHtml(text, content)
        params.sendDate = 0
        params.htmlBodyFactory = bodyFactory.name
        params.transactionCategory = MailItemTransactionCategory.NO_CATEGORIES
        // Messages flagged isSmartReplyStage get the STAGE variant of the smart-reply send type,
        // and all others get the plain variant.
        params.sendMessageType = if (content.isSmartReplyStage) {
            SendMessageType.STAGE_SMART_REPLY_CHOICE
        } else {
            SendMessageType.SMART_REPLY_CHOICE
        }
        params.sendMessageReason = SendMessageReason.NEW_MAIL
        params.sendingModeMessageId = msgId

        return params
    }

    private fun buildBodyHtml(bodyPlain: String, content: MailMessageContent): String {
        val attachMetadata = HtmlBodyFactory.AttachMetadata
                .fromAttachInfo(bodyFactory.headerFactory.createAttachInfo(context, content))
        // The content must also be a MessageContentEntity, or this cast throws ClassCastException;
        // the final true argument is passed as is to getBodyHtml.
        return bodyFactory.getBodyHtml(context,
                HtmlBodyFactory.BodyPlain.of(bodyPlain),
                account,
                context.resources.configuration.locale,
                content as MessageContentEntity,
                attachMetadata,
                true)
    }

    /**
     * Receives the call for the send started in onDone; on success, the params go to
     * SendMailService with the application context rather than the stored context.
     */
    override fun handle(call: DataManager.Call<DataManager.SendMessageListener>) {
        call.deliver(object : DataManager.SendMessageListener {
            override fun onMessageSent(params: SendMessagePersistParamsImpl?) {
                SendMailService.sendNewMail(context.applicationContext, params)
            }

            override fun onSendMessageFailed() {
            }

        })
    }

    private inner class FindMailMessageContentObserver : ObservableFuture.Observer<Any> {

        override fun onDone(any: Any?) {
            // Any result that is not CommandStatus.OK is routed to onError with a null exception,
            // so it shows the same toast as a thrown error.
            if (any is CommandStatus.OK<*>) {
                val content = any.data as MailMessageContent
                val params = fillPersistParams(content);
                dataManager.sendPersistedMessage(params, this@SmartChoicesEmailSender)
            } else {
                onError(null)
            }
        }

        /**
         * A cancelled load ends silently, with no log entry and no toast.
         */
        override fun onCancelled() {}

        override fun onError(e: Exception?) {
            log.e("Failed to get mail message content", e)
            Toast.makeText(context, R.string.failed_to_send_message_from_notification, Toast.LENGTH_LONG).show()
        }
    }

    companion object {

        private val log: Log = Log.getLog(SmartChoicesEmailSender::class.java)
    }
}
