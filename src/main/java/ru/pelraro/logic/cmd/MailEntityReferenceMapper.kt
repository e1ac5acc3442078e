/*
 * Builds MailEntityReference objects for messages, meta threads and thread representations, each
 * placed in a FOLDER container with a sort key from the nested SortToken. Every public overload
 * passes the account, container id, entity type, entity id and sort key to one shared builder,
 * which sets them on a new reference.
 */
package ru.pelraro.logic.cmd

import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityContainerType.FOLDER
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.logic.content.MailEntityType
import ru.pelraro.logic.content.MailEntityType.MESSAGE
import ru.pelraro.logic.content.MailEntityType.META_THREAD
import ru.pelraro.logic.content.MailEntityType.THREAD

internal class MailEntityReferenceMapper {
    private val sortToken = SortToken()

    fun referenceFor(message: MailMessage): MailEntityReference {
        return buildReference(message.accountName, FOLDER, message.folderId.toString(), MESSAGE,
                message.mailMessageId, sortToken.sortKeyFor(message))
    }

    /**
     * For a meta thread the container id is always "0", and the folder id becomes the entity id.
     */
    fun referenceFor(metaThread: MetaThread): MailEntityReference = buildReference(metaThread.account, FOLDER,
            0L.toString(), META_THREAD, metaThread.folderId.toString(),
            sortToken.sortKeyFor(metaThread))

    fun referenceFor(representation: MailThreadRepresentation): MailEntityReference {
        return buildReference(representation.mailThread.accountName, FOLDER,
                representation.folderId.toString(), THREAD, representation.mailThread.id,
                sortToken.sortKeyFor(representation))
    }

    private fun buildReference(accountName: String, containerType: MailEntityContainerType,
                               containerId: String, entityType: MailEntityType,
                               entityId: String, sortToken: String) = MailEntityReference().apply {
        this.accountName = accountName
        this.containerType = containerType
        this.containerId = containerId
        this.entityType = entityType
        this.entityId = entityId
        this.sortToken = sortToken
    }

    internal class SortToken {

        /**
         * Outbox messages sort by send date and all others by the message date's time. The message
         * id follows an underscore, so equal times still give distinct keys; for example, time
         * 1500 and id 7 give "1500_7".
         */
        fun sortKeyFor(message: MailMessage): String {
            return if (MailBoxFolder.isOutbox(message.folderId))
                message.sendDate.toString() + "_" + message.id
            else
                message.date.time.toString() + "_" + message.id
        }

        fun sortKeyFor(metaThread: MetaThread): String {
            // The date is multiplied by 1000 before formatting, so date 5 with last message id 9
            // gives "5000_9".
            return (metaThread.date * 1000).toString() + "_" + metaThread.lastMessageId
        }

        fun sortKeyFor(representation: MailThreadRepresentation): String {
            return representation.date.time.toString() + "_" + representation.lastMessageId
        }
    }
}
