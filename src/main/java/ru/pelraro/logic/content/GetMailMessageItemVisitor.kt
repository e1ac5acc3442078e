/*
 * Finds the in-memory mail message that a given reference points to, by visiting a list item. Only
 * a plain message can match, and only when its id equals the reference's entity id. Every thread
 * kind, and any mismatch, gives null.
 */
package ru.pelraro.logic.content

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread

class GetMailMessageItemVisitor(
        private val reference: MailEntityReference) : MailListItemVisitor<MailMessage?> {

    override fun visitMailMessage(message: MailMessage): MailMessage? =
            matchMessage(message)

    override fun visitMailThread(thread: MailThread): MailMessage? =
            matchThread(thread)

    override fun visitMailThreadRepresentation(representation: MailThreadRepresentation): MailMessage? =
            matchThreadRepresentation(representation)

    override fun visitMetaThread(thread: MetaThread): MailMessage? =
            matchMetaThread(thread)

    fun matchMessage(mailMessage: MailMessage): MailMessage? {
        // For example, a reference with entity id "42" returns a message whose mailMessageId is
        // "42", and returns null for "43".
        if (mailMessage.mailMessageId == reference.entityId) {
            return mailMessage
        }
        return null
    }

    fun matchThread(mailThread: MailThread): MailMessage? {
        return null
    }

    fun matchThreadRepresentation(representation: MailThreadRepresentation): MailMessage? {
        return null
    }

    fun matchMetaThread(metaThread: MetaThread): MailMessage? {
        return null
    }
}
