/*
 * Removes one account's mail rows that no folder reference keeps alive anymore and returns how
 * many rows were deleted in total. deleteUnreferred calls one private step per table. The order
 * matters because later steps test against rows that earlier steps may have removed. Thread
 * representations go first, which can leave threads without any representation. Messages go before
 * message contents, so contents of just-deleted messages are also orphaned and caught. Each step
 * builds subqueries with the shared DAOs from DatabaseAction and issues one DELETE.
 */
package ru.pelraro.data.cmd.database.action

import ru.pelraro.data.cmd.database.DatabaseDaoProvider
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityType

class ClearUnreferredMailEntitiesDbAction(dao: DatabaseDaoProvider) : DatabaseAction(dao) {

    /**
     * The result is the sum of the per-table delete counts. Message contents are cleared only when
     * the flag is true; otherwise that step adds 0.
     */
    fun deleteUnreferred(account: String, messageContentsOnly: Boolean): Int =
            deleteThreadRepresentations(account) +
            deleteMessages(account) +
            deleteThreads(account) +
            (if (messageContentsOnly) deleteMessageContents(account) else 0) +
            deleteMetaThreads(account)

    /**
     * Deletes representations that belong to this account's threads when no FOLDER/THREAD
     * reference of the account points at their thread.
     */
    private fun deleteThreadRepresentations(account: String): Int {
        // correlated with the joined mail_thread row of the outer query
        val referenceQuery = referencesDao.queryBuilder().apply {
            where().eq("account", account).and().eq("container_type", MailEntityContainerType.FOLDER)
                    .and().eq("entity_type", MailEntityType.THREAD)
                    .and().raw("entity_id = `mail_thread`._id")
        }

        val threadQuery = threadsDao.queryBuilder().apply {
            where().eq("account", account)
        }
        // Only _id is selected so the query can serve as the IN list of the delete below.
        val threadRepresentationQuery = threadRepresDao.queryBuilder().apply {
            selectColumns("_id")
            // The join exposes the `mail_thread` table that the raw correlated condition in
            // referenceQuery refers to; without it the raw clause would name an unknown table.
            join(threadQuery)
            where().not().exists(referenceQuery)
        }

        return threadRepresDao.deleteBuilder().apply {
            where().`in`("_id", threadRepresentationQuery)
        }.delete()
    }

    /**
     * A message survives if it is referenced directly as a MESSAGE entity, or if its thread is
     * referenced as a THREAD in some folder; all other messages of the account are deleted.
     */
    private fun deleteMessages(account: String): Int {
        // Despite its name, this selects the ids of directly referenced messages, which are
        // compared against the message _id below.
        val threadsWithReferenceQuery = referencesDao.queryBuilder().apply {
            selectColumns("entity_id")
            where().eq("account", account).and().eq("entity_type", MailEntityType.MESSAGE)
        }
        // Selects the thread ids that sit in folders, which are compared against each message's
        // mail_thread_id.
        val threadsFromFolderQuery = referencesDao.queryBuilder().apply {
            selectColumns("entity_id")
            where().eq("account", account).and().eq("container_type", MailEntityContainerType.FOLDER).and().eq("entity_type", MailEntityType.THREAD)
        }

        return messagesDao.deleteBuilder().apply {
            where().eq("account", account).and().notIn("_id", threadsWithReferenceQuery).and().notIn("mail_thread_id", threadsFromFolderQuery)
        }.delete()
    }

    /**
     * Runs after deleteThreadRepresentations, so threads whose last representation was just
     * removed are deleted here. The representation subquery has no account filter, so a
     * representation row of any account keeps a thread.
     */
    private fun deleteThreads(account: String): Int {
        val referenceQuery = threadRepresDao.queryBuilder().apply {
            selectColumns("mail_thread")
        }

        return threadsDao.deleteBuilder().apply {
            where().eq("account", account).and().notIn("id", referenceQuery)
        }.delete()
    }

    /**
     * Contents are matched to messages by _id; any content whose message no longer exists for the
     * account is deleted, including those orphaned by deleteMessages.
     */
    private fun deleteMessageContents(account: String): Int {
        val referenceQuery = messagesDao.queryBuilder().apply {
            selectColumns("_id")
            where().eq("account", account)
        }

        return messageContentsDao.deleteBuilder().apply {
            where().eq("account", account).and().notIn("_id", referenceQuery)
        }.delete()
    }

    /**
     * A meta thread is kept only while a FOLDER/META_THREAD reference carries its folder id as
     * entity_id.
     */
    private fun deleteMetaThreads(account: String): Int {
        val referenceQuery = referencesDao.queryBuilder().apply {
            // entity_id is cast to an integer so it can be compared with the folder_id column.
            selectRaw(castToBigInt("entity_id"))
            where().eq("account", account).and().eq("container_type", MailEntityContainerType.FOLDER)
                    .and().eq("entity_type", MailEntityType.META_THREAD)
        }

        return metaThreadsDao.deleteBuilder().apply {
            where().eq("account", account).and().not().`in`("folder_id", referenceQuery)
        }.delete()
    }

    companion object {

        /**
         * Produces raw SQL text, for example "cast(entity_id as BIGINT)".
         */
        private fun castToBigInt(attr: String) = "cast($attr as BIGINT)"

    }
}
