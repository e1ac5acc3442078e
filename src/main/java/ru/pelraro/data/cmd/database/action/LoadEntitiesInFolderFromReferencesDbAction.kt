/*
 * Reads one page of a folder's contents for an account and turns each folder reference into the
 * entity it points at. Paging and ordering happen on the reference table, by sort_token. Each
 * reference is then resolved with a separate query: messages by id, threads through the
 * representation for that folder, and meta threads by folder id. References whose entity cannot be
 * found are logged and dropped. A page can therefore hold fewer items than limit.
 */
package ru.pelraro.data.cmd.database.action

import ru.pelraro.data.cmd.database.DatabaseDaoProvider
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.logic.content.MailEntityType
import ru.pelraro.logic.content.MailListItem
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "LoadEntitiesInFolderFromReferencesDbAction")
class LoadEntitiesInFolderFromReferencesDbAction(daoProvider: DatabaseDaoProvider) : DatabaseAction(daoProvider) {

    fun loadEntitiesInFolder(account: String, folderId: Long, offset: Long, limit: Long, skipEmptyFolderMarker: Boolean): List<MailListItem<*>> {
        val isOutboxRequest = MailBoxFolder.isOutbox(folderId)
        // orderBy's second argument is "ascending": outbox references come oldest sort_token
        // first, while every other folder is sorted descending.
        val referencesQueryBuilder = referencesDao.queryBuilder().orderBy("sort_token", isOutboxRequest).offset(offset).limit(limit)
        val where = referencesQueryBuilder.where().eq("account", account).and()
                .eq("container_type", MailEntityContainerType.FOLDER).and()
                .eq("container_id", folderId)
        // When set, references of type META_THREAD are left out of the page.
        if (skipEmptyFolderMarker) {
            where.and().not().eq("entity_type", MailEntityType.META_THREAD)
        }
        val references = where.query()

        return references.mapNotNull {
            when (it.entityType) {
                MailEntityType.MESSAGE -> loadMessage(account, it.entityId)
                // The reference's own container id is passed as the folder, so the thread's
                // representation for this folder is returned rather than another folder's.
                MailEntityType.THREAD -> loadThreadItem(account, it.entityId, it.containerId)
                // For meta threads, the reference's entityId holds the folder id; this matches how
                // the clear action compares folder_id against entity_id.
                MailEntityType.META_THREAD -> loadMetaThreadItem(account, it.entityId)
            }.also { result ->
                if (result == null) {
                    log.e("Unable to get entity for reference $it")
                }
            }
        }
    }

    /**
     * Resolves only MESSAGE references from the given list, in list order. Other types are skipped
     * silently, and missing messages are logged and omitted.
     */
    fun loadMessages(account: String, references: List<MailEntityReference>): List<MailMessage> =
            references.filter { it.entityType == MailEntityType.MESSAGE }
                    .mapNotNull {
                        loadMessage(account, it.entityId).also { entity ->
                            if (entity == null) {
                                log.e("Unable to get entity for reference $it")
                            }

                        }
                    }

    fun loadMessage(account: String, messageId: String): MailMessage? {
        return messagesDao.queryBuilder().where().eq("account", account).and().eq("_id", messageId).queryForFirst()
    }

    /**
     * The subquery maps the server thread _id to the thread's id column, which is the value stored
     * in the representation's mail_thread column.
     */
    private fun loadThreadItem(account: String, threadId: String, folderId: String): MailListItem<*>? {
        val threadQuery = threadsDao.queryBuilder().apply {
            selectColumns("id")
            where().eq("account", account).and().eq("_id", threadId)
        }

        return threadRepresDao.queryBuilder().where().eq("folder_id", folderId).and().`in`("mail_thread", threadQuery).queryForFirst()
    }

    private fun loadMetaThreadItem(account: String, folderId: String): MailListItem<*>? {
        return metaThreadsDao.queryBuilder().where().eq("account", account).and().eq("folder_id", folderId).queryForFirst()
    }

    companion object {
        private val log = Log.getLog(LoadEntitiesInFolderFromReferencesDbAction::class.java)
    }
}
