/*
 * Converts any mail list item into a MailEntityReference by passing each visited kind to the
 * shared mapper. For a thread, the reference is built from its representation in the folder passed
 * to the constructor, so each folder needs its own visitor.
 */
package ru.pelraro.logic.content

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.cmd.MailEntityReferenceMapper

class MailListItemToReferenceVisitor(
        private val folderId: Long) : MailListItemVisitor<MailEntityReference> {

    /**
     * One mapper instance builds the references for every call of this visitor.
     */
    private val mapper = MailEntityReferenceMapper()

    override fun visitMailMessage(message: MailMessage) =
            referenceOf(message)

    override fun visitMailThread(thread: MailThread) =
            referenceOf(thread)

    override fun visitMailThreadRepresentation(representation: MailThreadRepresentation) =
            referenceOf(representation)

    override fun visitMetaThread(thread: MetaThread) =
            referenceOf(thread)


    fun referenceOf(mailMessage: MailMessage): MailEntityReference {
        return mapper.referenceFor(mailMessage)
    }

    fun referenceOf(metaThread: MetaThread): MailEntityReference {
        return mapper.referenceFor(metaThread)
    }

    fun referenceOf(representation: MailThreadRepresentation): MailEntityReference {
        return mapper.referenceFor(representation)
    }

    fun referenceOf(mailThread: MailThread): MailEntityReference {
        // The thread itself is never mapped; only its view in this folder is mapped.
        val representation = mailThread.getRepresentationByFolder(folderId)
        return mapper.referenceFor(representation)
    }
}
