/*
 * Keeps mail entity reference rows in the database through ORMLite query, delete and update
 * builders. Each entity-based method first turns its message, thread representation or meta thread
 * into a reference with MailEntityReferenceMapper, then matches stored rows on the five key
 * columns built by buildReferenceQuery. Find methods insert when no row matches, query methods
 * only read and delete methods remove matches. Inserting a non-search reference, or deleting or
 * updating at least one row, also drops that account's search-container references.
 */
package ru.pelraro.data.cmd.database

import com.j256.ormlite.stmt.Where
import java.sql.SQLException
import ru.pelraro.data.cmd.database.action.DatabaseAction
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.cmd.MailEntityReferenceMapper
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.logic.content.MailEntityType

class MailEntityReferenceRepositoryImpl(daoProvider: DatabaseDaoProvider) : DatabaseAction(daoProvider), MailEntityReferenceRepository {
    @Throws(SQLException::class)
    override fun findByMessage(message: MailMessage): MailEntityReference? {
        val reference = MailEntityReferenceMapper().referenceFor(message)
        // Returns the freshly mapped object, not the stored row: only its generatedId is copied
        // from an existing match, so its other fields keep the mapped values, and the result is
        // never null.
        return saveReference(reference)
    }


    @Throws(SQLException::class)
    override fun deleteByMessage(message: MailMessage) {
        val reference = MailEntityReferenceMapper().referenceFor(message)
        deleteReference(reference)
    }

    @Throws(SQLException::class)
    override fun queryByMessage(message: MailMessage): MailEntityReference? {
        val reference = MailEntityReferenceMapper().referenceFor(message)
        // Reads only: returns the first row matching all five key fields, or null when none
        // exists, and never inserts or clears search results.
        return buildReferenceQuery(reference).queryForFirst()
    }

    @Throws(SQLException::class)
    override fun findByThread(representation: MailThreadRepresentation): MailEntityReference? {
        val reference = MailEntityReferenceMapper().referenceFor(representation)
        return saveReference(reference)
    }


    @Throws(SQLException::class)
    override fun deleteByThread(representation: MailThreadRepresentation) {
        val reference = MailEntityReferenceMapper().referenceFor(representation)
        deleteReference(reference)
    }

    override fun queryByThread(representation: MailThreadRepresentation): MailEntityReference? {
        val reference = MailEntityReferenceMapper().referenceFor(representation)
        return buildReferenceQuery(reference).queryForFirst()
    }

    @Throws(SQLException::class)
    override fun findByMetaThread(metaThread: MetaThread): MailEntityReference? {
        val reference = MailEntityReferenceMapper().referenceFor(metaThread)
        return saveReference(reference)
    }


    @Throws(SQLException::class)
    override fun deleteByMetaThread(metaThread: MetaThread) {
        val reference = MailEntityReferenceMapper().referenceFor(metaThread)
        deleteReference(reference)
    }

    @Throws(SQLException::class)
    override fun deleteByTypeAndAccount(type: MailEntityType, account: String) {
        val deleteBuilder = referencesDao.deleteBuilder()
        deleteBuilder.where()
                .accountEq(account).and()
                .entityTypeEq(type)
        // delete() returns the removed row count; search results for the account are cleared only
        // when at least one reference was removed.
        if (deleteBuilder.delete() > 0) {
            deleteSearchResultsForAccounts(setOf(account))
        }
    }

    @Throws(SQLException::class)
    override fun deleteByContainer(type: MailEntityType, account: String, containerType: MailEntityContainerType, containerId: String) {
        val deleteBuilder = referencesDao.deleteBuilder()
        deleteBuilder.where()
                .accountEq(account).and()
                .entityTypeEq(type).and()
                .containerTypeEq(containerType).and()
                .containerIdEq(containerId)
        if (deleteBuilder.delete() > 0) {
            deleteSearchResultsForAccounts(setOf(account))
        }
    }

    /**
     * Collects the generatedId and account of each reference, then rewrites the given columns (map
     * keys are column names) on those ids. For references with ids 3 and 7 in accounts a and b,
     * container_id is set on rows 3 and 7 and then the search references of both a and b are
     * deleted.
     */
    fun updateFieldsByReferences(references: List<MailEntityReference>, updatableFields: Map<String, Any?>) {
        val referenceIds = ArrayList<Int>()
        val relatedAccounts = HashSet<String>()
        references.forEach { reference ->
            referenceIds.add(reference.generatedId)
            relatedAccounts.add(reference.accountName)
        }
        updateFieldsByIds(relatedAccounts, referenceIds, updatableFields)
    }

