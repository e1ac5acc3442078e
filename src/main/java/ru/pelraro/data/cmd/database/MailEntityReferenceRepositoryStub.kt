/*
 * Implements the reference repository with no storage at all: every find and query method returns
 * null, and every delete and update method returns without doing anything.
 */
package ru.pelraro.data.cmd.database

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.logic.content.MailEntityType

/**
 * Callers given this stub must handle a null reference from findByMessage, findByThread and
 * findByMetaThread, which the database implementation never returns, and must not rely on search
 * results being cleared.
 */
class MailEntityReferenceRepositoryStub : MailEntityReferenceRepository {
    override fun findByMessage(message: MailMessage): MailEntityReference? = null

    override fun findByThread(representation: MailThreadRepresentation): MailEntityReference? = null

    override fun findByMetaThread(metaThread: MetaThread): MailEntityReference? = null

    override fun updateContainerId(references: List<MailEntityReference>, newContainerId: String) {}
    override fun deleteByTypeAndAccount(type: MailEntityType, account: String) {}
    override fun deleteByContainer(type: MailEntityType, account: String, containerType: MailEntityContainerType, containerId: String) {}
    override fun updateEntityId(references: List<MailEntityReference>, newEntityId: String) {}
    override fun deleteByMessage(message: MailMessage) {}
    override fun deleteByThread(representation: MailThreadRepresentation) {}
    override fun deleteByMetaThread(metaThread: MetaThread) {}
    override fun queryByMessage(message: MailMessage): MailEntityReference? = null
    override fun queryByThread(representation: MailThreadRepresentation): MailEntityReference? = null
    /**
     * Updates ignore the list, so no column changes whatever references are passed.
     */
    override fun updateSortToken(references: List<MailEntityReference>, newSortToken: String) {}
}
