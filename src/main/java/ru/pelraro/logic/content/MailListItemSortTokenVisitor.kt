/*
 * Computes the sort key of any mail list item by passing each visited kind to the matching
 * SortToken helper. A thread has no key of its own here. Its representation in the folder given to
 * the constructor is used instead, so the same thread can sort differently in two folders.
 */
package ru.pelraro.logic.content

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.cmd.MailEntityReferenceMapper

class MailListItemSortTokenVisitor(
        private val folderId: Long) : MailListItemVisitor<String> {

    /**
     * One helper instance serves every call of this visitor.
     */
    private val sortToken = MailEntityReferenceMapper.SortToken()

    override fun visitMailMessage(message: MailMessage) =
            sortTokenOf(message)

    override fun visitMailThread(thread: MailThread) =
            sortTokenOf(thread)

    override fun visitMailThreadRepresentation(representation: MailThreadRepresentation) =
            sortTokenOf(representation)

    override fun visitMetaThread(thread: MetaThread) =
            sortTokenOf(thread)


    fun sortTokenOf(mailMessage: MailMessage): String {
        return sortToken.sortKeyFor(mailMessage)
    }

    fun sortTokenOf(metaThread: MetaThread): String {
        return sortToken.sortKeyFor(metaThread)
    }

    fun sortTokenOf(representation: MailThreadRepresentation): String {
        return sortToken.sortKeyFor(representation)
    }

    fun sortTokenOf(mailThread: MailThread): String {
        val representation = mailThread.getRepresentationByFolder(folderId)
        return sortToken.sortKeyFor(representation)
    }
}
