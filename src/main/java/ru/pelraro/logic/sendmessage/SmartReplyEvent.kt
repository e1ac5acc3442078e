/*
 * A mail service event that replies to one message with a smart reply once the service runs its
 * access step. If the notification smart-reply configuration has autoSend set, it first marks the
 * message with UNREAD_UNSET under the given account's profile. It then starts a
 * SmartChoicesEmailSender, which loads the message and sends the reply. Equality and hashing use
 * only the account, message id and reply text.
 */
package ru.pelraro.logic.sendmessage

import android.content.Context
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.cmd.MarkOperation
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.EditorFactory
import ru.pelraro.mailapp.service.MailServiceImpl
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "SmartReplyEvent")
class SmartReplyEvent(service: MailServiceImpl,
                      val context: Context,
                      val dataManager: DataManager,
                      val account: String,
                      val msgId: String,
                      val reply: String)
    : MailServiceImpl.BaseServiceEvent(service) {

    @Throws(AccessibilityException::class)
    override fun access(holder: AccessCallBackHolder?) {
        log.d("Access started in SmartReplyEvent")

        val smartReplies = ConfigurationRepository.from(context)
                .configuration
                .notificationSmartReplies
        // autoSend only decides whether the message is marked; the reply is sent in both cases.
        if (smartReplies.autoSend) {
            val factory = EditorFactory
                    .MailsEditorFactory(arrayOf(msgId), emptyList())

            // The edit uses the service's dataManager and its current folder id, not the
            // dataManager passed to this event, and it skips the access check for that folder.
            val operationResult = factory.edit(service.dataManager)
                    .withCustomProfile(MailboxProfile(account, null))
                    .withCallback(this)
                    .withAccessCallBack(holder)
                    .withoutAccessCheck(service.dataManager.currentFolderId)

            operationResult.mark(MarkOperation.UNREAD_UNSET)
        }
        sendSmartReplies()
        log.d("Access finished in SmartReplyEvent")
    }

    private fun sendSmartReplies() {
        SmartChoicesEmailSender(context, dataManager, account, msgId, reply)
                .loadMailMessageContent()
    }

    /**
     * The service, context and dataManager are ignored, so two events with the same account, msgId
     * and reply compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SmartReplyEvent

        if (account != other.account) return false
        if (msgId != other.msgId) return false
        if (reply != other.reply) return false

        return true
    }

    /**
     * Combines the same three fields that equals compares, using 31 as the multiplier, so equal
     * events always produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = account.hashCode()
        result = 31 * result + msgId.hashCode()
        result = 31 * result + reply.hashCode()
        return result
    }

    companion object {

        private val log: Log = Log.getLog(SmartReplyEvent::class.java)
    }
}
