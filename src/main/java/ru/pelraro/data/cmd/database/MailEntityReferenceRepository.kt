/*
 * Declares the operations on stored mail entity references, keyed by account, entity type, entity
 * id, container type and container id in the database implementation. Lookups and deletes take a
 * message, thread representation or meta thread and derive the reference from it. The update
 * methods rewrite one column on a given list of references.
 */
package ru.pelraro.data.cmd.database

import java.sql.SQLException
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.logic.content.MailEntityType

interface MailEntityReferenceRepository {
    /**
     * Despite the name, the database implementation stores the derived reference when no matching
     * row exists; queryByMessage and queryByThread only read.
     */
    @Throws(SQLException::class)
    fun findByMessage(message: MailMessage): MailEntityReference?

    @Throws(SQLException::class)
    fun findByThread(representation: MailThreadRepresentation): MailEntityReference?

    @Throws(SQLException::class)
    fun findByMetaThread(metaThread: MetaThread): MailEntityReference?

    fun updateContainerId(references: List<MailEntityReference>, newContainerId: String)
    @Throws(SQLException::class)
    fun deleteByTypeAndAccount(type: MailEntityType, account: String)
    @Throws(SQLException::class)
    fun deleteByContainer(type: MailEntityType, account: String, containerType: MailEntityContainerType, containerId: String)
    fun updateEntityId(references: List<MailEntityReference>, newEntityId: String)
    @Throws(SQLException::class)
    fun deleteByMessage(message: MailMessage)
    @Throws(SQLException::class)
    fun deleteByThread(representation: MailThreadRepresentation)
    @Throws(SQLException::class)
    fun deleteByMetaThread(metaThread: MetaThread)
    @Throws(SQLException::class)
    fun queryByMessage(message: MailMessage): MailEntityReference?

    fun queryByThread(representation: MailThreadRepresentation): MailEntityReference?
    fun updateSortToken(references: List<MailEntityReference>, newSortToken: String)
}
