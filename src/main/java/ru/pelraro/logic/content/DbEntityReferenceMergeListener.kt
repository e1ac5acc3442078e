/*
 * Bridges changes in a list of mail entity references into the observable message merger. Each
 * callback loads the full messages for its references through the loader, for one account. It then
 * forwards them as inserts or updates, or as the start or end of a merge. beginMerge is sent on a
 * bulk insert and endMerge on a data reset. All callbacks are annotated for worker threads.
 */
package ru.pelraro.logic.content

import androidx.annotation.WorkerThread
import ru.pelraro.data.cmd.database.ObservableMessagesMergerDelegate
import ru.pelraro.data.cmd.database.action.LoadEntitiesInFolderFromReferencesDbAction
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "DbEntityReferenceMergeListener")
class DbEntityReferenceMergeListener(
        private val observableMessagesMergerDelegate: ObservableMessagesMergerDelegate,
        private val loader: LoadEntitiesInFolderFromReferencesDbAction,
        private val account: String,
        private val entities: List<MailListItem<*>>) : DbMergeListener<MailEntityReference> {

    @WorkerThread
    override fun onElementsInserted(newElements: List<MailEntityReference>) {
        // Loads all new references in one call and opens a merge with the loaded list.
        val entityList = loader.loadMessages(account, newElements)
        observableMessagesMergerDelegate.beginMerge(entityList)
    }

    @WorkerThread
    override fun onElementAdded(element: MailEntityReference, at: Int) {
        // References to anything other than a message are ignored.
        if (element.entityType == MailEntityType.MESSAGE) {
            val entity = loader.loadMessage(account, element.entityId)
            if (entity != null) {
                observableMessagesMergerDelegate.onItemInserted(entity, at)
            } else {
                log.w("Message not found in DAO")
                // Fall back to the in-memory items that match the reference
                for (item in entities) {
                    // Every in-memory item that the visitor matches is inserted at the same
                    // position.
                    val message = item.acceptVisitor(GetMailMessageItemVisitor(element))
                    if (message != null) {
                        observableMessagesMergerDelegate.onItemInserted(message, at)
                    }
                }
            }
        }
    }

    @WorkerThread
    override fun onElementChanged(element: MailEntityReference, oldElement: MailEntityReference, at: Int) {
        if (element.entityType == MailEntityType.MESSAGE && oldElement.entityType == MailEntityType.MESSAGE) {
            val entity = loader.loadMessage(account, element.entityId)
            val oldEntity = loader.loadMessage(account, oldElement.entityId)
            // When either message cannot be loaded, the change is dropped and nothing is logged.
            if (entity != null && oldEntity != null) {
                observableMessagesMergerDelegate.onItemUpdated(oldEntity, entity, at)
            }
        }
    }

    @WorkerThread
    override fun onDataReset() {
        observableMessagesMergerDelegate.endMerge()
    }

    companion object {

        private val log = Log.getLog(DbEntityReferenceMergeListener::class.java)
    }
}