    override fun updateContainerId(references: List<MailEntityReference>, newContainerId: String) {
        updateFieldsByReferences(references, mapOf("container_id" to newContainerId))
    }

    override fun updateEntityId(references: List<MailEntityReference>, newEntityId: String) {
        updateFieldsByReferences(references, mapOf("entity_id" to newEntityId))
    }

    override fun updateSortToken(references: List<MailEntityReference>, newSortToken: String) {
        updateFieldsByReferences(references, mapOf("sort_token" to newSortToken))
    }

    // Removes the search-container references of the given accounts
    @Throws(SQLException::class)
    fun deleteSearchResultsForAccounts(accounts: Set<String>) {
        val deleteBuilder = referencesDao.deleteBuilder()
        deleteBuilder.where().containerTypeEq(MailEntityContainerType.SEARCH).and().`in`("account", accounts)
        deleteBuilder.delete()
    }

    private fun updateFieldsByIds(relatedAccounts: HashSet<String>, referenceIds: ArrayList<Int>, updatableFields: Map<String, Any?>) {
        // An empty reference list issues no update and clears no search results.
        if (referenceIds.isNotEmpty()) {
            val updateBuilder = referencesDao.updateBuilder()
            updatableFields.map { updateBuilder.updateColumnValue(it.key, it.value) }
            updateBuilder.where().`in`("id", referenceIds)
            // update() returns the changed row count; when it is zero, for example if none of the
            // ids is stored any more, search results stay.
            if (updateBuilder.update() > 0) deleteSearchResultsForAccounts(relatedAccounts)
        }
    }

    // Takes over the id of a matching stored reference or inserts a new one
    private fun saveReference(reference: MailEntityReference): MailEntityReference {
        val existingReference = buildReferenceQuery(reference).queryForFirst()
        if (existingReference != null) {
            // The existing row is left as is; a sort token or other mapped value that differs is
            // not written back.
            reference.generatedId = existingReference.generatedId
        } else {
            referencesDao.create(reference)
            // Only a newly stored reference outside a search container clears that account's
            // search results.
            if (reference.containerType != MailEntityContainerType.SEARCH) {
                deleteSearchResultsForAccounts(setOf(reference.accountName))
            }
        }
        return reference
    }

    private fun deleteReference(reference: MailEntityReference) {
        // Loads all matching rows and deletes them as one collection, so duplicates of the same
        // key go together; the account's search results are cleared if any row was removed.
        if (referencesDao.delete(buildReferenceQuery(reference).query()) > 0) {
            deleteSearchResultsForAccounts(setOf(reference.accountName))
        }
    }

    /**
     * Builds a fresh query on each call; the five equality conditions joined by and form the
     * identity of a reference, so two references differing only in container id are distinct rows.
     */
    private fun buildReferenceQuery(reference: MailEntityReference): Where<MailEntityReference, *> {
        val queryBuilder = referencesDao.queryBuilder()
        return queryBuilder.where()
                .accountEq(reference.accountName).and()
                .entityTypeEq(reference.entityType).and()
                .entityIdEq(reference.entityId).and()
                .containerTypeEq(reference.containerType).and()
                .containerIdEq(reference.containerId)
    }

    /**
     * Maps each key field to its column name; deleteSearchResultsForAccounts and updateFieldsByIds
     * still use the literal names account and id, and the update methods pass literal column names
     * too.
     */
    private fun Where<MailEntityReference, *>.accountEq(accountName: String) = eq("account", accountName)

    private fun Where<MailEntityReference, *>.entityTypeEq(entityType: MailEntityType) = eq("entity_type", entityType)

    private fun Where<MailEntityReference, *>.entityIdEq(entityId: String) = eq("entity_id", entityId)

    private fun Where<MailEntityReference, *>.containerTypeEq(containerType: MailEntityContainerType) = eq("container_type", containerType)

    private fun Where<MailEntityReference, *>.containerIdEq(containerId: String) = eq("container_id", containerId)
}
