/*
 * Upserts a list of mail list items and returns the total number of rows changed. A visitor
 * dispatches each item by its concrete type. Before saving, it finds any existing row by its
 * natural key and copies that row's generatedId onto the item, so createOrUpdate updates the row
 * instead of inserting a duplicate. A thread also brings in its representations. A representation
 * passed on its own is not written. Every create or update is logged at debug level using the
 * short-description visitor.
 */
package ru.pelraro.data.cmd.database.action

import ru.pelraro.data.cmd.database.DatabaseDaoProvider
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.content.MailListItem
import ru.pelraro.logic.content.MailListItemShortDescriptionVisitor
import ru.pelraro.logic.content.MailListItemVisitor
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "InsertMailEntitiesDbAction")
class InsertMailEntitiesDbAction(daoProvider: DatabaseDaoProvider) : DatabaseAction(daoProvider) {

    private val insertVisitor = InsertItemVisitor()
    private val shortDescriptionVisitor = MailListItemShortDescriptionVisitor()

    /**
     * The visitor result is cast to Int before summing. An empty list returns 0.
     */
    fun insertEntities(entities: List<MailListItem<*>>): Int = entities.sumOf { it.acceptVisitor(insertVisitor) as Int }

    private inner class InsertItemVisitor : MailListItemVisitor<Int> {

        override fun visitMailMessage(message: MailMessage): Int {
            // Natural key is the server _id plus account. Without copying generatedId, an item
            // received again would get a new row.
            val dbItem = messagesDao.queryBuilder().where().eq("_id", message.id).and().eq("account", message.accountName).queryForFirst()
            if (dbItem != null) {
                message.generatedId = dbItem.generatedId
            }
            return messagesDao.createOrUpdate(message).apply { logChange(message, isCreated) }.numLinesChanged
        }

        override fun visitMailThread(thread: MailThread): Int {
            val dbItem = threadsDao.queryBuilder().where().eq("_id", thread.id).and().eq("account", thread.accountName).queryForFirst()
            if (dbItem != null) {
                thread.generatedId = dbItem.generatedId
            }

            // The thread is saved before its representations are written. The representation
            // lookup then uses thread.generatedId, which is only known once the thread row exists.
            return threadsDao.createOrUpdate(thread).apply { logChange(thread, isCreated) }.numLinesChanged + insertThreadRepresentations(thread)
        }

        /**
         * Each representation is matched by folder_id and the thread's generatedId. New ones are
         * created immediately. Matched ones get the stored generatedId and are updated after the
         * loop. Example: representations in folders 1 and 2, where only folder 1 exists in the
         * database: folder 2 is created (1) and folder 1 is updated (1), giving 2.
         */
        fun insertThreadRepresentations(thread: MailThread): Int {
            var linesChanged = 0
            val threadsToUpdate = ArrayList<MailThreadRepresentation>()

            thread.mailThreadRepresentations.forEach { threadRepresentation ->
                val dbItemWhere = threadRepresDao.queryBuilder().where()
                val dbItem = dbItemWhere.eq("folder_id", threadRepresentation.folderId).and()
                        .eq("mail_thread", thread.generatedId).queryForFirst()

                val isBeenUpdated = if (dbItem != null) {
                    threadRepresentation.generatedId = dbItem.generatedId
                    true
                } else {
                    linesChanged += threadRepresDao.create(threadRepresentation)
                            .apply { logChange(threadRepresentation, true) }
                    false
                }

                if (isBeenUpdated) {
                    threadsToUpdate.add(threadRepresentation)
                }
            }

            threadsToUpdate.forEach {
                linesChanged += threadRepresDao.update(it).apply { logChange(it, false) }
            }

            return linesChanged
        }

        override fun visitMetaThread(metaThread: MetaThread): Int {
            // A meta thread is identified by folder_id plus account, so there is at most one
            // upserted per folder and account.
            val dbItem = metaThreadsDao.queryBuilder().where()
                    .eq("folder_id", metaThread.folderId).and()
                    .eq("account", metaThread.account)
                    .queryForFirst()
            if (dbItem != null) {
                metaThread.generatedId = dbItem.generatedId
            }
            return metaThreadsDao.createOrUpdate(metaThread).apply { logChange(metaThread, isCreated) }.numLinesChanged
        }

        /**
         * Representations are stored only through visitMailThread, so a standalone one changes
         * nothing and counts 0.
         */
        override fun visitMailThreadRepresentation(representation: MailThreadRepresentation): Int {
            return 0
        }

        private fun logChange(item: MailListItem<*>, isCreated: Boolean) {
            // Example output: "Insert " followed by the item's short description.
            log.d((if (isCreated) "Insert" else "Update") + " " + item.acceptVisitor(shortDescriptionVisitor))
        }

    }

    companion object {
        private val log = Log.getLog(InsertMailEntitiesDbAction::class.java)
    }
}
